/*
 * Abstract WebChromeClient base that adds no behaviour of its own. It only holds the
 * PostEditFragment it was built with, so code given the client can reach the fragment.
 */
package soldelia.forum.app;

import android.webkit.WebChromeClient;

/**
 * The quoted reply's WebChromeClient of PostEditFragment. The body stays in the anonymous
 * subclass in PostEditFragment; this class holds the fragment for the remove-quote button's
 * listener (RemoveQuoteDialogClickListener).
 */
public abstract class PostEditQuoteChromeClient extends WebChromeClient {
    public final PostEditFragment postEditFragment;

    public PostEditQuoteChromeClient(PostEditFragment fragment) {
        this.postEditFragment = fragment;
    }
}
