/*
 * Handles the quick reply view being dismissed in the tutorial post list. It logs the event
 * through the error log, then turns off the fragment's quick reply by calling
 * setQuickReplyView(false).
 */
package soldelia.forum.app;

import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.util.TUtil;

public class EarnPointsTutorialQuickReplyDismissListener
        implements QuickReplyView.OnViewDismissListener
{
    public final EarnPointsTutorial_PostlistFragment fragment;

    public EarnPointsTutorialQuickReplyDismissListener(EarnPointsTutorial_PostlistFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onViewDismiss(QuickReplyView quickReplyView)
    {
        TUtil.logError(EarnPointsTutorial_PostlistFragment.TAG, "setQuickReplyView() onViewDismiss");
        // Nothing else happens on dismissal while admin selection mode is active; only outside it
        // is the quick reply hidden.
        if (this.fragment.isAdminSelectionMode()) {
            return;
        }
        this.fragment.setQuickReplyView(false);
    }
}
