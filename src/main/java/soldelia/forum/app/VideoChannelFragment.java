/*
 * Shows a home tab of video threads: an endlessly looping, self-advancing slide of "hot" videos
 * sits as a header above a RecyclerView of "latest" videos, and ad slots are placed inside list
 * rows. updateFragmentView wires up the views once per view hierarchy. It then either rebuilds
 * from channels restored in onViewCreated or calls fireGetVideoChannel, which keeps the first two
 * channels of the response and prefixes their subjects with group names on a background thread.
 * After that, notifyAdapter builds the list adapter and, once the view has a width,
 * wrapHeaderAdapter puts the slide, a divider and the latest-section header in front of the rows.
 * The isDataLoading and isDataLoaded flags keep fetches from overlapping, and a reconnect event or
 * pull-to-refresh starts a new fetch. Channels, positions and flags are kept in a view-model
 * bundle across recreation.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.THighLight;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TVideoChannel;
import soldelia.forum.dto.TVideoChannelListItem;
import soldelia.forum.dto.TVideoChannelWrapper;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.interfaces.SelectableAdapter;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorSwipeRefreshListener;
import soldelia.forum.ui.CoverView;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.ItemClickSupport;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.SimpleIndicator;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigCheckManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.VideoChannelScrollToTopRunnable;

/**
 * Leans on HomeListBaseFragment for getLifecycleActivity, the content-initialized flag, the
 * view-model bundle helpers and the logging helpers. Most methods return early when there is no
 * activity or view, because network callbacks, posted runnables and bus events can arrive after
 * the fragment has been detached.
 */
public class VideoChannelFragment extends HomeListBaseFragment {
    public static final String TAG = VideoChannelFragment.class.getSimpleName();
    /**
     * Bundle keys for the two serializable channels that onSaveInstanceState stores and
     * onViewCreated reads back.
     */
    private static final String KEY_HOT_VIDEO = "KEY_HOT_VIDEO";
    private static final String KEY_LATEST_VIDEO = "KEY_LATEST_VIDEO";
    public PagingRecyclerView rvVideoChannel;
    public AppBarLayout mAppbar;
    public SwipeRefreshLayout mSwipeLayout;
    /**
     * Index into the latest list (header rows already removed) of the last tapped row. -1 means
     * none. wrapHeaderAdapter reapplies it after the adapter is rebuilt.
     */
    public int mListSelection = -1;
    public String mPageTitle;
    public View mProgressView;
    public View mLatestVideoSection;
    public View mFirstDivView;
    public HeaderViewAdpater mHeaderViewAdpater;
    public ThreadFragment.DividerItemDecoration mDivider;
    public LinearLayoutManager mLayoutManager;

    public View mFocusSlide;
    public CoverView mGalleryFeature;
    /**
     * Read from ConfigCheckManager in onViewCreated. It serves two purposes: the delay between
     * auto-run checks, and the minimum idle time before the slide advances by itself.
     */
    public long mFocusSlidePauseMilli;
    /**
     * Slide position to restore once. A negative value makes the slide start at list size * 100
     * instead. Each posted setSelection runnable sets it back to -1 after use.
     */
    public int mFocusSlideSelection = -1;
    /**
     * First visible adapter position, header rows included, recorded in onPause. wrapHeaderAdapter
     * scrolls back to it only when it is above 0, and pull-to-refresh sets it to -1 so new data
     * opens at the top.
     */
    public int mLiveTopicsLastPos = -1;
    /**
     * First channel of the response; its list feeds the slide through HotVideoAdapter.
     */
    public TVideoChannel mHotVideo;
    /**
     * Second channel of the response; its list backs VideoChannelAdpater and the row clicks.
     */
    public TVideoChannel mLatestVideo;
    /**
     * Time of the last automatic advance or the last touch on the slide. mGalleryAutoRun compares
     * the current time with it, so a touch holds off the next advance.
     */
    public long mFocusSlideLastScrollTime = 0;
    /**
     * Pinned copy of the latest-section header that the scroll listener shows once the slide has
     * scrolled away. It is looked up again in every wrapHeaderAdapter call.
     */
    public LinearLayout mStickyLatestSection;
    public static VideoChannelFragment newInstance() {
        return new VideoChannelFragment();
    }

    /**
     * Overwritten from a preference in notifyAdapter. 0 selects the thin list divider and any
     * other value the gallery divider; the value also goes to the ad manager for each row.
     */
    public int mViewMode = 1; //default
    public boolean isDataLoaded = false;  // for preventing the concurrency
    /**
     * Set just before the request and cleared in both the success and the error path, so a second
     * call made while a request is in flight returns at once.
     */
    public boolean isDataLoading = false;
    /**
     * Reflects only the most recent bind: it is true when that row was within the last ten rows of
     * the latest list.
     */
    public boolean shouldSetupFbBtn = false;
    public VideoChannelAdpater mLayoutAdapter;

    /**
     * Requests the channel list only when there is an activity, no load has finished or is
     * running, and the content view has been set up. On success the state is filled and the UI
     * rebuilt asynchronously; on error both flags are cleared so a later reconnect or refresh can
     * try again.
     */
    public final void fireGetVideoChannel() {
        if (getLifecycleActivity() == null) {
            return;
        }
        if (isDataLoaded || isDataLoading) {
            return;
        }
        if (!isContentViewInitialized()) {
            return;
        }

        isDataLoading = true;
        TPhoneService.newInstance(this).getVideoChannelList(new Response.Listener<TVideoChannelWrapper>() {
                    @Override
                    public void onResponse(TVideoChannelWrapper response) {
                        isDataLoading = false;
                        // A response with fewer than two channels ends the call here with
                        // isDataLoaded still false, so a later trigger can fetch again.
                        if (getLifecycleActivity() == null || response == null
                                || response.getListVideoChannelThread() == null
                                || response.getListVideoChannelThread().size() < 2) {
                            return;
                        }

                        String.format("%s::api call response != null & 1st item name  = %s", TAG, response.getListVideoChannelThread().get(0).getName());

                        // A new A/B test session code is generated on each successful load.
                        setABTestSessionCode(ABTestManager.genSessionCode(getLifecycleActivity()));
                        isDataLoaded = true;
                        isDataLoading = false;
                        // The response must hold at least two channels: index 0 is the hot slide
                        // and index 1 is the latest list. Responses with fewer entries are
                        // dropped above.
                        mHotVideo = response.getListVideoChannelThread().get(0);
                        mLatestVideo = response.getListVideoChannelThread().get(1);

                        // Subjects are rewritten off the main thread. The TThread objects are
                        // changed in place, and these are the same objects the adapter will later
                        // bind, so the adapter is built only afterwards in onPostExecute. Channels
                        // restored from the bundle skip this task and go straight to
                        // notifyAdapter, so subjects that were already prefixed are not prefixed a
                        // second time.
                        new AsyncTask<Void, Void, Void>() {

                            @Override
                            protected Void doInBackground(Void... params) {

                                    //======Append Discuss Group Name to TID Section Name >
                                    List<? extends TThread> sectionListTmp = mHotVideo.getList();
                                    if (getLifecycleActivity() != null && sectionListTmp != null) {
                                        for (TThread t : sectionListTmp) {
                                            try {
                                                String tidNameTmp = t.getSubject();
                                                // The original subject is recorded before the
                                                // validity check, so it is kept even for an empty or
                                                // invalid subject that is then skipped.
                                                t.setOriginalTidName(tidNameTmp);
                                                if (!AppUtil.isValidStr(tidNameTmp)) continue;

                                                // The group is looked up by the thread's gid. When a
                                                // valid name comes back, the template string
                                                // formatted with that name is placed in front of the
                                                // subject; otherwise the subject stays as it is.
                                                String catName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), t.getGid());
                                                if (AppUtil.isValidStr(catName)) {
                                                    tidNameTmp = getString(R.string.xd_home_threadTitleTemplate, catName) + tidNameTmp;
                                                    t.setSubject(tidNameTmp);
                                                }
                                            }catch (Exception ignored) {}
                                        }
                                    }

                                    // The latest list goes through the same steps as the hot list
                                    // above.
                                    List<? extends TThread> latestListTmp = mLatestVideo.getList();
                                    if (getLifecycleActivity() != null && latestListTmp != null) {
                                        for (TThread t : latestListTmp) {
                                            try {
                                                String tidNameTmp = t.getSubject();
                                                t.setOriginalTidName(tidNameTmp);
                                                if (!AppUtil.isValidStr(tidNameTmp)) continue;

                                                String catName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), t.getGid());
                                                if (AppUtil.isValidStr(catName)) {
                                                    tidNameTmp = getString(R.string.xd_home_threadTitleTemplate, catName) + tidNameTmp;
                                                    t.setSubject(tidNameTmp);
                                                }
                                            }catch (Exception ignored) {}
                                        }
                                    }

                        //======Append Discuss Group Name to TID Section Name --

                                    return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                // Runs on the main thread after all subjects are prefixed, so the
                                // first bind already shows the final titles. The progress view and
                                // the refresh spinner are hidden afterwards.
                                notifyAdapter();
                                if (mProgressView != null) {
                                    mProgressView.setVisibility(View.GONE);
                                }
                                if (mSwipeLayout != null) {
                                    mSwipeLayout.setRefreshing(false);
                                }
                            }
                        }.execute();

