/*
 * Second stage of a successful next-page load. doInBackground expands each THomeGidHotTopics into
 * rows through populateSectionedListItems. On the main thread, onPostExecute appends those rows to
 * mLiveTopics and notifies the header adapter of the inserted range. It also clears the loading
 * flag, ends the list's loading state and advances the page number, so the next request asks for
 * the following page.
 */
package soldelia.forum.app;

import android.os.AsyncTask;

import java.util.ArrayList;

import soldelia.forum.dto.THomeGidHotTopics;
import soldelia.forum.dto.TLiveTopic;
import soldelia.forum.util.TUtil;

/**
 * Turns a page of gid hot topics into sectioned rows off the main thread, then appends them on the
 * main thread.
 */
public class HomeFocusNextPageInsertTask extends AsyncTask<Void, Void, Void>
{
	public final HomeFocusNextPageResponseListener responseListener;
	/**
	 * Raw list; only its size and elements are read, on the background thread.
	 */
	public final ArrayList homeGidTopicsList;
	/**
	 * Built in the background, but only copied into mLiveTopics in onPostExecute.
	 */
	public ArrayList<TLiveTopic> dataList = new ArrayList<>();
	
	public HomeFocusNextPageInsertTask(HomeFocusNextPageResponseListener responseListener, ArrayList homeGidTopicsList)
	{
		super();
		this.responseListener = responseListener;
		this.homeGidTopicsList = homeGidTopicsList;
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		int homeGidListSize = homeGidTopicsList.size();
		for (int i = 0; i < homeGidListSize; i++)
		{
			// The raw list is expected to hold only THomeGidHotTopics; each element is cast.
			THomeGidHotTopics homeGidHotTopics = (THomeGidHotTopics) homeGidTopicsList.get(i);
			// populateSectionedListItems runs off the main thread here, so it must not touch
			// views.
			dataList.addAll(responseListener.homeFocusFragment.populateSectionedListItems(homeGidHotTopics));
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Void nothing)
	{
		super.onPostExecute(nothing);
		if (responseListener.homeFocusFragment.mHeaderViewAdpater != null)
		{
			// oldSize is read before addAll, so the insert position counts only the rows already
			// present.
			int oldSize = responseListener.homeFocusFragment.mLiveTopics.size();
			// With an empty page, addSize is 0 and the range notification inserts nothing.
			int addSize = dataList.size();
			// New rows go after headers and existing topics, e.g. 1 header, 20 topics and 10 new
			// ones insert 10 rows at 21.
			int startInsertPos = responseListener.homeFocusFragment.mHeaderViewAdpater.getHeaderViewCount() + oldSize;
			responseListener.homeFocusFragment.mLiveTopics.addAll(dataList);
			responseListener.homeFocusFragment.mHeaderViewAdpater.notifyItemRangeInserted(startInsertPos, addSize);
			TUtil.log(HomeFocusFragment.TAG, String.format("fireGetHomeGidHotTopics oldSize: %s, addSize: %s, startInsertPos: %s", oldSize, addSize, startInsertPos));
		}
		// The loading flag and page count advance even when there is no adapter and the rows are
		// dropped.
		responseListener.homeFocusFragment.isDataLoading = false;
		if (responseListener.homeFocusFragment.lvHomeFocus != null) responseListener.homeFocusFragment.lvHomeFocus.completeLoadingPage();
		responseListener.homeFocusFragment.mPageNum++;
	}
}
