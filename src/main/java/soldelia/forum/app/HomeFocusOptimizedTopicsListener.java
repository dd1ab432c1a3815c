/*
 * Finishes the main home focus load. TuneHomeHotliveManager hands back its reordered live topics,
 * which are stored on the fragment, split into sections and then shown by a fresh
 * HomeFocusUpdateListTask. The fragment is reached through the response listener that created this
 * callback.
 */
package soldelia.forum.app;

import java.util.ArrayList;

import soldelia.forum.dto.THomeGidHotTopics;
import soldelia.forum.dto.TLiveTopic;
import soldelia.forum.tune_home_hotlive.TuneHomeHotliveManager;

/**
 * Receives the optimized live topics and rebuilds the sectioned list from them.
 */
public class HomeFocusOptimizedTopicsListener implements TuneHomeHotliveManager.Listener
{
	public final HomeFocusTopicsResponseListener responseListener;
	
	public HomeFocusOptimizedTopicsListener(HomeFocusTopicsResponseListener responseListener)
	{
		this.responseListener = responseListener;
	}
	
	@Override
	public void onOptimized(ArrayList<TLiveTopic> liveTopics)
	{
		// The optimized list is wrapped so populateSectionedListItems can split it into sections.
		responseListener.homeFocusFragment.mLiveTopics = liveTopics;
		// setThreads gets the list that was just stored, and the sectioned result then replaces
		// mLiveTopics.
		THomeGidHotTopics wrapper = new THomeGidHotTopics();
		wrapper.setThreads(responseListener.homeFocusFragment.mLiveTopics);
		responseListener.homeFocusFragment.mLiveTopics = responseListener.homeFocusFragment.populateSectionedListItems(wrapper);
		
		// cancel(true) stops an older update task from reaching onPostExecute, so only the newest
		// list is shown.
		if (responseListener.homeFocusFragment.mUpdateListTask != null)
			responseListener.homeFocusFragment.mUpdateListTask.cancel(true);
		// The new task is kept on the fragment so that the next callback can cancel it in turn.
		responseListener.homeFocusFragment.mUpdateListTask = new HomeFocusUpdateListTask(responseListener.homeFocusFragment);
		responseListener.homeFocusFragment.mUpdateListTask.execute();
	}
}
