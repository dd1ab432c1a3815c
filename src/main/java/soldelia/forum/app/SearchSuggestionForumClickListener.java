/*
 * Opens a forum tapped in the autocomplete suggestions, reaching the fragment and the suggested
 * forum adapter through the sectioned view holder it was built with.
 */
package soldelia.forum.app;

import soldelia.forum.dto.TForum;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public class SearchSuggestionForumClickListener implements SearchFragment.OnListItemClickListener {
  public final SearchFragment.SuggestionSectionedItemViewHolder viewHolder;

  public SearchSuggestionForumClickListener(SearchFragment.SuggestionSectionedItemViewHolder holder) {
    this.viewHolder = holder;
  }

  /**
   * Click on a suggested forum. The position indexes the adapter items directly, and a null entry
   * does nothing. The GA "from" marker is set only after navigating.
   */
  public void onItemClick(int position) {
    // Nothing happens while the fragment is detached or before the holder has a forum adapter.
    if (this.viewHolder.searchFragment.getLifecycleActivity() != null &&
      viewHolder.suggestForumListAdapter != null) {
      TForum forum = viewHolder.suggestForumListAdapter.items.get(position);
      if (forum != null) {
        // Logged as an autocomplete click, separately from the result-list clicks that
        // SearchResultForumClickListener logs.
        GAHelper.log_click_on_search_autocomplete_forums(this.viewHolder.searchFragment.getContext(), forum.getFid());
        NaviManager.viewThread(this.viewHolder.searchFragment.getLifecycleActivity(), forum, null);
        GAHelper.setGa_from(this.viewHolder.searchFragment.getString(R.string.xd_ga_search_v2_autocomplete));
      }
    }
  }
}
