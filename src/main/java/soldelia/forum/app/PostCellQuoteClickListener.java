package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;

/**
 * Quote-button click: hands the post to PostListFragment.handleActionPostQuote with the quote-button
 * analytics label; PostCellQuoteDoubleTapListener makes the same call.
 */
public class PostCellQuoteClickListener implements View.OnClickListener {
    public final TPost post;
    public final PostListAdapter adapter;
    public PostCellQuoteClickListener(final PostListAdapter adapter, final TPost post) {
        this.adapter = adapter;
        this.post = post;
    }
    @Override
    public void onClick(View v) {
        if (this.adapter.mListener != null) {
            PostListFragment fragment = (PostListFragment) this.adapter.mListener;
            PostListFragment.handleActionPostQuote(fragment, this.post, fragment.getString(R.string.xd_ga_post_content_quote_btn));
        }
    }
}
