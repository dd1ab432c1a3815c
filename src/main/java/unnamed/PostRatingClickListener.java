/*
 * Click handler for a post's rating view. It looks up the adapter's event listener at click time
 * and asks it to show ratings for this post.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.PostListAdapter;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.dto.TPost;

public final class PostRatingClickListener implements View.OnClickListener {
    public final PostListAdapter adapter;
    public final TPost post;

    @Override
    public final void onClick(final View v) {
        final PostListAdapter adapter = this.adapter;
        final PostListAdapter.OnPostListAdapterEventListener mListener = adapter.mListener;
        // The listener is cast to PostListFragment, so any other listener type throws
        // ClassCastException. A null listener ignores the click.
        if (mListener != null)
            ((PostListFragment) mListener).gotoViewRatingByPid(this.post);
    }

    public PostRatingClickListener(final PostListAdapter adapter, final TPost post) {
        this.adapter = adapter;
        this.post = post;
    }
}
