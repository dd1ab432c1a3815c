/*
 * Applies a time-range option chosen in the search dialog. It maps the option index to an API
 * value on the fragment, records the selection on the dialog adapter and starts the search again.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.util.AppUtil;

public class SearchTimeRangeOptionClickListener
  implements DialogInterface.OnClickListener
{
  public final SearchFragment fragment;
  public final SearchFragment.GeneralDialogOptionAdapter adapter;

  public SearchTimeRangeOptionClickListener(SearchFragment fragment, SearchFragment.GeneralDialogOptionAdapter adapter)
  {
    this.fragment = fragment;
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Stays empty when no API values are loaded or which is out of range.
    this.fragment.mSearchResultTimeRange = "";
    // With three API values loaded, which 2 selects the third, while which 3 or -1 leaves the
    // range empty.
    if ((AppUtil.isValidList(this.fragment.mSearchTimeRangeApiValues)) && (which >= 0) && (which < this.fragment.mSearchTimeRangeApiValues.size())) {
      this.fragment.mSearchResultTimeRange = this.fragment.mSearchTimeRangeApiValues.get(which);
    }
    // The adapter records the raw index even when it matched no API value.
    if (this.adapter != null) {
      this.adapter.mSelection = which;
    }
    // The search restarts even when no range value was found.
    this.fragment.startSearchBy();
  }
}
