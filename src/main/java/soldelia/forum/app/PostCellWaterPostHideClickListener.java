package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;

/**
 * Forwards a click to onShowWaterPostButtonClick with true; PostCellWaterPostShowClickListener sends false. The
 * click is dropped when the adapter has no context.
 */
public class PostCellWaterPostHideClickListener implements View.OnClickListener {
    public final TPost post;
    public final int position;
    public final PostListAdapter adapter;
    public PostCellWaterPostHideClickListener(final PostListAdapter adapter, final TPost post, final int position) {
        this.adapter = adapter;
        this.post = post;
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        if (this.adapter.getContext() == null)
            return;
        if (this.adapter.mListener != null) {
            new PostListCollapsedPostToggleListener((PostListFragment) this.adapter.mListener).onShowWaterPostButtonClick(this.post, this.position, true);
        }
    }
}
