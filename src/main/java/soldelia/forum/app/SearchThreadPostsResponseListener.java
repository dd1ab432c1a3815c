/*
 * Applies the response of a thread-posts search to the search fragment. A usable response replaces
 * the posts adapter and switches the view mode, an empty one clears the adapter, and both paths
 * end by updating the empty view and closing the wait dialog. It shares the fragment's
 * isSubmitRequest, isServerCallProcessing and hasResultThreadPosts flags with
 * SearchThreadPostsErrorListener.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.TSearchWrapper;
import soldelia.forum.util.AppUtil;

public class SearchThreadPostsResponseListener
  implements Response.Listener<TSearchWrapper>
{
  public final SearchFragment fragment;

  public SearchThreadPostsResponseListener(SearchFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onResponse(TSearchWrapper wrapper)
  {
    // Cleared before the null checks so a detached fragment or null response never leaves later
    // searches blocked.
    this.fragment.isSubmitRequest = false;
    this.fragment.isServerCallProcessing = false;
    if ((this.fragment.getLifecycleActivity() == null) || (wrapper == null)) {
      return;
    }
    // A missing posts block, thread info or posts list, or an empty list, counts as no results and
    // detaches the adapter.
    if ((wrapper.getSearchPosts() == null) || (wrapper.getSearchPosts().getThreadInfo() == null) || (wrapper.getSearchPosts().getPosts() == null) || (wrapper.getSearchPosts().getPosts().size() == 0))
    {
      this.fragment.mThreadSearchPostsAdapter = null;
      this.fragment.mLvMoreThreadSearchPosts.setAdapter(null);
      this.fragment.hasResultThreadPosts = false;
    }
    else
    {
      // Kept on the fragment because SearchPostClickListener reads its thread info when a post is
      // clicked.
      this.fragment.mSearchInfo_ThreadPosts = wrapper.getSearchPosts();
      // A new adapter is built for each response with the current activity, and the previous one
      // is dropped.
      this.fragment.mThreadSearchPostsAdapter = this.fragment.new ThreadSearchPostsAdapter(this.fragment.getLifecycleActivity());
      this.fragment.mThreadSearchPostsAdapter.setSearchInfo(this.fragment.mSearchInfo_ThreadPosts);
      this.fragment.mLvMoreThreadSearchPosts.setAdapter(this.fragment.mThreadSearchPostsAdapter);
      this.fragment.mThreadSearchPostsAdapter.notifyDataSetChanged();
      // View mode 3 is set only when posts exist.
      this.fragment.setViewMode(3);
      this.fragment.hasResultThreadPosts = true;
    }
    // Runs for both outcomes so the empty view reflects the updated hasResultThreadPosts.
    this.fragment.updateEmptyView();
    AppUtil.closeWaitDialog();
  }
}
