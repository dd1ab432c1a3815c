/*
 * Turns taps and long presses on home focus rows into actions. A tap on a topic row records the
 * click once per tid for hot-live tuning, writes the thread logs, opens the thread viewer on
 * mLiveTopics, logs an analytics click, posts a link-clicked message on the EventBus and marks the
 * row selected. A long press may open the personalize menu. Both handlers map an adapter position
 * to a topic index by removing the header count, and both ignore header and footer rows.
 */
package soldelia.forum.app;

import android.view.View;
import android.view.ViewGroup;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TLiveTopic;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.tune_home_hotlive.TuneHomeHotliveManager;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.TUtil;

/**
 * Click handlers for home focus rows; adapter positions include header and footer views.
 */
public class HomeFocusTopicClickListener implements NWRecyclerClickSupport.OnItemClickListener
{
	public final HomeFocusFragment homeFocusFragment;
	
	public HomeFocusTopicClickListener(HomeFocusFragment homeFocusFragment)
	{
		this.homeFocusFragment = homeFocusFragment;
	}
	
	@Override
	public void onClick(ViewGroup parent, View view, int position)
	{
		// Bails out when the fragment is detached or has no adapter, so nothing below touches a
		// missing activity.
		if (homeFocusFragment.getLifecycleActivity() == null || homeFocusFragment.getView() == null || homeFocusFragment.mHeaderViewAdpater == null)
			return;
		
		// Positions below the header count fall through with no action. Footer positions start at
		// itemCount minus footerCount; for example, 10 items with 1 footer make position 9 a
		// footer.
		if (homeFocusFragment.mHeaderViewAdpater != null && position >= homeFocusFragment.mHeaderViewAdpater.getHeaderViewCount())
			if (position >= homeFocusFragment.mHeaderViewAdpater.getItemCount() - homeFocusFragment.mHeaderViewAdpater.getFooterViewCount())
				TUtil.logError(HomeFocusFragment.TAG, "handleThreadItemClick Clicked on footer view, ignore action!");
			else
			{
				// Header rows are subtracted to index mLiveTopics, e.g. 2 headers and position 5
				// give topic index 3.
				int tintPos = position - homeFocusFragment.mHeaderViewAdpater.getHeaderViewCount();
				// mLiveTopics must stay in step with the adapter's body rows; otherwise this index
				// points at another topic or past the end of the list.
				TLiveTopic topic = homeFocusFragment.mLiveTopics.get(tintPos);
				
				// Each tid's click is recorded with the tuning manager at most once while it stays
				// in mSessionClickByTid.
				if (!homeFocusFragment.mSessionClickByTid.contains(topic.getTid()))
				{
					// A tid already in mSessionClickByTid skips only this recording. The thread
					// still opens and the analytics below still run.
					homeFocusFragment.mSessionClickByTid.add(topic.getTid());
					TuneHomeHotliveManager.getInstance(homeFocusFragment.getLifecycleActivity()).recordClick(topic);
				}
				
				TUtil.log("general", "handleThreadItemClick(int position) :: HomeFocusFragment");
				// The read-stop log is written only in single-pane ContentActivity layouts.
				if (homeFocusFragment.getLifecycleActivity() != null && homeFocusFragment.getLifecycleActivity() instanceof ContentActivity && !((ContentActivity) homeFocusFragment.getLifecycleActivity()).isTwoPanel())
					homeFocusFragment.generalLog_ReadStop();
				homeFocusFragment.generalLog_DisplayThread(homeFocusFragment.mLiveTopics, homeFocusFragment.mViewMode);
				homeFocusFragment.generalLog_ViewThread(homeFocusFragment.getTabType(), topic, tintPos);
				
				// The thread bank is updated with the same list that viewThread then gets with
				// tintPos.
				homeFocusFragment.updateThreadsBank(homeFocusFragment.mLiveTopics);
				// viewThread receives the whole live list together with the tapped index, not the
				// single topic.
				NaviManager.viewThread(homeFocusFragment.getLifecycleActivity(), homeFocusFragment.mLiveTopics, tintPos, homeFocusFragment.mPageTitle);
				
				// The group and forum names are looked up once and used by both analytics paths
				// below.
				String gName = ForumTreeManager.getGroupNameByGidOrFid(homeFocusFragment.getLifecycleActivity(), topic.getGid());
				String fName = ForumTreeManager.getForumNameByFid(homeFocusFragment.getLifecycleActivity(), topic.getFid());
				String ga_from_value = "";
				// A nonzero section id takes the hottopic analytics path; zero takes the live item
				// path.
				if (topic.getSectionId() != 0)
				{
					// getString needs the fragment to be attached, which the guard at the top of
					// onClick checks through getLifecycleActivity.
					ga_from_value = homeFocusFragment.getString(R.string.xd_ga_extra_gid);
					GAHelper.log_click_on_Uwants_extra_gid(homeFocusFragment.getLifecycleActivity(), "hottopic", topic.getGid(), gName, topic.getFid(), fName, topic.getTid(), topic.getOriginalTidName());
				}
				else
				{
					ga_from_value = homeFocusFragment.getString(R.string.xd_ga_live);
					String tidName = topic.getSubject();
					// The original tid name is preferred over the subject when it is a valid
					// string.
					if (AppUtil.isValidStr(topic.getOriginalTidName()))
						tidName = topic.getOriginalTidName();
					GAHelper.log_click_on_live_item_event(homeFocusFragment.getLifecycleActivity(), topic.getGid(), gName, topic.getFid(), fName, topic.getTid(), tidName);
				}
				// The source value is stored after the click event is logged, whichever path was
				// taken.
				GAHelper.setGa_from(ga_from_value);
				
				// The message carries this fragment's tag, the current view pager page and the
				// tapped topic to subscribers of the default bus.
				EventBus.getDefault().post(new HomepageFragment.HomepageTabsLinkClickedActionMsg(HomeFocusFragment.TAG, homeFocusFragment.getCurrentViewPagerPage(), topic));
				
				// The selection is kept as a topic index, not an adapter position.
				homeFocusFragment.mListSelection = tintPos;
				homeFocusFragment.mHeaderViewAdpater.setSelection(tintPos);
			}
	}
	
