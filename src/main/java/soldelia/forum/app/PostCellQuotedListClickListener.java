/*
 * Opens the list of posts that quote this post, found by the fragment's thread id and the post's
 * pid. The post list is recorded as the analytics source first.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.GAHelper;

public class PostCellQuotedListClickListener implements View.OnClickListener {
    public final TPost post;
    public final PostListAdapter adapter;
    public PostCellQuotedListClickListener(final PostListAdapter adapter, final TPost post) {
        this.adapter = adapter;
        this.post = post;
    }
    @Override
    public void onClick(View v) {
        if (this.adapter.mListener != null) {
            PostListFragment fragment = (PostListFragment) this.adapter.mListener;
            // The source label is set before viewQuoteList runs.
            GAHelper.setGa_from(fragment.getResources().getString(R.string.xd_ga_postList));
            fragment.viewQuoteList(fragment.getTid(), this.post.getPid());
        }
    }
}
