/*
 * Handles a failed thread-posts search. It resets the fragment's request flags, closes the wait
 * dialog, and shows an error dialog in place of the inherited toast handling, returning the dialog
 * helper's result.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchThreadPostsErrorListener
  extends ToastErrorListener
{
  public final SearchFragment fragment;

  public SearchThreadPostsErrorListener(SearchFragment fragment, Context context)
  {
    super(context);
    this.fragment = fragment;
  }
  
  @Override
  public boolean handleErrorResponse(VolleyError error)
  {
    // Resets the same flags as the success path, so a failed request blocks no later submit and
    // leaves no stale posts flag.
    this.fragment.isSubmitRequest = false;
    this.fragment.hasResultThreadPosts = false;
    this.fragment.isServerCallProcessing = false;
    AppUtil.closeWaitDialog();
    return AppUtil.showSimpleErrorDialog(this.fragment.getLifecycleActivity(), error);
  }
}
