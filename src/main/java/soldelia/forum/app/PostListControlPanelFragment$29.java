package soldelia.forum.app;

import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.PostListSearchHistoryManager;

public class PostListControlPanelFragment$29 implements SearchView.OnQueryTextListener {
    public final PostListControlPanelFragment this$0;

    public PostListControlPanelFragment$29(PostListControlPanelFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (this$0.getLifecycleActivity() != null && this$0.getView() != null) {
            // The trimmed query needs at least 2 characters, so " a " becomes "a" and is rejected
            // with a toast.
            if (query != null && query.trim().length() >= 2) {
                this$0.clearSearchViewFocus();
                this$0.clearAllSearchViews();
                this$0.mQuery = query.trim();
                this$0.mSearchView.setQuery(this$0.mQuery, false);
                String currentQuery = this$0.mQuery;
                // The history view is refreshed only when addHistory reports a change.
                if (this$0.getLifecycleActivity() != null && currentQuery != null && currentQuery.length() != 0 && PostListSearchHistoryManager.getInstance(this$0.getLifecycleActivity()).addHistory(currentQuery)) {
                    this$0.updateHistoryView(this$0.mSearchView);
                }

                if (AppUtil.isValidStr(this$0.mQuery)) {
                    AppUtil.showWaitDialog(this$0.getLifecycleActivity());
                    // A new search clears the search id and restarts at page 1, so paging does not
                    // continue the previous query.
                    this$0.mSearchId = null;
                    this$0.mPageNum = 1;
                    this$0.fireGetSearchPosts(this$0.mQuery, this$0.mSearchId);
                }

                FabricHelper.logSearch(this$0.getLifecycleActivity(), "content", this$0.mQuery);
            } else {
                Toast.makeText(this$0.getLifecycleActivity(), this$0.getString(R.string.xd_postList_search_errQueryTooShort), Toast.LENGTH_LONG).show();
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }
}
