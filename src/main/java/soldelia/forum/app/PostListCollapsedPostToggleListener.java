package soldelia.forum.app;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.NumberUtil;

/**
 * Collapses or expands a water post or a post hidden after reports in PostListFragment's post
 * list; the post cells' show and hide buttons make one on the fragment, the adapter's listener.
 * isHidden true collapses the post, false expands it.
 */
public class PostListCollapsedPostToggleListener implements PostListAdapter.OnPostListAdapterEventListener {
    public final PostListFragment fragment;

    public PostListCollapsedPostToggleListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    public void onShowWaterPostButtonClick(TPost post, int position, boolean isHidden) {
        if (post == null || fragment.getView() == null || fragment.mHeaderViewAdpater == null) {
            return;
        }
        post.setIsWaterPostHidden(isHidden ? "1" : "0");
        // The post number is a one-based floor, so floor 1 maps to index 0.
        fragment.updateSpecificPost(post, NumberUtil.parseInt(post.getNumber()) - 1);
        fragment.mHeaderViewAdpater.notifyDataSetChanged();
    }

    public void onShowReportedPostAutoHideButtonClick(TPost post, int position, boolean isHidden) {
        if (post == null || fragment.getView() == null || fragment.mHeaderViewAdpater == null) {
            return;
        }
        post.setIsReportPostAutoHidden(isHidden ? "1" : "0");
        fragment.updateSpecificPost(post, NumberUtil.parseInt(post.getNumber()) - 1);
        fragment.mHeaderViewAdpater.notifyDataSetChanged();
    }
}
