package soldelia.forum.app;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.NumberUtil;

/**
 * The post list adapter's event listener of PostListFragment. The adapter's click listeners reach
 * the fragment through this$0 and ask it here to collapse or expand a water post or a post hidden
 * after reports; isHidden true collapses the post, false expands it.
 */
public class PostListFragment$92 implements PostListAdapter.OnPostListAdapterEventListener {
    public final PostListFragment this$0;

    public PostListFragment$92(PostListFragment fragment) {
        this$0 = fragment;
    }

    public void onShowWaterPostButtonClick(TPost post, int position, boolean isHidden) {
        if (post == null || this$0.getView() == null || this$0.mHeaderViewAdpater == null) {
            return;
        }
        post.setIsWaterPostHidden(isHidden ? "1" : "0");
        // The post number is a one-based floor, so floor 1 maps to index 0.
        this$0.updateSpecificPost(post, NumberUtil.parseInt(post.getNumber()) - 1);
        this$0.mHeaderViewAdpater.notifyDataSetChanged();
    }

    public void onShowReportedPostAutoHideButtonClick(TPost post, int position, boolean isHidden) {
        if (post == null || this$0.getView() == null || this$0.mHeaderViewAdpater == null) {
            return;
        }
        post.setIsReportPostAutoHidden(isHidden ? "1" : "0");
        this$0.updateSpecificPost(post, NumberUtil.parseInt(post.getNumber()) - 1);
        this$0.mHeaderViewAdpater.notifyDataSetChanged();
    }
}
