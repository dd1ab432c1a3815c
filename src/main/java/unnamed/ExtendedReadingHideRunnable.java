/*
 * Closes the extended-reading suggestion popup on the post list fragment, clears its shown flag
 * and records the last-shown time through updateERSLastShownTime.
 */
package unnamed;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.util.TUtil;

public final class ExtendedReadingHideRunnable implements Runnable {
    public final PostListFragment postListFragment;

    public ExtendedReadingHideRunnable(PostListFragment postListFragment) {
        this.postListFragment = postListFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PostListFragment postListFragment = this.postListFragment;
        // mExtendedReadingSuggestionView must be non-null when this runs. The flag and the
        // timestamp are updated only after the hide call returns.
        postListFragment.mExtendedReadingSuggestionView.hide();
        postListFragment.hasExtendedReadingSuggestionViewShown = false;
        postListFragment.updateERSLastShownTime();
        TUtil.log(PostListFragment.TAG, "mExtendedReadingSuggestionViewRunnable, popup dismiss!");
    }
}
