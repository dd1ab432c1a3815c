package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;

/**
 * Follow-button click: passes the post, and the follow state captured when this listener was made,
 * to PostListFragment.followUserClickHandler.
 */
public class PostCellFollowClickListener implements View.OnClickListener {
    public final boolean isFollowed;
    public final TPost post;
    public final PostListAdapter adapter;
    public PostCellFollowClickListener(final PostListAdapter adapter, final TPost post, final boolean isFollowed) {
        this.adapter = adapter;
        this.post = post;
        this.isFollowed = isFollowed;
    }
    @Override
    public void onClick(View v) {
        if (this.adapter.mListener != null) {
            ((PostListFragment) this.adapter.mListener).followUserClickHandler(this.post, this.isFollowed);
        }
    }
}
