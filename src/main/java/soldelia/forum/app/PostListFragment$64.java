package soldelia.forum.app;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.NumberUtil;

/**
 * Un-hides a post that was hidden for a violation and redraws the list.
 */
public class PostListFragment$64 implements Runnable {
    public final PostListFragment partially;
    public final TPost post;

    public PostListFragment$64(PostListFragment postListFragment, TPost tPost) {
        this.partially = postListFragment;
        this.post = tPost;
    }

    @Override
    public void run() {
        if (this.partially.getView() != null && this.partially.mHeaderViewAdpater != null) {
            this.post.setIsViolationHidden("0");
            PostListBaseFragment postListBaseFragment = this.partially;
            TPost tPost = this.post;
            // The post number is a one-based floor, so floor 1 maps to index 0.
            postListBaseFragment.updateSpecificPost(tPost, NumberUtil.parseInt(tPost.getNumber()) - 1);
            // Notifies the header adapter after the dataset entry has been replaced.
            this.partially.mHeaderViewAdpater.notifyDataSetChanged();
        }
    }
}
