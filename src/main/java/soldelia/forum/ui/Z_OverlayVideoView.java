/*
 * Shows a VideoWebView in a floating window added through the WindowManager, pinned to the right
 * edge, which the user can drag up and down or dismiss with a quick sideways swipe. getInstance
 * hands out one shared object, and each call replaces the static context that play() uses for
 * resources and the window service. play() builds the window and web view when any of them is
 * missing, then slides the web view in and loads mUrl, so setUrl must come first. hide(),
 * destroy() and dismiss() all run a slide-out animation, and only the destroying path removes the
 * window and clears the view fields, so a later play() builds everything again.
 */
package soldelia.forum.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.facebook.FacebookSdk;

import soldelia.ad.R;
import soldelia.forum.util.DeviceUtil;

public class Z_OverlayVideoView {
    /**
     * Volatile so the double-checked locking in getInstance publishes the new object fully to
     * other threads.
     */
    public static volatile Z_OverlayVideoView instance = null;
    /**
     * Static and overwritten on every getInstance call, so the most recent caller's context is the
     * one used for inflating, dimensions and the window service.
     */
    public static Context mContext;

    // Drag & Drop
    public View mVideoView;
    public WindowManager mWindowManager;
    public WindowManager.LayoutParams lpVideo;
    /**
     * Time of the last ACTION_DOWN; ACTION_UP compares against it to tell a short tap or swipe
     * from a slow drag, and resets it to 0.
     */
    public long mTimeBtnDown = 0;
    /**
     * The start point measures the whole gesture for swipe detection, while the previous point
     * gives the per-event step for dragging.
     */
    public int mStartDragX;
    public int mStartDragY;
    public int mPrevDragX;
    public int mPrevDragY;

    public VideoWebView mWvVideo;
    /**
     * Pixel sizes are read from dimension resources in play() whenever the window has to be built.
     */
    public int pxWvHeight;
    public int pxWvWidth;
    public int pxWvMarginBottom;
    /**
     * Read by the touch listener: when false, handled touches are consumed so the web view does
     * not get them, and short taps are reported as onClick.
     */
    public boolean isEnableWebViewReceiveTouch = true;

    public String mUrl;
    public String livePostId = null;

    public static Z_OverlayVideoView getInstance(Context context) {
        mContext = context;

        if (instance == null) {
            synchronized (Z_OverlayVideoView.class) {
                if (instance == null) {
                    instance = new Z_OverlayVideoView();
                }
            }
        }
        return instance;
    }

    /**
     * constructor, init after setting context
     *
     */
    public Z_OverlayVideoView() {
        if (mContext instanceof Activity) {
        }
    }

    /**
     * A view can have only one parent, so it is taken out of its current one before being added
     * under R.id.root; without an inflated overlay the field is replaced but nothing is added.
     */
    public void attachVideoWebView(VideoWebView existWebView) {
        if (existWebView == null) {
            return;
        }

        mWvVideo = existWebView;
        ViewGroup parentViewGroup = (ViewGroup) mWvVideo.getParent();

        if (parentViewGroup != null) {
            parentViewGroup.removeView(mWvVideo);
        }

        if (mVideoView != null) {
            mVideoView.setVisibility(View.VISIBLE);
            ViewGroup rootView = (ViewGroup) mVideoView.findViewById(R.id.root);

            if (rootView != null) {
                ViewGroup.LayoutParams lpWebView = new ViewGroup.LayoutParams(pxWvWidth, pxWvHeight);
                rootView.addView(mWvVideo, lpWebView);
                // Clears the flag that the listener set in play() reads to decide whether to
                // consume touches and report taps.
                enableWebViewReceiveTouch(false);
            }
        }
    }

    /**
     * Teardown is animated, so the window is removed only when the slide-out ends, not when this
     * returns.
     */
    public void destroy() {
        hide(true);
    }

    /**
     * Slides the overlay out without destroying it, then pulls the web view out of its parent so
     * the caller can place it elsewhere; mWvVideo still refers to it afterwards.
     */
    public VideoWebView detachVideoWebView() {
        if (mWvVideo == null) {
            return null;
        }

        hide();
        ViewGroup parentViewGroup = (ViewGroup) mWvVideo.getParent();
        if (parentViewGroup != null) {
            parentViewGroup.removeView(mWvVideo);
        }
        return mWvVideo;
    }

    public void dismiss() {
        if (mWvVideo == null) {
            return;
        }

        // The listener hears of the dismissal before the slide-out and teardown begin.
        if (mVidoeViewListener != null) {
            mVidoeViewListener.onDismiss();
        }

        destroy();
    }

    public void enableWebViewReceiveTouch(boolean isEnable) {
        isEnableWebViewReceiveTouch = isEnable;
    }

