package soldelia.forum.app;

import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.util.TUtil;

public class EarnPointsTutorial_PostlistFragment$15
        implements QuickReplyView.OnViewDismissListener
{
    public final EarnPointsTutorial_PostlistFragment this$0;

    public EarnPointsTutorial_PostlistFragment$15(EarnPointsTutorial_PostlistFragment paramPostListFragment)
    {
        this.this$0 = paramPostListFragment;
    }

    @Override
    public void onViewDismiss(QuickReplyView paramQuickReplyView)
    {
        TUtil.logError(EarnPointsTutorial_PostlistFragment.TAG, "setQuickReplyView() onViewDismiss");
        // Nothing else happens on dismissal while admin selection mode is active; only outside it
        // is _access$000 called with false.
        if (this.this$0.isAdminSelectionMode()) {
            return;
        }
        EarnPointsTutorial_PostlistFragment._access$000(this.this$0, false);
    }
}
