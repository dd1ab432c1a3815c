/*
 * Shows the home tab's list of latest forum threads and fetches it one page at a time from
 * TPhoneService. Each row is marked unread, new-reply or read from the counts and flags kept by
 * HomeLatestThreadReadManager. updateFragmentView builds the RecyclerView once and calls reload(),
 * which resets paging and calls loadNextPage(). Each response either replaces mThreads (page 1) or
 * appends to it. notifyAdapter() then builds a ThreadAdapter and, once the view has a width,
 * wrapHeaderAdapter() wraps it in a HeaderViewAdpater with a loading footer. List, paging and
 * selection state go into a bundle held by the view model in onSaveInstanceState and are read back
 * in onViewCreated.
 */
package soldelia.forum.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.dto.TLatestThreadWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorSwipeRefreshListener;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.ItemClickSupport;
import soldelia.forum.ui.NWRecyclerClickSupport;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.HomeLatestThreadReadManager;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.RecyclerViewOnFlingHelper;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.HomeLatestThreadsNotifyRunnable;

public class HomeLatestThreadsFragment extends HomeListBaseFragment
{
    /**
     * Used as the log tag and as the sender tag of the click message posted on EventBus in
     * handleThreadItemClick.
     */
    public static final String TAG = HomeLatestThreadsFragment.class.getSimpleName();
    /**
     * Passed to NaviManager.viewThread when a thread is opened, and carried across recreation
     * through the saved bundle.
     */
    public String mPageTitle;
    public PagingRecyclerView lvHomeThread;
    public SwipeRefreshLayout mSwipeLayout;
    public View                        mProgressView;
    public LinearLayoutManager mLayoutManager;
    public View                mLoadingFooterView;
    public HeaderViewAdpater   mHeaderViewAdpater;
    /**
     * Stays null until a first page arrives. null means the list was never loaded, and that is the
     * condition updateFragmentView and the network event use to trigger reload().
     */
    public ArrayList<TThread>  mThreads;
    /**
     * Data index (header already subtracted) of the last clicked thread, or -1 for none;
     * wrapHeaderAdapter reapplies it to the new header adapter.
     */
    public int mListSelection = -1;
    /**
     * First visible position recorded in onPause, reset to -1 by reload(); wrapHeaderAdapter
     * restores it only when it is above 0.
     */
    public int mThreadListLastPos = -1;
    /**
     * Read from preferences in notifyAdapter, default 0, and pushed into the adapter there.
     */
    public int         mViewMode = 0;
    public ThreadAdapter   mLayoutAdapter;
    public AppBarLayout    mAppbar;

    /**
     * Guards loadNextPage against overlapping requests; every response path and the error handler
     * set it back to false.
     */
    public boolean         isDataLoading = false;
    /**
     * Next page to request, starting at 1. For example, after pages 1 and 2 have loaded it holds
     * 3. reload() sets it back to 1.
     */
    public int             mPageNum = 1;
    /**
     * Set once a missing or empty page arrives; notifyAdapter and wrapHeaderAdapter then keep
     * paging off and the footer hidden.
     */
    public boolean         mIsEndOfList = false;
    /**
     * Tids whose reply count rose above the stored count, filled while binding rows; cleared by
     * reload() and pruned per tid on click.
     */
    public ArrayList<String>   mThreadHasNewReplyList = new ArrayList<>();
    /**
     * Stores the page index in the fragment arguments so it survives recreation by the framework.
     */
    public static HomeLatestThreadsFragment newInstance (int page)
    {
        HomeLatestThreadsFragment f = new HomeLatestThreadsFragment();

        Bundle b = new Bundle();
        b.putInt("BUNDLE_KEY_CURRENT_PAGE_INDEX", page);
        f.setArguments(b);

        return f;
    }

    @Override
    public int getViewMode() { return mViewMode; }

    @Override
    public String getScreenName() { return null; }


    @Override
    public String getTabType() { return "latest_threads"; }

