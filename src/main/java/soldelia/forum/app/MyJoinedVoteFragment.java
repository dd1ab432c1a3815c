/*
 * Shows a paged list of threads from TPhoneService.getMemberJoinedVotes, drawn by the inner
 * UserTopicVoteAdapter with an ad slot bound on each row. onViewCreated connects swipe-to-refresh
 * to reload and the paging listener to loadNextPage. Both share the page counter and the mThread
 * list; reload swaps in a new list, and responses for the old list are dropped by an identity
 * check. Tapping a row can write an A/B general log, opens the thread and stores its tid in the
 * static threadId so binding highlights that row. Text-size messages from SettingManager's event
 * bus rebind the rows.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TMyJoinedVoteWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class MyJoinedVoteFragment extends BaseFragment {

	/**
	 * Next page to request, starting at 1. reload sets it back to 1 and only a non-empty response
	 * moves it on, so a failed or empty page is asked for again.
	 */
	public int page = 1;
	public int num = ConfigSettingManager.MY_PERPAGE;

	/**
	 * reload replaces this list instead of clearing it. In-flight requests keep the old reference,
	 * and the adapter holds this same object, so addAll here is what it displays.
	 */
	public ArrayList<TThread> mThread = new ArrayList<TThread> ();
	public UserTopicVoteAdapter adapter;

	public SwipeRefreshLayout mSwipeLayout;
	public PagingRecyclerView mRvList;
	public View emptyView;
	public Toolbar mToolbar;
	/**
	 * Static, so it is shared by every instance of this fragment. onBindViewHolder compares it
	 * with each row's tid to pick the highlighted row.
	 */
	public static String threadId;
	public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener() {
		@Override
		public boolean onItemClick(View view, int position) {
			// Stops a tap whose position is past the current list, such as after reload put in a
			// new empty list, before mThread.get runs.
			if (mThread == null || mThread.isEmpty()
					|| position >= mThread.size()) {
				TUtil.logError(MyJoinedVoteFragment.class.getSimpleName(),
							   "onItemClicked() Empty thread list, position: " + position);
				return true;
			}

			if (DeviceUtil.isPortraitMode(getLifecycleActivity()))
				AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
			else
				mRecyclerItemClickListener.reset();

			TThread mThreadObject = mThread.get(position);
			// The A/B log is written only when the host, its application context, the fragment
			// view and the thread all exist and the feature flag is on. Navigation below runs
			// either way.
			if (getLifecycleActivity() != null
					&& getLifecycleActivity().getApplicationContext() != null
					&& getView() != null
					&& mThreadObject != null
					&& Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION) {
				String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), mThreadObject.getFid());
				Bundle mBundle = new Bundle();

				ForumHelper.putThreadFid(mThreadObject, mBundle, AB_GeneralLog.PARAM_TR_FID);
				mBundle.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gid));
				ForumHelper.putThreadTid(mThreadObject, mBundle, AB_GeneralLog.PARAM_TR_TID);
				mBundle.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_MY);
				// The referrer is also set on the thread object itself, which is the same object
				// passed to viewThread below.
				mThreadObject.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_MY);
				mBundle.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(null));

				ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(mBundle);
			}

			updateThreadsBank(mThread);
			NaviManager.viewThread(getLifecycleActivity(), mThread.get(position));
            GAHelper.setGa_from(getString(R.string.xd_ga_historyMyPolled));
			// Stored after navigation, then every row is rebound so the highlight moves to the
			// tapped row and off the previous one.
			threadId = mThread.get(position).getTid();
			adapter.notifyDataSetChanged();

			return false;
		}
	});

	public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Back navigation is tried first. Only when it is not handled does the button post
			// MenuMsg(true) to open the left menu.
			if (MyJoinedVoteFragment.this.handleBackNavigationIfApplicable()) { // Support BackPress
				return;
			}
			EventBus.getDefault().post(new ContentActivity.MenuMsg(true));
            GAHelper.log_leftMenuOpen_event(getLifecycleActivity().getApplication(), getString(R.string.xd_ga_historyMyPolled), "button");
		}
	};
	public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch(item.getItemId()){
				case R.id.action_app_menu:
					// The right menu toggles only when the host implements DrawerLayoutManager.
					// Other items are ignored, and the listener returns false in every case.
					if (getLifecycleActivity() == null) break;
					if (!(getLifecycleActivity() instanceof DrawerLayoutManager)) break;

					GAHelper.log_my_btn_clicked_event(getLifecycleActivity(), getString(R.string.xd_ga_historyMyPolled));
					ForumHelper.postMenuUpdate(EventBus.getDefault());
					((DrawerLayoutManager) getLifecycleActivity()).toggleRightMenu();
					break;
				default:
					break;
			}
			return false;
		}
	};

	public static MyJoinedVoteFragment newInstance() {
		MyJoinedVoteFragment pDetail = new MyJoinedVoteFragment();
		return pDetail;
	}

	@Override
	public String getScreenName() {
		return getString(R.string.xd_ga_historyMyPolled);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout_* attributes of the layout's root element are not applied.
		View v = inflater.inflate(R.layout.fragment_user_topic_vote, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		GAHelper.setGa_from(getString(R.string.xd_ga_historyMyPolled));

		emptyView = view.findViewById(R.id.empty_view);
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
		mRvList = (PagingRecyclerView) view.findViewById(R.id.rvList);
		mRvList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				reload();
			}
		});
		mRvList.enablePaging(true);
		mRvList.setPagingListener(new PagingListener() {
			@Override
			public void onLoadNextPage() {
				loadNextPage();
			}
		});
		mRvList.addOnItemTouchListener(mRecyclerItemClickListener);

		// Needs mRvList and its listeners, which are set above. It runs before the toolbar is set
		// up.
		reload();

		mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
		if(getLifecycleActivity() != null && mToolbar != null){
			mToolbar.setTitle(getString(R.string.xd_history_myVote));

			// With the feature on, the drawer icon and full menu are always used. Otherwise a
			// SimpleContentActivity host gets the back icon and the menu without profile.
			if (isFeaturePostListBackNavEnabled()){
				mToolbar.setNavigationIcon(R.drawable.gid);
				mToolbar.inflateMenu(R.menu.foot_print);
			}else{
				mToolbar.setNavigationIcon((getLifecycleActivity() instanceof SimpleContentActivity)?R.drawable.btn_back:R.drawable.gid);
				mToolbar.inflateMenu((getLifecycleActivity() instanceof SimpleContentActivity)?R.menu.foot_print_no_profile:R.menu.foot_print);
			}

			mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
			mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
		}
	}

	/**
	 * onStart can run many times, hence the isRegistered guard. Unregistering happens only in
	 * onDestroy, so the fragment also gets text-size events while stopped.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// Text Size
		if (!SettingManager.getTextSizeEventBus().isRegistered(this))
			SettingManager.getTextSizeEventBus().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		TUtil.log("onLowMemory()");
	}

	@Override
	public void onDestroy() {
		// Evicting the cache before teardown makes entryRemoved recycle each cached ad view.
		if (adapter != null)
			adapter.clearAdViewCache();
		super.onDestroy();

		// Text Size
		SettingManager.getTextSizeEventBus().unregister(this);
	}

	public final void reload(){
		page = 1;
		// The new list object makes in-flight responses fail the requestList check. The adapter is
		// dropped so the next non-empty response builds one over this list.
		mThread = new ArrayList<TThread>();
		if (adapter != null) adapter.notifyDataSetChanged();
		adapter = null;
		// Turned back on because an earlier empty page may have switched paging off.
		mRvList.enablePaging(true);
		loadNextPage();
	}

	public final void loadNextPage(){
		// Captured so the callbacks can tell whether reload has replaced mThread since this
		// request was sent.
		final ArrayList<TThread> requestList = mThread;
		TPhoneService.newInstance(this).getMemberJoinedVotes(new Response.Listener<TMyJoinedVoteWrapper> () {
			@Override
			public void onResponse(TMyJoinedVoteWrapper mTMyJoinedVoteWrapper) {
				// Drops responses for a replaced list, responses arriving after the fragment has
				// lost its host, and empty wrappers.
				if(requestList != mThread || getLifecycleActivity() == null || mTMyJoinedVoteWrapper == null || mTMyJoinedVoteWrapper.getMyJoinedVote() == null)
					return;
				ArrayList<TThread> tmpThread = mTMyJoinedVoteWrapper.getMyJoinedVote().getThread();

				// An empty first page means there is nothing to show: the empty view appears and
				// refreshing stops, but paging is not switched off here.
				if(page == 1 && (tmpThread == null || tmpThread.size() == 0)){
					emptyView.setVisibility(View.VISIBLE);
					mSwipeLayout.setRefreshing(false);
                    GAHelper.log_history_Screen_View(getLifecycleActivity(), "History - My Polled", "my_polled");
					AppUtil.closeWaitDialog();
				}else{
					emptyView.setVisibility(View.GONE);
					// An empty later page means the end was reached: a snackbar says so and paging
					// is switched off so no further requests are made.
					if(mTMyJoinedVoteWrapper.getMyJoinedVote() == null
							|| mTMyJoinedVoteWrapper.getMyJoinedVote().getThread() == null
							|| mTMyJoinedVoteWrapper.getMyJoinedVote().getThread().size() == 0){
						Snackbar.make(mRvList, getLifecycleActivity().getString(R.string.xd_history_allRecordsShown), Snackbar.LENGTH_SHORT).show();
						mRvList.completeLoadingPage();
						mRvList.enablePaging(false);
						AppUtil.closeWaitDialog();
					}else{
						page++;
						mThread.addAll(mTMyJoinedVoteWrapper.getMyJoinedVote().getThread());
						// The first non-empty page after reload creates the adapter. Later pages
						// only announce the inserted range.
						if(adapter == null){
							adapter = new UserTopicVoteAdapter(getLifecycleActivity(), mThread);
							mRvList.setAdapter(adapter);
						}else {
							// Example: the list held 20 threads and 20 more arrive, so the size is
							// 40 and positionStart is 40 - 20 = 20.
							int itemCount = mTMyJoinedVoteWrapper.getMyJoinedVote().getThread().size();
							// new items start where the list ended before they were added
							int positionStart = mThread.size() - itemCount;
							adapter.notifyItemRangeInserted(positionStart, itemCount);
						}
						mSwipeLayout.setRefreshing(false);
						mRvList.completeLoadingPage();
                        GAHelper.log_history_Screen_View(getLifecycleActivity(), "History - My Polled", "my_polled");
					}
				}
			}
		}, new ToastErrorListener(getLifecycleActivity()) {
			@Override
			public void onErrorResponse(VolleyError error) {
				super.onErrorResponse(error);
				// UI state is reset only for the current list. page is unchanged, so the next
				// paging call asks for the same page.
				if (requestList == mThread) {
					mSwipeLayout.setRefreshing(false);
					mRvList.completeLoadingPage();
				}
			}
		}, page + "", "", num + "");
	}

	public class UserTopicVoteAdapter extends RecyclerView.Adapter<UserTopicVoteAdapter.NormalTextViewHolder> {
		public final LayoutInflater mLayoutInflater;

		public ArrayList<TThread> mUserList;
		/**
		 * Holds at most 10 ad views, since the default size of each entry is 1. entryRemoved
		 * recycles a view whenever it is evicted or removed, including by evictAll.
		 */
		public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10) {
			@Override
			public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
				if (oldValue != null) {
					ForumHelper.recycleAdViewAndLogError(oldValue, "My Joined Votes - Ad LRU entryRemoved #", key, "TAd");
				}
				super.entryRemoved(evicted, key, oldValue, newValue);
			}
		};

		public class NormalTextViewHolder extends RecyclerView.ViewHolder {
			public TextView mTvSubject;
			public TextView mTvForumName;
			public TextView mTvTime;
			public ImageView imgGid;
			public ViewGroup wrapperAdContainer;
			public ViewGroup mainWrapper;

			public NormalTextViewHolder(View itemView) {
				super(itemView);
				mTvSubject = (TextView) itemView.findViewById(R.id.tvSubject);
				mTvForumName = (TextView) itemView.findViewById(R.id.tvForumName);
				mTvTime = (TextView) itemView.findViewById(R.id.tvTime);
				imgGid = (ImageView) itemView.findViewById(R.id.imgGid);
				wrapperAdContainer = (ViewGroup) itemView.findViewById(R.id.wrapperAdContainer);
				mainWrapper = (ViewGroup) itemView.findViewById(R.id.mainWrapper);
			}
		}

		public UserTopicVoteAdapter(Context c, ArrayList<TThread> list) {
			mUserList = list;
			mLayoutInflater = LayoutInflater.from(c);
		}

		public void clearAdViewCache() {
			adViewCache.evictAll();
		}

		@Override
		public void onBindViewHolder(NormalTextViewHolder holder, int position) {
			holder.mTvSubject.setText(mUserList.get(position).getSubject());
			holder.mTvSubject.setTextSize(SettingManager.getInstance(getLifecycleActivity()).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));
			holder.mTvForumName.setText(mUserList.get(position).getFname());
			holder.mTvTime.setText(mUserList.get(position).getDatelineStr());
			String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), mUserList.get(position).getFid());
			String url = ForumTreeManager.getGidIconUrlByGid(MyJoinedVoteFragment.this.getLifecycleActivity(), gid);
			AppUtil.getIconByGidWithUrl(holder.imgGid, url, gid);

			// Both branches set the line and the background because holders are reused. Without
			// the else branch, a reused row would keep an old highlight.
			if (mUserList.get(position).getTid().equals(threadId)) {
				holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.VISIBLE);
				holder.mainWrapper.setBackgroundColor(getResources().getColor(R.color.bg_mine_item_selected));
			}else {
				holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.INVISIBLE);
				holder.mainWrapper.setBackgroundColor(getResources().getColor(R.color.primaryBackground));
			}

			// A new parameter object is built on every bind. It carries this holder's ad
			// container, the position and the views ads must not cover, and showAd gets the shared
			// cache.
			TAdParam mTAdParam = new TAdParam();
			mTAdParam.setAdContainer(holder.wrapperAdContainer);
			mTAdParam.setPageClassName("MY");
			mTAdParam.setPosition(position);
			mTAdParam.setContentUrl("https://www.forum.example/my.php?item=polls&type=join");
			mTAdParam.setVponCoveredViews(getVponCoveredViews());
			NWAdManager.getInstance(getLifecycleActivity()).showAd(mTAdParam, adViewCache);
		}

		@Override
		public int getItemCount() {
			// Returns 0 until a list is supplied.
			if (mUserList == null)
				return 0;
			else
				return mUserList.size();
		}

		@Override
		public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int arg1) {
			return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.cell_mine_list_item, parent, false));
		}

		@Override
		public void onViewDetachedFromWindow(NormalTextViewHolder holder) {
			super.onViewDetachedFromWindow(holder);
		}
	}

	/**
	 * greenrobot EventBus calls methods with this name on the main thread. Only the subject size
	 * matters, since that is the only size onBindViewHolder reads.
	 */
	public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
		if (msg == null) return;
		if (msg.type != SettingManager.TextSizeType.THREAD_LIST_SUBJECT) return;
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public ArrayList<View> getVponCoveredViews() {
		// Called for its effect on the inherited mVponCoveredViews, to which emptyView is then
		// added before the list is returned.
		super.getVponCoveredViews();
		mVponCoveredViews.add(emptyView);
		return mVponCoveredViews;
	}
}
