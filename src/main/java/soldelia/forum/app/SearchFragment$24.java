package soldelia.forum.app;

import soldelia.forum.dto.TForum;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public class SearchFragment$24
  implements SearchFragment.OnListItemClickListener
{
  public final SearchFragment this$0;

  public SearchFragment$24(SearchFragment fragment)
  {
    this.this$0 = fragment;
  }
  
  @Override
  public void onItemClick(int position)
  {
    // position indexes the adapter's items directly and must be in range; a null entry is ignored.
    TForum forum = (TForum)this.this$0.mSuggestForumListAdapter.items.get(position);
    if (forum != null)
    {
      GAHelper.log_click_on_search_result_forums(this.this$0.getContext(), forum.getFid());
      NaviManager.viewThread(this.this$0.getLifecycleActivity(), forum, null);
      GAHelper.setGa_from(this.this$0.getString(R.string.xd_ga_search_v2_result));
    }
  }
}
