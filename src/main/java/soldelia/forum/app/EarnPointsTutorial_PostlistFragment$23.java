package soldelia.forum.app;

import io.codetail.animation.SupportAnimator;

public class EarnPointsTutorial_PostlistFragment$23
        extends SupportAnimator.SimpleAnimatorListener
{
    public final EarnPointsTutorial_PostlistFragment this$0;

    public EarnPointsTutorial_PostlistFragment$23(EarnPointsTutorial_PostlistFragment paramPostListFragment)
    {
        super();
        this.this$0 = paramPostListFragment;
    }

    @Override
    public void onAnimationEnd()
    {
        super.onAnimationEnd();
        // 8 is View.GONE, so when the animation ends the page control leaves the layout, not just
        // the screen.
        this.this$0.mLoPageControl.setVisibility(8);
    }
}
