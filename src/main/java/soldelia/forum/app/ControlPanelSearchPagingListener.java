/*
 * Loads the next page of search results when the list asks for more. It shows the loading footer,
 * then fires the search again with the fragment's current query and search id.
 */
package soldelia.forum.app;

import soldelia.forum.ui.PagingListener;
import soldelia.forum.util.TUtil;

public class ControlPanelSearchPagingListener implements PagingListener {
    public final PostListControlPanelFragment fragment;

    public ControlPanelSearchPagingListener(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadNextPage() {
        TUtil.log(PostListControlPanelFragment.TAG, String.format("load() Query[%s], SearchId[%s], page: %s", new Object[]{fragment.mQuery, fragment.mSearchId, Integer.valueOf(fragment.mPageNum)}));
        fragment.setLoadingFooterView(true);
        // mPageNum is only logged here; just the query and search id are passed to
        // fireGetSearchPosts.
        fragment.fireGetSearchPosts(fragment.mQuery, fragment.mSearchId);
    }
}
