/*
 * Shows a ranked list of forum threads in a RecyclerView for the "hotrank" home tab.
 * TPhoneService.rankTopicsList fetches the list, and each subject is prefixed with the name of its
 * group. A ThreadAdapter wrapped in a HeaderViewAdpater draws the rows, including badges, avatars,
 * covers and ad slots. updateFragmentView builds the views once per created view, shows any cached
 * list at once, and reloads when there is no list or when a UTM parameter is pending. The list,
 * scroll position, selection and UTM parameter go into a bundle kept by the view model, and
 * onViewCreated reads them back. A row click posts a ThreadSelection on the EventBus and logs
 * analytics.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TRankTopicsWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.SelectableAdapter;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.RankingTopicsScrollToTopRunnable;

public class RankingTopicsFragment extends HomeListBaseFragment {
//region static variables
    public static final int DEFAULT_POSITION = 0;
//endregion

//region variables
	public LinearLayoutManager mLayoutManager;
	public String mCustomTitle;
    public SwipeRefreshLayout mRefreshLayout;
    public View mProgressView;
	public ArrayList<TThread> mThreads;
    public PagingRecyclerView mRvThread;
    public ThreadAdapter mThreadAdapter;
    public HeaderViewAdpater mHeaderViewAdpater;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
	/**
	 * Set in onBindViewHolder whenever a bound row is among the last ten of the list, read by
	 * mOnScrollListener, and kept across saved state.
	 */
	public boolean shouldSetupFbBtn = false;
	public ContentActivity.ForumSelection mForumSelection;
    public ThreadFragment.DividerItemDecoration mDivider;

    /**
     * Thread id from the forum selection in the arguments; scrollToPositionByTidIfApplicable sets
     * it back to null after its first match, so the jump to that thread happens only once.
     */
    public String mTid = null;
    /**
     * A non-empty value makes updateFragmentView reload even when a cached list exists, is passed
     * with the request, and is logged once and then cleared to "" after a successful load.
     */
    public String utm_param = "";

    /**
     * Index into mThreads, without any header offset, of the highlighted row; -1 means no row is
     * highlighted. It is kept across saved state and copied into a rebuilt adapter.
     */
    public int mListSelection = -1;

    /**
     * First visible adapter position, recorded in onStop or read from the bundle or arguments;
     * updateFragmentView scrolls there when no mTid is pending.
     */
    public int mSavedPos = -1;
//endregion