    /*
    When a value is loaded into the cache, a suggested size is calculated which defaults to 1 by default.
    This can be changed by overriding sizeOf(Object, Object), which computes an arbitrary size for each row.
    Eviction statistics can be reported by overriding entryRemoved(boolean, Object, Object, Object).

    In the get(Object) method, when the key doesn't exit we can then fetch it's corresponding value and
    add the result to the map.
     */
    public class ThreadAdapter extends ThreadListBaseAdapter
    {
        /**
         * Holds at most 20 ad views keyed by integer; without a sizeOf override every entry counts
         * as 1. Entries leave through eviction, replacement or evictAll in onDestroyView, and each
         * of these routes reaches entryRemoved.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(20) {
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                // oldValue is the view leaving the cache; it is handed to NWAdManager for
                // recycling before the base bookkeeping runs.
                if (oldValue != null) {
                    NWAdManager.recycleAdView (oldValue);
                    Log.e(NWAdManager.TAG, "Home Group Threads Ad LRU entryRemoved #" + key);
                }

                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        /**
         * Passes the HOME_PAGE screen and the fragment's current A/B session code to the base
         * adapter; the view mode 1 set here is replaced right away by notifyAdapter's preference
         * value.
         */
        public ThreadAdapter(Context context, @NonNull List<? extends TThread> threads)
        {
            super(context, threads, ThreadListBaseAdapter.Screen.HOME_PAGE, getABTestSessionCode());
            this.setViewMode(1);
        }

        @Override
        public ThreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent for layout params but without attaching, as RecyclerView
            // requires for view holders.
            return new ThreadViewHolder(LayoutInflater.from(mContext)
                    .inflate(R.layout.cell_home_latest_threads, parent, false));
        }

