/*
 * Turns a tap on a hot keyword or a history entry into a submitted search. Both callbacks set the
 * same fragment flags and differ only in the mParamFrom value, which the keyword search request
 * sends as its source.
 */
package soldelia.forum.app;

import soldelia.forum.ui.HotSearchHistoryView;
import soldelia.forum.util.AppUtil;

public class SearchHotHistoryCallbacks
  implements HotSearchHistoryView.Callbacks
{
  public final SearchFragment fragment;

  public SearchHotHistoryCallbacks(SearchFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onHotSearchItemClick(String query)
  {
    // Null or invalid queries are ignored.
    if (!AppUtil.isValidStr(query)) {
      return;
    }
    // Set before setQuery so the text change skips suggestion lookups; setQuery with true then
    // submits the query.
    this.fragment.isSubmitRequest = true;
    this.fragment.mParamFrom = "hot_keyword";
    // Cleared so that a keyword picked here is always sent with the keyword-specific value "0".
    this.fragment.isAutoCompleteKeywordSpecific = false;
    this.fragment.mSearchView.setQuery(query, true);
  }
  
  @Override
  public void onSearchHistoryItemClick(String query)
  {
    if (!AppUtil.isValidStr(query)) {
      return;
    }
    this.fragment.isSubmitRequest = true;
    this.fragment.mParamFrom = "search_history";
    this.fragment.isAutoCompleteKeywordSpecific = false;
    this.fragment.mSearchView.setQuery(query, true);
  }
}
