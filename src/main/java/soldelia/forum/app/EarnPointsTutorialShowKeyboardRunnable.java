/*
 * Task that opens the soft keyboard through the footer quick reply. mFooterQuickReply is used
 * without a null check, so it has to exist when the task runs.
 */
package soldelia.forum.app;

public class EarnPointsTutorialShowKeyboardRunnable
        implements Runnable
{
    public final EarnPointsTutorial_PostlistFragment fragment;

    public EarnPointsTutorialShowKeyboardRunnable(EarnPointsTutorial_PostlistFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        // Whenever this task runs, it opens the keyboard through the footer quick reply view.
        this.fragment.mFooterQuickReply.showKeyBoard();
    }
}
