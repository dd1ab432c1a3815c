package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.TSearchWrapper;
import soldelia.forum.util.AppUtil;

public class SearchFragment$28
  implements Response.Listener<TSearchWrapper>
{
  public final SearchFragment this$0;

  public SearchFragment$28(SearchFragment this$0)
  {
    this.this$0 = this$0;
  }
  
  @Override
  public void onResponse(TSearchWrapper wrapper)
  {
    // Cleared before the null checks so a detached fragment or null response never leaves later
    // searches blocked.
    this.this$0.isSubmitRequest = false;
    this.this$0.isServerCallProcessing = false;
    if ((this.this$0.getLifecycleActivity() == null) || (wrapper == null)) {
      return;
    }
    // A missing posts block, thread info or posts list, or an empty list, counts as no results and
    // detaches the adapter.
    if ((wrapper.getSearchPosts() == null) || (wrapper.getSearchPosts().getThreadInfo() == null) || (wrapper.getSearchPosts().getPosts() == null) || (wrapper.getSearchPosts().getPosts().size() == 0))
    {
      this.this$0.mThreadSearchPostsAdapter = null;
      this.this$0.mLvMoreThreadSearchPosts.setAdapter(null);
      this.this$0.hasResultThreadPosts = false;
    }
    else
    {
      this.this$0.mSearchInfo_ThreadPosts = wrapper.getSearchPosts();
      this.this$0.mThreadSearchPostsAdapter = this.this$0.new ThreadSearchPostsAdapter(this.this$0.getLifecycleActivity());
      this.this$0.mThreadSearchPostsAdapter.setSearchInfo(this.this$0.mSearchInfo_ThreadPosts);
      this.this$0.mLvMoreThreadSearchPosts.setAdapter(this.this$0.mThreadSearchPostsAdapter);
      this.this$0.mThreadSearchPostsAdapter.notifyDataSetChanged();
      this.this$0.setViewMode(3);
      this.this$0.hasResultThreadPosts = true;
    }
    // Runs for both outcomes so the empty view reflects the updated hasResultThreadPosts.
    this.this$0.updateEmptyView();
    AppUtil.closeWaitDialog();
  }
}
