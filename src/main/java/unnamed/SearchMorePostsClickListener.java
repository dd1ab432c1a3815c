/*
 * Handles the "more posts" action on one thread in the search results. It empties the more-posts
 * list, shows a wait dialog and requests the posts matching the current query inside that thread's
 * tid. Results and errors go to listeners bound to the search fragment. The nested checks make the
 * click a no-op when the fragment is detached, the list is missing or the query is invalid.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.SearchFragment;
import soldelia.forum.app.SearchThreadPostsResponseListener;
import soldelia.forum.app.SearchThreadPostsErrorListener;
import soldelia.forum.dto.TThread;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

public final class SearchMorePostsClickListener implements View.OnClickListener {
    public final SearchFragment.ThreadSearchAdapter threadSearchAdapter;
    public final TThread thread;

    public SearchMorePostsClickListener(SearchFragment.ThreadSearchAdapter threadSearchAdapter, TThread tThread) {
        this.threadSearchAdapter = threadSearchAdapter;
        this.thread = tThread;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SearchFragment.ThreadSearchAdapter threadSearchAdapter = this.threadSearchAdapter;
        TThread tThread = this.thread;
        SearchFragment searchFragment = threadSearchAdapter.searchFragment;
        String tag = SearchFragment.TAG;
        if (searchFragment.getLifecycleActivity() != null) {
            if (searchFragment.mLvMoreThreadSearchPosts != null) {
                if (AppUtil.isValidStr(searchFragment.mQuery)) {
                    // The adapter is cleared before the processing check. A click during a running
                    // call therefore still empties the list but sends no new request.
                    searchFragment.mLvMoreThreadSearchPosts.setAdapter(null);
                    String query = searchFragment.mQuery;
                    String tid = tThread.getTid();
                    // isServerCallProcessing blocks overlapping requests, and nothing in this
                    // listener sets it.
                    if (!searchFragment.isServerCallProcessing && searchFragment.getLifecycleActivity() != null) {
                        TUtil.log(SearchFragment.TAG, String.format("fireSearchForMorePosts(%s) tid:[%s]", query, tid));
                        // The wait dialog appears before the request is sent.
                        AppUtil.showWaitDialog(searchFragment.getLifecycleActivity());
                        TPhoneService.newInstance(searchFragment).getSearchList_ListPosts(new SearchThreadPostsResponseListener(searchFragment), new SearchThreadPostsErrorListener(searchFragment, searchFragment.getLifecycleActivity()), query, tid);
                    }
                }
            }
        }
    }
}
