/*
 * Handles a failed user lookup in search by extending ToastErrorListener. It removes the user
 * section and shows the remaining results.
 */
package soldelia.forum.app;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class SearchUserInfoErrorListener extends ToastErrorListener {
  public final SearchFragment searchFragment;

  public SearchUserInfoErrorListener(SearchFragment searchFragment, Context context) {
    super(context);
    this.searchFragment = searchFragment;
  }

  /**
   * super runs first so the base error handling still happens. The header is looked up again from
   * mWrapperSearch before it is hidden with the user view.
   */
  public void onErrorResponse(VolleyError error) {
    super.onErrorResponse(error);
    AppUtil.closeWaitDialog();
    this.searchFragment.userView.setVisibility(View.GONE);
    this.searchFragment.userFoundHeaderView = this.searchFragment.mWrapperSearch.findViewById(R.id.tvHeaderUser);
    this.searchFragment.userFoundHeaderView.setVisibility(View.GONE);
    // Cleared so the user section counts as having no result.
    this.searchFragment.hasResultUser = false;
    // Results are shown even though the lookup failed, so the thread and tid sections hidden with
    // INVISIBLE by the thread search come back.
    this.searchFragment.showSearchResultViews();
  }
}
