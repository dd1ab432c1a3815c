/*
 * Shows bookmarked threads fetched through getMyBookmarkList as a paged list with pull-to-refresh.
 * It switches between a browse mode, which opens threads and toggles reply notifications, and an
 * edit mode, which marks rows for batch deletion. loadNextPage appends each server page to
 * mThread, and the inner adapter renders that same list object, so the fragment and adapter share
 * one backing list. reload resets the page, the selection and the list, then fetches page one
 * again. EventBus messages drive mode switches, delete confirmation and reloads; the fragment
 * registers for them in onStart and unregisters in onDestroy, and keeps its list, selection and
 * page in a view-model bundle across view recreation.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LruCache;
import androidx.fragment.app.Fragment;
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
import soldelia.forum.dto.TMyBookmarkWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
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
import soldelia.forum.util.MyCollectionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class MyBookmarkedThreadFragment extends BaseFragment
{
    public PagingRecyclerView mRvList;
    public View emptyView;
    public SwipeRefreshLayout mSwipeLayout;
    /**
     * Null until the first non-empty page arrives; reload sets it back to null so the next
     * successful page builds a fresh adapter over mThread.
     */
    public MyBookmarkedThreadAdapter adapter;

    /**
     * Read by the click listener, the adapter's binding and onKeyDown; change it through
     * setViewMode so the attached touch listener is swapped at the same time.
     */
    public int viewMode = 0;   //viewMode: 0=Browse mode 1=Editing mode
    /**
     * Next page number to request. reload resets it to 1, and it is incremented only after a
     * non-empty page, so page == 1 inside a response callback means the first page was requested.
     */
    public int page = 1;
    /**
     * Page size, sent to the server as a string together with page.
     */
    public int num = ConfigSettingManager.MY_PERPAGE;
    /**
     * Backing list shared by reference with the adapter; reload clears it in place rather than
     * replacing it, so the adapter's mFavThreadList stays the same object.
     */
    public ArrayList<TThread> mThread = new ArrayList<>(0);
    /**
     * tid of the thread last opened in browse mode; onBindViewHolder highlights the row whose tid
     * matches it.
     */
    public String lastReadThreadId = null;
    /**
     * Adapter positions of rows marked for deletion, stored as strings such as "3". Because they
     * are positions rather than tids, they only hold while the list is unchanged, which is why
     * reload and a return to browse mode clear them.
     */
    public ArrayList<String> mDelSelectedArr = new ArrayList<>();

    /**
     * Static, so shared by every instance; loadNextPage checks it before showing the end-of-list
     * snackbar and before logging the screen view.
     */
    public static boolean isAtFront = true;

    public static boolean isAtFront() {
        return isAtFront;
    }

    public static void setIsAtFront(boolean isAtFront) {
        MyBookmarkedThreadFragment.isAtFront = isAtFront;
    }

    public static MyBookmarkedThreadFragment newInstance() {
        return new MyBookmarkedThreadFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from the layout's root are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_bookmarked_thread, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBundleViewModel(this);
        // A non-null bundle means onSaveInstanceState ran earlier; the restored list is then
        // reused below and no request is sent.
        Bundle bundle = getSavedBundleFromViewModel();
        if (bundle != null) {
            mDelSelectedArr = (ArrayList<String>) bundle.getSerializable("SAVED_DEL_LIST");
            mThread = (ArrayList<TThread>) bundle.getSerializable("SAVED_THREAD_LIST");
            // The page number saved is the next page to fetch, so paging resumes where it stopped.
            page = bundle.getInt("SAVED_PAGE");
        }

        emptyView = view.findViewById(R.id.empty_view);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // The listener set here is replaced by the one set just below, so a pull gesture ends up
        // calling reload(false).
        mSwipeLayout.setOnRefreshListener(mOnRefreshListener);

        mRvList = (PagingRecyclerView) view.findViewById(R.id.rvList);
        mRvList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload(false);
            }
        });

        // Scroll-triggered loads pass isAfterDel false, so each of them can log the screen view.
        mRvList.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage(false);
            }
        });

        // A restored, non-empty list gets a new adapter with paging on; otherwise page one is
        // requested.
        if (mThread != null && !mThread.isEmpty()) {
            mRvList.enablePaging(true);
            adapter = new MyBookmarkedThreadAdapter(getLifecycleActivity(), mThread);
            mRvList.setAdapter(adapter);
        } else {
            reload(false);
        }

        // Installs the touch listener for the current mode; without this call taps on rows would
        // not be handled at all.
        setViewMode(viewMode);
    }

    @Override
    public String getScreenName() {
        return getResources().getString(R.string.xd_ga_bookmark_thread_list);
    }

    /**
     * Adds the empty view to the base list; onBindViewHolder passes this list to every ad request.
     */
    @Override
    public ArrayList<View> getVponCoveredViews() {
        super.getVponCoveredViews();
        mVponCoveredViews.add(emptyView);
        return mVponCoveredViews;
    }

    /**
     * Shared by both touch-listener wrappers below. In browse mode a tap opens the thread; in edit
     * mode it toggles the row's delete mark. It returns true when the tap is consumed.
     */
    public final RecyclerItemClickListener.OnItemClickListener mBaseRecyclerItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position) {
            // Guards against taps that land while reload has emptied the list or on positions past
            // its end.
            if (mThread != null && !mThread.isEmpty() && position < mThread.size()) {
                if (viewMode == 0) {
                    if (DeviceUtil.isPortraitMode(getLifecycleActivity()))
                        AppUtil.stopClickAfterWhile(mBrowseModeRecyclerItemClickListener);
                    else
                        mBrowseModeRecyclerItemClickListener.reset();

                    TThread clickedThread = mThread.get(position);
                    if (getLifecycleActivity() != null && getLifecycleActivity().getApplicationContext() != null && getView() != null && clickedThread != null) {
                        // The referrer value is put in the log bundle and also stamped on the
                        // thread object, so it travels with the thread into NaviManager.viewThread
                        // below.
                        if (Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION) {
                            // The group id is looked up from the thread's forum id; Null2Str turns
                            // a missing result into a string before it goes into the bundle.
                            String gidFromFidStr = ForumTreeManager.getGidByFid(getLifecycleActivity(), clickedThread.getFid());
                            Bundle paraBundle = new Bundle();
                            ForumHelper.putThreadFid(clickedThread, paraBundle, AB_GeneralLog.PARAM_TR_FID);
                            paraBundle.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gidFromFidStr));
                            ForumHelper.putThreadTid(clickedThread, paraBundle, AB_GeneralLog.PARAM_TR_TID);

                            paraBundle.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_MY);
                            clickedThread.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_MY);

                            paraBundle.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(null));

                            ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(paraBundle);
                        }


                    }

                    // The whole loaded list is handed over before navigating, not only the tapped
                    // thread.
                    updateThreadsBank(mThread);
                    NaviManager.viewThread(
                            getLifecycleActivity(), mThread.get(position));

                    // Recording the tid and then re-binding every row moves the highlight from the
                    // previously read row to this one.
                    lastReadThreadId = mThread.get(position).getTid();
                    adapter.notifyDataSetChanged();


                    return true;

                } else if (viewMode == 1) {
                    // The mark is keyed by position as a string, e.g. a tap on position 4 toggles
                    // "4" in mDelSelectedArr.
                    View btnDel = view.findViewById(R.id.btnFavDel);
                    toggleDel(btnDel, position + "");

                    return true;
                }
                // Reached only for a viewMode other than 0 or 1; the tap is then not consumed.
                return false;
            } else {
                TUtil.logError("MyBookmarkedThreadFragment", "onItemClicked() Empty thread list, position: " + position);
            }
            // An empty list or an out-of-range position is logged, and the tap is still reported
            // as handled.
            return true;
        }
    };

    /**
     * The two wrappers differ only in their boolean flag; setViewMode attaches exactly one of them
     * at a time.
     */
    public RecyclerItemClickListener mBrowseModeRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, mBaseRecyclerItemClickListener);
    public RecyclerItemClickListener mDelModeRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), false, mBaseRecyclerItemClickListener);

    /**
     * Both listeners are removed first, so at most one is attached whatever the previous mode was.
     * Entering browse mode drops all delete marks, and a full re-bind swaps each row between the
     * notify and delete buttons.
     */
    public final void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        mRvList.removeOnItemTouchListener(mDelModeRecyclerItemClickListener);
        mRvList.removeOnItemTouchListener(mBrowseModeRecyclerItemClickListener);
        if (viewMode == 0) {
            mDelSelectedArr.clear();
            mRvList.addOnItemTouchListener(mBrowseModeRecyclerItemClickListener);
        } else {
            mRvList.addOnItemTouchListener(mDelModeRecyclerItemClickListener);

        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Subscribes to reply notifications for tid. On success it marks the item at position as
     * subscribed "1", toasts the server status and may prompt the user to enable bookmark
     * notifications. The position is the one captured when the row's button was bound.
     */
    public final void fireSubscribe(final String tid, final int position) {
        TPhoneService.newInstance(MyBookmarkedThreadFragment.this).subscribeMyBookmark(
                new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper tStatusWrapper) {
                        // The fragment may have lost its activity, or reload may have dropped the
                        // adapter, before the response arrives; then nothing is updated.
                        if (getLifecycleActivity() != null && tStatusWrapper != null && adapter != null) {
                            adapter.getItem(position).setSubscribed("1");
                            adapter.notifyDataSetChanged();
                            AppUtil.toastStatusMsg(getLifecycleActivity(), tStatusWrapper);

                            SettingManager settingManager = SettingManager.getInstance(getLifecycleActivity());
                            settingManager.checkIfEnableNotificationSettingNeeded(
                                    getLifecycleActivity(),
                                    "NOTIFICATION_TYPE_FAV",
                                    getString(R.string.xd_ga_screen_bookmark)
                            );
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError volleyError) {
                        // Errors are shown in a dialog, and its return value tells
                        // ToastErrorListener whether the error was handled.
                        return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), volleyError);
                    }
                },
                tid
        );
    }

    /**
     * Mirror of fireSubscribe: on success the item at position gets subscribed "0". No
     * notification-setting prompt follows.
     */
    public final void fireUnsubscribe(final String tid, final int position) {
        TPhoneService.newInstance(MyBookmarkedThreadFragment.this).unSubscribeMyBookmark(
                new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper tStatusWrapper) {
                        if (getLifecycleActivity() != null && tStatusWrapper != null && adapter != null) {
                            adapter.getItem(position).setSubscribed("0");
                            adapter.notifyDataSetChanged();
                            AppUtil.toastStatusMsg(getLifecycleActivity(), tStatusWrapper);
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError volleyError) {
                        return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), volleyError);
                    }
                },
                tid
        );
    }

    /**
     * Requests page `page` of `num` thread bookmarks and handles three outcomes: an empty first
     * page shows the empty view, an empty later page ends paging, and a non-empty page is
     * appended. isAfterDel only suppresses the screen-view log.
     */
    public final void loadNextPage(final boolean isAfterDel) {
        TPhoneService.newInstance(MyBookmarkedThreadFragment.this).getMyBookmarkList(
                new Response.Listener<TMyBookmarkWrapper>() {
                    @Override
                    public void onResponse(TMyBookmarkWrapper tMyBookmarkWrapper) {
                        if (getLifecycleActivity() != null && tMyBookmarkWrapper != null && tMyBookmarkWrapper.getMyBookmark() != null) {
                            // An empty first page shows the empty view and stops the spinner.
                            // Paging stays off because reload disabled it before the request.
                            if (page == 1 && (tMyBookmarkWrapper.getMyBookmark().getThread() == null || tMyBookmarkWrapper.getMyBookmark().getThread().size() == 0)) {
                                emptyView.setVisibility(View.VISIBLE);
                                mSwipeLayout.setRefreshing(false);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                if (tMyBookmarkWrapper.getMyBookmark() == null ||
                                                tMyBookmarkWrapper.getMyBookmark().getThread() == null ||
                                                tMyBookmarkWrapper.getMyBookmark().getThread().size() == 0) {
                                    // Reaching here means a later page came back empty: the end of
                                    // the list. The loading footer is finished and paging is
                                    // turned off, so scrolling sends no more requests.
                                    if (isAtFront())
                                        Snackbar.make(mRvList, getString(R.string.xd_history_allRecordsShown), Snackbar.LENGTH_SHORT).show();
                                    mRvList.completeLoadingPage();
                                    mRvList.enablePaging(false);
                                    return;
                                }
                                // Loads that follow a delete are not logged as screen views.
                                if (isAtFront() && !isAfterDel) {
                                    GAHelper.log_bookmark_list_screen_view(getLifecycleActivity(), screen, "thread");
                                }
                                if (tMyBookmarkWrapper != null && tMyBookmarkWrapper.getMyBookmark() != null && tMyBookmarkWrapper.getMyBookmark().getThread() != null) {
                                    // The only place page advances, so an empty or failed response
                                    // leaves it unchanged and the same page is requested next
                                    // time.
                                    page++;
                                    if (tMyBookmarkWrapper.getMyBookmark().getThread().size() > 0)
                                        mThread.addAll(tMyBookmarkWrapper.getMyBookmark().getThread());
                                    // After reload the adapter is null, so a fresh one is created
                                    // over mThread instead of notifying the old one.
                                    if (adapter == null) {
                                        adapter = new MyBookmarkedThreadAdapter(getLifecycleActivity(), mThread);
                                        mRvList.setAdapter(adapter);
                                    } else {
                                        // Start of the inserted range. E.g. 20 rows loaded and 10
                                        // arrive: the size becomes 30 and the range starts at 30 -
                                        // 10 = 20, so rows 20 to 29 are announced.
                                        int itemCount = mThread.size() - tMyBookmarkWrapper.getMyBookmark().getThread().size();
                                        adapter.notifyItemRangeInserted(itemCount, tMyBookmarkWrapper.getMyBookmark().getThread().size());
                                    }
                                    mSwipeLayout.setRefreshing(false);
                                    mRvList.enablePaging(true);
                                    mRvList.completeLoadingPage();
                                }
                            }
                        }
                    }
                },
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError volleyError) {
                        // On failure the spinner and loading footer are stopped so that another
                        // pull or scroll can retry. The parent listener then handles the error as
                        // usual.
                        setRefreshing(false);
                        if (mRvList != null)
                            mRvList.completeLoadingPage();
                        return super.handleErrorResponse(volleyError);
                    }
                },
                "thread",
                new StringBuilder().append(page).append("").toString(),
                "",
                new StringBuilder().append(num).append("").toString());
    }

    /**
     * Turns the spinner on, and refreshPostList immediately turns it off again; this listener
     * sends no request.
     */
    public SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setRefreshing(true);
            refreshPostList();
        }
    };

    /**
     * Screen name passed to the analytics calls in this file.
     */
    public static final String screen = "Bookmark Thread List";


    /**
     * Restarts the list from page one. The list is emptied and the old adapter notified before the
     * adapter is dropped, so the RecyclerView never holds a stale item count. Paging is disabled
     * so a scroll cannot start a second request before page one returns.
     */
    public final void reload(boolean isAfterDel) {
        page = 1;
        mDelSelectedArr.clear();
        if (mThread == null) {
            this.mThread = new ArrayList<>(0);
        } else {
            mThread.clear();
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        adapter = null;

        mRvList.enablePaging(false);
        loadNextPage(isAfterDel);
    }

    /**
     * Renders mFavThreadList, which is the fragment's mThread. As an inner class it reads
     * viewMode, lastReadThreadId and mDelSelectedArr straight from the fragment, so every change
     * to them must be followed by a notify call to show up.
     */
    public class MyBookmarkedThreadAdapter extends RecyclerView.Adapter<MyBookmarkedThreadAdapter.NormalTextViewHolder> {

        public Context ctx;
        public ArrayList<TThread> mFavThreadList;

        /**
         * Holds up to 10 ad layouts keyed by integer. Any entry that leaves the cache, whether by
         * eviction, replacement or evictAll, has its view recycled through ForumHelper.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10) {
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if (oldValue != null)
                    ForumHelper.recycleAdViewAndLogError(oldValue, "My Favorite - Ad LRU entryRemoved #", key, "TAd");
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        public MyBookmarkedThreadAdapter(Context ctx, ArrayList<TThread> mFavThreadList) {
            this.ctx = ctx;
            this.mFavThreadList = mFavThreadList;
        }

        /**
         * evictAll runs entryRemoved for every entry, so all cached ad views are recycled;
         * onDestroy calls this.
         */
        public void clearAdViewCache() {
            //Clear AdViewCache
            adViewCache.evictAll();
        }

        @Override
        public void onViewDetachedFromWindow(NormalTextViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        /**
         * Bounds-checked lookup: returns null for negative or out-of-range positions instead of
         * throwing.
         */
        public TThread getItem(int position) {
            if (mFavThreadList != null && position >= 0 && position < mFavThreadList.size())
                return mFavThreadList.get(position);
            return null;
        }

        @Override
        public MyBookmarkedThreadAdapter.NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyBookmarkedThreadAdapter.NormalTextViewHolder(LayoutInflater.from(ctx).inflate(R.layout.cell_my_favorite, parent, false));
        }

        @Override
        public int getItemCount() {
            return mFavThreadList == null ? 0 : mFavThreadList.size();
        }

        @Override
        public void onBindViewHolder(final MyBookmarkedThreadFragment.MyBookmarkedThreadAdapter.NormalTextViewHolder holder, final int position) {
            holder.mTvSubject.setText(mFavThreadList.get(position).getSubject());
            SettingManager settingManager = SettingManager.getInstance(ctx);
            holder.mTvSubject.setTextSize(settingManager.getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));
            holder.mTvForumName.setText(mFavThreadList.get(position).getFname());
            // lastpost is a whole number of seconds, possibly padded with spaces; it is trimmed
            // and turned into milliseconds, e.g. "12" gives 12000. Long.parseLong throws
            // NumberFormatException if the text is not numeric.
            long lastPost = Long.parseLong(mFavThreadList.get(position).getLastpost().trim()) * 1000;
            holder.mTvTime.setText(TUtil.getViewDayWithTime(getLifecycleActivity(), lastPost, true));
            holder.tvLastReply.setText(mFavThreadList.get(position).getLastposter());

            // Icon lookup goes forum id, then group id, then icon URL for that group.
            String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), mFavThreadList.get(position).getFid());
            String gidLink = ForumTreeManager.getGidIconUrlByGid(getLifecycleActivity(), gid);

            AppUtil.getIconByGidWithUrl(holder.imgGid, gidLink, gid);

            // The highlight shows only in browse mode; equals is called on the row's tid, so that
            // tid must not be null.
            if (mFavThreadList.get(position).getTid().equals(lastReadThreadId) && viewMode == 0){
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.bg_mine_item_selected));
            }
            else {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.primaryBackground));
            }
                

            // In browse mode the notify button's selected state mirrors subscribed == "1", and
            // that state later decides which request a click sends.
            if (viewMode == 0) {
                holder.btnNotify.setVisibility(View.VISIBLE);
                holder.btnDel.setVisibility(View.GONE);
                if ("1".equals(mFavThreadList.get(position).getSubscribed())) {
                    holder.btnNotify.setSelected(true);
                } else {
                    holder.btnNotify.setSelected(false);
                }
            } else if (viewMode == 1) {
                holder.btnNotify.setVisibility(View.GONE);
                holder.btnDel.setVisibility(View.VISIBLE);
                // In edit mode the delete mark is read from mDelSelectedArr, so recycled rows show
                // the right mark when bound again.
                if (mDelSelectedArr.contains(position + ""))
                    holder.btnDel.setSelected(true);
                else
                    holder.btnDel.setSelected(false);
            }

            // A selected button sends an unsubscribe and an unselected one a subscribe. The sticky
            // RefreshBookmark is posted at once, before the request's response arrives.
            holder.btnNotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view.isSelected()) {
                        fireUnsubscribe(mFavThreadList.get(position).getTid(), position);
                    } else {
                        fireSubscribe(mFavThreadList.get(position).getTid(), position);
                    }
                    EventBus.getDefault().postSticky(new PostListFragment.RefreshBookmark(true));
                }
            });

            // Every bound row requests an ad for its own position through NWAdManager, which is
            // given the adapter's cache.
            TAdParam adParam = new TAdParam();
            adParam.setAdContainer(holder.wrapperAdContainer);
            adParam.setPageClassName("MY");
            adParam.setPosition(position);
            adParam.setContentUrl("https://forum.example/my.php?item=favorites&type=thread");
            adParam.setVponCoveredViews(getVponCoveredViews());
            NWAdManager.getInstance(getLifecycleActivity()).showAd(adParam, adViewCache);

        }


        /**
         * Looks up each row's views once so binding does not search the layout again.
         */
        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            public TextView mTvSubject;
            public TextView mTvForumName;
            public ImageView imgGid;
            public TextView mTvTime;
            public TextView tvLastReply;
            public View cell;
            public View btnNotify, btnDel;
            public ViewGroup wrapperAdContainer;


            public NormalTextViewHolder(View v) {
                super(v);
                mTvSubject = (TextView) v.findViewById(R.id.tvSubject);
                mTvForumName = (TextView) v.findViewById(R.id.tvForumName);
                imgGid = (ImageView) v.findViewById(R.id.imgGid);
                mTvTime = (TextView) v.findViewById(R.id.tvTime);
                tvLastReply = (TextView) v.findViewById(R.id.tvLastReply);
                btnNotify = v.findViewById(R.id.btnFavNotify);
                btnDel = v.findViewById(R.id.btnFavDel);
                cell = v.findViewById(R.id.llhistoryItem);

                wrapperAdContainer = (ViewGroup) v.findViewById(R.id.wrapperAdContainer);
            }
        }
    }


    /**
     * Only a change to the thread-list subject size re-binds the rows, and onBindViewHolder then
     * applies the new size.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg textSizeChangedMsg) {
        if (textSizeChangedMsg == null)
            return;
        if (textSizeChangedMsg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Registration is checked first because it lasts from onStart until onDestroy, so later starts
     * must not register again. registerSticky also delivers any pending sticky events, such as a
     * queued mode change or delete confirmation.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!SettingManager.getTextSizeEventBus().isRegistered(this)) {
            SettingManager.getTextSizeEventBus().register(this);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Ad views are recycled before the base teardown, and the fragment then leaves both buses.
     */
    @Override
    public void onDestroy() {
        if (adapter != null)
            adapter.clearAdViewCache();

        super.onDestroy();
        SettingManager.getTextSizeEventBus().unregister(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * In edit mode, Back returns to browse mode and is consumed. In browse mode it returns false,
     * leaving the key to the host.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (viewMode == 0) {
                return false;
            } else if (viewMode == 1) {
                setViewMode(0);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TUtil.log("onLowMemory()");
    }

    /**
     * State goes into a view-model bundle rather than outState; onViewCreated reads the same three
     * keys back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SAVED_DEL_LIST", mDelSelectedArr);
        bundle.putSerializable("SAVED_THREAD_LIST", mThread);
        bundle.putSerializable("SAVED_PAGE", page);
        saveBundleViewModel(bundle);
    }

    /**
     * Only stops the spinner; it loads nothing.
     */
    public void refreshPostList() {
        setRefreshing(false);
    }

    /**
     * Null-safe before the view exists, and changes the spinner only when its state differs from
     * the one requested.
     */
    public final void setRefreshing(boolean isRefreshing) {
        if (mSwipeLayout != null) {
            if (isRefreshing) {
                if (!mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(true);
                }
            } else {
                if (mSwipeLayout.isRefreshing()) {
                    mSwipeLayout.setRefreshing(false);
                }
            }
        }
    }


    /**
     * The view's selected state decides the toggle, and the contains check keeps duplicate
     * positions out of mDelSelectedArr.
     */
    public final void toggleDel(View view, String delItem) {

        if (view.isSelected()) {
        /* 已經被選取了, 再選一次就要清除被選取的狀態 */
            mDelSelectedArr.remove(delItem);
            view.setSelected(false);
        } else {
        /* 新增一個項目至被選取陣列並改變選取狀態 */
            if (!mDelSelectedArr.contains(delItem))
                mDelSelectedArr.add(delItem);
            view.setSelected(true);
        }
    }

    /**
     * A plain "UPDATE_BOOKMARK" string on the default bus reloads the list from page one.
     */
    public void onEventMainThread(String whatToDo) {
        if ("UPDATE_BOOKMARK".equals(whatToDo)) {
            reload(false);
        }
    }


    //viewMode: 0=Browse mode 1=Editing mode
    public void onEventMainThread(MyCollectionHelper.ChangeModeMsg changeModeMsg) {
        // Only mode changes for screen 0 apply here. The sticky event is removed so a later
        // registerSticky does not deliver it again.
        if (changeModeMsg == null || changeModeMsg.screen != 0)
            return;

        EventBus.getDefault().removeStickyEvent(changeModeMsg);
        setViewMode(changeModeMsg.viewMode);
        // setViewMode(0) has already cleared the marks, so this only runs when entering edit mode
        // with marks kept from before.
        if (viewMode == 1 && mDelSelectedArr != null && !mDelSelectedArr.isEmpty()) {
            for (String sPos : mDelSelectedArr) {
                // findViewByPosition returns null for rows that are off screen; those rows pick up
                // their mark when they are next bound.
                View child = mRvList.getLayoutManager().findViewByPosition(Integer.parseInt(sPos));
                if (child != null)
                    child.findViewById(R.id.btnFavDel).setSelected(true);
            }
        }
    }

    public void onEventMainThread(MyCollectionHelper.ConfirmDeleteMsg confirmDeleteMsg) {
        // Only confirmations for tab 0 apply here, and the sticky event is consumed so it is not
        // handled twice.
        if (confirmDeleteMsg == null || confirmDeleteMsg.tab != 0)
            return;
        EventBus.getDefault().removeStickyEvent(confirmDeleteMsg);

        // With nothing marked, no dialog is shown and a mode change is posted instead.
        if (mDelSelectedArr != null && mDelSelectedArr.size() == 0) {
            EventBus.getDefault().postSticky(new MyCollectionHelper.ChangeModeMsg(0, -1));
            return;
        }

        String strConfirm = getString(R.string.xd_favorite_dlg_del_favorite);
        // The format string receives the number of marked rows.
        String sMyFavItemDeleteConfirm = String.format(strConfirm, mDelSelectedArr.size());
        new AlertDialog.Builder(getLifecycleActivity())
                .setMessage(sMyFavItemDeleteConfirm)
                .setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null adapter means a reload is in progress and the positions no longer
                        // match, so nothing is deleted.
                        if (adapter == null) {
                            return;
                        }

                        String fid = "";
                        ArrayList<String> tid;
                        tid = new ArrayList<>();
                        int i;
                        try {
                            // Collects the tid of every marked row in the order the rows were
                            // marked. fid ends up holding the last row's forum id, e.g. marks "2"
                            // then "5" give both tids and row 5's fid, which alone goes to
                            // analytics.
                            for (String sPos : mDelSelectedArr)
                            {
                                i = Integer.parseInt(sPos);
                                fid = adapter.getItem(i).getFid();
                                tid.add(adapter.getItem(i).getTid());
                            }

                            final String fidForGA = fid;

                            BaseFragment fragment = MyBookmarkedThreadFragment.this;
                            // The wait dialog is closed in both the success and the error
                            // callback.
                            AppUtil.showWaitDialog(fragment.getLifecycleActivity());

                            TPhoneService.newInstance(fragment).deleteMyBookmark(
                                    new Response.Listener<TStatusWrapper>() {
                                        @Override
                                        public void onResponse(TStatusWrapper tStatusWrapper) {
                                            AppUtil.closeWaitDialog();
                                            if (tStatusWrapper != null && getLifecycleActivity() != null) {
                                                String tidStr = "";
                                                // Each deleted tid is announced with a
                                                // FavoriteChangeMsg and appended with ", "; the
                                                // trailing separator is then cut, e.g. tids 11 and
                                                // 12 give "11, 12", logged as "{11, 12}".
                                                for (String tid : tid) {
                                                    final ContentActivity.FavoriteChangeMsg favoriteChangeMsg = new ContentActivity.FavoriteChangeMsg(tid, false);
                                                    EventBus.getDefault().post(favoriteChangeMsg);
                                                    tidStr += tid + ", ";
                                                }
                                                if (tidStr.length() >= 2) {
                                                    tidStr = tidStr.substring(0, tidStr.length() - 2);
                                                }
                                                // Reloading with isAfterDel true fetches from page
                                                // one without a screen-view log and clears the
                                                // now-stale positions.
                                                reload(true);
                                                AppUtil.toastStatusMsg(getLifecycleActivity(), tStatusWrapper);
                                                EventBus.getDefault().postSticky(new MyCollectionHelper.ChangeModeMsg(0, -1));
                                                GAHelper.log_click_on_add_remove_bookmark_thread_event(getLifecycleActivity(),
                                                        screen,
                                                        MyCollectionHelper.getGid(getLifecycleActivity(), fidForGA),
                                                        MyCollectionHelper.getGidName(getLifecycleActivity(), fidForGA),
                                                        fidForGA,
                                                        MyCollectionHelper.getFidName(getLifecycleActivity(), fidForGA),
                                                        String.format("{%s}", tidStr),
                                                        "n");
                                            }
                                        }
                                    },
                                    new ToastErrorListener(fragment.getLifecycleActivity()) {
                                        @Override
                                        public boolean handleErrorResponse(VolleyError volleyError) {
                                            AppUtil.closeWaitDialog();
                                            return AppUtil.showSimpleErrorDialog(getLifecycleActivity(), volleyError);
                                        }
                                    },
                                    "thread",
                                    tid
                            );

                        } catch (NumberFormatException nfe) {
                            // A malformed position string stops the loop before any request is
                            // sent, so nothing is deleted.
                            nfe.printStackTrace();
                        }

                    }
                })
                .setNegativeButton(getString(R.string.xd_general_cancel), null)
                .show();

    }
}
