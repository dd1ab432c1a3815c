/*
 * Scales an ad video view's overlay controls and text in proportion to its laid-out width, taking
 * 320 pixels as the reference width. When inflation finishes, it reads the default display's
 * metrics and then calls the subclass's setupViews. Each layout pass that changes the width
 * recomputes widthScale against 320 and screenScale against the screen width, and derives text
 * sizes from dimension resources. It then resizes each non-null control through the size getters.
 * The getters return fixed base sizes at width 320 and the base size times widthScale at any other
 * width.
 */
package pelvarix;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrerio.ads.R;

/**
 * Subclasses supply the concrete child views by assigning the public view fields in setupViews;
 * any field left null is skipped when resizing.
 */
public abstract class AbsVponVideoView extends RelativeLayout {

    /**
     * Called from onFinishInflate after displayMetrics has been filled, so implementations can
     * already read the screen metrics.
     */
    public abstract void setupViews();

    /**
     * Filled from the default display in onFinishInflate; its widthPixels is the divisor for
     * screenScale in onLayout.
     */
    public DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Last applied width in pixels; it starts at the 320 reference, so the getters return base
     * sizes until a different width is laid out.
     */
    public int videoWidth = 320;
    /**
     * Equals videoWidth / 320; for a 480-pixel view this is 1.5, so a 20-pixel button becomes 30.
     */
    public double widthScale = 1;
    /**
     * Ratio of the view width to the screen width, applied to the text dimension resources; a
     * 540-pixel view on a 1080-pixel screen gives 0.5.
     */
    public float screenScale = 1;

    public ImageView adImageView = null;
    public ImageView logoView = null;
    public ImageView replayView = null;
    public ImageView learnMoreView = null;

    public TextureView videoTexture = null;

    public Button audioSwitchButton = null;
    public Button moreButton = null;
    public Button restoreButton = null;
    public Button restoreButtonAlt = null;

    public ProgressBar loadingBar = null;

    public View pauseView = null;
    public View endCardView = null;
    public View countdownView = null;

    public TextView learnMoreText = null;
    public TextView replayText = null;
    /**
     * Pixel text sizes computed in onLayout and applied in layoutScaledViews with COMPLEX_UNIT_PX.
     */
    public float replayTextSize = 1;
    public float learnMoreTextSize = 1;
    public float moreTextSize = 1;

    public AbsVponVideoView(Context context) {
        super(context);
    }