//region Override Methods
	@Override
	public int getViewMode() {
		return 1;
	}

	@Override
	public String getTabType(){
		// The same "hotrank" key is used for the HomeTabManager tab index lookups and the GA
		// events below.
		return "hotrank";
	}

	@Override
	public String getScreenName() {
		return getString(R.string.xd_ga_ranking);
	}

	@Override
	public void showOverlayBubble() {
        // The bubble is delegated only when this fragment is nested in a RankingFragment; with any
        // other parent the call does nothing.
        if(getParentFragment() != null && getParentFragment() instanceof RankingFragment) {
            ((RankingFragment) getParentFragment()).showOverlayBubble();
        }
	}

    @Override
    public void hideOverlayBubble() {
        if(getParentFragment() != null && getParentFragment() instanceof RankingFragment) {
            ((RankingFragment) getParentFragment()).hideOverlayBubble();
        }
    }

    @Override
    public void updateFragmentView() {
        // Runs once per created view, because onCreateView resets the flag. The flag is set before
        // the activity and view checks, so when either is missing the setup is skipped and is not
        // tried again until the next onCreateView.
        if(isContentViewInitialized())
            return;

        setIsContentViewInitialized(true);

        if(getLifecycleActivity() == null || getView() == null) {
            return;
        }
        // Setup Views
        mProgressView = getView().findViewById(R.id.progressView);
        mRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        mRvThread = (PagingRecyclerView) getView().findViewById(R.id.rvRankThread);
        // The ranking comes back in one request, so paging is turned off; the response handlers
        // still call completeLoadingPage to end any loading state.
        mRvThread.enablePaging(false);
        mDivider = new ThreadFragment.DividerItemDecoration(getLifecycleActivity(), 1, getResources().getDrawable(R.drawable.divider_thread_list_gallery));
        mRvThread.addItemDecoration(mDivider);
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
    	mRvThread.setLayoutManager(mLayoutManager);

        // The overlay-bubble scroll listener is added only while this feature flag is on.
        if (Feature.ENABLE_LOG_HOME_GO_TO_TOP) {
            if (getView() != null && mRvThread != null) {
                mRvThread.addOnScrollListener(createOverlayBubbleOnScrollListener());
            }
        }

    	mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
    		@Override
    		public void onRefresh() {
    			reload();
    		}
    	});
        // Setup recycler view
        if (getLifecycleActivity() != null && mRvThread != null) {
            // The click mode comes from an A/B test and is applied to the click support attached
            // to the list.
            int clickModeIndex = ABTest_Discuss.expt11_getClickMode(getLifecycleActivity());
            NWRecyclerClickSupport.addTo(mRvThread)
                    .setClickMode(clickModeIndex)
                    .setOnItemClickListener(new NWRecyclerClickSupport.OnItemClickListener() {
                        @Override
                        public void onClick(ViewGroup recyclerView, View view, int position) {
                            if (getLifecycleActivity() == null || getView() == null) {
                                return;
                            }
                            // Fixed offset passed to generalLog_DisplayThread together with the
                            // whole list.
                            int indexFix = 1;
                            // No header adapter means no list has been loaded yet, so the tap is
                            // ignored.
                            if (mHeaderViewAdpater == null) {
                                return;
                            }
                            // position counts header rows, so the header count is taken off to get
                            // the mThreads index; for example, with one header, position 3 becomes
                            // index 2.
                            if (mHeaderViewAdpater != null && position >= mHeaderViewAdpater.getHeaderViewCount()) {
                                int index = (position - mHeaderViewAdpater.getHeaderViewCount());
                                // Taps past the data rows are dropped; for example, with 12 items
                                // and 1 footer, any index above 10 returns here.
                                if (index > (mHeaderViewAdpater.getItemCount() - mHeaderViewAdpater.getFooterViewCount() - 1)) {
                                    return;
                                }
                                // position is at least the header count at this point, so index is
                                // never negative; the DEFAULT_POSITION fallback only covers that
                                // case.
                                TThread thread = mThreads.get((index < 0) ? DEFAULT_POSITION : index);
                                if (thread != null) {
                                    TUtil.log("general", "mRecyclerItemClickListener :: RankTopicsFragment");
                                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof ContentActivity) {
                                        // The read-stop event is logged only in single-panel mode.
                                        if (!((ContentActivity) getLifecycleActivity()).isTwoPanel()) {
                                            generalLog_ReadStop();
                                        }
                                    }

                                    // logging
                                    generalLog_DisplayThread(mThreads, indexFix);
                                    generalLog_ViewThread(getTabType(), thread, index);
                                    updateThreadsBank(mThreads);

                                    // The selection carries the mThreads index; whoever subscribes
                                    // to ThreadSelection on the EventBus opens the thread.
                                    ContentActivity.ThreadSelection ts = new ContentActivity.ThreadSelection(index, thread);
                                    EventBus.getDefault().post(ts);
                                    GAHelper.setGa_from(getString(R.string.xd_ga_ranking));
                                    String gid = mThreads.get(index).getGid();
                                    String fid = mThreads.get(index).getFid();
                                    String tid = mThreads.get(index).getTid();
                                    String subject = mThreads.get(index).getSubject();
                                    
                                    String cat_title = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
                                    String board_title = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), fid);
                                    // The rank is logged 1-based, so index 0 is sent as "1".
                                    GAHelper.log_click_on_ranking_item_event(getLifecycleActivity(), "" + (index + 1), gid, cat_title, fid, board_title, tid, subject);

                                    // The homepage is also told of the click, with the current
                                    // view-pager page and the thread.
                                    EventBus.getDefault().post(new HomepageFragment.HomepageTabsLinkClickedActionMsg(
                                            "RankingTopicsFragment",
                                            getCurrentViewPagerPage(),
                                            thread));
                                    // The index is stored so the highlight survives a restore;
                                    // updateFragmentView copies it into a new adapter.
                                    mListSelection = index;

                                    // The header adapter's setSelection is called with the data
                                    // index, and the row is then highlighted through
                                    // ThreadAdapter.mSelection in onBindViewHolder.
                                    mHeaderViewAdpater.setSelection(index);
                                }
                            }
                        }

                        @Override
                        public void onLongClick(ViewGroup recyclerView, View view, final int position) {
                        }
                    });
        }
        RecyclerViewOnFlingHelper.createHelper(mRvThread);

    	// A list from the arguments or from restored state is shown at once, without waiting for
    	// the network. A pending mTid takes priority over the saved scroll position.
    	if (AppUtil.isValidList(mThreads)) {
            if (getLifecycleActivity() != null) {
                mThreadAdapter = new ThreadAdapter(getLifecycleActivity(), mThreads);
                mHeaderViewAdpater = new HeaderViewAdpater(mThreadAdapter);
                // The restored highlight is written straight into the new adapter before its first
                // bind.
                mThreadAdapter.mSelection = mListSelection;
                mThreadAdapter.notifyDataSetChanged();

                mAdapter = mHeaderViewAdpater;
                mRvThread.setAdapter(mAdapter);
                if(mTid != null) {
                    scrollToPositionByTidIfApplicable();
                } else {
                    scrollToPosition(mSavedPos, 0);
                }
            }
    		// A pending UTM parameter forces a fresh request even though cached rows are shown, so
    		// the parameter can be sent and logged.
    		if(utm_param != null && !utm_param.isEmpty())
    			reload();
    	} else {
    		// With no usable list cached, the first load always goes to the network.
    		reload();
    	}
        // setOnScrollListener replaces any earlier listener set this way; the overlay-bubble
        // listener was added with addOnScrollListener and is kept.
        mRvThread.setOnScrollListener(mOnScrollListener);
    }

	@Override
	public void scrollToTop() {
        // The guard requires an adapter, so this does nothing before the first list has been
        // shown.
        if(mRvThread != null && mHeaderViewAdpater != null && mLayoutManager != null) {
			// First jumps to adapter position 1 with no offset, then posts
			// RankingTopicsScrollToTopRunnable to run on the list 100 ms later.
			mLayoutManager.scrollToPositionWithOffset(1, 0);
			mRvThread.postDelayed(new RankingTopicsScrollToTopRunnable(this), 100L);
            if (getLifecycleActivity() != null) {
                GAHelper.log_click_on_home_tab_go_to_top(getLifecycleActivity(), "hotrank", HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("hotrank"));
            }
		}
	}

    @Override
    public ArrayList<View> getVponCoveredViews() {
        super.getVponCoveredViews();
        // The progress view is added on top of whatever the base class puts into
        // mVponCoveredViews; the list is passed to each ad request in onBindViewHolder.
        mVponCoveredViews.add(mProgressView);

        return mVponCoveredViews;
    }

    @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Clearing the flag lets updateFragmentView build everything again for this new view.
        setIsContentViewInitialized(false);
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_ranking_topics, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("RankingTopicsFragment", "onActivityCreated: ");
        // onViewCreated runs before this callback, so updateFragmentView already sees the restored
        // or argument state.
        updateFragmentView();
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.e("RankingTopicsFragment", "onViewCreated: ");
        // The bundle view model must be set up before getSavedBundleFromViewModel is read below.
        initBundleViewModel(this);
    	// savedInstanceState only signals that this is a restore; the data itself comes from the
    	// view-model bundle written in onSaveInstanceState. If that bundle is null, the fields
    	// keep their defaults and updateFragmentView reloads.
    	if(savedInstanceState != null) {
            Bundle savedBundle = getSavedBundleFromViewModel();
            if(savedBundle != null) {
                mThreads = (ArrayList<TThread>) savedBundle.getSerializable("SAVED_THREAD_LIST");
                mSavedPos = savedBundle.getInt("SAVED_THREAD_LIST_POS", 0);
                mCustomTitle = savedBundle.getString("ARGS_EXTRA_CUSTOM_THREAD_TITLE");
                mForumSelection = (ContentActivity.ForumSelection) savedBundle.getSerializable("SAVED_FORUM_SELECTION");
                if(mForumSelection != null) {
                    mForumSelection.forum.getFid();
                }
                // A missing key yields 0, which would highlight the first row.
                mListSelection = savedBundle.getInt("SAVED_LIST_SELECTION");
                utm_param = savedBundle.getString("SAVED_UTM_PARAM");
                shouldSetupFbBtn = savedBundle.getBoolean("SAVED_SHOULD_FACEBOOK_SETUP");
            }

    	} else {
    		if(getArguments() != null) {
    			// On a fresh start the state comes only from the arguments; newInstance sets them
    			// only when the selection is not null.
    			mForumSelection = (ContentActivity.ForumSelection) getArguments().getSerializable("ARGS_EXTRA_FORUM_SELECTION");
    			if(mForumSelection != null) {
    				mForumSelection.forum.getFid();
    				mTid = mForumSelection.forum.getTid();
    				this.mForumSelection.forum.getRanking();
    			}
    			List<TThread> list = (List<TThread>) getArguments().getSerializable("ARGS_EXTRA_THREAD_LIST"); 
    			if(list != null) {
    				// The argument list is copied, so the clear and addAll in reload never change
    				// the list held in the arguments.
    				mThreads = new ArrayList<>(list);
    				mSavedPos = getArguments().getInt("ARGS_EXTRA_THREAD_LIST_POS", 0);
    			}
    			mCustomTitle = getArguments().getString("ARGS_EXTRA_CUSTOM_THREAD_TITLE");
    			
    			// utm_param is replaced only when the key is present, so otherwise the "" default
    			// stays.
    			if(getArguments().containsKey("BUNDLE_KEY_UTM_PARAM")) {
    	    		utm_param = getArguments().getString("BUNDLE_KEY_UTM_PARAM");
    	    	}
    		}
    	}
    }

	@Override
	public void onResume() {
		super.onResume();
		Log.e("RankingTopicsFragment", "onResume: ");
	}

	@Override
	public void onPause() {
		super.onPause();
        Log.e("RankingTopicsFragment", "onPause: ");
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e("RankingTopicsFragment", "onSaveInstanceState: ");
        super.onSaveInstanceState(outState);

        // The state goes into the view model instead of outState; onViewCreated reads it back from
        // there.
        Bundle savedBundle = new Bundle();
        savedBundle.putSerializable("SAVED_THREAD_LIST", mThreads);
        savedBundle.putInt("SAVED_THREAD_LIST_POS", mSavedPos);
        savedBundle.putSerializable("SAVED_FORUM_SELECTION", mForumSelection);
        savedBundle.putString("ARGS_EXTRA_CUSTOM_THREAD_TITLE", mCustomTitle);
        savedBundle.putInt("SAVED_LIST_SELECTION", mListSelection);
        savedBundle.putString("SAVED_UTM_PARAM", utm_param);
        savedBundle.putBoolean("SAVED_SHOULD_FACEBOOK_SETUP", shouldSetupFbBtn);

        saveBundleViewModel(savedBundle);
    }

    @Override
    public void onDestroyView() {
        // evictAll calls entryRemoved for each cached ad view, which hands it to
        // NWAdManager.recycleAdView before the adapter is dropped.
        if(mThreadAdapter != null) {
            mThreadAdapter.adViewCache.evictAll();
        }
        // The adapters are cleared so that click handling and a later updateFragmentView do not
        // use rows tied to the destroyed view.
        mThreadAdapter = null;
        mHeaderViewAdpater = null;
        mAdapter = null;

        super.onDestroyView();
        Log.e("RankingTopicsFragment", "onDestroyView: ");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("RankingTopicsFragment", "onDestroy: ");
    }

	/**
	 * A null manager makes this a no-op. GridLayoutManager is a subclass of LinearLayoutManager,
	 * so the first branch also handles a grid manager.
	 */
	public final void scrollToPosition(int position, int offset) {
		if(mLayoutManager instanceof LinearLayoutManager) {
			mLayoutManager.scrollToPositionWithOffset(position, offset);
		} else if(mLayoutManager instanceof GridLayoutManager) {
			((GridLayoutManager) mLayoutManager).scrollToPositionWithOffset(position, offset);
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        Log.e("RankingTopicsFragment", "onStart: ");
        // Sticky registration delivers the last posted sticky event of each subscribed type right
        // away. The text-size bus is registered only if this fragment is not already on it, so it
        // is never registered twice.
        EventBus.getDefault().registerSticky(this);
        if(!SettingManager.getTextSizeEventBus().isRegistered(this)) {
            SettingManager.getTextSizeEventBus().register(this);
        }
    }

    /**
     * A change to the thread subject text size rebinds the list, as in RankTopicsFragment: the handler that the two
     * registrations in onStart need.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        // Only thread-list subject size changes matter here. Rebinding all rows makes
        // onBindViewHolder read the new size and its line limit again.
        if (msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT && mHeaderViewAdpater != null) {
            mHeaderViewAdpater.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        Log.e("RankingTopicsFragment", "onStop: ");
        if(mRvThread != null && mRvThread.getLayoutManager() != null) {
        	// The first visible position is saved on stop, so updateFragmentView can return there
        	// when the view is rebuilt.
        	mSavedPos = RecyclerViewPositionHelper.createHelper(mRvThread).findFirstVisibleItemPosition();
        }
        super.onStop();
    }
//endregion

//region Normal Methods
	public static Fragment newInstance(ContentActivity.ForumSelection forumSelection) {
		// With a null selection no arguments are set, so onViewCreated leaves the defaults and the
		// first display triggers a network load.
		RankingTopicsFragment frag = new RankingTopicsFragment();
        if(forumSelection != null){
	        Bundle args = new Bundle();
	        args.putSerializable("ARGS_EXTRA_FORUM_SELECTION", forumSelection);
	        frag.setArguments(args);
        }
		return frag;
	}

    /**
     * @return scrolledTo Index if applicable, else default position will be 0.
     */
    public final int scrollToPositionByTidIfApplicable() {
        // Scans the list in order and scrolls to the first thread whose tid equals mTid, then
        // clears mTid; for example, a match at index 5 scrolls there and returns 5. With no match,
        // or with no mTid or list, nothing scrolls and 0 is returned.
        if(mTid != null && mThreads != null) {
            for (int i = 0; i < mThreads.size(); i++) {
                if (mTid != null && mTid.equals(mThreads.get(i).getTid())) {
                    scrollToPosition(i, 0);
                    mTid = null;

                    return i;
                }
            }
        }

        return DEFAULT_POSITION;
    }

	public final void reload() {
        // The full-screen progress view is shown only for loads not started by pull-to-refresh, so
        // the two indicators do not appear together.
        if(!mRefreshLayout.isRefreshing()) {
			mProgressView.setVisibility(View.VISIBLE);
		}
        // utm_param is read when the request is built, so the value sent is the one pending at
        // this call.
        TPhoneService.newInstance(this).rankTopicsList(new com.android.volley.Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
						TRankTopicsWrapper wrapper = (TRankTopicsWrapper) response;
						// A response that arrives after the fragment has left its activity is
						// dropped.
						if(getLifecycleActivity() == null) {
							return;
						}
						Log.e("RankingTopicsFragment", "onResponse: ");

                        // The indicators are reset only while the view exists, since
                        // mRefreshLayout and mRvThread belong to it.
                        if(getLifecycleActivity() != null && getView() != null) {
                            mRefreshLayout.setRefreshing(false);
                            mRvThread.completeLoadingPage();
                            mProgressView.setVisibility(View.GONE);
                        }

						// A null or empty rank list keeps the current rows and shows only the
						// no-data snackbar.
						if (wrapper != null && wrapper.getRankList() != null &&  wrapper.getRankList().size() != 0) {
							// Each successful load starts a new A/B session code.
							setABTestSessionCode(ABTestManager.genSessionCode(getLifecycleActivity()));
							if (mThreads == null)
								mThreads = new ArrayList<>();
							// Nulling both adapters makes the check at 491 always true, so every
							// successful load builds fresh adapters and resets the scroll.
							mThreadAdapter = null;
							mHeaderViewAdpater = null;
							List<TThread> list = wrapper.getRankList();
                            // Prefix each subject with the name of its group
                            if (list != null && getLifecycleActivity() != null) {
                                // Group names are cached by gid for this response, so three
                                // threads of one group cost a single ForumTreeManager lookup. A
                                // null name is cached as well and is not looked up again.
                                HashMap<String, String> groupNames = new HashMap<>();
                                for (TThread thread : list) {
                                    if (thread != null) {
                                        try {
                                            String gid = thread.getGid();
                                            String subject = thread.getSubject();
                                            String groupName;
                                            if (gid != null) {
                                                if (groupNames.containsKey(gid)) {
                                                    groupName = groupNames.get(gid);
                                                } else {
                                                    groupName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
                                                    groupNames.put(gid, groupName);
                                                }
                                            } else {
                                                groupName = null;
                                            }
                                            if (groupName != null) {
                                                // The group name is filled into the template string
                                                // and placed before the subject; threads with no gid
                                                // or no known group keep their plain subject.
                                                subject = getString(R.string.xd_rankTopics_typeTemplate, groupName) + subject;
                                            }
                                            thread.setSubject(subject);
                                        } catch (Exception e) {
                                            TUtil.printException(e);
                                        }
                                    }
                                }
                            }
                            // The same ArrayList instance is refilled, so other holders of
                            // mThreads see the new rows.
                            mThreads.clear();
                            mThreads.addAll(list);
							if (mThreadAdapter == null || mHeaderViewAdpater == null) {
								mThreadAdapter = new ThreadAdapter(getLifecycleActivity(), mThreads);
								mHeaderViewAdpater = new HeaderViewAdpater(mThreadAdapter);

								mAdapter = mHeaderViewAdpater;
								mRvThread.setAdapter(mAdapter);
								// The target row stays 0 unless mTid matches a thread, in which
								// case it becomes that thread's index.
								int index = 0;
                                if (mTid != null) {
                                    index = scrollToPositionByTidIfApplicable();
                                } else {
                                    scrollToPosition(index, 0);
                                }

								// In two-panel mode, open the selected thread automatically.
                                if(getLifecycleActivity() instanceof ContentActivity && ((ContentActivity)getLifecycleActivity()).isTwoPanel()) {
									// In two-panel mode the target row is opened and highlighted
									// at once; the list is known to be non-empty here, so
									// get(index) is within range.
									ContentActivity.ThreadSelection ts = new ContentActivity.ThreadSelection(index, mThreads.get(index));
                                	EventBus.getDefault().post(ts);
									mListSelection = index;
									mHeaderViewAdpater.setSelection(mListSelection);
                                }
							}
							// The UTM parameter is logged only once; clearing it stops later
							// reloads from sending or logging it again.
							if(utm_param != null && !utm_param.isEmpty()) {
								GAHelper.log_utm(getLifecycleActivity(), "hotrank", utm_param);
							}
							utm_param = "";
							// Log the tab index along with the screen view
							GAHelper.log_Home_Tab_Screen_View(getLifecycleActivity(),
									"hotrank", HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("hotrank"));
						} else {
							// The snackbar is anchored on the list view.
							Snackbar.make(mRvThread, getString(R.string.xd_general_noData), Snackbar.LENGTH_SHORT).show();
						}
                    }
                }, new ToastErrorListener(getLifecycleActivity()) {
            		@Override
					public boolean handleErrorResponse(VolleyError error) {
                        // Indicators are reset before the error is handled, as in the success
                        // path.
                        if(getLifecycleActivity() != null && getView() != null) {
                            mRefreshLayout.setRefreshing(false);
                            mRvThread.completeLoadingPage();
                            mProgressView.setVisibility(View.GONE);
                        }
            			// When the base listener has not handled the error, a dialog shows the
            			// message VolleyErrorHelper builds. The method returns true on every path.
            			if (!super.handleErrorResponse(error)) {
							if(getLifecycleActivity() == null) {
								return true;
							}
							String msg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
							AppUtil.showDlg(getLifecycleActivity(), msg);
						}
						return true;
					}
                }, null, utm_param);
    }

    /**
     * Attached in updateFragmentView; vertical scrolls of under 5 pixels in either direction are
     * ignored.
     */
    public RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 上-負數 下-正數
            if(dy <= -5 || dy >= 5) {
                if(shouldSetupFbBtn) {
                }
            }
        }
    };
