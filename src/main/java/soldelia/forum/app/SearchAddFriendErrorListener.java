/*
 * Handles a failed add-friend request from the search screen. On top of the inherited toast
 * handling, it shows an error dialog over the fragment's current activity and closes the wait
 * dialog.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchAddFriendErrorListener
  extends ToastErrorListener
{
  public final SearchFragment fragment;

  public SearchAddFriendErrorListener(SearchFragment fragment, Context context)
  {
    super(context);
    this.fragment = fragment;
  }
  
  @Override
  public void onErrorResponse(VolleyError error)
  {
    // The parent's handling runs first; then an error dialog is shown and the request's wait
    // dialog is closed.
    super.onErrorResponse(error);
    AppUtil.showSimpleErrorDialog(this.fragment.getLifecycleActivity(), error);
    AppUtil.closeWaitDialog();
  }
}
