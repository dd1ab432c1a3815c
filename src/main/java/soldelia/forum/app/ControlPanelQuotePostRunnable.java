/*
 * Runnable that opens the quote flow for one post through fragment.gotoPostQuote, passing the
 * xd_ga_post_search_more_quote_btn string as the second argument.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TPost;

public class ControlPanelQuotePostRunnable implements Runnable {
    public final PostListControlPanelFragment fragment;
    public final TPost post;

    public ControlPanelQuotePostRunnable(PostListControlPanelFragment fragment, TPost post) {
        super();
        this.fragment = fragment;
        this.post = post;
    }

    @Override
    public void run() {
        // Skipped once the fragment's view is gone, because the runnable may run after that view
        // is destroyed.
        if (fragment.getView() != null) {
            fragment.gotoPostQuote(this.post, fragment.getString(R.string.xd_ga_post_search_more_quote_btn));
        }
    }
}