    public AbsVponVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVponVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Screen metrics are read here, before any layout, so onLayout can divide by the display
        // width.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display defDisplay = wm.getDefaultDisplay();
            defDisplay.getMetrics(displayMetrics);
        }

        setupViews();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        isPortrait();
        Context mContext = getContext();

        // Only a layout that changed the bounds can alter the width, so passes with unchanged
        // bounds keep the current sizes.
        if (changed) {
            int currentVideoWidth = videoWidth;
            int newVideoWidth = right - left;

            // A width equal to the 320 reference returns here without updating videoWidth,
            // widthScale or the text sizes.
            if (320 == newVideoWidth) {
                return;
            }

            // Resizing runs only when the width differs from the last applied one, so repeated
            // layouts at the same width do no work.
            if (currentVideoWidth != newVideoWidth) {

                videoWidth = newVideoWidth;
                // Example: a width of 640 gives widthScale 2.0, which doubles each base size in
                // the getters.
                widthScale = (double) newVideoWidth / (double) 320;

                screenScale = (float) newVideoWidth / displayMetrics.widthPixels;
                // At full screen width the scale is 1, so each text size returns to its dimension
                // resource.
                if (mContext != null) {
                    replayTextSize = mContext.getResources().getDimension(R.dimen.size_complete_replay) * screenScale;
                    learnMoreTextSize = mContext.getResources().getDimension(R.dimen.size_complete_learn_more) * screenScale;
                    moreTextSize = mContext.getResources().getDimension(R.dimen.size_video_more) * screenScale;
                    Log.e("AbsVponVideoView", "scaledTextSizeReplay : "+replayTextSize);
                    Log.e("AbsVponVideoView", "scaledTextSizeLearnMore : "+learnMoreTextSize);
                    Log.e("AbsVponVideoView", "scaledTextSizeBtnMore : "+moreTextSize);
                }

                // Applies the new sizes to the child views now that videoWidth and both scales are
                // current.
                layoutScaledViews();
            }
        }
    }

    /**
     * Writing into each view's existing layout params and passing them back through
     * setLayoutParams requests a new layout, so the new sizes take effect.
     */
    public final void layoutScaledViews() {
        // Resizing happens only when replayText exists and carries no tag; otherwise none of the
        // children below are touched.
        if (replayText != null && replayText.getTag() == null) {
            if (adImageView != null && adImageView.getLayoutParams() != null) {
                adImageView.getLayoutParams().width = getAdWidthInPixel();
                adImageView.getLayoutParams().height = getAdHeightInPixel();
                adImageView.setLayoutParams(adImageView.getLayoutParams());
            }

            if (logoView != null && logoView.getLayoutParams() != null) {
                logoView.getLayoutParams().width = getLogoWidthInPixel();
                logoView.getLayoutParams().height = getLogoHeightInPixel();
                logoView.setLayoutParams(logoView.getLayoutParams());
            }

            if (restoreButton != null && restoreButton.getLayoutParams() != null) {
                restoreButton.getLayoutParams().width = getRestoreWidthInPixel();
                restoreButton.getLayoutParams().height = getRestoreHeightInPixel();
                restoreButton.setLayoutParams(restoreButton.getLayoutParams());
            }

            if (restoreButtonAlt != null && restoreButtonAlt.getLayoutParams() != null) {
                // Both restore buttons share the same getters, so they always have identical
                // sizes.
                restoreButtonAlt.getLayoutParams().width = getRestoreWidthInPixel();
                restoreButtonAlt.getLayoutParams().height = getRestoreHeightInPixel();
                restoreButtonAlt.setLayoutParams(restoreButtonAlt.getLayoutParams());
            }

            if (audioSwitchButton != null && audioSwitchButton.getLayoutParams() != null) {
                audioSwitchButton.getLayoutParams().width = getAudioSwitchWidthInPixel();
                audioSwitchButton.getLayoutParams().height = getAudioSwitchHeightInPixel();
                audioSwitchButton.setLayoutParams(audioSwitchButton.getLayoutParams());
            }

            if (moreButton != null && moreButton.getLayoutParams() != null) {
                moreButton.getLayoutParams().width = getMoreWidthInPixel();
                moreButton.getLayoutParams().height = getMoreHeightInPixel();
                moreButton.setLayoutParams(moreButton.getLayoutParams());
                // The button text follows the scaled size at every width, including a screenScale
                // of 1.
                if (replayText != null && replayText.getTag() == null) {
                    moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, moreTextSize);
                }
            }

            if (replayView != null && replayView.getLayoutParams() != null) {
                replayView.getLayoutParams().width = getReplayWidthInPixel();
                replayView.getLayoutParams().height = getReplayHeightInPixel();
                replayView.setLayoutParams(replayView.getLayoutParams());
            }

            if (learnMoreView != null && learnMoreView.getLayoutParams() != null) {
                learnMoreView.getLayoutParams().width = getLearnMoreWidthInPixel();
                learnMoreView.getLayoutParams().height = getLearnMoreHeightInPixel();
                learnMoreView.setLayoutParams(learnMoreView.getLayoutParams());
            }

            if (replayText != null) {
                replayText.setTextSize(TypedValue.COMPLEX_UNIT_PX, replayTextSize);
            }
            if (learnMoreText != null) {
                learnMoreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, learnMoreTextSize);
            }
        }
    }

    /**
     * Landscape is reported only for 90- and 270-degree rotations of the default display; without
     * a window manager the view counts as portrait.
     */
    public final boolean isPortrait() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                return false;
            }
        }
        return true;
    }


    /**
     * Both branches yield videoWidth, so the ad image spans the full view width.
     */
    public int getAdWidthInPixel() {
        return videoWidth != 320 ? videoWidth : 320;
    }

    /**
     * Example: width 480 gives widthScale 1.5, and Math.round(15 * 1.5) = Math.round(22.5) = 23.
     */
    public int getAdHeightInPixel() {
        return videoWidth != 320 ? (int) Math.round(15 * widthScale) : 15;
    }

    /**
     * The logo is 19x15 at the reference width; width 400 gives widthScale 1.25, so 23.75 rounds
     * to 24 wide and 18.75 to 19 tall.
     */
    public int getLogoWidthInPixel() {
        return videoWidth != 320 ? (int) Math.round(19 * widthScale) : 19;
    }

    public int getLogoHeightInPixel() {
        return videoWidth != 320 ? (int) Math.round(15 * widthScale) : 15;
    }

    /**
     * The restore and audio switch buttons are 20x20 squares at the reference width.
     */
    public int getRestoreWidthInPixel() {
        return videoWidth != 320 ? (int) Math.round(20 * widthScale) : 20;
    }

    public int getRestoreHeightInPixel() {
        return videoWidth != 320 ? (int) Math.round(20 * widthScale) : 20;
    }

    public int getAudioSwitchWidthInPixel() {
        return videoWidth != 320 ? (int) Math.round(20 * widthScale) : 20;
    }

    public int getAudioSwitchHeightInPixel() {
        return videoWidth != 320 ? (int) Math.round(20 * widthScale) : 20;
    }

    /**
     * The more button is 85x20 at the reference width; at 640 pixels it becomes 170x40.
     */
    public int getMoreWidthInPixel() {
        return videoWidth != 320 ? (int) Math.round(85 * widthScale) : 85;
    }

    public int getMoreHeightInPixel() {
        return videoWidth != 320 ? (int) Math.round(20 * widthScale) : 20;
    }

    /**
     * The replay and learn-more icons are 40x40 squares at the reference width.
     */
    public int getReplayWidthInPixel() {
        return videoWidth != 320 ? (int) Math.round(40 * widthScale) : 40;
    }

    public int getReplayHeightInPixel() {
        return videoWidth != 320 ? (int) Math.round(40 * widthScale) : 40;
    }

    public int getLearnMoreWidthInPixel() {
        return videoWidth != 320 ? (int) Math.round(40 * widthScale) : 40;
    }

    public int getLearnMoreHeightInPixel() {
        return videoWidth != 320 ? (int) Math.round(40 * widthScale) : 40;
    }


}