    public String getLivePostId() {
        return livePostId;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Keeps the window and web view alive, only setting the overlay GONE once the animation ends.
     */
    public void hide() {
        hide(false);
    }

    public void play() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        // Building runs whenever any of the three is missing, which after hide(true) means the
        // layout is inflated and added to the window again.
        if (mWindowManager == null || mVideoView == null || mWvVideo == null) {
            pxWvWidth = Math.round(DeviceUtil.getDimenResPx(mContext, soldelia.forum.app.R.dimen.overlay_video_width));
            pxWvHeight = Math.round(DeviceUtil.getDimenResPx(mContext, soldelia.forum.app.R.dimen.overlay_video_height));
            // Gap kept between the overlay's initial position and the bottom of the screen.
            pxWvMarginBottom = Math.round(DeviceUtil.dp2px(mContext, 100));

            if (mVideoView == null || mWvVideo == null) {
                mVideoView = LayoutInflater.from(mContext).inflate(soldelia.forum.app.R.layout.top_overlay_video, null);
                mWvVideo = (VideoWebView) mVideoView.findViewById(soldelia.forum.app.R.id.wvVideo);

                mWvVideo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only these four actions drive dragging; any other action returns false
                        // and goes on to the web view.
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_MOVE:
                            case MotionEvent.ACTION_CANCEL:
                                handleMovement(event);
                                // consume the touch while the web view does not receive it
                                return !isEnableWebViewReceiveTouch;
                        }

                        return false;
                    }

                    private void handleMovement(MotionEvent event) {
                        int X = (int) event.getRawX();
                        int Y = (int) event.getRawY();
                        int deltaY;
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                //save touch location
                                mStartDragX = X;
                                mStartDragY = Y;
                                mPrevDragX = X;
                                mPrevDragY = Y;
                                // get press time
                                mTimeBtnDown = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                // Only vertical movement is applied. For example, a previous Y of
                                // 500 and a current Y of 530 add 30 to lpVideo.y, so the window
                                // moves down 30 px.
                                deltaY = (Y - mPrevDragY); // get diff.

                                lpVideo.y += deltaY;
                                mPrevDragX = X;
                                mPrevDragY = Y;

                                mWindowManager.updateViewLayout(mVideoView, lpVideo);
                                break;
                            case MotionEvent.ACTION_UP:
                                long tmElapsedTouch = (System.currentTimeMillis() - mTimeBtnDown);
                                mTimeBtnDown = 0;

                                // A press longer than 200 ms is treated as the end of a drag and
                                // produces neither dismissal nor click.
                                if (tmElapsedTouch > 200) {
                                    return;
                                }

                                int pxSwipeThresholdH = DeviceUtil.getDimenResPx(mContext, soldelia.forum.app.R.dimen.threshold_overlay_video_swipe_x);
                                int pxSwipeThresholdV = DeviceUtil.getDimenResPx(mContext, soldelia.forum.app.R.dimen.threshold_overlay_video_swipe_y);
                                int deltaX = Math.abs(X - mStartDragX);
                                deltaY = Math.abs(Y - mStartDragY);

                                // A swipe needs at least the horizontal threshold sideways and no
                                // more than the vertical threshold up or down. For example, with
                                // thresholds of 100 and 50, moving 150 right and 20 down dismisses
                                // the overlay.
                                if (deltaX >= pxSwipeThresholdH && deltaY <= pxSwipeThresholdV) {
                                    dismiss();
                                } else if (mVidoeViewListener != null && !isEnableWebViewReceiveTouch) {
                                    mVidoeViewListener.onClick(Z_OverlayVideoView.this);
                                }
                                break;
                        }
                    }
                });
            }

            // Window manager and layout params are created only once, so a rebuilt overlay
            // reappears at the last dragged y rather than at the initial position.
            if (mWindowManager == null) {
                mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                lpVideo = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT
                );
                lpVideo.gravity = Gravity.TOP | Gravity.RIGHT;
                // Initial y puts the overlay's bottom pxWvMarginBottom above the screen bottom.
                // For example, a 1920 px screen, 360 px height and 300 px margin give y = 1260.
                int pxY = DeviceUtil.getScreenHeightPx(mContext) - pxWvHeight - pxWvMarginBottom;
                lpVideo.y = pxY;
            }

            mWindowManager.addView(mVideoView, lpVideo);
        }

        mVideoView.setVisibility(View.VISIBLE);

        // Animations load with the application context obtained from FacebookSdk rather than
        // mContext.
        Animation aShow = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), soldelia.forum.app.R.anim.slide_in_right);
        mWvVideo.startAnimation(aShow);
        mWvVideo.play(mUrl);
    }

    public void setLivePostId(String livePostId) {
        this.livePostId = livePostId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setVideoViewListener(VidoeViewListener listener) {
        mVidoeViewListener = listener;
    }

    public VidoeViewListener mVidoeViewListener;

    /**
     * Animates the web view out and does the rest in onAnimationEnd. When isDestroy is true, it
     * also removes the window, destroys the web view and nulls both view fields so the next play()
     * rebuilds them.
     */
    public final void hide(final boolean isDestroy) {
        if (mWvVideo == null) {
            return;
        }

        Animation aHide = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), soldelia.forum.app.R.anim.slide_out_right);

        aHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVideoView.setVisibility(View.GONE);

                if (isDestroy) {
                    mWindowManager.removeView(mVideoView);
                    mWvVideo.destroy();
                    mVideoView = null;
                    mWvVideo.clearFormData();
                    mWvVideo = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mWvVideo.startAnimation(aHide);
    }

    /**
     * Receives taps on the overlay, made while web view touches are off, and the swipe or
     * programmatic dismissal.
     */
    public interface VidoeViewListener {
        void onClick(Z_OverlayVideoView video);

        void onDismiss();
    }
}
