/*
 * Shows a single floating video web view on top of the current activity's window and lets the user
 * drag it up and down or swipe it away. A shared instance comes from getInstance with the activity
 * and builds an overlay layout into the window's root view. attachVideoWebView moves an existing
 * web view into that overlay, while play builds the overlay when needed and loads mUrl. Touches on
 * the web view move the box, report taps to the listener, or dismiss it on a quick horizontal
 * swipe. Hiding slides the box out, and destroying also removes the overlay from the window and
 * releases the web view.
 */
package soldelia.forum.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;

import soldelia.forum.app.BaseFragmentActivity;
import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VideoHelper;

public class OverlayVideoView {

    /**
     * Receives taps on the overlay, which are reported only while web view touch is disabled, and
     * is told about a dismissal before teardown starts.
     */
    public interface VidoeViewListener {
        void onClick(OverlayVideoView overlayVideoView);
        void onDismiss();
    }

    public static volatile OverlayVideoView instance = null;
    public static Activity mContext = null;
    /**
     * Root of the activity window's view tree; the overlay container is added to it and removed
     * from it.
     */
    public ViewGroup appRootView;
    /**
     * Movable box inside the overlay that holds the web view container; it is null until
     * initOverlay runs and again after a destroying hide.
     */
    public ViewGroup mVideoView;
    public VideoWebView mWvVideo;
    public ViewGroup mContainerWvVideo;
    public View tvLivePopup;
    public LinearLayout mContainerView;
    /**
     * Web view size in pixels from the last size calculation; the bottom gap is used only when the
     * box is first placed.
     */
    public int pxWvWidth;
    public int pxWvHeight;
    public int pxWvMarginBottom;
    /**
     * When false, the touch listener consumes web view touches and taps go to the listener's
     * onClick; when true, touches also reach the page.
     */
    public boolean isEnableWebViewReceiveTouch = true;
    public VidoeViewListener mVidoeViewListener;
    public String mUrl;
    public String livePostId = null;

    /**
     * Each call replaces the static activity with parentContext, even when the instance already
     * exists, so later sizing, inflation and window lookups use the most recently passed activity.
     * The instance is created once, and the second null check inside the lock keeps two threads
     * from both creating it.
     */
    public static OverlayVideoView getInstance(Activity parentContext) {
        mContext = parentContext;
        if(instance == null) {
            synchronized (OverlayVideoView.class) {
                if(instance == null) {
                    instance = new OverlayVideoView();
                }
            }
        }
        return instance;
    }

    public OverlayVideoView() {
        if (mContext != null) {
            boolean isBaseFragmentActivity = mContext instanceof BaseFragmentActivity;
        }
    }

