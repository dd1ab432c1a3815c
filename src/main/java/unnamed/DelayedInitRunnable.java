/*
 * A deferred step of StylePagePostQuoteFragment's setup. It refreshes the adapter with whatever
 * list the fragment already holds, and then starts the single-post request only when that list
 * exists but is empty.
 */
package unnamed;

import soldelia.forum.app.stylepage.StylePagePostQuoteFragment;
import soldelia.forum.util.TUtil;

/**
 * Builds the quote list once the dim layer's fade has started. A list restored from the saved
 * state is shown as it was; otherwise the quoted post is fetched.
 */
public final class DelayedInitRunnable implements Runnable {
    public final StylePagePostQuoteFragment fragment;

    public DelayedInitRunnable(StylePagePostQuoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        StylePagePostQuoteFragment fragment = this.fragment;
        // The fragment may have been detached or lost its view during the 400 ms delay.
        if (fragment.getLifecycleActivity() == null || fragment.getView() == null) {
            return;
        }
        // The adapter is refreshed in every case that passes the guard, so a non-empty list
        // appears without any request.
        fragment.notifyUpdateAdapter();
        // Both a null list and a non-empty list skip the request. Only an existing, empty list
        // leads to fireApiForSinglePost with the stored quotePid.
        if (fragment.mListQuoted != null && fragment.mListQuoted.isEmpty()) {
            TUtil.log(StylePagePostQuoteFragment.TAG, String.format("fireApiForSinglePost quotePid: %s", fragment.quotePid));
            fragment.fireApiForSinglePost(fragment.quotePid);
        }
    }
}
