/*
 * Receives the hot-keyword response for the search screen. It stores the suggested keywords on the
 * fragment and passes them to the hot search view when that view exists; a detached fragment or a
 * null response changes nothing.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.TSearchWrapper;

public class SearchHotKeywordsResponseListener
  implements Response.Listener<TSearchWrapper>
{
  public final SearchFragment fragment;

  public SearchHotKeywordsResponseListener(SearchFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void onResponse(TSearchWrapper wrapper)
  {
    if ((this.fragment.getLifecycleActivity() == null) || (wrapper == null)) {
      return;
    }
    // Kept on the fragment even when the history view is null; the view is updated only if it
    // exists.
    this.fragment.mHotSearchList = wrapper.getSuggestKeywords();
    if (this.fragment.hotSearchHistory != null) {
      this.fragment.hotSearchHistory.updateHotSearch(this.fragment.mHotSearchList);
    }
  }
}
