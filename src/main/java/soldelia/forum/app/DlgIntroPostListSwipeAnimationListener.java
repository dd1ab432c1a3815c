/*
 * Hides the intro dialog's video mask when an animation ends, revealing the video beneath it. The
 * start and repeat callbacks do nothing.
 */
package soldelia.forum.app;

import android.view.View;
import android.view.animation.Animation;

public class DlgIntroPostListSwipeAnimationListener implements Animation.AnimationListener
{
    public final DlgIntroPostListSwipe dialog;
    public DlgIntroPostListSwipeAnimationListener(DlgIntroPostListSwipe dialog){
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The mask is null if the dialog constructor returned early for a null activity.
        if(dialog.videoviewMask!=null)
            dialog.videoviewMask.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
