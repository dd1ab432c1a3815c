package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;

/**
 * Quote-button click: hands the post to PostListFragment._access$8400 with the quote-button
 * analytics label; PostListAdapter$19 makes the same call.
 */
public class PostListAdapter$18 implements View.OnClickListener {
    public final TPost post;
    public final PostListAdapter adapter;
    public PostListAdapter$18(final PostListAdapter adapter, final TPost post) {
        this.adapter = adapter;
        this.post = post;
    }
    @Override
    public void onClick(View v) {
        if (this.adapter.mListener != null) {
            PostListFragment fragment = ((PostListCollapsedPostToggleListener) this.adapter.mListener).fragment;
            PostListFragment._access$8400(fragment, this.post, fragment.getString(R.string.xd_ga_post_content_quote_btn));
        }
    }
}
