/*
 * Shows the extended reading suggestion view on a post list page. It hides the app bar and footer,
 * records the show time and shows the view, then logs a middle-single view event.
 */
package unnamed;

import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.app.PostListFragment;

public final class ShowExtendedReadingRunnable implements Runnable {
    public final PostListFragment fragment;

    @Override
    public final void run() {
        this.fragment.showAppBarAndFooter(false);
        this.fragment.updateERSLastShownTime();
        this.fragment.mExtendedReadingSuggestionView.show();
        final PostListFragment fragment = this.fragment;
        final String value_TR_DES_EX_MIDDLE_SINGLE = AB_GeneralLog.VALUE_TR_DES_EX_MIDDLE_SINGLE;
        fragment.generalLog_ExtendedThreadList(value_TR_DES_EX_MIDDLE_SINGLE);
        // Dismissal is scheduled last, after the view is shown, with false as the argument.
        fragment.scheduleToDismissExtendedReadingSuggestionViews(false);
    }

    public ShowExtendedReadingRunnable(final PostListFragment fragment) {
        this.fragment = fragment;
    }
}
