/*
 * Opens a forum tapped in the search results. It reads the forum from the fragment's forum list
 * adapter, logs the click with its fid, navigates to it, and then marks later analytics as coming
 * from search results.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TForum;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public class SearchResultForumClickListener
  implements SearchFragment.OnListItemClickListener
{
  public final SearchFragment fragment;

  public SearchResultForumClickListener(SearchFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onItemClick(int position)
  {
    // position indexes the adapter's items directly and must be in range; a null entry is ignored.
    TForum forum = this.fragment.mSuggestForumListAdapter.items.get(position);
    if (forum != null)
    {
      GAHelper.log_click_on_search_result_forums(this.fragment.getContext(), forum.getFid());
      NaviManager.viewThread(this.fragment.getLifecycleActivity(), forum, null);
      GAHelper.setGa_from(this.fragment.getString(R.string.xd_ga_search_v2_result));
    }
  }
}
