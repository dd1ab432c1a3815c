package soldelia.forum.app;

import android.widget.SearchView;
import android.widget.Toast;

import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

import unnamed.SearchSuggestionTask;

public class SearchFragment$2
  implements SearchView.OnQueryTextListener
{
  public final SearchFragment this$0;

  public SearchFragment$2(SearchFragment fragment)
  {
    this.this$0 = fragment;
  }
  
  @Override
  public boolean onQueryTextChange(String query)
  {
    // Text changes only drive suggestions while typing; once isSubmitRequest is set, changes come
    // from a submitted or injected query and are ignored.
    TUtil.logError(SearchFragment.TAG, String.format("\t>>>>> onQueryTextChange[%s], mLastQueryTextChanged[%s], isSubmitRequest: %s", new Object[] { query, this.this$0.mLastQueryTextChanged, Boolean.valueOf(this.this$0.isSubmitRequest) }));
    if (!this.this$0.isSubmitRequest)
    {
      // Cancels the pending lookup, so only text left unchanged for 300 ms is queried.
      if (this.this$0.mQueryForSuggestionAction != null) {
        this.this$0.mSearchView.removeCallbacks(this.this$0.mQueryForSuggestionAction);
      }
      // Two or more characters schedule a lookup, one character is only remembered, and clearing
      // the field hides the suggestion list.
      if ((query.length() >= 2) && (this.this$0.mSearchView != null))
      {
        this.this$0.mQueryForSuggestionAction = new SearchSuggestionTask(this.this$0, query);
        this.this$0.mSearchView.postDelayed(this.this$0.mQueryForSuggestionAction, 300L);
      }
      else if (query.length() == 1)
      {
        this.this$0.mLastQueryTextChanged = query;
      }
      else if (query.length() == 0)
      {
        this.this$0.mLastQueryTextChanged = null;
        this.this$0.dismissSuggestionList();
      }
    }
    return true;
  }
  
  @Override
  public boolean onQueryTextSubmit(String query)
  {
    TUtil.log(SearchFragment.TAG, String.format("\t>>>>> onQueryTextSubmit[%s], mLastQueryTextChanged[%s], isSubmitRequest: %s", new Object[] { query, this.this$0.mLastQueryTextChanged, Boolean.valueOf(this.this$0.isSubmitRequest) }));
    // Set at once so the setQuery call below starts no suggestion lookup; reset here when the
    // input is empty.
    this.this$0.isSubmitRequest = true;
    if (this.this$0.mQueryForSuggestionAction != null) {
      this.this$0.mSearchView.removeCallbacks(this.this$0.mQueryForSuggestionAction);
    }
    this.this$0.dismissSuggestionList();
    // Empty input only shows a toast; nothing is searched.
    if (query.length() == 0)
    {
      Toast.makeText(this.this$0.getLifecycleActivity(), this.this$0.getString(R.string.xd_search_empty_input), 1).show();
      this.this$0.isSubmitRequest = false;
      return true;
    }
    AppUtil.showWaitDialog(this.this$0.getLifecycleActivity());
    this.this$0.clearAllSearchView();
    GAHelper.log_click_on_search_event(this.this$0.getLifecycleActivity());
    this.this$0.mWrapperSearch.scrollTo(0, 0);
    this.this$0.mQuery = query.trim();
    this.this$0.mLastQueryTextChanged = query.trim();
    // false rewrites the field with the trimmed text without submitting again.
    this.this$0.mSearchView.setQuery(this.this$0.mQuery, false);
    this.this$0.mSearchedUserName = query;
    query = this.this$0.mQuery;
    if (this.this$0.hotSearchHistory != null) {
      this.this$0.hotSearchHistory.addHistory(query);
    }
    query = this.this$0.mQuery;
    if (this.this$0.getLifecycleActivity() != null)
    {
      this.this$0.mQuery = query;
      this.this$0.mWrapperSearch.setVisibility(0);
      this.this$0.setupResultView();
      // Whitespace-only input arrives here empty after trimming: no request is sent, yet the view
      // still switches to results mode.
      if (query.length() > 0)
      {
        // Every section's result flag is cleared so results from the previous query don't count.
        this.this$0.hasResultThread = false;
        this.this$0.hasResultThreadPosts = false;
        this.this$0.hasResultFid = false;
        this.this$0.hasResultTid = false;
        this.this$0.hasResultUser = false;
        this.this$0.hasResultUserThread = false;
        this.this$0.loadSearchAd(query);
        // No new request while an earlier one is still in flight.
        if (!this.this$0.isServerCallProcessing)
        {
          TUtil.log(SearchFragment.TAG, "fireSearch ");
          // The API takes "1" for a keyword-specific autocomplete pick, otherwise "0".
          String isKeywordSpecific = "0";
          if (this.this$0.isAutoCompleteKeywordSpecific) {
            isKeywordSpecific = "1";
          }
          TPhoneService.newInstance(this.this$0).getSearchList_KeywordOnly(new SearchFragment$6(this.this$0), new SearchFragment$7(this.this$0, this.this$0.getLifecycleActivity()), query, this.this$0.mSearchResultOrderBy, this.this$0.mParamFrom, this.this$0.mParamFromTid, this.this$0.mCurrentSrchfid, this.this$0.mParamRefererFrom, this.this$0.mSearchResultTimeRange, isKeywordSpecific);
        }
      }
    }
    TUtil.closeKeyboard(this.this$0.getLifecycleActivity(), this.this$0.getView());
    this.this$0.setViewMode(1);
    if (this.this$0.mTvUserThreads != null) {
      this.this$0.mTvUserThreads.setVisibility(8);
    }
    this.this$0.emptyView.setVisibility(8);
    FabricHelper.logSearch(this.this$0.getLifecycleActivity(), "forum", this.this$0.mQuery);
    return true;
  }
}
