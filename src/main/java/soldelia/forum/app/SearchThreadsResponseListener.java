/*
 * Handles a successful thread search for SearchFragment by writing results, flags and views
 * straight onto the fragment's fields. It fills the thread list first, marking each thread with
 * its matched query hashtag. It then stores the tid result and the suggested forums and refreshes
 * the empty view. Last, it either hides what it showed and hands the query to fireUserSearch, or
 * shows the results and ends the search. The flags set along the way (hasResultThread,
 * hasResultTid, hasHashTagInQuery) decide that last branch, so they must be assigned before it.
 */
package soldelia.forum.app;

import android.view.View;

import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.dto.TSearch;
import soldelia.forum.dto.TSearchWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

/**
 * Volley success listener for the thread search. It fills the thread and tid results on the
 * fragment, then either chains a user search or ends the search.
 */
public class SearchThreadsResponseListener implements Response.Listener<TSearchWrapper> {
  /**
   * Shared with the other search listeners, which read and write the same flags and views.
   */
  public final SearchFragment searchFragment;

  public SearchThreadsResponseListener(SearchFragment searchFragment) {
    this.searchFragment = searchFragment;
  }

  public void onResponse(TSearchWrapper searchWrapper) {
    // The request flags and one-shot origin params are cleared before the guard below, so they
    // reset even when the fragment is detached or the response is null.
    this.searchFragment.isSubmitRequest = false;
    this.searchFragment.isServerCallProcessing = false;
    this.searchFragment.mParamFrom = null;
    this.searchFragment.mParamFromTid = null;

    // A detached fragment or a null response leaves every result view and flag as it was.
    if (this.searchFragment.getLifecycleActivity() != null && searchWrapper != null) {
      // A thread result needs the search block, its thread list and at least one entry; an empty
      // list takes the same path as a missing one.
      if (searchWrapper.getSearchThreads() != null && searchWrapper.getSearchThreads().getThread() != null && searchWrapper
              .getSearchThreads().getThread().size() != 0) {
        // The response's search block is kept on the fragment, and the adapter below is given that
        // same reference.
        this.searchFragment.mSearchInfo_Thread = searchWrapper.getSearchThreads();
        TSearch searchInfoThread = this.searchFragment.mSearchInfo_Thread;

        // Mark each thread with the first of its hashtags that the query names as "#tag"
        if (searchInfoThread != null && searchInfoThread.getThread() != null && !searchInfoThread.getThread().isEmpty()) {
          // The tags are parsed from mQuery, the text of this search; if the list is empty, no
          // thread gets a match.
          ArrayList<String> hashTagInQuery = this.searchFragment.getHashTagInQuery(this.searchFragment.mQuery);
          int matchedCount = 0;

          for (TThread thread : searchInfoThread.getThread()) {
            if (thread.getHashTags() != null && !thread.getHashTags().isEmpty()) {
              // The inner loops walk the query's tags in order and then the thread's tags, so the
              // match follows query order. With query tags [#news, #tech] and thread tags [tech,
              // news], #news is tried first and matches news, and #tech is then skipped.
              for (String queryHashTag : hashTagInQuery) {
                // Once a thread has a match, its remaining query tags are skipped. Only the first
                // match is kept, so matchedCount counts threads, not tags.
                if (thread.getMatchedQueryHashTag() != null) {
                  break;
                }

                if (queryHashTag != null && thread.getHashTags() != null && !thread.getHashTags().isEmpty()) {
                  for (String hashTag : thread.getHashTags()) {
                    // The query tag is trimmed and its leading '#' dropped, then compared exactly
                    // and case-sensitively. For example, " #news" matches the thread tag "news"
                    // but not "News".
                    if (AppUtil.isValidStr(hashTag) && (queryHashTag.trim().startsWith("#")
                            && queryHashTag.trim().substring(1).equals(hashTag) && AppUtil.isValidStr(hashTag))) {
                      thread.setMatchedQueryHashTag(hashTag);
                      matchedCount++;
                      TUtil.log(SearchFragment.TAG,
                              String.format("populateSearchThreadsWithMatchedHashTag thread[%s], query hashtags:%s, matched hashtag added: %s",
                              thread.getSubject(), hashTagInQuery, hashTag));
                      break;
                    }
                  }
                }
              }
            }
          }

          // These two flags are only updated when the thread list is non-empty.
          this.searchFragment.hasHashTagInQuery = !hashTagInQuery.isEmpty();
          this.searchFragment.isSearchedHashTagMatched = matchedCount > 0;
          TUtil.log(SearchFragment.TAG,
                  String.format("populateSearchThreadsWithMatchedHashTag total matched hashtag added: %s, hasHashTagInQuery: %s, isSearchedHashTagMatched: %s",
                  matchedCount, this.searchFragment.hasHashTagInQuery, this.searchFragment.isSearchedHashTagMatched));
        }

        // Only the adapter is refreshed here; nothing in this branch makes the list visible again,
        // which is left to the final branch.
        this.searchFragment.mThreadSearchAdapter.setSearchThreads(this.searchFragment.mSearchInfo_Thread);
        this.searchFragment.mThreadSearchAdapter.notifyDataSetChanged();
        this.searchFragment.hasResultThread = true;
      } else {
        this.searchFragment.mSearchInfo_Thread = null;
        // GONE, so the list and its header also give up their layout space.
        this.searchFragment.mLvResultThread.setVisibility(View.GONE);
        this.searchFragment.mTvHeaderResultThread.setVisibility(View.GONE);
        this.searchFragment.hasResultThread = false;
      }

      // This is recomputed whether or not threads came back, so the branch below always sees the
      // current query's hashtag state.
      this.searchFragment.hasHashTagInQuery = AppUtil.isValidList(this.searchFragment.getHashTagInQuery(this.searchFragment.mQuery));

      // The tid block is only touched when both its header and container views exist; otherwise
      // hasResultTid and mSearchedTidThread keep their values from the previous search.
      if (this.searchFragment.tvTidHeader != null && this.searchFragment.rlResultTid != null) {
        // Cleared first so a response without a tid match never leaves the previous tid thread
        // behind.
        this.searchFragment.mSearchedTidThread = null;

        // A tid result counts only when the returned thread has a non-null tid.
        if (searchWrapper.getSearchThreads() != null && searchWrapper.getSearchThreads().getSearchByTidThread() != null &&
	            searchWrapper.getSearchThreads().getSearchByTidThread().getTid() != null) {
          this.searchFragment.mSearchedTidThread = searchWrapper.getSearchThreads().getSearchByTidThread();
          // The same stored thread is what SearchTidThreadClickListener opens on click.
          this.searchFragment.searchTidFillData(this.searchFragment.mSearchedTidThread);
          this.searchFragment.hasResultTid = true;
        } else {
          this.searchFragment.tvTidHeader.setVisibility(View.GONE);
          this.searchFragment.rlResultTid.setVisibility(View.GONE);
          this.searchFragment.hasResultTid = false;
        }
      }

      // Suggested forums are only taken from the response when the search is not scoped to a
      // forum.
      if (this.searchFragment.mCurrentSrchfid == null) {
        // A null list from the response is stored as is and replaces any earlier one.
        this.searchFragment.mSearchedSuggestForumList = searchWrapper.getSuggestForums();
        this.searchFragment.updateSearchedSuggestForumView();
      }

      this.searchFragment.updateEmptyView();

      // For a plain query with no forum scope and no hashtag, results are hidden with
      // View.INVISIBLE, which keeps their space, and a user search runs on the same query.
      // Otherwise results are shown and the search ends here.
      if (this.searchFragment.mCurrentSrchfid == null && !this.searchFragment.hasHashTagInQuery) {
        // Only sections that produced a result are made INVISIBLE; a section without one keeps its
        // current visibility, such as the GONE set above. hasResultFid is not set in this
        // listener.
        if (this.searchFragment.hasResultFid) {
          if (this.searchFragment.mTvHeaderResultFid != null) {
            this.searchFragment.mTvHeaderResultFid.setVisibility(View.INVISIBLE);
          }

          if (this.searchFragment.mLvResultSuggestForum != null) {
            this.searchFragment.mLvResultSuggestForum.setVisibility(View.INVISIBLE);
          }
        }

        if (this.searchFragment.hasResultThread) {
          if (this.searchFragment.mTvHeaderResultThread != null) {
            this.searchFragment.mTvHeaderResultThread.setVisibility(View.INVISIBLE);
          }

          if (this.searchFragment.btnResultOrderBy != null) {
            this.searchFragment.btnResultOrderBy.setVisibility(View.INVISIBLE);
          }

          if (this.searchFragment.btnResultTimeRange != null) {
            this.searchFragment.btnResultTimeRange.setVisibility(View.INVISIBLE);
          }

          if (this.searchFragment.mLvResultThread != null) {
            this.searchFragment.mLvResultThread.setVisibility(View.INVISIBLE);
          }
        }

        if (this.searchFragment.hasResultTid) {
          if (this.searchFragment.tvTidHeader != null) {
            this.searchFragment.tvTidHeader.setVisibility(View.INVISIBLE);
          }

          if (this.searchFragment.rlResultTid != null) {
            this.searchFragment.rlResultTid.setVisibility(View.INVISIBLE);
          }
        }

        // The user search gets the typed query. The hidden sections stay INVISIBLE here;
        // showSearchResultViews, which both user-info listeners call, is what shows them in the
        // other branch.
        this.searchFragment.fireUserSearch(this.searchFragment.mQuery);
      } else {
        // Scoped or hashtag searches never run a user search; with mCurrentSrchfid set, this
        // branch is taken even for a plain query.
        this.searchFragment.showSearchResultViews();
        this.searchFragment.finishSearchWithoutUserSearch();
      }
    }
  }
}
