/*
 * Sends a tap on a collapsed water post's show button to onShowWaterPostButtonClick of a new
 * PostListCollapsedPostToggleListener wrapping the fragment.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;

/**
 * Forwards a click to onShowWaterPostButtonClick with false; PostCellWaterPostHideClickListener sends true for the
 * same post and position.
 */
public class PostCellWaterPostShowClickListener implements View.OnClickListener {
    public final TPost post;
    public final int position;
    public final PostListAdapter adapter;
    public PostCellWaterPostShowClickListener(final PostListAdapter adapter, final TPost post, final int position) {
        this.adapter = adapter;
        this.post = post;
        // The post and its position are fixed at construction and sent as they are, even if the
        // list has changed since.
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        // Without an adapter context the tap is dropped before the listener is checked.
        if (this.adapter.getContext() == null)
            return;
        if (this.adapter.mListener != null) {
            // A new toggle listener is made on each tap and is not kept.
            new PostListCollapsedPostToggleListener((PostListFragment) this.adapter.mListener).onShowWaterPostButtonClick(this.post, this.position, false);
        }
    }
}
