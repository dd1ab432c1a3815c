/*
 * Task that holds only the fragment. Its run shows the floating quick-reply button and does not
 * first check the fragment's view or activity.
 */
package soldelia.forum.app;

public class EarnPointsTutorialReplyBubbleShowRunnable
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment fragment;

    public EarnPointsTutorialReplyBubbleShowRunnable(EarnPointsTutorial_PostlistFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        // Whenever this task runs, it calls animateFabQuickReplyView with true.
        this.fragment.animateFabQuickReplyView(true);
    }
}
