/*
 * Routes a tap on the button of a reported, auto-hidden post to a new
 * PostListCollapsedPostToggleListener built around the fragment, passing the post and its adapter
 * position.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TPost;

/**
 * Forwards a click to onShowReportedPostAutoHideButtonClick with true; PostCellReportedPostShowClickListener sends
 * false for the same post and position.
 */
public class PostCellReportedPostHideClickListener implements View.OnClickListener {
    public final TPost post;
    public final int position;
    public final PostListAdapter adapter;
    public PostCellReportedPostHideClickListener(final PostListAdapter adapter, final TPost post, final int position) {
        this.adapter = adapter;
        this.post = post;
        // The position is fixed when the listener is made, so if rows shift before the tap, that
        // older index is the one sent.
        this.position = position;
    }
    @Override
    public void onClick(View v) {
        // With no adapter context the tap is dropped before the listener is even checked.
        if (this.adapter.getContext() == null)
            return;
        if (this.adapter.mListener != null) {
            new PostListCollapsedPostToggleListener((PostListFragment) this.adapter.mListener).onShowReportedPostAutoHideButtonClick(this.post, this.position, true);
        }
    }
}
