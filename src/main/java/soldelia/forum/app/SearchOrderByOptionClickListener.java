/*
 * Handles a pick in the sort-order dialog. It maps the chosen index to an order value on the
 * fragment, marks the choice in the dialog's adapter, saves it, and starts the search again.
 */
package soldelia.forum.app;

import android.content.DialogInterface;

import soldelia.forum.util.PrefUtil;

public class SearchOrderByOptionClickListener
  implements DialogInterface.OnClickListener
{
  public final SearchFragment fragment;
  public final SearchFragment.GeneralDialogOptionAdapter adapter;

  public SearchOrderByOptionClickListener(SearchFragment fragment, SearchFragment.GeneralDialogOptionAdapter adapter)
  {
    this.fragment = fragment;
    this.adapter = adapter;
  }
  
  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Index 1 means newest; every other index falls back to most relevant.
    if (which == 1) {
      this.fragment.mSearchResultOrderBy = "newest";
    } else {
      this.fragment.mSearchResultOrderBy = "most_relevant";
    }
    if (this.adapter != null) {
      this.adapter.mSelection = which;
    }
    if (this.fragment.getLifecycleActivity() != null) {
      // Only the sort order is saved to preferences, so it persists; either way the search reruns.
      PrefUtil.setString(this.fragment.getLifecycleActivity(), "PREF_KEY_LAST_ORDER_BY", this.fragment.mSearchResultOrderBy);
    }
    // Runs after mSearchResultOrderBy is set, so the new search uses the new order. It also runs
    // when the fragment is detached.
    this.fragment.startSearchBy();
  }
}
