/*
 * Runs a search for a keyword tapped in the autocomplete suggestions. It marks the request as a
 * submit from autocomplete, checks whether the keyword is one of the fragment's keyword-specific
 * entries, logs the click, and puts the keyword into the search view, which submits it.
 */
package soldelia.forum.app;

import java.util.Iterator;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public class SearchSuggestionKeywordClickListener implements SearchFragment.OnListItemClickListener {
  public final SearchFragment.SuggestionSectionedItemViewHolder viewHolder;

  public SearchSuggestionKeywordClickListener(SearchFragment.SuggestionSectionedItemViewHolder holder) {
    this.viewHolder = holder;
  }

  /**
   * Click on a suggested keyword. The flags are set before setQuery(keyword, true), because that
   * call submits the query.
   */
  public void onItemClick(int position) {
    if (this.viewHolder.searchFragment.mSearchView != null &&
      viewHolder.suggestKeywordsListAdapter != null) {
      // position indexes the adapter items directly and must be in range.
      String keyword = this.viewHolder.suggestKeywordsListAdapter.items.get(position);
      this.viewHolder.searchFragment.isSubmitRequest = true;
      this.viewHolder.searchFragment.mParamFrom = "autocomplete_keyword";
      // This resets to false on every click. It becomes true only when the keyword equals an entry
      // of mAutoCompleteKeywordsSpecific after TUtil.Null2Str.
      this.viewHolder.searchFragment.isAutoCompleteKeywordSpecific = false;

      if (AppUtil.isValidList(this.viewHolder.searchFragment.mAutoCompleteKeywordsSpecific)) {
        Iterator iterator = this.viewHolder.searchFragment.mAutoCompleteKeywordsSpecific.iterator();

        while (iterator.hasNext()) {
          // Each entry is passed through TUtil.Null2Str before the comparison, and the first match
          // stops the scan. With entries ["cat", "dog"] and keyword "dog", the flag is set on the
          // second pass.
          if (TUtil.Null2Str((String) iterator.next()).equals(keyword)) {
            this.viewHolder.searchFragment.isAutoCompleteKeywordSpecific = true;
            break;
          }
        }
      }

      GAHelper.log_click_on_search_autocomplete_keywords(this.viewHolder.searchFragment.getContext(), keyword);
      this.viewHolder.searchFragment.mSearchView.setQuery(keyword, true);
    }
  }
}
