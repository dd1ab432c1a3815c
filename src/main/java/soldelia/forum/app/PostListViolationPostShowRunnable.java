/*
 * Deferred reveal of a post hidden for a violation. If the fragment still has a view and a header
 * adapter, it sets the post's violation flag to "0", writes the post back at the index of its
 * floor and refreshes the adapter.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.NumberUtil;

/**
 * Un-hides a post that was hidden for a violation and redraws the list.
 */
public class PostListViolationPostShowRunnable implements Runnable {
    public final PostListFragment fragment;
    public final TPost post;

    public PostListViolationPostShowRunnable(PostListFragment postListFragment, TPost tPost) {
        this.fragment = postListFragment;
        this.post = tPost;
    }

    @Override
    public void run() {
        if (this.fragment.getView() != null && this.fragment.mHeaderViewAdpater != null) {
            // The flag is a string, and it is changed on the given post object itself before
            // updateSpecificPost stores it.
            this.post.setIsViolationHidden("0");
            // The post number is a one-based floor, so floor 1 maps to index 0.
            this.fragment.updateSpecificPost(this.post, NumberUtil.parseInt(this.post.getNumber()) - 1);
            // Notifies the header adapter after the dataset entry has been replaced.
            this.fragment.mHeaderViewAdpater.notifyDataSetChanged();
        }
    }
}
