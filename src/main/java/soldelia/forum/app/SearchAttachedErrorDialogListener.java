/*
 * Error listener for search requests that replaces the inherited handling with a simple error
 * dialog over the fragment's activity and returns the dialog helper's result.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchAttachedErrorDialogListener
  extends ToastErrorListener
{
  /**
   * Read each time an error arrives, so the activity is looked up then rather than when the
   * listener was made.
   */
  public final SearchFragment fragment;

  public SearchAttachedErrorDialogListener(SearchFragment fragment, Context context)
  {
    super(context);
    this.fragment = fragment;
  }
  
  @Override
  public boolean handleErrorResponse(VolleyError error)
  {
    // When the fragment is detached, false is returned and no dialog is shown.
    if (this.fragment.getLifecycleActivity() == null) {
      return false;
    }
    return AppUtil.showSimpleErrorDialog(this.fragment.getLifecycleActivity(), error);
  }
}
