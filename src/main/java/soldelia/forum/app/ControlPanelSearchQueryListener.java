/*
 * Runs a post search when the user submits the search box. A valid submit clears focus and the
 * other search views, stores the trimmed query on the fragment and writes it back into the search
 * view. It then records the query in the search history, resets paging, shows a wait dialog,
 * requests the first page and logs the search. Typing alone does nothing.
 */
package soldelia.forum.app;

import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.PostListSearchHistoryManager;

public class ControlPanelSearchQueryListener implements SearchView.OnQueryTextListener {
    public final PostListControlPanelFragment fragment;

    public ControlPanelSearchQueryListener(PostListControlPanelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false while detached lets the SearchView perform its own default submit
        // action.
        if (fragment.getLifecycleActivity() != null && fragment.getView() != null) {
            // The trimmed query needs at least 2 characters, so " a " becomes "a" and is rejected
            // with a toast.
            if (query != null && query.trim().length() >= 2) {
                fragment.clearSearchViewFocus();
                fragment.clearAllSearchViews();
                fragment.mQuery = query.trim();
                // Passing false for submit writes the trimmed text back without triggering another
                // submit.
                fragment.mSearchView.setQuery(fragment.mQuery, false);
                String currentQuery = fragment.mQuery;
                // The history view is refreshed only when addHistory reports a change.
                if (fragment.getLifecycleActivity() != null && currentQuery != null && currentQuery.length() != 0 && PostListSearchHistoryManager.getInstance(fragment.getLifecycleActivity()).addHistory(currentQuery)) {
                    fragment.updateHistoryView(fragment.mSearchView);
                }

                if (AppUtil.isValidStr(fragment.mQuery)) {
                    AppUtil.showWaitDialog(fragment.getLifecycleActivity());
                    // A new search clears the search id and restarts at page 1, so paging does not
                    // continue the previous query.
                    fragment.mSearchId = null;
                    fragment.mPageNum = 1;
                    fragment.fireGetSearchPosts(fragment.mQuery, fragment.mSearchId);
                }

                FabricHelper.logSearch(fragment.getLifecycleActivity(), "content", fragment.mQuery);
            } else {
                Toast.makeText(fragment.getLifecycleActivity(), fragment.getString(R.string.xd_postList_search_errQueryTooShort), Toast.LENGTH_LONG).show();
            }

            // True marks the submit as handled even when the query was rejected with a toast.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Consumes every text change, so a search starts only on submit.
        return true;
    }
}
