package soldelia.forum.app;

import soldelia.forum.ui.HotSearchHistoryView;
import soldelia.forum.util.AppUtil;

public class SearchFragment$1
  implements HotSearchHistoryView.Callbacks
{
  public final SearchFragment this$0;

  public SearchFragment$1(SearchFragment fragment)
  {
    this.this$0 = fragment;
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
    this.this$0.isSubmitRequest = true;
    this.this$0.mParamFrom = "hot_keyword";
    this.this$0.isAutoCompleteKeywordSpecific = false;
    this.this$0.mSearchView.setQuery(query, true);
  }
  
  @Override
  public void onSearchHistoryItemClick(String query)
  {
    if (!AppUtil.isValidStr(query)) {
      return;
    }
    this.this$0.isSubmitRequest = true;
    this.this$0.mParamFrom = "search_history";
    this.this$0.isAutoCompleteKeywordSpecific = false;
    this.this$0.mSearchView.setQuery(query, true);
  }
}
