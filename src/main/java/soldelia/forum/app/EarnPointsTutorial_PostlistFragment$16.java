package soldelia.forum.app;

public class EarnPointsTutorial_PostlistFragment$16
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment this$0;

    public EarnPointsTutorial_PostlistFragment$16(EarnPointsTutorial_PostlistFragment paramPostListFragment)
    {
        this.this$0 = paramPostListFragment;
    }

    @Override
    public void run()
    {
        // Whenever this task runs, it opens the keyboard through the footer quick reply view.
        this.this$0.mFooterQuickReply.showKeyBoard();
    }
}
