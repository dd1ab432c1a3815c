/*
 * Animator listener that removes the fragment's page control from the layout once its hide
 * animation finishes.
 */
package soldelia.forum.app;

import android.view.View;

import io.codetail.animation.SupportAnimator;

public class EarnPointsTutorialPageControlHideListener
        extends SupportAnimator.SimpleAnimatorListener
{
    public final EarnPointsTutorial_PostlistFragment fragment;

    public EarnPointsTutorialPageControlHideListener(EarnPointsTutorial_PostlistFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onAnimationEnd()
    {
        // The base listener's end handling runs first, and only then is the page control hidden.
        super.onAnimationEnd();
        // 8 is View.GONE, so when the animation ends the page control leaves the layout, not just
        // the screen.
        this.fragment.mLoPageControl.setVisibility(View.GONE);
    }
}
