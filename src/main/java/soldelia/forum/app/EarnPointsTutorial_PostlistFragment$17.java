package soldelia.forum.app;

public class EarnPointsTutorial_PostlistFragment$17
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment this$0;

    public EarnPointsTutorial_PostlistFragment$17(EarnPointsTutorial_PostlistFragment paramPostListFragment)
    {
        this.this$0 = paramPostListFragment;
    }

    @Override
    public void run()
    {
        // Whenever this task runs, it calls animateFabQuickReplyView with true.
        this.this$0.animateFabQuickReplyView(true);
    }
}
