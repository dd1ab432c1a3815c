/*
 * Handles the response to a next-page request for the home focus list. A non-empty list of
 * hot-topic groups is logged as a screen view and passed, with this listener, to
 * HomeFocusNextPageInsertTask. Any other outcome ends paging. The loading flags, page number, list
 * view and footer all live on the fragment and are shared with the other home focus listeners and
 * tasks.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import java.util.ArrayList;

import soldelia.forum.dto.THomeGidHotTopics;
import soldelia.forum.dto.THomeGidHotTopicsWrapper;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

/**
 * Handles a next-page response; a null or empty topic list marks the end of the list.
 */
public class HomeFocusNextPageResponseListener implements Response.Listener
{
	/**
	 * Owner of the paging flags, page number, list view and footer that are updated below.
	 */
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusNextPageResponseListener(HomeFocusFragment homeFocusFragment)
	{
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public void onResponse(Object response)
	{
		// The cast expects the request to produce a THomeGidHotTopicsWrapper. A null response
		// passes the cast and falls to the end-of-list branch.
		THomeGidHotTopicsWrapper wrapper = (THomeGidHotTopicsWrapper) response;
		if (homeFocusFragment.getLifecycleActivity() != null && wrapper != null && wrapper.getHotTopicsList() != null && wrapper.getHotTopicsList().size() != 0)
		{
			// This logs the page number before it is incremented by the insert task.
			GAHelper.log_Uwants_extra_gid_screenView(homeFocusFragment.getLifecycleActivity(), "" + homeFocusFragment.mPageNum, "hottopic");
			ArrayList<THomeGidHotTopics> homeGidTopicsList = wrapper.getHotTopicsList();
			HomeFocusNextPageInsertTask insertToListTask = new HomeFocusNextPageInsertTask(this, homeGidTopicsList);
			insertToListTask.execute();
		}
		else
		{
			// With no activity, a null wrapper or zero groups, paging is switched off for good and
			// the footer hidden.
			homeFocusFragment.isDataLoading = false;
			homeFocusFragment.mIsEndOfList = true;
			// The list view may not exist yet, or may already be gone, so it is touched only when
			// present. The flags and footer are set either way.
			if (homeFocusFragment.lvHomeFocus != null)
			{
				homeFocusFragment.lvHomeFocus.enablePaging(false);
				homeFocusFragment.lvHomeFocus.completeLoadingPage();
			}
			homeFocusFragment.setLoadingFooterView(false);
			TUtil.logError(HomeFocusFragment.TAG, ">>>> END OF LIST <<<<");
		}
	}
}