        @Override
        public void onBindViewHolder(ThreadViewHolder viewHolder, int position) {
            // The base binding runs first; the code below then overrides avatar clicks, the
            // last-post time, the reply styling and the new marker for this tab.
            super.onBindViewHolder(viewHolder, position);
            TThread thread = mThreads.get(position);

            // Clears any avatar click listener, so tapping the avatar in this tab runs no avatar
            // handler from this holder.
            if (viewHolder.imgAvatar != null)
                viewHolder.imgAvatar.setOnClickListener(null);

            if (viewHolder.wrapperLastPost != null && viewHolder.tvLastPost != null) {
                viewHolder.wrapperLastPost.setVisibility(View.VISIBLE);

                // lastpost is parsed as seconds since the epoch, and -1 marks an unparseable
                // value, which falls back to the current time. For example "42" becomes 42000 ms,
                // while "abc" shows as just now.
                long longLastPost = NumberUtil.parseLong(thread.getLastpost(), -1);
                if (longLastPost < 0)
                    longLastPost = System.currentTimeMillis();
                else
                    longLastPost = (long) longLastPost * 1000;

                viewHolder.tvLastPost.setText(String.format("%s", AppUtil.getElapsedTimeForLatestThreads(mContext, longLastPost)));
            }

            // last reply state
            synchronized (this) {
                // Decides whether a thread has new replies. A negative stored count means none is
                // stored yet, so the current count is saved and the row is not new. A larger
                // current count adds the tid once: remove followed by add avoids duplicates. For
                // example, stored 5 and current 8 adds the tid, while stored 8 and current 8
                // forces false even if the tid is still listed.
                if (mContext != null && thread != null && thread.getTid() != null) {
                    String threadId = thread.getTid();
                    int lastReplies = HomeLatestThreadsFragment.this.getLastReplyCount(threadId);
                    int currentReplies = NumberUtil.parseInt(thread.getReplies(), 0);
                    boolean hasNewReplies = HomeLatestThreadsFragment.this.mThreadHasNewReplyList.contains(threadId);

                    if (!hasNewReplies) {
                        if (lastReplies < 0) {
                            // 要先 save last reply count
                            HomeLatestThreadsFragment.this.saveThreadLastReplyCount(threadId, currentReplies);
                        } else if (currentReplies > lastReplies) {
                            // 以最新資料為準
                            HomeLatestThreadsFragment.this.mThreadHasNewReplyList.remove(threadId);
                            HomeLatestThreadsFragment.this.mThreadHasNewReplyList.add(threadId);
                            hasNewReplies = true;
                        }
                    }

                    if (currentReplies == lastReplies)
                        hasNewReplies = false;
                    else if (lastReplies > currentReplies)
                        hasNewReplies = false;

                    // Orange styling only appears for threads that were already read; unread
                    // threads are flagged by imgNew instead, even when their count grew.
                    if (hasNewReplies && HomeLatestThreadsFragment.this.isThreadRead(threadId)) {
                        if (viewHolder.tvReplies != null)
                            viewHolder.tvReplies.setTextColor(mContext.getResources().getColor(R.color.app_orange));
                        if (viewHolder.imgReplies != null) {
                            viewHolder.imgReplies.setImageBitmap(
                                    ImageUtil.getBitmapFromResources(mContext, R.drawable.latest_threads_reply_new, false));
                        }
                    }
                    else {
                        // Equal or lower counts, and unread threads, get the plain grey reply
                        // colour and icon.
                        if (viewHolder.tvReplies != null)
                            viewHolder.tvReplies.setTextColor(mContext.getResources().getColor(R.color.lightestblack));
                        if (viewHolder.imgReplies != null) {
                            viewHolder.imgReplies.setImageBitmap(
                                    ImageUtil.getBitmapFromResources(mContext, R.drawable.reply, false));
                        }
                    }

                    TUtil.log(HomeLatestThreadsFragment.TAG, String.format("handleThreadLastReply() tid: %s, lastReplies: %s, currentReplies: %s, hasNewReplies: %s",
                            threadId,
                            lastReplies,
                            currentReplies,
                            hasNewReplies));
                }
            }

            // read status
            synchronized (this) {
                // imgNew is shown only for unread threads. The subject is reset to dark grey with
                // normal weight on every row, so read state does not change how the subject looks
                // here.
                if (mContext != null && thread != null && thread.getTid() != null) {
                    if (viewHolder.imgNew != null) {
                        viewHolder.imgNew.setVisibility(HomeLatestThreadsFragment.this.isThreadRead(thread.getTid()) ? View.GONE : View.VISIBLE);
                    }

                    if (viewHolder.tvSubject != null) {
                        viewHolder.tvSubject.setTextColor(mContext.getResources().getColor(R.color.text_darkGrey));
                        viewHolder.tvSubject.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                    }
                }
            }
        }
    }


    /**
     * 用來判斷主題文章的回覆數量與資料庫所儲存的匹配
     * @param tid
     * @param currentReplies
     */
    public final synchronized void saveThreadLastReplyCount(@NonNull String tid, int currentReplies) {
        // Records the reply count the user has now seen. Binding saves it on first sight and
        // handleThreadItemClick saves it on click, so a later larger count marks the thread as
        // having new replies.
        HomeLatestThreadReadManager.getInstance(getLifecycleActivity()).saveLastReplyCount(tid, currentReplies);
    }

    private synchronized int getLastReplyCount(@NonNull String tid) {
        // A negative result is treated by onBindViewHolder as "no count stored yet".
        return HomeLatestThreadReadManager.getInstance(getLifecycleActivity()).getLastReplyCount(tid);
    }

    public final synchronized boolean isThreadRead(@NonNull String tid) {
        // True once saveThreadRead has run for the tid, which happens in handleThreadItemClick.
        return HomeLatestThreadReadManager.getInstance(getLifecycleActivity()).isThreadRead(tid);
    }

    /**
     * Built on HomeLatestThreadsScrollListener so the runnable posted below receives the listener,
     * and through its homeLatestThreadsFragment field reaches this fragment. The AbsListView idle
     * constant has the same value, 0, as RecyclerView's.
     */
    public RecyclerView.OnScrollListener mOnScrollListener = new HomeLatestThreadsScrollListener(this) {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && recyclerView != null) {
                // Runs 250 ms after scrolling settles, so it runs once per settled scroll rather
                // than on every frame.
                recyclerView.postDelayed(new HomeLatestThreadsNotifyRunnable(this), 250);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (getLifecycleActivity() == null)
                return;

            if (recyclerView == null)
                return;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A freshly inflated view needs the one-time setup in updateFragmentView again, so the
        // flag is cleared here.
        setIsContentViewInitialized(false);
        return inflater.inflate(R.layout.fragment_home_latest_threads, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onStart; the text-size subscription stays live through
        // onStop and ends only here.
        SettingManager.getTextSizeEventBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // evictAll sends every cached ad view through entryRemoved, which recycles it before the
        // adapter reference is dropped.
        if (mLayoutAdapter != null)
            mLayoutAdapter.adViewCache.evictAll();
        mLayoutAdapter          = null;
        mHeaderViewAdpater      = null;
        if (lvHomeThread != null) {
            // Detaches click support, scroll listeners and the adapter; the nulled fields make the
            // delayed scroll runnable and the network callbacks skip their view work.
            ItemClickSupport.removeFrom(lvHomeThread);
            lvHomeThread.clearOnScrollListeners();
            lvHomeThread.setAdapter(null);
            lvHomeThread = null;
        }

        super.onDestroyView();
    }

    public void onEventMainThread(EventBusMsg.NetworkStateMsg event) {
        if (event == null)
            return;

        // Only a list that was never loaded is fetched again when the network comes back; an
        // existing list is left alone.
        if (event.isConnected && mThreads == null)
            reload();
    }

    public void onEventMainThread(SettingManager.TextSizeChangedMsg event) {

        // Fragment 已經 destroy 卻還響應 event 了
        if (getLifecycleActivity() == null)
            return;

        // Only the two thread-list text sizes matter here; notifyDataSetChanged rebinds every
        // visible row with the new size.
        if (event != null
                && (event.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT
                || event.type == SettingManager.TextSizeType.THREAD_LIST_CONTENT)) {

            if (mHeaderViewAdpater != null) {
                mHeaderViewAdpater.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onPause() {

        // The position comes from the header-wrapped adapter, so it already counts header views;
        // wrapHeaderAdapter scrolls back to it unchanged.
        if (lvHomeThread != null) {

            /*
            Note: Due to changes to improve performance of stock recycler views,
            the positions returned by LayoutManager's get*ChildPosition(index) and
            ViewHolder's get*Position() methods no longer match the adapter indices.
            If you need to get the index from the adapter, please call the variants with an Adapter at the end.
             */
            int lastReadPos = RecyclerViewPositionHelper.createHelper(lvHomeThread).findFirstVisibleItemPosition();
            TUtil.log(TAG, "last read pos: " + lastReadPos);
            mThreadListLastPos = lastReadPos;
        }

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 在 onSaveInstanceState 內做 save state
        Bundle bundle = new Bundle();
        // The state goes into a separate bundle kept by the view model, not into outState. The
        // keys must match the ones read in onViewCreated.
        bundle.putSerializable("thread_list", mThreads);
        bundle.putString("page_title", mPageTitle);
        bundle.putInt("list_selection", mListSelection);
        bundle.putInt("thread_list_last_pos", mThreadListLastPos);
        bundle.putBoolean("isAtFront", isAtFront());
        bundle.putBoolean("SAVED_ISEND", mIsEndOfList);
        bundle.putInt("SAVED_PAGE_NUM", mPageNum);
        // Despite its key name, this entry holds the tids that have new replies.
        bundle.putSerializable("has_thread_read_list", mThreadHasNewReplyList);

        super.onSaveInstanceState(outState);

        saveBundleViewModel(bundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Guarded because onStart can run several times while the registration from an earlier
        // start is still active until onDestroy.
        if (!SettingManager.getTextSizeEventBus().isRegistered(this))
            SettingManager.getTextSizeEventBus().register(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // 在 onViewCreated 內做 restore state
        this.initBundleViewModel(this);
        // null on a first creation. Each key is restored only if present, so the field defaults
        // stay in place otherwise.
        Bundle bundle = this.getSavedBundleFromViewModel();
        if (bundle != null) {

            if (bundle.containsKey("thread_list"))
                mThreads =  (ArrayList<TThread>) bundle.getSerializable("thread_list");

            if (bundle.containsKey("page_title"))
                mPageTitle = bundle.getString("page_title");

            if (bundle.containsKey("list_selection"))
                mListSelection = bundle.getInt("list_selection", -1);

            if (bundle.containsKey("isAtFront"))
                this.setIsAtFront(bundle.getBoolean("isAtFront"));

            if (bundle.containsKey("thread_list_last_pos"))
                mThreadListLastPos = bundle.getInt("thread_list_last_pos");

            if (bundle.containsKey("SAVED_ISEND")) {
                mIsEndOfList = bundle.getBoolean("SAVED_ISEND");
            }

            if (bundle.containsKey("SAVED_PAGE_NUM")) {
                mPageNum = bundle.getInt("SAVED_PAGE_NUM");
            }

            if (bundle.containsKey("has_thread_read_list")) {
                mThreadHasNewReplyList = (ArrayList<String>) bundle.getSerializable("has_thread_read_list");
            }
        }
    }

    @Override
    public void updateFragmentView() {

        TUtil.log(TAG, String.format("%s::updateFragmentView(%s): isContentViewInitialized: %s",
                HomeLatestThreadsFragment.TAG,
                getCurrentViewPagerPage(),
                isContentViewInitialized()));

        // One-time view setup; the flag is set before the setup steps run, so a later call with
        // the flag set skips all of them.
        if (isContentViewInitialized() == false) {

            String.format("%s::updateFragmentView(%s) start loading views...",
                    HomeLatestThreadsFragment.TAG,
                    getCurrentViewPagerPage());

            setIsContentViewInitialized(true);

            if (getLifecycleActivity() == null || getView() == null)
                return;

            mProgressView = getView().findViewById(R.id.progressView);

            lvHomeThread = (PagingRecyclerView) getView().findViewById(R.id.rvHomeThread);
            // Fixed size lets RecyclerView skip relayout of itself when items change.
            lvHomeThread.setHasFixedSize(true);
            lvHomeThread.setLongClickable(true);
            mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
            lvHomeThread.setLayoutManager(mLayoutManager);
            lvHomeThread.addOnScrollListener(mOnScrollListener);
            // Adds the base class's overlay-bubble scroll listener next to this fragment's own
            // listener.
            if (getView() != null && lvHomeThread != null)
                lvHomeThread.addOnScrollListener(createOverlayBubbleOnScrollListener());

            mSwipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
            // Pull-to-refresh restarts from page 1 through reload().
            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reload();
                }
            });

            if (getLifecycleActivity() != null && lvHomeThread != null) {

                // The click mode comes from an A/B experiment and is handed to the click support.
                int clickMode = ABTest_Discuss.expt11_getClickMode(getLifecycleActivity());

                NWRecyclerClickSupport.addTo(lvHomeThread)
                        .setClickMode(clickMode)
                        .setOnItemClickListener(new NWRecyclerClickSupport.OnItemClickListener() {
                            @Override
                            public void onClick(ViewGroup parent, View view, int position) {
                                if (getLifecycleActivity() == null || getView() == null)
                                    return;

                                // Adapter positions include header and footer. For example, with 1
                                // header, 10 threads and a footer there are 12 items: position 0
                                // (header) and 11 (footer) are ignored, and position 3 maps to
                                // thread index 2.
                                if (mHeaderViewAdpater != null
                                        && (position < mHeaderViewAdpater.getHeaderViewCount()
                                        || position == mHeaderViewAdpater.getItemCount() - 1)) {
                                    // skip header or bottom padding view
                                    return;
                                }

                                if (mHeaderViewAdpater != null) {

                                    // for List View Header
                                    position = position - mHeaderViewAdpater.getHeaderViewCount();

                                    handleThreadItemClick(position);
                                }
                            }

                            @Override
                            public void onLongClick(ViewGroup parent, View view, int position) {

                            }
                        });
            }

            // Paging stays off until a page arrives or notifyAdapter turns it on, so scrolling
            // cannot ask for page 2 before page 1 is in.
            lvHomeThread.enablePaging(false);
            lvHomeThread.setPagingListener(new PagingListener() {
                @Override
                public void onLoadNextPage() {
                    loadNextPage();
                }
            });

            // 只有 mThreads==null, 才需要再去下載一次文章列表
            if (mThreads == null) {
                // The progress view is hidden again by notifyAdapter once the first page arrives.
                mProgressView.setVisibility(View.VISIBLE);
                reload();
            } else {
                notifyAdapter();
            }

            // fix nested scrolling
            AppUtil.fixNestedScrolling(lvHomeThread, mSwipeLayout, mAppbar);
            // Attaches the fling helper to the list.
            RecyclerViewOnFlingHelper.createHelper(lvHomeThread);

        }
    }

    private void handleThreadItemClick(int position) {
        // position is already a data index, because the header count was subtracted in onClick.
        TThread thread = mThreads.get(position);
        TUtil.log("general", "handleThreadItemClick(int position) :: HomeLatestThreadsFragment");

        if (getLifecycleActivity() != null
                && getLifecycleActivity() instanceof ContentActivity
                && !((ContentActivity) getLifecycleActivity()).isTwoPanel()) {
            // Read-stop logging runs only in the single-panel layout of ContentActivity.
            generalLog_ReadStop();
        }
        generalLog_DisplayThread(mThreads, mViewMode);
        generalLog_ViewThread(getTabType(), thread, position);
        updateThreadsBank(mThreads);

        // The whole list and the index are handed over, so the thread screen can move between
        // neighbouring threads.
        NaviManager.viewThread(getLifecycleActivity(), mThreads, position, mPageTitle);
        GAHelper.setGa_from(getString(R.string.xd_ga_latest_thread));

        String groupTitle = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), thread.getGid());
        String forumTitle = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), thread.getFid());
        boolean threadRead = isThreadRead(thread.getTid());
        boolean hasNewReply = mThreadHasNewReplyList.contains(thread.getTid());
        // For example, a read thread whose tid is in mThreadHasNewReplyList logs "new_reply", a
        // read thread without it logs "read", and an unread thread logs "unread" whatever its
        // replies.
        String readStatus = !threadRead ? "unread" : hasNewReply ? "new_reply" : "read";
        GAHelper.log_click_on_latest_thread_item_event(getLifecycleActivity(), thread.getGid(), groupTitle,
                thread.getFid(), forumTitle, thread.getTid(), thread.getSubject(), readStatus);

        EventBus.getDefault().post(new HomepageFragment.HomepageTabsLinkClickedActionMsg(TAG,
                getCurrentViewPagerPage(), thread));

        // mark the thread as read and remember its current reply count
        synchronized (this) {
            String tid = thread.getTid();
            int currentReplies = NumberUtil.parseInt(thread.getReplies(), 0);
            // Marks the thread read, drops it from the new-reply set and stores its current count.
            // The next bind then sees equal counts and shows the plain style.
            HomeLatestThreadReadManager.getInstance(getLifecycleActivity()).saveThreadRead(tid);
            mThreadHasNewReplyList.remove(tid);
            saveThreadLastReplyCount(tid, currentReplies);
        }

        // Stored as a data index; wrapHeaderAdapter reapplies it after the adapter is rebuilt.
        mListSelection = position;
        mHeaderViewAdpater.setSelection(position);
    }

    @Override
    public void scrollToTop() {

        if (lvHomeThread != null && mHeaderViewAdpater != null && mLayoutManager != null) {
            mHeaderViewAdpater.getItemCount();
            // Jumps straight to position 1 first, so the smooth scroll that follows 100 ms later
            // only travels one item, whatever the depth.
            mLayoutManager.scrollToPositionWithOffset(1, 0);

            lvHomeThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view can be destroyed within the delay; onDestroyView nulls these
                    // fields, so the runnable stops.
                    if (lvHomeThread == null || mLayoutManager == null)
                        return;
                    mLayoutManager.smoothScrollToPosition(
                            lvHomeThread,
                            null,
                            0);
                }
            }, 100);

            if (getLifecycleActivity() != null) {
                // Logs the go-to-top tap with this tab's type and its index in HomeTabManager.
                GAHelper.log_click_on_home_tab_go_to_top(getLifecycleActivity(),
                        getTabType(),
                        HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType(getTabType()));
            }
        }
    }

    /**
     * Chained setter; the app bar is used later in AppUtil.fixNestedScrolling.
     */
    public HomeLatestThreadsFragment setAppbar(AppBarLayout appbar) {
        mAppbar = appbar;
        return this;
    }

    /**
     * Chained setter; the title travels with each opened thread and with the saved state.
     */
    public HomeLatestThreadsFragment setPageTitle(String pageTitle) {
        mPageTitle = pageTitle;
        return this;
    }

    public void reload() {

        if (getLifecycleActivity() == null)
            return;

        TUtil.log(TAG, "reload()");
        // Resets paging, the scroll restore and the new-reply set. The existing threads stay
        // visible until page 1 replaces them.
        mPageNum = 1;
        mThreadListLastPos = -1;
        mThreadHasNewReplyList.clear();

        // Each reload gets a fresh A/B session code, which the next ThreadAdapter built in
        // notifyAdapter receives.
        setABTestSessionCode(ABTestManager.genSessionCode(getLifecycleActivity()));
        loadNextPage();
    }

    public final void loadNextPage() {

        TUtil.log(TAG, String.format("load() page: %s", mPageNum));

        synchronized (this) {
            // Skips the call while a request is in flight, before view setup, or once detached.
            // Such calls are dropped, not queued.
            if (getLifecycleActivity() == null || isDataLoading || !isContentViewInitialized())
                return;

            isDataLoading = true;
            // Captures the requested page, so the response can tell whether reload() moved
            // mPageNum meanwhile.
            final int requestPageNum = mPageNum;

            TPhoneService service = TPhoneService.newInstance(this);
            service.getLatestThreadList(
                    new Response.Listener<TLatestThreadWrapper>() {
                        @Override
                        public void onResponse(TLatestThreadWrapper wrapperMenu) {

                            // A reload while this request was running moved mPageNum, so this
                            // page is dropped and the current page is requested instead.
                            if (requestPageNum != mPageNum) {
                                // The loading flag must be cleared first, or the nested
                                // loadNextPage would return immediately.
                                isDataLoading = false;
                                loadNextPage();
                                return;
                            }

                            // A detached fragment, a missing wrapper or an empty list is treated
                            // as the end of the list: paging is disabled and the footer is hidden.
                            if (getLifecycleActivity() == null
                                    || wrapperMenu == null || wrapperMenu.getThreadList() == null
                                    || wrapperMenu.getThreadList().getThreads() == null
                                    || wrapperMenu.getThreadList().getThreads().size() == 0) {

                                // 已經沒有可下載的資料時, 防止繼續下載
                                isDataLoading = false;
                                mIsEndOfList = true;

                                if (lvHomeThread != null) {
                                    lvHomeThread.enablePaging(false);
                                    lvHomeThread.completeLoadingPage();
                                }

                                setLoadingFooterView(false);

                                TUtil.logError(TAG, ">>>> END OF LIST <<<<");
                                return;
                            }

                            // This list is trimmed of duplicates below before it is appended.
                            ArrayList<TThread> newThreadList = wrapperMenu.getThreadList().getThreads();

                            /**
                             * 重灌, 或是在列表頂端下拉重新整理
                             */
                            if (mPageNum == 1) {
                                // Page 1 replaces the contents in place, and notifyAdapter
                                // rebuilds the adapters around them.
                                if (mThreads == null)
                                    mThreads = new ArrayList<TThread>();
                                else
                                    mThreads.clear();

                                mThreads.addAll(newThreadList);
                                notifyAdapter();
                            }
                            /**
                             * 下一頁
                             */
                            else if (mHeaderViewAdpater != null) {

                                // Drops threads already shown, at most one new entry per existing
                                // thread. For example, existing A,B and new B,C leave only C to
                                // append.
                                int oldSize = mThreads.size();
                                for (int oldIdx = 0; oldIdx < mThreads.size(); oldIdx++) {
                                    for (int newIdx = 0; newIdx < newThreadList.size(); newIdx++) {

                                        if (newThreadList.get(newIdx).getTid().equals(mThreads.get(oldIdx).getTid())) {
                                            newThreadList.remove(newIdx);
                                            break;
                                        }
                                    }
                                }
                                // Insert position counts the headers. For example, 20 threads
                                // under 1 header start the inserted range at 21.
                                int startInsertPos = oldSize + mHeaderViewAdpater.getHeaderViewCount();
                                int addSize = newThreadList.size();

                                mThreads.addAll(newThreadList);
                                mHeaderViewAdpater.notifyItemRangeInserted(startInsertPos, addSize);

                                TUtil.log(TAG, String.format(
                                        "fireGetLatestThreads page #%s, oldSize: %s, addSize: %s, startInsertPos: %s",
                                        mPageNum,
                                        oldSize,
                                        addSize,
                                        startInsertPos
                                ));
                            }

                            isDataLoading = false;

                            if (lvHomeThread != null) {
                                lvHomeThread.enablePaging(true);
                                lvHomeThread.completeLoadingPage();
                            }

                            // Advances only after a page was accepted; end-of-list, stale and
                            // error paths leave it unchanged.
                            mPageNum++;

                            // A page made up entirely of duplicates adds nothing, so the following
                            // page is requested at once.
                            if (newThreadList.size() == 0) {
                                loadNextPage();
                            }
                            else if (newThreadList.size() > 0) {

                                // GA log for tab screen view
                                GAHelper.log_Home_Tab_Screen_View(
                                        getLifecycleActivity(),
                                        "latest_threads",
                                        HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("latest_threads"));
                            }
                        }
                    },
                    new ToastErrorSwipeRefreshListener(getLifecycleActivity(), mSwipeLayout) {
                        @Override
                        public boolean handleErrorResponse(VolleyError error) {
                            // On failure the loading flag is cleared and mPageNum is unchanged, so
                            // the next paging trigger retries the same page.
                            TUtil.logError(HomeLatestThreadsFragment.TAG, String.format("getLatestThreadList error: %s", VolleyErrorHelper.getMessage(error, getContext())));
                            isDataLoading = false;

                            if (lvHomeThread != null) {
                                lvHomeThread.completeLoadingPage();
                            }

                            setLoadingFooterView(false);
                            return super.handleErrorResponse(error);
                        }
                    },
                    mPageNum + "",
                    "",
                    "");
        }
    }

    public final void notifyAdapter() {

        if (getLifecycleActivity() == null || lvHomeThread == null)
            return;

        // Each call builds a new layout manager and a new ThreadAdapter. The adapter is attached
        // only later, through wrapHeaderAdapter.
        mLayoutManager = new LinearLayoutManager(getLifecycleActivity());
        lvHomeThread.setLayoutManager(mLayoutManager);
        mLayoutAdapter = new ThreadAdapter(getLifecycleActivity(), mThreads);
        // The view mode is stored per screen under "HomeLatestThreads" and defaults to 0.
        mViewMode = getLifecycleActivity() == null ? 0 : PrefUtil.getInt(getLifecycleActivity(), "PREF_THREAD_LIST_VIEW_MODE", "HomeLatestThreads", 0);
        mLayoutAdapter.setViewMode(mViewMode);

        // End of list keeps paging off and the footer hidden; otherwise paging is re-enabled and
        // any pending loading state is completed.
        if (mIsEndOfList) {
            lvHomeThread.enablePaging(false);
            lvHomeThread.completeLoadingPage();
            setLoadingFooterView(false);
        } else {
            lvHomeThread.enablePaging(true);
            lvHomeThread.completeLoadingPage();
        }

        if (mSwipeLayout != null)
            mSwipeLayout.setRefreshing(false);

        if (mProgressView != null)
            mProgressView.setVisibility(View.GONE);

        // 有 View 寬度才 wrap header adapter
        if (getView() != null) {

            // A width of 0 means the view is not laid out yet, so wrapping waits for the first
            // layout pass that reports a width. The listener then removes itself so it runs only
            // once.
            if (getView().getWidth() == 0) {
                getView().getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {

                                if (getView() != null && getView().getWidth() > 0) {
                                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    wrapHeaderAdapter(mLayoutAdapter);
                                }
                            }
                        }
                );
            } else {
                wrapHeaderAdapter(mLayoutAdapter);
            }
        }
    }

    public final void wrapHeaderAdapter(ThreadAdapter adapter) {
        // A new header adapter is built on every call; the footer is inflated against the list for
        // layout params without being attached.
        mHeaderViewAdpater = new HeaderViewAdpater(adapter);

        if (getLifecycleActivity() != null && getView() != null) {
            mLoadingFooterView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_thread_loading_footer, lvHomeThread, false);
        }

        mHeaderViewAdpater.addFooterView(mLoadingFooterView);

        // Replacing the adapter resets the scroll, so the saved position and selection are
        // reapplied right after.
        lvHomeThread.setAdapter(mHeaderViewAdpater);

        // 恢復 scroll position
        if (mThreadListLastPos > 0){
            // Position 0 is already the top, so only positive positions are restored.
            mLayoutManager.scrollToPositionWithOffset(mThreadListLastPos, 0);
        }
        if (mListSelection >= 0) {
            mHeaderViewAdpater.setSelection(mListSelection);
        }
        if (mIsEndOfList) {
            setLoadingFooterView(false);
        }
    }

    public void setLoadingFooterView(boolean isVisible) {
        // 已經沒有可下載的資料時, 隱藏 footer view
        if (mLoadingFooterView == null)
            return;

        // GONE also removes the footer's space, so the last thread sits at the bottom edge.
        mLoadingFooterView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The list's scroll listener of HomeLatestThreadsFragment. The body stays in the anonymous subclass in HomeLatestThreadsFragment; this class holds the outer object
     * for the runnables that the listener posts.
     */
    public abstract static class HomeLatestThreadsScrollListener extends RecyclerView.OnScrollListener {
        /**
         * The fragment that created this listener, kept for the runnables the listener posts.
         */
        public final HomeLatestThreadsFragment homeLatestThreadsFragment;

        public HomeLatestThreadsScrollListener(HomeLatestThreadsFragment outer) {
            homeLatestThreadsFragment = outer;
        }
    }
}
