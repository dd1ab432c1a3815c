/*
 * Handles the main home focus response. With an attached fragment and a non-null wrapper, it
 * stores the focus topics, promotion URL, banner and festivals on the fragment and hands the
 * wrapper to TuneHomeHotliveManager, whose callback goes to HomeFocusOptimizedTopicsListener.
 * Otherwise it only clears the loading flags.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import soldelia.forum.dto.THomeTopicsWrapper;
import soldelia.forum.tune_home_hotlive.TuneHomeHotliveManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeTabManager;

/**
 * Main home focus response; loading flags are cleared in the list update task on success, not
 * here.
 */
public class HomeFocusTopicsResponseListener implements Response.Listener
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusTopicsResponseListener(HomeFocusFragment homeFocusFragment)
	{
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public void onResponse(Object response)
	{
		// A null response passes the cast and takes the else branch.
		THomeTopicsWrapper wrapper = (THomeTopicsWrapper) response;
		if (homeFocusFragment.getLifecycleActivity() != null && wrapper != null)
		{
			// These fields are replaced as given, null included. The error listener later treats a
			// null mFocusTopics as nothing loaded and shows retry.
			homeFocusFragment.mFocusTopics = wrapper.getFocusTopicsList();
			homeFocusFragment.mPromotionUrl = wrapper.getPromotionUrl();
			homeFocusFragment.mZhwBanner = wrapper.getZhwBanner();
			homeFocusFragment.mFestivals = wrapper.getFestival();
			// The manager calls back with optimized live topics, and those fill mLiveTopics.
			TuneHomeHotliveManager.getInstance(homeFocusFragment.getLifecycleActivity()).setHomeTopicsWrapper(wrapper, new HomeFocusOptimizedTopicsListener(HomeFocusTopicsResponseListener.this));
			
			GAHelper.log_Home_Tab_Screen_View(homeFocusFragment.getLifecycleActivity(), "hottopic", HomeTabManager.getInstance(homeFocusFragment.getLifecycleActivity()).getTabIndexByType("hottopic"));
		}
		else
		{
			// Clearing both flags lets a later reload retry.
			homeFocusFragment.isHottopicDataLoaded = false;
			homeFocusFragment.isDataLoading = false;
		}
	}
}
