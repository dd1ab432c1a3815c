package soldelia.forum.app;

import soldelia.forum.ui.PagingListener;
import soldelia.forum.util.TUtil;

public class PostListControlPanelFragment$28 implements PagingListener {
    public final PostListControlPanelFragment this$0;

    public PostListControlPanelFragment$28(PostListControlPanelFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void onLoadNextPage() {
        TUtil.log(PostListControlPanelFragment.TAG, String.format("load() Query[%s], SearchId[%s], page: %s", new Object[]{this$0.mQuery, this$0.mSearchId, Integer.valueOf(this$0.mPageNum)}));
        this$0.setLoadingFooterView(true);
        this$0.fireGetSearchPosts(this$0.mQuery, this$0.mSearchId);
    }
}
