/*
 * Watches touches on the suggestion list. The first time the list is touched while both forum
 * suggestions and autocomplete keywords are present, it drops the keyword section and hides the
 * background view behind the list.
 */
package soldelia.forum.app;

import android.view.MotionEvent;
import android.view.View;

import soldelia.forum.util.AppUtil;

public class SearchSuggestionListTouchListener
  implements View.OnTouchListener
{
  public final SearchFragment fragment;

  public SearchSuggestionListTouchListener(SearchFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // On the first touch, once forum and autocomplete results both exist, the keyword section and
    // background are removed; the flag makes this happen once.
    if ((!this.fragment.isSuggestionListScrolled) && (this.fragment.mSuggestionSectionedAdapter != null) && (AppUtil.isValidList(this.fragment.mSearchInfo_Fid)) && (AppUtil.isValidList(this.fragment.mAutoCompleteList)))
    {
      // Set first, so every later touch skips this block.
      this.fragment.isSuggestionListScrolled = true;
      this.fragment.mSuggestionSectionedAdapter.removeSection("TAG_SECTION_KEYWORDS");
      // Needed so the list redraws without the removed section.
      this.fragment.mSuggestionSectionedAdapter.notifyDataSetChanged();
      if (this.fragment.mBgSuggestionView != null) {
        this.fragment.mBgSuggestionView.setVisibility(View.GONE);
      }
    }
    // false lets the touch still reach the list.
    return false;
  }
}
