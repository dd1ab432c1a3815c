/*
 * Opens a thread from a post tapped in the thread-posts search results. Each listener is bound to
 * one post and its adapter, whose fragment supplies the thread info, the analytics calls and the
 * thread store.
 */
package soldelia.forum.app;

import android.view.View;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.GAHelper;

public class SearchPostClickListener implements View.OnClickListener {
  public final SearchFragment.ThreadSearchPostsAdapter adapter;
  public final TPost post;

  public SearchPostClickListener(SearchFragment.ThreadSearchPostsAdapter adapter, TPost post) {
    this.adapter = adapter;
    this.post = post;
  }

  /**
   * Click on a post in the thread-posts results. The shared thread info is changed in place to
   * carry this post's URL before it is logged, saved and posted as a ThreadSelection.
   */
  public void onClick(View view) {
    // The click does nothing when the fragment is detached, no posts data has been loaded, or the
    // post is null.
    if (adapter.searchFragment.getLifecycleActivity() != null &&
      this.adapter.searchFragment.mSearchInfo_ThreadPosts != null &&
      this.post != null) {
      TThread threadInfo = this.adapter.searchFragment.mSearchInfo_ThreadPosts.getThreadInfo();
      if (threadInfo != null) {
        threadInfo.setUrl(this.post.getUrl());
        this.adapter.searchFragment.appFireBaseAnalytics_onSearchItemSelected(threadInfo);
        GAHelper.log_click_on_search_result_threads(this.adapter.searchFragment.getContext(), "threads", threadInfo.getTid(), "n");
        this.adapter.searchFragment.generalLog_ViewThread(threadInfo);
        this.adapter.searchFragment.updateThreadsBank(null);
        // Sends index 0 and the thread, now carrying this post's URL, to the content screen
        // through the event bus.
        EventBus.getDefault().post(new ContentActivity.ThreadSelection(0, threadInfo));
        // Marks later analytics as coming from search results; this happens after the event is
        // posted.
        GAHelper.setGa_from(this.adapter.searchFragment.getString(R.string.xd_ga_search_v2_result));
      }
    }

  }
}
