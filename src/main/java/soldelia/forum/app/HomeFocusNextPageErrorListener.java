/*
 * Error handler for a failed next-page request of home gid hot topics. It logs the Volley error
 * message, clears the fragment's loading flag, ends the list's loading state and hides the loading
 * footer. It then passes the error to the base handler, which shows a toast and manages the
 * refresh layout.
 */
package soldelia.forum.app;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorSwipeRefreshListener;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

/**
 * Next-page error handler; it clears the loading state but leaves paging on so a later scroll can
 * retry.
 */
public class HomeFocusNextPageErrorListener extends ToastErrorSwipeRefreshListener
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusNextPageErrorListener(HomeFocusFragment homeFocusFragment, Context context, SwipeRefreshLayout refreshLayout)
	{
		super(context, refreshLayout);
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public boolean handleErrorResponse(VolleyError volleyError)
	{
		TUtil.logError(HomeFocusFragment.TAG, String.format("getHomeGidHotTopicsList error: %s", VolleyErrorHelper.getMessage(volleyError, getContext())));
		// mPageNum is not changed here, so a retry requests the same page.
		homeFocusFragment.isDataLoading = false;
		if (homeFocusFragment.lvHomeFocus != null) homeFocusFragment.lvHomeFocus.completeLoadingPage();
		homeFocusFragment.setLoadingFooterView(false);
		// The result of the base handler is what is returned.
		return super.handleErrorResponse(volleyError);
	}
}
