package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.util.AppUtil;

public class SearchFragment$27
  implements DialogInterface.OnClickListener
{
  public final SearchFragment this$0;
  public final SearchFragment.GeneralDialogOptionAdapter val$adapter;

  public SearchFragment$27(SearchFragment fragment, SearchFragment.GeneralDialogOptionAdapter adapter)
  {
    this.this$0 = fragment;
    this.val$adapter = adapter;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Stays empty when no API values are loaded or which is out of range.
    this.this$0.mSearchResultTimeRange = "";
    if ((AppUtil.isValidList(this.this$0.mSearchTimeRangeApiValues)) && (which >= 0) && (which < this.this$0.mSearchTimeRangeApiValues.size())) {
      this.this$0.mSearchResultTimeRange = ((String)this.this$0.mSearchTimeRangeApiValues.get(which));
    }
    // The adapter records the raw index even when it matched no API value.
    if (this.val$adapter != null) {
      this.val$adapter.mSelection = which;
    }
    this.this$0.startSearchBy();
  }
}
