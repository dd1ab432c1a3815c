package soldelia.forum.app;

import android.view.View;
import android.widget.SearchView;
import android.widget.Toast;

import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

import unnamed.SearchSuggestionTask;

public class SearchQueryTextListener
  implements SearchView.OnQueryTextListener
{
  public final SearchFragment fragment;

  public SearchQueryTextListener(SearchFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public boolean onQueryTextChange(String query)
  {
    // Text changes only drive suggestions while typing; once isSubmitRequest is set, changes come
    // from a submitted or injected query and are ignored.
    TUtil.logError(SearchFragment.TAG, String.format("\t>>>>> onQueryTextChange[%s], mLastQueryTextChanged[%s], isSubmitRequest: %s", query, this.fragment.mLastQueryTextChanged, this.fragment.isSubmitRequest));
    if (!this.fragment.isSubmitRequest)
    {
      // Cancels the pending lookup, so only text left unchanged for 300 ms is queried.
      if (this.fragment.mQueryForSuggestionAction != null) {
        this.fragment.mSearchView.removeCallbacks(this.fragment.mQueryForSuggestionAction);
      }
      // Two or more characters schedule a lookup, one character is only remembered, and clearing
      // the field hides the suggestion list.
      if ((query.length() >= 2) && (this.fragment.mSearchView != null))
      {
        this.fragment.mQueryForSuggestionAction = new SearchSuggestionTask(this.fragment, query);
        this.fragment.mSearchView.postDelayed(this.fragment.mQueryForSuggestionAction, 300L);
      }
      else if (query.length() == 1)
      {
        this.fragment.mLastQueryTextChanged = query;
      }
      else if (query.length() == 0)
      {
        this.fragment.mLastQueryTextChanged = null;
        this.fragment.dismissSuggestionList();
      }
    }
    return true;
  }
  
  @Override
  public boolean onQueryTextSubmit(String query)
  {
    TUtil.log(SearchFragment.TAG, String.format("\t>>>>> onQueryTextSubmit[%s], mLastQueryTextChanged[%s], isSubmitRequest: %s", query, this.fragment.mLastQueryTextChanged, this.fragment.isSubmitRequest));
    // Set at once so the setQuery call below starts no suggestion lookup; reset here when the
    // input is empty.
    this.fragment.isSubmitRequest = true;
    if (this.fragment.mQueryForSuggestionAction != null) {
      this.fragment.mSearchView.removeCallbacks(this.fragment.mQueryForSuggestionAction);
    }
    this.fragment.dismissSuggestionList();
    // Empty input only shows a toast; nothing is searched.
    if (query.length() == 0)
    {
      Toast.makeText(this.fragment.getLifecycleActivity(), this.fragment.getString(R.string.xd_search_empty_input), Toast.LENGTH_LONG).show();
      this.fragment.isSubmitRequest = false;
      return true;
    }
    this.fragment.clearAllSearchView();
    GAHelper.log_click_on_search_event(this.fragment.getLifecycleActivity());
    this.fragment.mWrapperSearch.scrollTo(0, 0);
    this.fragment.mQuery = query.trim();
    this.fragment.mLastQueryTextChanged = query.trim();
    // false rewrites the field with the trimmed text without submitting again.
    this.fragment.mSearchView.setQuery(this.fragment.mQuery, false);
    this.fragment.mSearchedUserName = query;
    query = this.fragment.mQuery;
    if (this.fragment.hotSearchHistory != null) {
      this.fragment.hotSearchHistory.addHistory(query);
    }
    query = this.fragment.mQuery;
    if (this.fragment.getLifecycleActivity() != null)
    {
      this.fragment.mQuery = query;
      this.fragment.mWrapperSearch.setVisibility(View.VISIBLE);
      this.fragment.setupResultView();
      // Whitespace-only input arrives here empty after trimming: no request is sent, yet the view
      // still switches to results mode.
      if (query.length() > 0)
      {
        // Every section's result flag is cleared so results from the previous query don't count.
        this.fragment.hasResultThread = false;
        this.fragment.hasResultThreadPosts = false;
        this.fragment.hasResultFid = false;
        this.fragment.hasResultTid = false;
        this.fragment.hasResultUser = false;
        this.fragment.hasResultUserThread = false;
        this.fragment.loadSearchAd(query);
        // No new request while an earlier one is still in flight.
        if (!this.fragment.isServerCallProcessing)
        {
          TUtil.log(SearchFragment.TAG, "fireSearch ");
          // Shown only when a request goes out, as only its listeners close it.
          AppUtil.showWaitDialog(this.fragment.getLifecycleActivity());
          // The API takes "1" for a keyword-specific autocomplete pick, otherwise "0".
          String isKeywordSpecific = "0";
          if (this.fragment.isAutoCompleteKeywordSpecific) {
            isKeywordSpecific = "1";
          }
          TPhoneService.newInstance(this.fragment).getSearchList_KeywordOnly(new SearchThreadsResponseListener(this.fragment), new SearchThreadsErrorListener(this.fragment, this.fragment.getLifecycleActivity()), query, this.fragment.mSearchResultOrderBy, this.fragment.mParamFrom, this.fragment.mParamFromTid, this.fragment.mCurrentSrchfid, this.fragment.mParamRefererFrom, this.fragment.mSearchResultTimeRange, isKeywordSpecific);
        }
      }
    }
    TUtil.closeKeyboard(this.fragment.getLifecycleActivity(), this.fragment.getView());
    this.fragment.setViewMode(1);
    if (this.fragment.mTvUserThreads != null) {
      this.fragment.mTvUserThreads.setVisibility(View.GONE);
    }
    this.fragment.emptyView.setVisibility(View.GONE);
    FabricHelper.logSearch(this.fragment.getLifecycleActivity(), "forum", this.fragment.mQuery);
    return true;
  }
}
