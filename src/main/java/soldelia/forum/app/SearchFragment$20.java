package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.TSearchWrapper;

public class SearchFragment$20
  implements Response.Listener<TSearchWrapper>
{
  public final SearchFragment this$0;

  public SearchFragment$20(SearchFragment this$0)
  {
    this.this$0 = this$0;
  }
  
  @Override
  public void onResponse(TSearchWrapper wrapper)
  {
    if ((this.this$0.getLifecycleActivity() == null) || (wrapper == null)) {
      return;
    }
    // Kept on the fragment even when the history view is null; the view is updated only if it
    // exists.
    this.this$0.mHotSearchList = wrapper.getSuggestKeywords();
    if (this.this$0.hotSearchHistory != null) {
      this.this$0.hotSearchHistory.updateHotSearch(this.this$0.mHotSearchList);
    }
  }
}