    /**
     * Moves an existing web view into the overlay. It is first detached from its current parent,
     * because a view can have only one parent. Then the box is shown, the web view is sized to the
     * current pixel size and added, the box slides in from the right, and web view touch is turned
     * off so that taps go to the listener.
     */
    public void attachVideoWebView(VideoWebView videoWebView) {
        if (videoWebView == null)
            return;

        mWvVideo = videoWebView;
        TUtil.detachFromParent(mWvVideo);
        initRootViewAndWindow();

        // Only build the overlay if it is not already attached to the window
        if (appRootView.findViewById(R.id.container_overlay_video_view) == null) {
            initOverlay();

            // The inflated layout carries its own web view; it is removed so that the passed view
            // is the only one in the container.
            View wvVideoView = mContainerView.findViewById(R.id.wvVideo);
            mContainerWvVideo.removeView(wvVideoView);
        }

        if (mVideoView != null) {
            mVideoView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_in_right);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(pxWvWidth, pxWvHeight);
            mWvVideo.setLayoutParams(lp);
            mContainerWvVideo.addView(mWvVideo);
            mVideoView.startAnimation(anim);
            enableWebViewReceiveTouch(false);
        }
    }

    /**
     * Looks up the decor view's root on each call, so it follows whichever activity mContext
     * currently holds.
     */
    private void initRootViewAndWindow() {
        appRootView = (ViewGroup) mContext.getWindow().getDecorView().getRootView();
    }

    /**
     * Hides with the slide-out animation, and once that ends removes the overlay and destroys the
     * web view.
     */
    public void destroy() {
        hideWithAnimation(true);
    }

    /**
     * Removes the web view from its parent but keeps mWvVideo pointing at it, so the caller can
     * reuse it elsewhere; returns null when no web view is held.
     */
    public VideoWebView detachVideoWebView() {
        if (mWvVideo == null)
            return null;
        TUtil.detachFromParent(mWvVideo);
        return mWvVideo;
    }

    /**
     * Does nothing without a web view; otherwise the listener hears onDismiss before teardown
     * starts, while the views still exist.
     */
    public void dismiss() {
        if(mWvVideo == null)
            return;

        if (mVidoeViewListener != null)
            mVidoeViewListener.onDismiss();
        destroy();
    }

    public void enableWebViewReceiveTouch(boolean enable) {
        isEnableWebViewReceiveTouch = enable;
    }

    public String getLivePostId() {
        return livePostId;
    }

    public String getUrl() {
        return mUrl;
    }

    public VideoWebView getWvVideo() {
        return mWvVideo;
    }

    /**
     * Hides without tearing down; the animated path leaves mVideoView GONE when the animation
     * ends, and the other path sets GONE right away and tolerates a missing box.
     */
    public void hide(boolean isAnimated) {
        if (isAnimated) {
            hideWithAnimation(false);
        } else {
            if (mVideoView != null) {
                mVideoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Slides the box out to the right, or to the left when destroying after a leftward swipe,
     * where the touch listener has set mSwipeDirection to -1. The box therefore leaves in the
     * direction of the swipe. It expects mVideoView to be set.
     */
    public final void hideWithAnimation(final boolean isDestroy) {
        Animation anim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_out_right_live_video);

        if (isDestroy && mSwipeDirection == -1) {
            anim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_out_left_live_video);
        }

        final Animation.AnimationListener listener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mVideoView.setVisibility(View.GONE);

                // Destroying removes the whole overlay container from the window and clears
                // mVideoView and mWvVideo, so a later play sees those nulls and rebuilds the
                // overlay.
                if (isDestroy) {
                    if (appRootView != null && mContainerView != null)
                        appRootView.removeView(mContainerView);

                    mWvVideo.destroy();
                    mVideoView = null;
                    mWvVideo.clearFormData();
                    mWvVideo = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        anim.setAnimationListener(listener);
        // A hidden view never runs the animation, so the end step runs at once.
        if (mVideoView.getVisibility() != View.VISIBLE)
            listener.onAnimationEnd(anim);
        else
            mVideoView.startAnimation(anim);
    }

    /**
     * Builds the overlay and adds it to the window. Default width and height come from dimension
     * resources, rounded to whole pixels, and are passed with the URL to
     * VideoHelper.cal_video_size; its result becomes pxWvWidth and pxWvHeight. The layout is
     * inflated without a parent, and its box, label and web view container are looked up before
     * the container is added to the root view.
     */
    public final void initOverlay() {
        int dpWvWidth = Math.round(DeviceUtil.getDimenResPx(mContext, R.dimen.overlay_video_width));
        int dpWvHeight = Math.round(DeviceUtil.getDimenResPx(mContext, R.dimen.overlay_video_height));
        VideoHelper.VideoSize vSize = new VideoHelper.VideoSize(dpWvWidth, dpWvHeight);

        if(mContext != null)
            vSize = VideoHelper.cal_video_size(mContext, getUrl(), false, dpWvWidth, dpWvHeight);

        pxWvWidth = vSize.width;
        pxWvHeight = vSize.height;
        pxWvMarginBottom = Math.round(DeviceUtil.getDimenResPx(mContext, R.dimen.live_video_bottom_offset));

        initRootViewAndWindow();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContainerView = (LinearLayout) inflater.inflate(R.layout.top_overlay_video, null);
        mVideoView = (ViewGroup) mContainerView.findViewById(R.id.videoView);
        tvLivePopup = mContainerView.findViewById(R.id.tvLivePopup);

        mContainerWvVideo = (ViewGroup) mContainerView.findViewById(R.id.containerWvVideo);

        // Places the box's top at the web view height plus the bottom gap above the screen bottom;
        // for example, screen 1920, height 360 and gap 120 give y 1440.
        int dpViewHeightWithoutPadding = DeviceUtil.getScreenHeightPx(mContext) - pxWvHeight - pxWvMarginBottom;
        mVideoView.setY(dpViewHeightWithoutPadding);

        appRootView.addView(mContainerView);
    }

    /**
     * Plays mUrl and does nothing when the URL is empty or null. If the container, the box or the
     * web view is missing, a new overlay is built, and when no web view is held the one from the
     * layout is used. The web view is then resized and given the touch handler, after which the
     * box is shown, slid in and told to play.
     */
    public void play() {
        if(TextUtils.isEmpty(mUrl))
            return;

        if(mContainerView == null || mVideoView == null || mWvVideo == null) {
            initOverlay();
            if (mWvVideo == null) {
                mWvVideo = (VideoWebView) mContainerView.findViewById(R.id.wvVideo);
            }
        }

            if(mWvVideo != null) {
                int dpWvWidth = Math.round(DeviceUtil.getDimenResPx(mContext, R.dimen.overlay_video_width));
                int dpWvHeight = Math.round(DeviceUtil.getDimenResPx(mContext, R.dimen.overlay_video_height));
                VideoHelper.VideoSize vSize = new VideoHelper.VideoSize(dpWvWidth, dpWvHeight);

                if(mContext != null)
                    vSize = VideoHelper.cal_video_size(mContext, getUrl(), false, dpWvWidth, dpWvHeight);

                pxWvWidth = vSize.width;
                pxWvHeight = vSize.height;

                // Edits the existing layout params in place instead of replacing them, so the
                // params type set by the parent layout is kept.
                mWvVideo.getLayoutParams().width = pxWvWidth;
                mWvVideo.getLayoutParams().height = pxWvHeight;
                // Handles drag, tap and swipe using raw screen coordinates, so the numbers do not
                // shift as the box moves under the finger.
                mWvVideo.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int actionMasked = event.getActionMasked();
                        // Other actions, such as extra pointers going down, are left unconsumed.
                        if (actionMasked != MotionEvent.ACTION_DOWN
                                && actionMasked != MotionEvent.ACTION_UP
                                && actionMasked != MotionEvent.ACTION_MOVE
                                && actionMasked != MotionEvent.ACTION_CANCEL)
                            return false;

                        int X = (int) event.getRawX();
                        int Y = (int) event.getRawY();

                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_DOWN: {
                                mStartDragX = X;
                                mStartDragY = Y;
                                mPrevDragX = X;
                                mPrevDragY = Y;
                                // The press time is kept so that the release can tell a quick
                                // gesture from a long press.
                                mTimeBtnDown = System.currentTimeMillis();
                                break;
                            }
                            case MotionEvent.ACTION_UP: {
                                // A press longer than 200 ms counts as neither a tap nor a swipe.
                                // An up with no recorded down has mTimeBtnDown at 0, so the gap is
                                // huge and it is ignored as well.
                                long timeGap = System.currentTimeMillis() - mTimeBtnDown;
                                mTimeBtnDown = 0;
                                if (timeGap > 200) {
                                    mSwipeDirection = 0; //Disable swipe dismiss
                                    break;
                                }

                                //check if dismiss overlay by horizontal swipe
                                final int XThreshold = DeviceUtil.getDimenResPx(mContext, R.dimen.threshold_overlay_video_swipe_x);
                                final int YThreshold = DeviceUtil.getDimenResPx(mContext, R.dimen.threshold_overlay_video_swipe_y);
                                // A swipe needs horizontal travel of at least the X threshold and
                                // vertical travel no larger than the Y threshold; anything else is
                                // a tap. For example, down at x 500 and up at x 200 with little
                                // vertical travel gives gapX 300. With an X threshold of 100 that
                                // counts as a swipe with direction -1, and the box leaves to the
                                // left.
                                int gapX = Math.abs(X - mStartDragX);
                                int gapY = Math.abs(Y - mStartDragY);
                                if (gapX < XThreshold || gapY > YThreshold) {
                                    mSwipeDirection = 0; //Disable swipe dismiss
                                    // Taps are reported only while web view touch is disabled,
                                    // since otherwise the page itself receives the tap.
                                    if (mVidoeViewListener != null && !isEnableWebViewReceiveTouch)
                                        mVidoeViewListener.onClick(OverlayVideoView.this);
                                    mSwipeDirection = 0; //Disable swipe dismiss
                                    break;
                                }
                                // The direction is recorded before dismiss so that
                                // hideWithAnimation can pick the exit side.
                                mSwipeDirection = X >= mStartDragX ? 1 : -1;
                                dismiss();
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL: {
                                mSwipeDirection = 0;
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                // Only vertical movement moves the box, and dY is the step since
                                // the previous sample, not the distance since the press.
                                float dY = Y - mPrevDragY;
                                mPrevDragX = X;
                                mPrevDragY = Y;
                                float y = mVideoView.getY() + dY;
                                final int videoHeight = DeviceUtil.getDimenResPx(mContext, R.dimen.overlay_video_height);
                                final int labelHeight = DeviceUtil.getDimenResPx(mContext, R.dimen.overlay_top_label_height);
                                final int videoBottom = videoHeight + labelHeight;
                                final int screenHeight = Math.round(DeviceUtil.getScreenHeightPx(mContext));
                                final int offset = Math.round(DeviceUtil.dp2px(mContext, 80));
                                // The step is applied only while the box stays more than 80 dp
                                // from the top and its bottom stays above the screen bottom. The
                                // bottom is measured as the video dimension plus the label height.
                                // For example, with screen 1920, video 360 and label 60, y must
                                // stay below 1500 and above 80 dp.
                                if (videoBottom + y < screenHeight && y > offset) {
                                    mVideoView.setY(mVideoView.getY() + dY);
                                }
                                break;
                            }
                        }
                        // Consuming the event keeps it from the web view while web view touch is
                        // disabled; otherwise the page receives the touch as well.
                        return !isEnableWebViewReceiveTouch;
                    }
                });
            }

        mVideoView.setVisibility(View.VISIBLE);

        Animation anim = AnimationUtils.loadAnimation(FacebookSdk.getApplicationContext(), R.anim.slide_in_right);
        mVideoView.startAnimation(anim);
        mWvVideo.play(mUrl);
    }

    //region SWIPE_DISMISS_HANDLING
    public int mPrevDragX;
    /**
     * Last sampled touch position, so each drag step is measured from the previous event.
     */
    public int mPrevDragY;
    /**
     * Touch position at press, used to measure the total swipe travel.
     */
    public int mStartDragX;
    public int mStartDragY;
    /**
     * 0 for no swipe, 1 for a rightward dismissing swipe and -1 for a leftward one.
     */
    public int mSwipeDirection = 0;
    /**
     * Press time in milliseconds, reset to 0 on release.
     */
    public long mTimeBtnDown;
    //endregion

    public void setLivePostId(String livePostId) {
        this.livePostId = livePostId;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setVideoViewListener(VidoeViewListener vidoeViewListener) {
        this.mVidoeViewListener = vidoeViewListener;
    }

    /**
     * Replaces the held web view without moving it into the overlay; if the box already exists,
     * play then uses this view as it is.
     */
    public void setWvVideo(VideoWebView wvVideo) {
        this.mWvVideo = wvVideo;
    }
}
