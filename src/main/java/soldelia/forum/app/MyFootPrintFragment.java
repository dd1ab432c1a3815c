/*
 * Shows a fixed list of five history entries taken from string resources and opens the matching
 * thread list when one is tapped. onViewCreated fills mItemName, binds it to ItemAdapter and sets
 * up the toolbar. The item listener builds a TForum with a fixed fid, clears that destination
 * fragment's static threadId, passes the forum to NaviManager.viewThread and then records the
 * analytics source through GAHelper. The toolbar can go back, open the left menu through the
 * default EventBus, or toggle the right drawer.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import soldelia.forum.dto.TForum;
import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

import unnamed.ForumHelper;

public class MyFootPrintFragment extends BaseFragment {

	public ListView mListView;
	public ItemAdapter mAdapter;
	/**
	 * The adapter gets this same list instance, so the order of entries here must match the case
	 * numbers in mOnItemClickListener.
	 */
	public ArrayList<String> mItemName = new ArrayList<String>();
	public Toolbar mToolbar;

	public static MyFootPrintFragment newInstance() {
		MyFootPrintFragment fragment = new MyFootPrintFragment();
		return fragment;
	}

	public MyFootPrintFragment() {}

	@Override
	public String getScreenName() {
		return getString(R.string.xd_ga_history);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout_* attributes on the root element of the XML have no parent
		// to apply to.
		return inflater.inflate(R.layout.fragment_my_foot_print, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Marks the history screen as the analytics source; a tap on a row overwrites it with a
		// more specific value.
		GAHelper.setGa_from(getString(R.string.xd_ga_history));

		mListView = (ListView) getView().findViewById(R.id.lvFootPrint);
		// Clearing first keeps the list at five entries when the view is created again, for
		// example on return from the back stack.
		mItemName.clear();
		mItemName.addAll(Arrays.asList(
				getString(R.string.xd_history_recent),
				getString(R.string.xd_history_myPost),
				getString(R.string.xd_history_myReply),
				getString(R.string.xd_history_myPoll),
				getString(R.string.xd_history_myVote)));

		mAdapter = new ItemAdapter(getLifecycleActivity(), mItemName);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mAdapter.notifyDataSetChanged();

		mToolbar = (Toolbar) getView().findViewById(com.lorvera.sdk.R.id.toolbar);
		if (getLifecycleActivity() != null && mToolbar != null) {
			mToolbar.setTitle(getString(R.string.xd_menu_history));
			// With back navigation enabled, the icon and menu are always the drawer icon and the
			// full foot_print menu. Otherwise, when hosted in SimpleContentActivity, the toolbar
			// uses a back icon and the menu variant without the profile item.
			if (isFeaturePostListBackNavEnabled()) {
				mToolbar.setNavigationIcon(R.drawable.gid);
				mToolbar.inflateMenu(R.menu.foot_print);
			} else {
				mToolbar.setNavigationIcon(getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_back : R.drawable.gid);
				mToolbar.inflateMenu(getLifecycleActivity() instanceof SimpleContentActivity ? R.menu.foot_print_no_profile : R.menu.foot_print);
			}
			mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
			mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
		}
	}

	/**
	 * Listener
	 */
	public AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is the row index in mItemName. For example, a tap on the third row
			// (position 2) opens fid "list_myPost" under the myReply label. A position outside 0–4
			// does nothing.
			switch (position) {
				case 0:
					TForum forum_guestHistory = new TForum();
					forum_guestHistory.setFid("list_history_threads");
					forum_guestHistory.setName(getString(R.string.xd_history_recent));
                    // Resets the static threadId of the destination fragment before navigating, so
                    // each case clears the field belonging to its own list.
                    GuestHistoryFragment.threadId = null;
					NaviManager.viewThread(getLifecycleActivity(), forum_guestHistory, forum_guestHistory.getName());
					// The analytics source is set after viewThread has been called, not before.
					GAHelper.setGa_from(getString(R.string.xd_ga_historyRecent));
					break;
				case 1:
					TForum forum_myTopic = new TForum();
					forum_myTopic.setFid("list_myTopic_threads");
					forum_myTopic.setName(getString(R.string.xd_history_myPost));
                    MyTopicsFragment.threadId = null;
					NaviManager.viewThread(getLifecycleActivity(), forum_myTopic, forum_myTopic.getName());
					GAHelper.setGa_from(getString(R.string.xd_ga_historyMyThread));
					break;
				case 2:
					TForum forum_myReply = new TForum();
					forum_myReply.setFid("list_myPost");
					forum_myReply.setName(getString(R.string.xd_history_myReply));
					MyPostsFragment.threadId = null;
					NaviManager.viewThread(getLifecycleActivity(), forum_myReply, forum_myReply.getName());
					GAHelper.setGa_from(getString(R.string.xd_ga_historyMyReply));
					break;
				case 3:
					TForum forum_myVote = new TForum();
					forum_myVote.setFid("list_myVote");
					forum_myVote.setName(getString(R.string.xd_history_myPoll));
					MyVoteFragment.threadId = null;
					NaviManager.viewThread(getLifecycleActivity(), forum_myVote, forum_myVote.getName());
					GAHelper.setGa_from(getString(R.string.xd_ga_historyMyPoll));
					break;
				case 4:
					TForum forum_myJoinedVote = new TForum();
					forum_myJoinedVote.setFid("list_myJoinedVote");
					forum_myJoinedVote.setName(getString(R.string.xd_history_myVote));
					MyJoinedVoteFragment.threadId = null;
					NaviManager.viewThread(getLifecycleActivity(), forum_myJoinedVote, forum_myJoinedVote.getName());
					GAHelper.setGa_from(getString(R.string.xd_ga_historyMyPolled));
					break;
			}
		}
	};

	public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stops here when the fragment is no longer attached to an activity.
			if (getLifecycleActivity() == null) return;

			// When the back navigation is handled, the left menu is not opened. Otherwise
			// MenuMsg(true) opens it, and "button" is logged as the way it was opened.
			if (handleBackNavigationIfApplicable()) return;

			EventBus.getDefault().post(new ContentActivity.MenuMsg(true));
			GAHelper.log_leftMenuOpen_event(getLifecycleActivity().getApplication(), getString(R.string.xd_ga_history), "button");
		}
	};

	public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			// Acts only on action_app_menu, and only when the host implements DrawerLayoutManager.
			// A menu update is posted before the right drawer is toggled.
			if (item.getItemId() == R.id.action_app_menu) {
				if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DrawerLayoutManager) {
					GAHelper.log_my_btn_clicked_event(getLifecycleActivity(), getString(R.string.xd_ga_history));
					ForumHelper.postMenuUpdate(EventBus.getDefault());
					((DrawerLayoutManager) getLifecycleActivity()).toggleRightMenu();
				}
			}
			// Returns false in every case, so the click is never reported as consumed.
			return false;
		}
	};

	/**
	 * Adapter
	 */
	public class ItemAdapter extends ArrayAdapter<String> {
		public final Context context;
		/**
		 * Holds the same list as mItemName, so changes made there show up after a
		 * notifyDataSetChanged.
		 */
		public ArrayList<String> itemsNameList;

		public ItemAdapter(Context context, ArrayList<String> itemsNameList) {
			super(context, R.layout.cell_foot_print, itemsNameList);
			this.context = context;
			this.itemsNameList = itemsNameList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and a new one is inflated only when none is given. The text
			// is set on every call because a reused row still shows its old label.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.cell_foot_print, null);
			}
			TextView tvFootPrintName = (TextView) convertView.findViewById(R.id.tvFootPrintName);
			tvFootPrintName.setText(itemsNameList.get(position));
			return convertView;
		}
	}
}