                        // Tab enter log
                        GAHelper.log_Home_Tab_Screen_View(getLifecycleActivity(), "videochannel", HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("videochannel"));
                    }
                },

                new ToastErrorSwipeRefreshListener(getLifecycleActivity(), mSwipeLayout) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        // Clearing both flags lets the network-reconnect event or a swipe start a
                        // new fetch. The superclass result decides what is returned.
                        isDataLoaded = false;
                        isDataLoading = false;
                        return super.handleErrorResponse(error);
                    }
                }
        );
    }

    @Override
    public int getViewMode() {
        return mViewMode;
    }

    @Override
    public ArrayList<View> getVponCoveredViews() {
        super.getVponCoveredViews();
        mVponCoveredViews.add(mStickyLatestSection);
        mVponCoveredViews.add(mProgressView);
        return mVponCoveredViews;
    }

    /**
     * Rebuilds the layout manager, the list adapter and the divider on every call. The header
     * wrapping is delayed until the root view has a width, because wrapHeaderAdapter sizes the
     * slide from getView().getWidth(). It does nothing without an activity, the recycler view or
     * the latest list.
     */
    public final void notifyAdapter() {
        if (getLifecycleActivity() == null) return;
        if(rvVideoChannel == null || mLatestVideo == null  || mLatestVideo.getList() == null) return;

        // The new layout manager replaces the one made in updateFragmentView. scrollToTop,
        // wrapHeaderAdapter and the sticky scroll listener all read mLayoutManager, so it has to
        // be the one attached to the list.
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        rvVideoChannel.setLayoutManager(mLayoutManager);
        mLayoutAdapter = new VideoChannelAdpater(getLifecycleActivity(), mLatestVideo.getList());
        // The stored list view mode, default 1, is read before setDividerByViewMode, which picks
        // the divider drawable from mViewMode.
        int viewModePref = getLifecycleActivity() != null
                ? PrefUtil.getInt(getLifecycleActivity(), "PREF_THREAD_LIST_VIEW_MODE", "HomeFocus", 1) : 1;
        mViewMode = viewModePref;
        setDividerByViewMode();
        if (getView() == null) return;

        // A width of 0 means the view has not been laid out yet. Wrapping at that point would make
        // the slide height 0.66 * min(450dp, 0) = 0, so the wrapping waits for a layout pass that
        // reports a positive width.
        if(getView().getWidth() == 0) {
            getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if(getView() == null || getView().getWidth() <= 0) return;

                    // The listener removes itself once a positive width is seen, so the headers
                    // are wrapped only once for this call.
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    wrapHeaderAdapter(mLayoutAdapter);
                }
            });
        }else {
            wrapHeaderAdapter(mLayoutAdapter);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            TUtil.log(TAG, "onActivityResult RESULT_OK ");
            if ((data != null) && (data.getExtras() != null)) {
                TUtil.log(TAG, "onActivityResult data != null ");
                TUtil.log(TAG, "onActivityResult facebook action ");
                Bundle extras = data.getExtras();
                Bundle bundle = extras.getBundle("com.facebook.platform.protocol.RESULT_ARGS");
                if (bundle != null){
                    TUtil.log(TAG, "onActivityResult setupFBLike");
                    Context context = getLifecycleActivity();
                    TUtil.log(TAG, "onActivityResult bundle != null ");
                    boolean isliked = bundle.getBoolean("object_is_liked");
                    int didComplete = bundle.getInt("didComplete");
                    int likecount = bundle.getInt("like_count");
                    String likeCountStr = bundle.getString("like_count_string");
                    String socialSentance = bundle.getString("social_sentence");
                    String completionGesture = bundle.getString("completionGesture");

                    TUtil.log(TAG, "onActivityResult isliked " + isliked);
                    TUtil.log(TAG, "onActivityResult didComplete " + didComplete);
                    TUtil.log(TAG, "onActivityResult likecount " + likecount);
                    TUtil.log(TAG, "onActivityResult likeCountStr " + likeCountStr);
                    TUtil.log(TAG, "onActivityResult socialSentance " + socialSentance);
                    TUtil.log(TAG, "onActivityResult completionGesture " + completionGesture);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fresh view hierarchy needs its views looked up again, so the flag is cleared here and
        // updateFragmentView sets everything up once more.
        setIsContentViewInitialized(false);
        View v = inflater.inflate(R.layout.fragment_video_channel, container, false);

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onStart, which checks isRegistered first so that repeated
        // starts do not register twice.
        SettingManager.getTextSizeEventBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        if(mGalleryFeature != null) {
            mGalleryFeature.removeCallbacks(mGalleryAutoRun);
            mGalleryFeature.setAdapter(null);
        }
        if(mLayoutAdapter != null) {
            mLayoutAdapter.adViewCache.evictAll();
        }
        mLayoutAdapter = null;

        mHeaderViewAdpater = null;

        if(rvVideoChannel != null) {
            if(mDivider != null) {
                rvVideoChannel.removeItemDecoration(mDivider);
                mDivider = null;
            }
            ItemClickSupport.removeFrom(rvVideoChannel);
            rvVideoChannel.clearOnScrollListeners();
            rvVideoChannel.setAdapter(null);
        }
        rvVideoChannel = null;
        super.onDestroyView();
    }

    /**
     * Reacts only to changes in list subject or content text size. The list is rebound through the
     * header adapter, and the slide gets a new HotVideoAdapter so that new cells read the new
     * size. The slide selection then goes back to the middle start point unless a saved position
     * is pending.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        if (getLifecycleActivity() == null) {
            return;
        }

        if(msg != null) {
            if ((msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT) || (msg.type == SettingManager.TextSizeType.THREAD_LIST_CONTENT)) {
                if (mHeaderViewAdpater != null) {
                    mHeaderViewAdpater.notifyDataSetChanged();
                }
                if ((mGalleryFeature != null) && (mHotVideo != null) && (mHotVideo.getList() != null) && (mHotVideo.getList().size() > 0)) {
                    mGalleryFeature.setAdapter(new HotVideoAdapter(getLifecycleActivity(), mHotVideo.getList()));
                    mGalleryFeature.post(new Runnable() {
                        @Override
                        public void run() {
                            // getCount is Integer.MAX_VALUE and items are taken modulo the list
                            // size, so starting at a multiple of the size shows item 0 with plenty
                            // of room to scroll backwards. For example, 5 videos start at 500, and
                            // 500 % 5 = 0.
                            mGalleryFeature.setSelection(mFocusSlideSelection < 0 ? mHotVideo.getList().size() * 100 : mFocusSlideSelection);
                            mFocusSlideSelection = -1;
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onPause() {
        /** Record current reading position **/
        if (rvVideoChannel != null){
            int iLastReadPos = RecyclerViewPositionHelper.createHelper(rvVideoChannel).findFirstVisibleItemPosition();
            TUtil.log(TAG, "last read pos: "+ iLastReadPos);
            mLiveTopicsLastPos = iLastReadPos;
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Bundle viewModelBundle = new Bundle();

        viewModelBundle.putSerializable(KEY_HOT_VIDEO, mHotVideo);
        viewModelBundle.putSerializable(KEY_LATEST_VIDEO, mLatestVideo);
        viewModelBundle.putString("page_title", mPageTitle);
        viewModelBundle.putInt("list_selection", mListSelection);
        viewModelBundle.putInt("focus_slide_selection", mGalleryFeature != null ? mGalleryFeature.getSelectedItemPosition() : 0);
        viewModelBundle.putInt("live_list_last_pos", mLiveTopicsLastPos);
        viewModelBundle.putBoolean("isAtFront", isAtFront());
        viewModelBundle.putBoolean("SAVED_SHOULD_FACEBOOK_SETUP", shouldSetupFbBtn);

        super.onSaveInstanceState(outState);
        super.saveBundleViewModel(viewModelBundle);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (!SettingManager.getTextSizeEventBus().isRegistered(this)) {
            SettingManager.getTextSizeEventBus().register(this);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBundleViewModel(this);
        Bundle viewModelBundle = getSavedBundleFromViewModel();
        if(viewModelBundle != null) {
            if(viewModelBundle.containsKey(KEY_HOT_VIDEO)) {            mHotVideo = (TVideoChannel) viewModelBundle.getSerializable(KEY_HOT_VIDEO);  }
            if(viewModelBundle.containsKey(KEY_LATEST_VIDEO)) {         mLatestVideo = (TVideoChannel) viewModelBundle.getSerializable(KEY_LATEST_VIDEO);}
            if(viewModelBundle.containsKey("page_title")) {             mPageTitle = viewModelBundle.getString("page_title");}
            if(viewModelBundle.containsKey("list_selection")) {         mListSelection = viewModelBundle.getInt("list_selection", -1);}
            if(viewModelBundle.containsKey("focus_slide_selection")) {  mFocusSlideSelection = viewModelBundle.getInt("focus_slide_selection", -1);}
            if(viewModelBundle.containsKey("isAtFront")) {              setIsAtFront(viewModelBundle.getBoolean("isAtFront"));}
            if(viewModelBundle.containsKey("live_list_last_pos")) {     mLiveTopicsLastPos = viewModelBundle.getInt("live_list_last_pos");}
            if(viewModelBundle.containsKey("SAVED_SHOULD_FACEBOOK_SETUP")) {shouldSetupFbBtn = viewModelBundle.getBoolean("SAVED_SHOULD_FACEBOOK_SETUP"); }
        }
        if(getLifecycleActivity() != null) {
            mFocusSlidePauseMilli = ConfigCheckManager.getFocusPauseMilli(getLifecycleActivity());
        }

    }

    /**
     * Binds the latest-video threads. Positions here are local to this adapter because
     * HeaderViewAdpater puts the header rows in front. mSelection marks the highlighted row, and
     * adViewCache keeps the ad containers that the ad manager fills for rows.
     */
    public class VideoChannelAdpater extends RecyclerView.Adapter implements SelectableAdapter {

        public Context mContext;

        public int mSelection = RecyclerView.NO_POSITION;
        public WeakReference<Activity> mActivity;
        public List<? extends TThread> mThreads;
        /**
         * Single-entry maps from tid to a placeholder index, added when a cover fails to load.
         * Later binds of that thread reuse the same placeholder and skip the network load; the
         * lookup is a linear scan.
         */
        public ArrayList<HashMap<String, Integer>> asignedTidList = new ArrayList<HashMap<String, Integer>>();

        // Caches ad view containers
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(20) {
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if(oldValue != null) {
                    NWAdManager.recycleAdView(oldValue);
                    Log.e(NWAdManager.TAG, "Home Focus Ad LRU entryRemoved #" + key);
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        /**
         * The thread list is kept by reference, not copied. A weak reference to the activity is
         * made only when the context is an Activity; without it, avatar taps do nothing.
         */
        public VideoChannelAdpater(Context context, List<? extends TThread> items) {
            super();
            mContext = context;
            mThreads = items;
            if (context instanceof Activity) {
                mActivity = new WeakReference<Activity>((Activity) context);
            }

            DeviceUtil.getScreenWidthPx(mContext);
            DeviceUtil.getScreenHeightPx(mContext);
            asignedTidList = new ArrayList<HashMap<String, Integer>>();
        }

        @Override
        public int getItemCount() {
            // Requires a non-null list. notifyAdapter does not build this adapter when the latest
            // list is null.
            return mThreads.size();
        }

        @Override
        public int getSelection() {
            return  mSelection;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder acVH, int position) {
            //####### Common View Holder Start

            ThreadViewHolder holder = (ThreadViewHolder) acVH;
            final TThread  thread = mThreads.get(position);

            // set typeface, font & size
            holder.tvSubject.setTextSize(SettingManager.getInstance(mContext).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));

            holder.tvSubject.setText(thread.getSubject());

            holder.tvSubject.setTextColor(mContext.getResources().getColor(R.color.text_darkGrey));
            holder.tvSubject.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            if (thread.getHighlight() != null) {
                THighLight h = thread.getHighlight();
                // The subject becomes bold only when the highlight weight equals "bold", ignoring
                // case.
                if (TUtil.Null2Str(h.getWeight()).equalsIgnoreCase("bold")) {
                    holder.tvSubject.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                }

                // color control
                if (TUtil.Null2Str(h.getColor_code()).length() > 0) {
                    // The colour code is turned into red, green and blue parts for Color.rgb; for
                    // example, {255, 0, 0} gives pure red.
                    int[] color = AppUtil.getColorFromColorCode(h.getColor_code());
                    holder.tvSubject.setTextColor(Color.rgb(color[0], color[1], color[2]));
                }
            }
            // - - [subject] Highlight - End


            // - - [Avatar] > Load Avatar Img - Start
            String avatarUrl = thread.getAuthor().getAvatarThumb();
            // An avatar URL containing "noavatar" is treated as having no avatar, so no network
            // request is made for it. Real avatars load as 100x100 bitmaps and are drawn as
            // circles.
            if (avatarUrl != null && (!avatarUrl.contains("noavatar"))) {
                Glide.with(mContext.getApplicationContext())
                        .load(avatarUrl)
                        .asBitmap()
                        .override(100, 100)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .placeholder(R.drawable.noavatar_circle)
                        .dontAnimate()
                        .into(new BitmapImageViewTarget(holder.imgAvatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Glide may deliver the bitmap after the context has gone away; in
                                // that case it is not drawn.
                                if (resource == null || mContext == null || mContext.getResources() == null) {
                                    return;
                                }
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.imgAvatar.setImageDrawable(circularBitmapDrawable);
                            }
                        });

            } else {
                // With the feature flag on, a missing avatar hides the view; otherwise the bundled
                // round placeholder is shown.
                if (Feature.UWANTS_SP23_DISMISS_AVATAR_ICON) {
                    // no default noavatar for uwants special content
                    holder.imgAvatar.setVisibility(View.GONE);
                } else {
                    holder.imgAvatar.setImageBitmap(ImageUtil.getBitmapFromResources(mContext.getApplicationContext(), R.drawable.noavatar_circle, false));
                }
            }
            // - - [Avatar] Load Avatar Img - End
            holder.imgAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mActivity != null && mActivity.get() != null) {
                        TUtil.log("ThreadListBaseAdapter", "imgAvatar onClick via mActivity");
                        NaviManager.viewUserProfile(mActivity.get(), thread.getAuthor().getUid(), thread.getAuthor().getAvatarThumb(), holder.imgAvatar);
                    }

                }
            });

            // Load Cover Image
            if ((mContext != null) && (holder.imgCover != null) && (holder.rlImgCover != null)) {
                // The previous image is released first because the holder is reused. Low-data mode
                // chooses the thumbnail cover over the full-size one.
                ImageUtil.recycleImageView(holder.imgCover, false);
                String imgUrl = SettingManager.getInstance(mContext).isLowDataMode()? thread.getThumbCoverimage() : thread.getFullCoverImage();

                if(AppUtil.isValidStr(imgUrl)) {
                    holder.rlImgCover.setVisibility(View.VISIBLE);
                    holder.imgCover.setVisibility(View.VISIBLE);
                    boolean asigned = false;
                    // A thread whose cover failed before is given its stored placeholder straight
                    // away, so it shows the same placeholder on every rebind and no new load is
                    // made.
                    if (asignedTidList != null) {
                        for (int ilp = 0; ilp < asignedTidList.size(); ilp++) {
                            if (asignedTidList.get(ilp).containsKey(thread.getTid())) {
                                TypedArray imgArray = mContext.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                                Drawable imgPlaceHolderRnd = imgArray.getDrawable(asignedTidList.get(ilp).get(thread.getTid()));
                                holder.imgCover.setImageDrawable(imgPlaceHolderRnd);
                                imgArray.recycle();

                                asigned = true;
                                break;
                            }
                        }
                    }

                    // The play icon stays hidden until Glide reports the image as ready, and it is
                    // hidden again on failure. Both listener methods return false, so Glide still
                    // passes the result on to the target below.
                    if (!asigned) {
                        holder.imgPlayIcon.setVisibility(View.GONE);
                        Glide.with(mContext.getApplicationContext())
                                .load(imgUrl)
                                .centerCrop()
                                .override(320, 180)
                                .placeholder(R.drawable.empty_video)
                                .dontAnimate()
                                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        holder.imgPlayIcon.setVisibility(View.GONE);
                                        return false;
                                    }
                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        holder.imgPlayIcon.setVisibility(View.VISIBLE);
                                        return false;
                                    }
                                })
                                .into(new ImageViewTarget<GlideDrawable>(holder.imgCover) {
                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        if (mContext == null) {
                                            return;
                                        }

                                        TUtil.recycleImageView(holder.imgCover);
                                        TypedArray imgArray = mContext.getResources().obtainTypedArray(R.array.emptyImagePlaceHolderList);
                                        int idx = AppUtil.getRndIdx_PlaceHolder(mContext);
                                        Drawable imgPlaceHolderRnd = imgArray.getDrawable(idx);
                                        holder.imgCover.setImageDrawable(imgPlaceHolderRnd);
                                        imgArray.recycle();
                                        HashMap<String, Integer> tmpHM = new HashMap<String, Integer>();
                                        tmpHM.put(thread.getTid(), idx);
                                        asignedTidList.add(tmpHM);
                                    }

                                    @Override
                                    protected void setResource(GlideDrawable resource) {
                                        TUtil.log("testing imgCover setResource");
                                        holder.imgCover.setImageDrawable(resource);
                                    }
                                });

                        // The cover is scaled to 110% around its pivot, so it slightly overflows
                        // its bounds inside rlImgCover.
                        holder.imgCover.setScaleX(1.1f);
                        holder.imgCover.setScaleY(1.1f);
                    }
                } else {

                    // When there is no usable cover URL, the whole cover container is hidden.
                    holder.rlImgCover.setVisibility(View.GONE);

                }
            }
            // Load Cover Image - End

            holder.tvAuthor.setText(thread.getAuthor().getUsername());

            if(holder.tvLastPostTime !=null){
                // The time line is hidden when the last-post string is not valid, and shown
                // otherwise.
                holder.tvLastPostTime.setVisibility(AppUtil.isValidStr(thread.getLastpostStr()) ? View.VISIBLE : View.GONE);
                holder.tvLastPostTime.setText(thread.getLastpostStr());
            }

            if (holder.tvLastPost != null) {
                holder.tvLastPost.setText(String.format("%s by %s", thread.getLastpostStr(), thread.getLastposter()));
            }

            if(holder.imgMediaType != null) {
                if("attachment".equals(thread.getMediaType())) {
                    holder.imgMediaType.setImageResource(R.drawable.icon_tlist_attachment);
                }else if("video".equals(thread.getMediaType())){
                    // do nothing
                }else if("image".equals(thread.getMediaType())){
                    holder.imgMediaType.setImageResource(R.drawable.icon_tlist_image);
                }
                else {
                    holder.imgMediaType.setImageBitmap(null);
                }
            }

            if(holder.icVote != null && thread.getIcons() != null) {
                holder.icVote.setVisibility("1".equals(thread.getIcons().getSpecial()) ? View.VISIBLE : View.GONE);
            }

            if(holder.icLike != null) {
                holder.icLike.setVisibility("1".equals(thread.getRate()) ? View.VISIBLE : View.GONE);
            }

            if(holder.loIconMedia != null) {
                boolean isVideo = "video".equals(thread.getMediaType());
                boolean isImg = "image".equals(thread.getMediaType());

                holder.loIconMedia.setVisibility(isVideo || isImg ? View.VISIBLE : View.GONE);
                holder.icVideo.setVisibility(isVideo ? View.VISIBLE : View.GONE);
                holder.icPhoto.setVisibility(isImg? View.VISIBLE : View.GONE);
            }

            //======Selection line on tablet landscape and selected state
            if(holder.root != null) {
                // In landscape on a tablet, the selection line is shown for threads with a
                // thumbnail cover. For other threads it is INVISIBLE, which keeps its space. The
                // row's selected state follows mSelection.
                if (DeviceUtil.isTablet(mContext) && (!DeviceUtil.isPortraitMode(mContext))) { // landscape
                    View selectLineGalleryMode = holder.root.findViewById(R.id.selectLineGalleryMode);
                    if (AppUtil.isValidStr(thread.getThumbCoverimage())) {
                        if (selectLineGalleryMode != null) {
                            selectLineGalleryMode.setVisibility(View.VISIBLE);
                        }

                    } else {
                        if (selectLineGalleryMode != null) {
                            selectLineGalleryMode.setVisibility(View.INVISIBLE);

                        }
                    }
                }
                holder.root.setSelected(position == mSelection);
            }

            //======VPON Ad
            System.currentTimeMillis();


            ViewGroup wrapperAdContainer= holder.wrapperAdContainer;
            // An ad parameter set is built for each position, and the ad manager decides whether
            // this row shows an ad. Only in that case are the nearby thread URLs collected for it.
            // The covered views are the fragment's overlays plus this row's major container.
            if(getLifecycleActivity() != null) {
                TAdParam adParam = new TAdParam();
                adParam.setAdContainer(wrapperAdContainer);
                adParam.setPageClassName("VIDEO_CHANNEL");
                adParam.setViewMode(mViewMode);
                adParam.setPosition(position);
                adParam.setContentUrl("https://www.forum.example");
                Boolean isPresentingAd = NWAdManager.getInstance(getLifecycleActivity()).isShowAdByPosition(adParam);
                if (isPresentingAd) {
                    ArrayList<String> neighboringContentUrls = NWAdManager.getNeighboringContentUrlsForThreadList(getLifecycleActivity(), mThreads, position);
                    adParam.setNeighboringContentUrls(neighboringContentUrls);
                }
                ArrayList<View> tmpVponCoveredVews = new ArrayList<>(0);
                if(getVponCoveredViews() != null) {
                    tmpVponCoveredVews.addAll(getVponCoveredViews());
                }
                tmpVponCoveredVews.add(holder.majorContainer);
                adParam.setVponCoveredViews(tmpVponCoveredVews);
                // The adapter's LRU cache is passed along, so ad containers can be reused across
                // binds and are recycled when they are evicted.
                NWAdManager.getInstance(getLifecycleActivity()).showAd(adParam, adViewCache);
            }


            System.currentTimeMillis();

            //####### Common View Holder Stop

            if (holder.imgAvatar != null) holder.imgAvatar.setOnClickListener(null);

        /*======Enable Facebook Like Button Start*/
            if(mThreads != null && position >= mThreads.size() - 10){
                shouldSetupFbBtn = true;
            }else{
                shouldSetupFbBtn =false;
            }
        /*======Enable Facebook Like Button Stop*/

        }

        @Override
        public void setSelection(int position) {
            mSelection = position;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ThreadViewHolder cvh = new ThreadViewHolder(LayoutInflater.from(mContext).inflate(R.layout.cell_video_channel_latest_video_normal, parent, false));

            return cvh;
        }

        public class ThreadViewHolder extends RecyclerView.ViewHolder{

            public View root;
            public ImageView imgAvatar;
            public ImageView imgCover;
            public ImageView imgPlayIcon;
            public TextView tvSubject;
            public TextView tvAuthor;
            public TextView tvLastPostTime;
            public TextView tvLastPoster;
            public TextView tvLastPost;
            public TextView tvReplies;
            public TextView tvViews;
            public View footer;

            //======others
            public View icVideo;
            public View icPhoto;
            public View icVote;
            public View icLike;
            public View loIconMedia;
            public ImageView imgMediaType;
            public RelativeLayout rlImgCover;
            public ViewGroup majorContainer;

            public ViewGroup wrapperAdContainer;

            /**
             * Only some views are looked up. Fields that are not found stay null, and the bind
             * code checks them for null before use.
             */
            public ThreadViewHolder(View itemView) {
                super(itemView);
                tvSubject = (TextView) itemView.findViewById(R.id.tvSubject);
                imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
                tvAuthor = (TextView) itemView.findViewById(R.id.tvUsername);
                imgCover = (ImageView) itemView.findViewById(R.id.imgCover);
                root = itemView.findViewById(R.id.root);
                footer = itemView.findViewById(R.id.footer);
                wrapperAdContainer = (ViewGroup) itemView.findViewById(R.id.wrapperAdContainer);
                rlImgCover = (RelativeLayout) itemView.findViewById(R.id.rlImgCover);
                imgPlayIcon = (ImageView) itemView.findViewById(R.id.videoType);
                majorContainer = (ViewGroup) itemView.findViewById(R.id.majorContainer);
            }
        }

    }

    /**
     * Shows the pinned copy of the latest-section header once the top visible child is neither the
     * slide nor the first divider. While the slide or divider is at the top, the header row in the
     * list is still on screen, so the copy is hidden. Vertical moves smaller than 5 pixels stop
     * after the visibility update.
     */
    public RecyclerView.OnScrollListener mStickyLiveSectionOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Child 0 of the layout manager is the first attached view in layout order, which is
            // the topmost visible row.
            View topView = mLayoutManager.getChildAt(0);
            topView.toString();
            if(topView == mFocusSlide || topView == mFirstDivView) {
                mStickyLatestSection.setVisibility(View.GONE);
            }else {
                mStickyLatestSection.setVisibility(View.VISIBLE);
            }

            if ((dy > -5) && (dy < 5)) return;

            if(shouldSetupFbBtn) {
                getLifecycleActivity();
            }
        }
    };

    /**
     * Posts itself again every pause interval while a slide exists, but advances only when a full
     * interval has passed since the last advance or touch. For example, with a 5000 ms pause and a
     * touch at 3000, the run at 5000 sees only 2000 ms, so it skips and the run at 10000 advances.
     * Removing before posting keeps a single run pending.
     */
    public Runnable mGalleryAutoRun = new Runnable() {
        @Override
        public void run() {
            long currentTimeMilli = Calendar.getInstance().getTimeInMillis();
            if(mGalleryFeature != null) {
                if ((currentTimeMilli - mFocusSlideLastScrollTime) >= mFocusSlidePauseMilli) {
                    mGalleryFeature.smoothScrollToNext();
                    mFocusSlideLastScrollTime = currentTimeMilli;
                }
                mGalleryFeature.removeCallbacks(mGalleryAutoRun);
                mGalleryFeature.postDelayed(mGalleryAutoRun, mFocusSlidePauseMilli);
            }
        }
    };

    /**
     * Taps closer together than 3000 ms are ignored; the time of the last accepted tap is kept in
     * this listener. The item comes from the slide adapter, which maps the endless position with
     * modulo. Navigation and the tab-link event need a valid tid, while the analytics click is
     * logged either way.
     */
    public AdapterView.OnItemClickListener mFocusSlideOnItemClickListener = new AdapterView.OnItemClickListener() {
        public long lastClickFocusSlide = 0;
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getLifecycleActivity() == null) {
                return;
            }

            if (parent == null) {
                return;
            }

            long curClickTime = System.currentTimeMillis();
            long intervalTime = curClickTime - lastClickFocusSlide;

            if(intervalTime < 3000) {
                return;
            }
            lastClickFocusSlide = curClickTime;
            TThread ti = (TThread) parent.getAdapter().getItem(position);

            if (ti == null) {
                return;
            }

            TUtil.log("general", "mFocusSlideOnItemClickListener :: VideoChannelFragment");
            // General Log before navigation
            if ((getLifecycleActivity()!=null) && (getLifecycleActivity() instanceof ContentActivity) && (!((ContentActivity)getLifecycleActivity()).isTwoPanel())) {
                // The read-stop log is written only in single-panel layouts, before leaving for
                // the thread.
                generalLog_ReadStop();
            }
            generalLog_ViewThread(getTabType(), ti, position);
            if (AppUtil.isValidStr(ti.getTid())) {
                // The hot list is handed to the threads bank before the thread is opened.
                updateThreadsBank(mHotVideo.getList());
                NaviManager.viewThread(getLifecycleActivity(), ti);
            }


            String tid = ti.getTid();
            // Google Analytics
            GAHelper.log_click_on_video_thread(getLifecycleActivity(), "hot_video", tid);

            String ga_from = getString(R.string.xd_ga_hotVideo);
            GAHelper.setGa_from(ga_from);

            if(AppUtil.isValidStr(ti.getTid())){
                EventBus.getDefault().post(new HomepageFragment.HomepageTabsLinkClickedActionMsg(TAG, getCurrentViewPagerPage(), ti));
            }
        }
    };

    /**
     * Starts a new fetch when the connection comes back. fireGetVideoChannel's own checks turn
     * this into a no-op if data is already loaded or a load is running.
     */
    public void onEventMainThread(EventBusMsg.NetworkStateMsg msg) {
        if(msg == null) {
            return;
        }

        boolean success = msg.isConnected;
        if(success) {
            fireGetVideoChannel();
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public String getTabType() {
        return "videochannel";
    }

    @Override
    public void scrollToTop() {
        if(rvVideoChannel == null) return;
        if(mHeaderViewAdpater == null) return;
        if(mLayoutManager == null) return;

        mLayoutManager.scrollToPositionWithOffset(1, 0);
        rvVideoChannel.postDelayed(new VideoChannelScrollToTopRunnable(this), 100);
        if(getLifecycleActivity() != null) {
            GAHelper.log_click_on_home_tab_go_to_top(getLifecycleActivity(), "videochannel", HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("videochannel"));
        }
    }

    /**
     * Builds the header rows in this order: the slide (position 0), a divider (1), and the
     * latest-section header (2), followed by the threads. The row click handler subtracts the
     * header count, and HomeDividerItemDecoration removes spacing for positions 0 and 1. It needs
     * getView() with a positive width; notifyAdapter waits for that.
     */
    public final void wrapHeaderAdapter(VideoChannelAdpater adapter){
        mHeaderViewAdpater = new HeaderViewAdpater(adapter);

        if(getLifecycleActivity()!=null) {
            mFocusSlide = LayoutInflater.from(getLifecycleActivity())
                    .inflate(R.layout.cell_video_channel_hot_slide, rvVideoChannel, false);
            if(mFocusSlide != null) {
                // The slide view is always added as a header, but it is filled and auto-run is
                // started only when the hot list has at least one item.
                if ((mHotVideo != null) && (mHotVideo.getList() != null) && mHotVideo.getList().size() > 0) {
                    TextView focusSlideSectionTitle = (TextView) mFocusSlide.findViewById(R.id.tvSectionTitle);
                    if (mHotVideo.getName() != null) {
                        focusSlideSectionTitle.setText(mHotVideo.getName());
                    }
                    mGalleryFeature = (CoverView) mFocusSlide.findViewById(R.id.coverView);
                    if (mGalleryFeature != null) {
                        DisplayMetrics dm = getResources().getDisplayMetrics();
                        // The height is 0.66 of min(450dp, view width). For example, at density 2,
                        // 450dp is 900px; a 720px-wide view gives a width of 720 and a height of
                        // (int) 475.2 = 475.
                        float maxW = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, dm);
                        float currW = Math.min(maxW, getView().getWidth());
                        float currH = 0.66f * currW;
                        LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)currH);
                        mGalleryFeature.setLayoutParams(rl);
                        mGalleryFeature.setAdapter(new HotVideoAdapter(getLifecycleActivity(), mHotVideo.getList()));
                        mGalleryFeature.post(new Runnable() {
                            @Override
                            public void run() {
                                // The same middle start point is used as in the text-size handler:
                                // size * 100, unless a saved slide position is waiting.
                                mGalleryFeature.setSelection(mFocusSlideSelection < 0 ? mHotVideo.getList().size() * 100 : mFocusSlideSelection);
                                mFocusSlideSelection = -1;
                            }
                        });
                        mGalleryFeature.setOnItemClickListener(mFocusSlideOnItemClickListener);
                        // The slide effect is turned on only when the view is wider than 450dp,
                        // that is, when the slide does not fill the width.
                        mGalleryFeature.setEnableEffect(getView().getWidth() > maxW ? true : false);
                        mGalleryFeature.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Records the touch time so the auto-run waits a full interval
                                // before advancing. Returning false lets the slide still handle
                                // the gesture.
                                mFocusSlideLastScrollTime = Calendar.getInstance().getTimeInMillis();
                                return false;
                            }
                        });
                        // Any pending run is removed first, so wrapping again does not leave two
                        // auto-runs going. Auto-advance starts only when there are more than two
                        // hot videos.
                        mGalleryFeature.removeCallbacks(mGalleryAutoRun);
                        if (mHotVideo.getList().size() > 2) {
                            mGalleryFeature.postDelayed(mGalleryAutoRun, mFocusSlidePauseMilli);
                        }

                        SimpleIndicator indicator = (SimpleIndicator) mFocusSlide.findViewById(R.id.indicator);
                        indicator.setAdapterView(mGalleryFeature);
                        // The indicator gets the real item count, because the adapter reports
                        // Integer.MAX_VALUE.
                        indicator.setRealTotal(mHotVideo.getList().size());
                    }
                }
            }
            mHeaderViewAdpater.addHeaderView(mFocusSlide);
        }

        if(mHeaderViewAdpater != null) { // ContentAd, FirstSep, (LatestVideo)
            if((getLifecycleActivity()!=null) || (mLatestVideo != null) || (mLatestVideo.getName() != null)) {
                mLatestVideoSection = LayoutInflater.from(getLifecycleActivity())
                        .inflate(R.layout.cell_video_channel_latest_header, rvVideoChannel, false);

                TextView vchLatestVideoSectionTitle = (TextView) mLatestVideoSection.findViewById(R.id.tvSectionTitle);
                vchLatestVideoSectionTitle.setText(mLatestVideo.getName());

                mFirstDivView = renderDividerView(R.drawable.divider_thread_list_gallery);
                mHeaderViewAdpater.addHeaderView(mFirstDivView);

                mHeaderViewAdpater.addHeaderView(mLatestVideoSection);

                // Removes the shadow divider that an earlier wrap put at child index 1 before a
                // new one is added below, so repeated wraps still leave a single shadow.
                if(mStickyLatestSection != null) {
                    if (mStickyLatestSection.getChildCount() > 1) {
                        mStickyLatestSection.removeView(mStickyLatestSection.getChildAt(1));
                    }
                }

                mStickyLatestSection = (LinearLayout)getView().findViewById(R.id.stickyLatestVideoSection);
                mStickyLatestSection.addView(renderDividerView(R.drawable.shadow_down));

                if(mLatestVideo != null && mLatestVideo.getName() != null) {
                    TextView stickyLatestVideoSectionTitle = (TextView)mStickyLatestSection.findViewById(R.id.tvSectionTitle);
                    stickyLatestVideoSectionTitle.setText(mLatestVideo.getName());
                }
            }
        }
        // The adapter is set first, then the saved scroll position and row selection are applied
        // to it.
        rvVideoChannel.setAdapter(mHeaderViewAdpater);

        // Only positions above 0 are restored, because position 0 is already where a new list
        // starts.
        if(mLiveTopicsLastPos > 0) {
            mLayoutManager.scrollToPositionWithOffset(mLiveTopicsLastPos, 0);
        }

        if(mListSelection >= 0) {
            mHeaderViewAdpater.setSelection(mListSelection);
        }
    }
    /**
     * Makes a full-width view 10dp tall with the given drawable as its background. Without an
     * activity it returns null.
     */
    public final View renderDividerView(int drawableResId) {
        View v;
        if(getLifecycleActivity() != null) {
            v = new View(getLifecycleActivity());
            v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, TUtil.convertDipToPx(getLifecycleActivity(), 10)));
            v.setBackgroundDrawable(getLifecycleActivity().getResources().getDrawable(drawableResId));
        }else {
            v=null;
        }
        return v;
    }

    /**
     * Adds 10dp of space below each item (to the right for a horizontal layout). Adapter positions
     * 0 and 1, the slide and the first divider, get no space. For example, position 2, the section
     * header, gets 10dp below it.
     */
    public class HomeDividerItemDecoration extends ThreadFragment.DividerItemDecoration {

        public HomeDividerItemDecoration(Context context, int orientation, Drawable divider) {
            super(context, orientation, divider);
        }

        @Override
        public void getItemOffsets(Rect outRect, int position, RecyclerView parent) {


            if(getLifecycleActivity() != null) {
                if (mOrientation == LinearLayoutManager.VERTICAL) {
                    outRect.set(0, 0, 0, TUtil.convertDipToPx(getLifecycleActivity(), 10));
                }else {
                    outRect.set(0, 0, TUtil.convertDipToPx(getLifecycleActivity(), 10), 0);
                }
            }

            // This check comes after the spacing above, so it overrides it for the first two
            // positions even when an activity is present.
            if(position <= (1)) {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
    /**
     * Presents the hot list as an endless loop: getCount returns Integer.MAX_VALUE and every
     * position is reduced modulo the list size. getView ignores convertView and instead reuses
     * cells from per-type queues, which the slide's detach listener refills.
     */
    public class HotVideoAdapter extends CoverView.CoverViewAdapter {
        public Context context;
        public List<TVideoChannelListItem> videos;
        public float maxWidthPx;
        public SparseArray<Queue<View>> recycler;


        /**
         * Registers a detach listener on mGalleryFeature, so the slide must already be assigned;
         * both places that create this adapter check it for null first. Only the application
         * context is kept.
         */
        public HotVideoAdapter(Context context, List<TVideoChannelListItem> list) {
            videos = list;
            this.context = context.getApplicationContext();

            // One recycle queue per view type
            recycler = new SparseArray<>();
            // One queue is made for each view type, 0 and 1 here, because getViewTypeCount returns
            // 2.
            for(int i = 0; i < getViewTypeCount(); i++) {
                Queue<View> tmp= new LinkedList<>();
                recycler.put(i, tmp);
            }

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            maxWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 450, dm);

            // Detached slides go back to the queue of their view type
            mGalleryFeature.setDetachViewListener(new CoverView.DetachViewListener() {
                @Override
                public void onDetachView(View v) {
                    if(v == null) return;
                    // A detached view goes back to the queue that matches the holder type in its
                    // tag; views with any other tag are dropped.
                    if(v.getTag() instanceof ViewHolder) {
                        recycler.get(0).add(v);
                    }else if(v.getTag() instanceof WebViewHolder) {
                        recycler.get(1).add(v);
                    }

                }
            });
        }

        @Override
        public Object getItem(int position) {
            // For example, with 5 videos, position 503 maps to item 3. The list must not be empty;
            // both callers create this adapter only when the hot list has items.
            return videos.get(position % videos.size());
        }

        @Override
        public int getItemViewType(int position) {
            int result = 0;
            TVideoChannelListItem thread = videos.get(position % videos.size());

            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            View v;
            final ViewHolder holder;

            v = recycler.get(0).poll();
            if(v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.cell_video_channel_hot_slide_cell, parent, false);
                float currW = Math.min(maxWidthPx, parent.getWidth());
                float currH = 0.66f * currW;
                CoverView.LayoutParams lp = new CoverView.LayoutParams((int)currW, (int)currH);
                v.setLayoutParams(lp);

                holder = new ViewHolder();
                holder.imgCover = (ImageView) v.findViewById(R.id.imgCover);
                holder.tvSubject = (TextView) v.findViewById(R.id.tvSubject);

                holder.tvViewNum = (TextView) v.findViewById(R.id.tvNumView);
                holder.tvReplyNum = (TextView) v.findViewById(R.id.tvNumReply);
                holder.imgPlayIcon = (ImageView) v.findViewById(R.id.imgPlayIcon);
                v.setTag(holder);

            }else {
                holder = (ViewHolder)v.getTag();
            }

            TThread thread = videos.get(position % videos.size());

            String imgUrl = ( SettingManager.getInstance(context).isLowDataMode()? thread.getThumbCoverimage() : thread.getFullCoverImage() );
            // The holder is copied into a final local because the anonymous Glide listener reads
            // it.
            ViewHolder finalHolder = holder;
            Glide.with(context)
                    .load(imgUrl)
                    .centerCrop()
                    .override(360, 200)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .dontAnimate()
                    .placeholder(R.drawable.empty_video)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // A failed cover load hides the play icon. The success callback leaves
                            // it alone and returns false, so Glide still shows the image.
                            finalHolder.imgPlayIcon.setVisibility(View.GONE);
                            return false;
                        }
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(holder.imgCover);
            holder.imgCover.setScaleX(1.1f);
            holder.imgCover.setScaleY(1.1f);

            // An invalid subject hides the title view but its text is still set; the size follows
            // the list subject text-size setting.
            holder.tvSubject.setVisibility(!AppUtil.isValidStr(thread.getSubject()) ? View.GONE : View.VISIBLE);
            holder.tvSubject.setText(thread.getSubject());
            holder.tvSubject.setTextSize(SettingManager.getInstance(context).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));

            // reading num
            holder.tvViewNum.setText(AppUtil.formatLongNumber(getLifecycleActivity(), thread.getViews()));

            // replying num
            holder.tvReplyNum.setText(AppUtil.formatLongNumber(getLifecycleActivity(), thread.getReplies()));

            return v;
        }

        @Override
        public boolean isEmpty() {
            // Reports emptiness from the real list, even though getCount always claims
            // Integer.MAX_VALUE items.
            return videos == null || videos.isEmpty();
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        public class ViewHolder {
            public ImageView imgCover;
            public ImageView imgPlayIcon;
            public TextView tvSubject;
            public TextView tvViewNum;
            public TextView tvReplyNum;

        }
        public class WebViewHolder {
        }


    }
    /**
     * The app bar set here is what updateFragmentView passes to AppUtil.fixNestedScrolling, so it
     * takes effect only if set before that call.
     */
    public VideoChannelFragment setAppbar(AppBarLayout appbar){
        this.mAppbar = appbar;
        return this;
    }
    public VideoChannelFragment setPageTitle(String title) {
        mPageTitle = title;
        return this;
    }

    /**
     * The previous decoration is removed before a new one is added, so repeated notifyAdapter
     * calls do not stack dividers. View mode 0 uses the thin list drawable and any other mode the
     * gallery drawable.
     */
    public final void setDividerByViewMode() {
        if(getLifecycleActivity() == null) return;

        if (rvVideoChannel != null) {
            if(mDivider != null) {
                rvVideoChannel.removeItemDecoration(mDivider);
            }
            if(mViewMode == 0) {
                mDivider = new HomeDividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL,
                        getResources().getDrawable(R.drawable.divider_thread_list));
            }else {
                mDivider = new HomeDividerItemDecoration(getLifecycleActivity(), LinearLayoutManager.VERTICAL,
                        getResources().getDrawable(R.drawable.divider_thread_list_gallery));
            }
            rvVideoChannel.addItemDecoration(mDivider);
        }
    }

    @Override
    public void updateFragmentView() {
        TUtil.log(TAG, String.format("%s::updateFragmentView(%s): isContentViewInitialized: %s", TAG, getCurrentViewPagerPage(), isContentViewInitialized()));
        if(!isContentViewInitialized()) {
            String.format("%s::updateFragmentView(%s) start loading views...", TAG, getCurrentViewPagerPage());
            setIsContentViewInitialized(true);

            if(getLifecycleActivity() == null || getView() ==null) return;
            mProgressView = getView().findViewById(R.id.progressView);
            rvVideoChannel = (PagingRecyclerView) getView().findViewById(R.id.lvHomeFocus);
            rvVideoChannel.setHasFixedSize(true);
            rvVideoChannel.setLongClickable(true);
            mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            rvVideoChannel.setLayoutManager(mLayoutManager);
            mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh clears the loaded flag and the saved scroll position so the new
                    // data starts at the top. The loading flag still stops a refresh that overlaps
                    // a running fetch.
                    isDataLoaded = false;
                    mLiveTopicsLastPos = -1;
                    fireGetVideoChannel();
                }
            });

            if (getLifecycleActivity() != null && rvVideoChannel != null) {
                // The click mode comes from an A/B experiment and is given to the click support.
                int iClickMode = ABTest_Discuss.expt11_getClickMode(getLifecycleActivity());

                NWRecyclerClickSupport rvClickSupport = NWRecyclerClickSupport.addTo(rvVideoChannel);
                rvClickSupport.setClickMode(iClickMode);
                rvClickSupport.setOnItemClickListener(new NWRecyclerClickSupport.OnItemClickListener() {
                    @Override
                    public void onClick(ViewGroup listView, View view, int position) {
                        {
                            //======Conbine the two adapter position start
                            if (getLifecycleActivity() == null) {
                                return;
                            }
                            if (getView() == null) {
                                return;
                            }
                            if((mHeaderViewAdpater == null) || (mHeaderViewAdpater == null)) {
                                return;
                            }
                            // Taps on header rows are ignored, and the adapter position is turned
                            // into a latest-list index. For example, with 3 headers, adapter
                            // position 5 becomes index 2.
                            if (position < mHeaderViewAdpater.getHeaderViewCount()) {
                                return;
                            } else {
                                position = position - (mHeaderViewAdpater.getHeaderViewCount());
                            }
                        }//======Conbine the two adapter position stop;

                        TThread thread = mLatestVideo.getList().get(position);

                        TUtil.log("general", "mRecyclerItemClickListener :: VideoChannelFragment");
                        if ((getLifecycleActivity()!=null) && (getLifecycleActivity() instanceof ContentActivity) && (!((ContentActivity)getLifecycleActivity()).isTwoPanel())) {
                            generalLog_ReadStop();
                        }
                        // Before navigating, the displayed list and the viewed thread are logged
                        // and the list is handed to the threads bank.
                        generalLog_DisplayThread(mLatestVideo.getList(), mViewMode);
                        generalLog_ViewThread(getTabType(), thread, position);
                        updateThreadsBank(mLatestVideo.getList());
                        NaviManager.viewThread(getLifecycleActivity(), mLatestVideo.getList(), position, mPageTitle);


                        String tid = thread.getTid();
                        // Google Analytics
                        GAHelper.log_click_on_video_thread(getLifecycleActivity(), "latest_video", tid);
                        String ga_from = getString(R.string.xd_ga_latestVideo);
                        GAHelper.setGa_from(ga_from);

                        EventBus.getDefault().post(new HomepageFragment.HomepageTabsLinkClickedActionMsg(TAG, getCurrentViewPagerPage(), thread));

                        // The list-local index is kept so wrapHeaderAdapter can restore the
                        // highlight after a rebuild.
                        mListSelection = position;
                        //======Set List Item Blink Start
                        mHeaderViewAdpater.setSelection(position);
                        //======Set List Item Blink Stop


                    }

                    @Override
                    public void onLongClick(ViewGroup parent, View view, int position) {

                    }
                });


            }
            // When a channel or its list is missing, the progress view is shown and a fetch
            // starts. Otherwise the data came from the saved bundle, so it is marked loaded and
            // the adapter is built directly.
            if(mHotVideo == null || mLatestVideo == null || (mHotVideo.getList() == null) || mLatestVideo.getList() == null) {
                mProgressView.setVisibility(View.VISIBLE);
                isDataLoaded = false;
                fireGetVideoChannel();
            }else {
                isDataLoaded = true;
                notifyAdapter();
            }

            AppUtil.fixNestedScrolling(rvVideoChannel, mSwipeLayout, mAppbar);
            rvVideoChannel.enablePaging(true); // Enable paging in rvVideoChannel.
            rvVideoChannel.setPagingListener(new PagingListener() {
                @Override
                public void onLoadNextPage() {
                    // No data is requested here. The task only waits 3000 ms off the main thread
                    // and then ends the paging state, if the view and recycler view still exist.
                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Wait before completing the paging indicator
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException e) { e.printStackTrace(); }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            if (getView() == null) {
                                return;
                            }

                            if(rvVideoChannel != null) {
                                rvVideoChannel.completeLoadingPage();
                            }
                        }
                    }.execute();
                }
            });

            // The sticky-header listener reads mLayoutManager, mFocusSlide, mFirstDivView and
            // mStickyLatestSection, which are set by notifyAdapter and wrapHeaderAdapter.
            rvVideoChannel.addOnScrollListener(mStickyLiveSectionOnScrollListener);

            // The overlay bubble scroll listener is added only when the go-to-top logging feature
            // is on.
            if (Feature.ENABLE_LOG_HOME_GO_TO_TOP && (getView() != null) && (rvVideoChannel != null)) {
                rvVideoChannel.addOnScrollListener(createOverlayBubbleOnScrollListener());
            }

        }
    }

}
