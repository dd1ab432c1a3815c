/*
 * Error listener for search requests. In place of the inherited handling, it shows a simple error
 * dialog over the search fragment's activity and returns the dialog helper's result.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchErrorDialogListener
  extends ToastErrorListener
{
  public final SearchFragment fragment;

  public SearchErrorDialogListener(SearchFragment fragment, Context context)
  {
    super(context);
    this.fragment = fragment;
  }
  
  @Override
  public boolean handleErrorResponse(VolleyError error)
  {
    // There is no detached check here, so the activity passed to the dialog may be null.
    return AppUtil.showSimpleErrorDialog(this.fragment.getLifecycleActivity(), error);
  }
}
