/*
 * Handles a failed thread search for SearchFragment by extending ToastErrorListener. It resets the
 * fragment's search flags, then shows an error dialog against the fragment's activity.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchThreadsErrorListener extends ToastErrorListener {
  /**
   * Shared with the other search listeners, which read and write the same fields.
   */
  public final SearchFragment searchFragment;

  public SearchThreadsErrorListener(SearchFragment searchFragment, Context context) {
    super(context);
    this.searchFragment = searchFragment;
  }

  /**
   * Error path for the thread search. It clears the request flags and the thread-result flag, and
   * closes the wait dialog before the error dialog opens. It returns that dialog's result.
   */
  public boolean handleErrorResponse(VolleyError error) {
    this.searchFragment.isSubmitRequest = false;
    this.searchFragment.hasResultThread = false;
    this.searchFragment.isServerCallProcessing = false;
    AppUtil.closeWaitDialog();
    return AppUtil.showSimpleErrorDialog(this.searchFragment.getLifecycleActivity(), error);
  }
}
