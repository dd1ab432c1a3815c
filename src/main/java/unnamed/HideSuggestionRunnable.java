/*
 * Hides the extended reading suggestion bottom sheet of a PostListFragment and logs the dismissal.
 * The fragment must be non-null when run is called.
 */
package unnamed;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.util.TUtil;

public final class HideSuggestionRunnable implements Runnable {
    public final PostListFragment handler;

    @Override
    public final void run() {
        final PostListFragment handler = this.handler;
        handler.hideBottomSheetExtendedReadingSuggestion();
        TUtil.log(PostListFragment.TAG, "mBottomSheetExtendedReadingSuggestionViewRunnable, popup dismiss!");
    }

    public HideSuggestionRunnable(final PostListFragment handler) {
        this.handler = handler;
    }
}
