package soldelia.forum.app;

import android.view.MotionEvent;
import android.view.View;

import soldelia.forum.util.AppUtil;

public class SearchFragment$23
  implements View.OnTouchListener
{
  public final SearchFragment this$0;

  public SearchFragment$23(SearchFragment fragment)
  {
    this.this$0 = fragment;
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // On the first touch, once forum and autocomplete results both exist, the keyword section and
    // background are removed; the flag makes this happen once.
    if ((!this.this$0.isSuggestionListScrolled) && (this.this$0.mSuggestionSectionedAdapter != null) && (AppUtil.isValidList(this.this$0.mSearchInfo_Fid)) && (AppUtil.isValidList(this.this$0.mAutoCompleteList)))
    {
      this.this$0.isSuggestionListScrolled = true;
      this.this$0.mSuggestionSectionedAdapter.removeSection("TAG_SECTION_KEYWORDS");
      this.this$0.mSuggestionSectionedAdapter.notifyDataSetChanged();
      if (this.this$0.mBgSuggestionView != null) {
        this.this$0.mBgSuggestionView.setVisibility(8);
      }
    }
    // false lets the touch still reach the list.
    return false;
  }
}