//endregion

//region Inner Class
    public class ThreadAdapter extends RecyclerView.Adapter implements SelectableAdapter, RecyclerViewOnFlingHelper.ListFlingAdapter{
        public Context mContext;
        /**
         * Holds the list passed in, which for both callers is the fragment's own mThreads.
         */
        public List<TThread> mThreads;
        public int mSelection = -1;
        /**
         * Each entry is a one-key map from tid to placeholder index. A cover that failed once gets
         * the same placeholder on later binds instead of a new random one, and no new image
         * request is made.
         */
        public ArrayList<HashMap<String,Integer>> assignedTidList = new ArrayList<>();
        /**
         * Holds at most 10 ad views under keys chosen by NWAdManager.showAd. Any entry removed by
         * eviction, replacement or evictAll is recycled through NWAdManager.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10) {
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if(oldValue != null) {
                    NWAdManager.recycleAdView(oldValue);
                }

                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        public boolean isListFling = false;

        @Override
        public void setListFling(boolean VAL) {
            isListFling = VAL;
        }

        @Override
        public boolean isListFling() {
            return isListFling;
        }

        public ThreadAdapter(Context ctx, List<TThread> data) {
            mContext = ctx;
            mThreads = data;
            assignedTidList = new ArrayList<>();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(mContext).inflate(R.layout.cell_rank_topics,
                    parent, false);
            return new ThreadViewHolder(inflate);
        }

        @Override
        public int getItemCount() {
            return mThreads.size();
        }

        @Override
        public void setSelection(int position) {
            mSelection = position;
            notifyDataSetChanged();
        }

        @Override
        public int getSelection() {
            return mSelection;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ThreadViewHolder vh = (ThreadViewHolder) holder;
            if(getLifecycleActivity() == null) {
                return;
            }

            final TThread thread = mThreads.get(position);

            //Ranking
            int rank = (position + 1);
            // rank is 1-based: ranks 1 to 3 each have their own badge, and rank 4 and below share
            // ranking_04; position 4 gives rank 5 and that shared badge.
            switch (rank) {
                case 1:
                    vh.imgRank.setImageResource(R.drawable.ranking_01);
                    break;
                case 2:
                    vh.imgRank.setImageResource(R.drawable.ranking_02);
                    break;
                case 3:
                    vh.imgRank.setImageResource(R.drawable.ranking_03);
                    break;
                default:
                    vh.imgRank.setImageResource(R.drawable.ranking_04);
                    break;
            }

            // Rank 1 shows the top image and no number. Other rows hide the image with INVISIBLE,
            // which keeps its space, and show the number, for example "5".
            if(rank == 1) {
                vh.imgRankTop.setVisibility(View.VISIBLE);
                vh.tvRankTop.setText("");
            } else {
                vh.imgRankTop.setVisibility(View.INVISIBLE);
                vh.tvRankTop.setText(String.valueOf(rank));
            }

            //Subject
            vh.tvSubject.setText(thread.getSubject());
            float fontSize = SettingManager.getInstance(mContext).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT);
            // At a subject font size of 24 or more the subject is limited to one line; below that
            // it may use two.
            if (fontSize >= 24)
                vh.tvSubject.setMaxLines(1);
            else
                vh.tvSubject.setMaxLines(2);

            vh.tvSubject.setTextSize(fontSize);

            //Avatar
            if(mContext != null && vh.imgAvatar != null) {
                // With no author the URL is null, and Glide keeps the round no-avatar placeholder.
                String url = (thread.getAuthor() != null) ? thread.getAuthor().getAvatarThumb() : null;
                Glide.with(mContext)
                        .load(url)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.noavatar_circle)
                        .dontAnimate()
                        .into(new BitmapImageViewTarget(vh.imgAvatar) {
                            @Override
                            public void setResource(Bitmap res) {
                                // A loaded bitmap is drawn as a circle; without a bitmap or
                                // resources the placeholder stays.
                                if(res != null && mContext != null && mContext.getResources() != null) {
                                    RoundedBitmapDrawable circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(mContext.getResources(), res);
                                    circularBitmapDrawable.setCircular(true);
                                    vh.imgAvatar.setImageDrawable(circularBitmapDrawable);
                                }
                            }
                        });
            }
            //Author
            vh.tvAuthor.setText((thread.getAuthor() != null) ? thread.getAuthor().getUsername() : "");
            //Views
            String formatViews = AppUtil.formatLongNumber(getLifecycleActivity(), thread.getViews());
            vh.tvViews.setText(formatViews);

            //Highlight
            if(vh.root != null) {
                // The row is marked selected only when its position equals mSelection; with
                // mSelection at -1 no row is marked.
                vh.root.setSelected((position == mSelection));
            }

            // Thumbnail
			if(mContext != null && vh.imgCover != null) {
				String imageUrl = null;
				// Low-data mode loads the thumbnail cover; otherwise the full cover image is
				// loaded.
				if (SettingManager.getInstance(mContext).isLowDataMode()) {
					imageUrl = thread.getThumbCoverimage();
				} else {
					imageUrl = thread.getFullCoverImage();
				}
				if (AppUtil.isValidStr(imageUrl)) {
					vh.imgCover.setVisibility(View.VISIBLE);
					boolean isFound = false;
					// A tid whose cover failed before gets its recorded placeholder straight from
					// the array, with no request.
					if (assignedTidList != null) {
						for (int i = 0; i < assignedTidList.size(); i++) {
							if (assignedTidList.get(i).containsKey(thread.getTid())) {
								TypedArray emptyImagePlaceHolderList = mContext.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
								vh.imgCover.setImageDrawable(emptyImagePlaceHolderList.getDrawable(assignedTidList.get(i).get(thread.getTid())));
								emptyImagePlaceHolderList.recycle();
								isFound = true;
								break;
							}
						}
					}

					if (!isFound) {
						// Loads the cover center-cropped at 160 by 90 with the empty-image
						// placeholder; the custom target sets the drawable directly, without
						// animation.
						Glide.with(mContext)
								.load(imageUrl)
								.centerCrop()
								.override(160, 90)
								.diskCacheStrategy(DiskCacheStrategy.RESULT)
								.placeholder(R.drawable.empty_image)
								.dontAnimate()
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.into(new ImageViewTarget<GlideDrawable>(vh.imgCover) {
									@Override
									public void setResource(GlideDrawable resource) {
										vh.imgCover.setImageDrawable(resource);
									}

									@Override
									public void onLoadFailed(Exception e, Drawable errorDrawable) {
										super.onLoadFailed(e, errorDrawable);
										// On failure a random placeholder index is chosen, shown
										// and recorded under the tid, so later binds of this
										// thread reuse it.
										if (getLifecycleActivity() != null && vh.imgCover != null) {
                                            TUtil.recycleImageView(vh.imgCover);
											TypedArray emptyImagePlaceHolderList = mContext.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
											int rndIdx_PlaceHolder = AppUtil.getRndIdx_PlaceHolder(getLifecycleActivity().getApplicationContext());
											vh.imgCover.setImageDrawable(emptyImagePlaceHolderList.getDrawable(rndIdx_PlaceHolder));
											emptyImagePlaceHolderList.recycle();
											HashMap<String, Integer> assignedTid = new HashMap<String, Integer>();
											assignedTid.put(thread.getTid(), rndIdx_PlaceHolder);
											assignedTidList.add(assignedTid);
										}
									}
								});
					}
				} else {
					// Threads with no usable cover URL have the cover view removed from the
					// layout.
					vh.imgCover.setVisibility(View.GONE);
				}
			}

            String uid = null;
    		// With no logged-in member uid stays null, and every row gets the normal background.
    		if(MemberManager.getInstance(getLifecycleActivity()).getMember() != null)
    			uid = MemberManager.getInstance(getLifecycleActivity()).getMember().getUid();

    		// Rows written by the logged-in member get the highlight color; all others get the
    		// normal background.
    		if (uid != null && thread.getAuthor() != null && uid.equals(thread.getAuthor().getUid())) {
    			vh.root.setBackgroundColor(getResources().getColor(R.color.rank_highLight));
    		} else {
    			vh.root.setBackgroundColor(getResources().getColor(R.color.primaryBackground));
    		}

            // AdView
            ViewGroup adViewContainer = vh.wrapperAdContainer;
            // Because holders are reused, the container is emptied and hidden on each bind;
            // NWAdManager.showAd then decides, by position, whether an ad fills it, using
            // adViewCache.
            if (getLifecycleActivity() != null && position >= 0 && adViewContainer != null) {
                // Before Reload Ad Contents, it would be better to make the returned AdView invisible for better user experience
                adViewContainer.removeAllViews();
                adViewContainer.setVisibility(View.GONE);

                TAdParam tAdParam = new TAdParam();
                tAdParam.setAdContainer(adViewContainer);
                tAdParam.setPageClassName("RANK_TOPIC");
                tAdParam.setPosition(position);
                tAdParam.setContentUrl("https://www.forum.example");

                NWAdManager mNWAdManager = NWAdManager.getInstance(getLifecycleActivity());
                boolean showAd = mNWAdManager.isShowAdByPosition(tAdParam);
                if(showAd) {
                    // Neighbouring thread URLs are computed only when an ad will be shown at this
                    // position.
                    tAdParam.setNeighboringContentUrls(NWAdManager.getNeighboringContentUrlsForThreadList(getLifecycleActivity(), mThreads, position));
                }

                tAdParam.setVponCoveredViews(getVponCoveredViews());
                mNWAdManager.showAd(tAdParam, adViewCache);
            }

            // Flag whether the bound row is among the last ten of the list
            if(mThreads != null && position >= (mThreads.size() - 10)) {
                shouldSetupFbBtn = true;
            } else {
                shouldSetupFbBtn = false;
            }
        }
    }

    /**
     * Looks up the row's child views once when the holder is created, so binds do not search the
     * layout again.
     */
    public class ThreadViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView tvSubject;
        public ImageView imgAvatar;
        public TextView tvAuthor;
        public TextView tvViews;
        public ImageView imgRank;
        public TextView tvRankTop;
        public ImageView imgCover;
		public ImageView imgRankTop;
        public ViewGroup wrapperAdContainer;

        public ThreadViewHolder(View v) {
            super(v);
            root = v.findViewById(R.id.rootCellRankTopics);
            tvSubject = (TextView) v.findViewById(R.id.tvSubject);
            imgAvatar = (ImageView) v.findViewById(R.id.imgAvatar);
            tvAuthor = (TextView) v.findViewById(R.id.tvUsername);
            tvViews = (TextView) v.findViewById(R.id.tvViews);
            imgRank = (ImageView) v.findViewById(R.id.imgRank);
			imgRankTop = (ImageView) v.findViewById(R.id.imgRankTop);
            tvRankTop = (TextView) v.findViewById(R.id.tvRankTop);
            imgCover = (ImageView) v.findViewById(R.id.imgCover);
            wrapperAdContainer = (ViewGroup) v.findViewById(R.id.wrapperAdContainer);
        }
    }
//endregion
}
