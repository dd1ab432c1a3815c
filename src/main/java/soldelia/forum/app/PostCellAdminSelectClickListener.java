/*
 * Toggles a post's admin selection indirectly. It asks the adapter for the current state by pid
 * and posts the opposite as an event, leaving the list fragment to update the selected set.
 */
package soldelia.forum.app;

import android.view.View;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TPost;

/**
 * Acts only in admin selection mode: posts an event that adds this post if it is unselected and
 * removes it otherwise.
 */
public class PostCellAdminSelectClickListener implements View.OnClickListener {
    public final TPost post;
    public final PostListAdapter adapter;

    public PostCellAdminSelectClickListener(final PostListAdapter adapter, final TPost post) {
        this.adapter = adapter;
        this.post = post;
    }

    @Override
    public void onClick(View v) {
        if (this.adapter.isAdminSelectionMode()) {
            // A null post is ignored.
            if (this.post != null) {
                boolean isSelected = this.adapter.isAdminPostSelected(this.post.getPid());
                // For example, a post that is already selected gives false, which asks for its
                // removal.
                EventBus.getDefault().post(new PostListBaseFragment.AddRemoveAdminSelectedPostActionMsg(
                        !isSelected, this.post));
            }
        }
    }
}
