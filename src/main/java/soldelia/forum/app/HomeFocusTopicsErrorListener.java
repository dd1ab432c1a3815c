/*
 * Handles a failed main home focus request. It clears the loading flags, ends the list's loading
 * state, logs the error, reports JSON parse errors to the server at a limited rate, and shows the
 * retry view when nothing has loaded yet. It then returns whatever ToastErrorSwipeRefreshListener
 * returns. The throttle time is a static field on HomeFocusFragment, so it is shared by every
 * fragment instance.
 */
package soldelia.forum.app;

import android.content.Context;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorSwipeRefreshListener;
import soldelia.forum.util.Feature;
import soldelia.forum.util.TUtil;

import unnamed.HotLiveErrorListener;
import unnamed.HotLiveSuccessListener;

/**
 * Error handler for the main home focus request.
 */
public class HomeFocusTopicsErrorListener extends ToastErrorSwipeRefreshListener
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusTopicsErrorListener(HomeFocusFragment homeFocusFragment, Context context, SwipeRefreshLayout refreshLayout)
	{
		super(context, refreshLayout);
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public boolean handleErrorResponse(final VolleyError volleyError)
	{
		// Clearing both flags lets a later reload start the request again.
		homeFocusFragment.isHottopicDataLoaded = false;
		homeFocusFragment.isDataLoading = false;
		if (homeFocusFragment.lvHomeFocus != null) homeFocusFragment.lvHomeFocus.completeLoadingPage();
		TUtil.printThrowable(volleyError);
		// Only a ParseError can lead to a report. Other errors are just logged and passed on.
		if (volleyError != null && volleyError instanceof ParseError)
		{
			TUtil.logError(HomeFocusFragment.TAG, String.format("HomeFocus API failed, ParseError error: %s", volleyError.getMessage()));
			
			// The start value -1 means no report has been sent yet, so the first parse error
			// always reports. After a report at time T, the next one is allowed from T + 900000
			// ms.
			if (Feature.ENABLE_LOG_HOME_LIVE_JSON_ERROR)
			{
				// report at most once every 15 minutes
				if (HomeFocusFragment.mLastReportJsonParseErrorCalled != -1L && HomeFocusFragment.mLastReportJsonParseErrorCalled + 900000L > System.currentTimeMillis())
				{
					TUtil.logError(HomeFocusFragment.TAG, String.format("reportJsonParseError() not yet to send again! next: %s, now: %s", HomeFocusFragment.mLastReportJsonParseErrorCalled + 900000L, System.currentTimeMillis()));
				}
				else
				{
					// The report goes through TPhoneService with the shared HotLive listener
					// instances. The throttle time is taken when the report is sent, not when a
					// reply arrives.
					TPhoneService.newInstance(HomeFocusFragment.TAG).apiErrorLogHotLiveJsonError(HotLiveSuccessListener.INSTANCE, HotLiveErrorListener.INSTANCE);
					// The timestamp is assigned inside this format argument, so removing this log
					// call would also remove the throttle.
					TUtil.log(HomeFocusFragment.TAG, String.format("reportJsonParseError() mLastReportJsonParseErrorCalled: %s", HomeFocusFragment.mLastReportJsonParseErrorCalled = System.currentTimeMillis()));
				}
			}
		}
		// Retry is shown only when focus or live topics were never loaded, so earlier content
		// stays visible.
		if (homeFocusFragment.mFocusTopics == null || homeFocusFragment.mLiveTopics == null)
			if (homeFocusFragment.loRetry != null) homeFocusFragment.loRetry.setVisibility(View.VISIBLE);
		// The base class's handler supplies this method's result.
		return super.handleErrorResponse(volleyError);
	}
}
