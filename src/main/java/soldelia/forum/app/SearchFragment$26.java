package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.util.PrefUtil;

public class SearchFragment$26
  implements DialogInterface.OnClickListener
{
  public final SearchFragment this$0;
  public final SearchFragment.GeneralDialogOptionAdapter val$adapter;

  public SearchFragment$26(SearchFragment fragment, SearchFragment.GeneralDialogOptionAdapter adapter)
  {
    this.this$0 = fragment;
    this.val$adapter = adapter;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Index 1 means newest; every other index falls back to most relevant.
    if (which == 1) {
      this.this$0.mSearchResultOrderBy = "newest";
    } else {
      this.this$0.mSearchResultOrderBy = "most_relevant";
    }
    if (this.val$adapter != null) {
      this.val$adapter.mSelection = which;
    }
    if (this.this$0.getLifecycleActivity() != null) {
      // Only the sort order is saved to preferences, so it persists; either way the search reruns.
      PrefUtil.setString(this.this$0.getLifecycleActivity(), "PREF_KEY_LAST_ORDER_BY", this.this$0.mSearchResultOrderBy);
    }
    this.this$0.startSearchBy();
  }
}