	@Override
	public void onLongClick(ViewGroup parent, View view, int position)
	{
		// Long-click needs the same attached-fragment and adapter guards as click.
		if (homeFocusFragment.getLifecycleActivity() == null || homeFocusFragment.getView() == null || homeFocusFragment.mHeaderViewAdpater == null || homeFocusFragment.getLifecycleActivity() == null)
			return;
		
		// Header positions do nothing, footer positions are only logged, and topic rows need the
		// personalize feature to be on.
		if (homeFocusFragment.mHeaderViewAdpater != null && position >= homeFocusFragment.mHeaderViewAdpater.getHeaderViewCount())
		{
			if (position >= homeFocusFragment.mHeaderViewAdpater.getItemCount() - homeFocusFragment.mHeaderViewAdpater.getFooterViewCount())
				TUtil.logError(HomeFocusFragment.TAG, "handleThreadItemLongClick Clicked on footer view, ignore action!");
			else if (HomeLivePersonalizeManager.isFeatureOn(homeFocusFragment.getLifecycleActivity()))
			{
				// The personalize menu opens only when the feature is on and the topic is not
				// marked fav "1".
				int tintPos = position - homeFocusFragment.mHeaderViewAdpater.getHeaderViewCount();
				TThread topic = homeFocusFragment.mLiveTopics.get(tintPos);
				// The literal's equals is used, so a null fav also opens the menu.
				if (!"1".equals(topic.getFav()))
					homeFocusFragment.showPersonalizeMenuDialog(topic);
			}
		}
	}
}
