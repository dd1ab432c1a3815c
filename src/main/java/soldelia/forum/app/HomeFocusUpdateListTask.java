/*
 * Last step of a successful main load, started by HomeFocusOptimizedTopicsListener. The view mode
 * is read on a worker thread into the fragment's mViewMode. Then, on the main thread, the adapter
 * is notified, the loading flags are set, the retry, progress and refresh views are settled,
 * paging is turned on and mPageNum is advanced.
 */
package soldelia.forum.app;

import android.os.AsyncTask;
import android.view.View;

import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

/**
 * Reads the view mode in the background, then refreshes the adapter and UI state on the main
 * thread.
 */
public class HomeFocusUpdateListTask extends AsyncTask<Void, Void, Void>
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusUpdateListTask(HomeFocusFragment homeFocusFragment)
	{
		super();
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		// The view mode falls back to 1 when there is no activity or no saved preference.
		homeFocusFragment.mViewMode = homeFocusFragment.getLifecycleActivity() != null ? PrefUtil.getInt(homeFocusFragment.getLifecycleActivity(), "PREF_THREAD_LIST_VIEW_MODE", "HomeFocus", 1) : 1;
		return null;
	}
	
	@Override
	protected void onPostExecute(Void nothing)
	{
		super.onPostExecute(nothing);
		// Leaves all flags and views untouched when the fragment is detached.
		if (homeFocusFragment.getLifecycleActivity() == null || homeFocusFragment.getView() == null)
			return;
		
		homeFocusFragment.notifyAdapter();
		
		// The loaded flag is set after notifyAdapter, so it is set only once the adapter has been
		// told of the new data.
		homeFocusFragment.isHottopicDataLoaded = true;
		homeFocusFragment.isDataLoading = false;
		
		if (homeFocusFragment.loRetry != null) homeFocusFragment.loRetry.setVisibility(View.GONE);
		if (homeFocusFragment.mProgressView != null) homeFocusFragment.mProgressView.setVisibility(View.GONE);
		// The swipe spinner is stopped here on success, whether or not the load began with a pull.
		if (homeFocusFragment.mSwipeLayout != null) homeFocusFragment.mSwipeLayout.setRefreshing(false);
		if (homeFocusFragment.lvHomeFocus != null)
		{
			// Paging is switched back on, since an earlier end-of-list may have switched it off.
			homeFocusFragment.lvHomeFocus.enablePaging(true);
			homeFocusFragment.lvHomeFocus.completeLoadingPage();
		}
		
		// Counts the first page as loaded, so the next page request follows it.
		homeFocusFragment.mPageNum++;
		TUtil.log(HomeFocusFragment.TAG, "asyncProcessToUpdateList DONE");
	}
}
