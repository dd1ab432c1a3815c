/*
 * Shows the user's bookmarked posts in a paging RecyclerView. Pages come from TPhoneService and
 * are appended to mPost, which the inner adapter binds directly. Every tap goes through one click
 * handler: in browse mode (viewMode 0) it opens the thread, and in delete mode (viewMode 1) it
 * toggles the row's delete selection. setViewMode attaches the matching touch listener. Mode
 * changes and delete confirmations arrive as sticky EventBus messages, and a confirmed delete goes
 * through MyCollectionHelper and then reloads from page 1. onViewCreated must run before any
 * loading, because it finds the views that loadNextPage and reload use and restores the saved
 * list, page and selection.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import soldelia.forum.dto.TMyBookmarkWrapper;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.PostImageGridListView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.ui.simple_webview.SimpleWebView;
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

/**
 * Show a list of posts that user has bookmarked
 */
public class MyBookmarkedPostFragment extends BaseFragment {

    /**
     * Label passed to the analytics screen-view log and to the bookmark handler when posts are
     * deleted.
     */
    public static final String screen = "Bookmark Post List";

    /**
     * Paging list whose listener calls loadNextPage when more rows are wanted; paging is switched
     * off while a reload starts and after a page comes back empty.
     */
    public PagingRecyclerView mRvList;
    /**
     * Made visible only when the first page holds no posts; it is also reported to the ad layer as
     * a covered view.
     */
    public View emptyView;

    public SwipeRefreshLayout mSwipeLayout;

    /**
     * Created on the first non-empty page; reload sets it to null so the next page builds a fresh
     * adapter instead of notifying an insert.
     */
    public MyBookmarkedPostAdapter adapter;

    // 0 = browse mode, 1 = delete mode
    public int viewMode = 0;

    /**
     * Number of the next page to request, starting at 1. It is incremented only after a non-empty
     * page arrives, so a failed request asks for the same page again. For example, after pages 1
     * and 2 load, page is 3.
     */
    public int page = 1;
    public int num = ConfigSettingManager.MY_PERPAGE;

    /**
     * Backing list shared with the adapter by reference; it is appended to and cleared in place so
     * the adapter only needs a notify call.
     */
    public ArrayList<TPost> mPost = new ArrayList<>(0);

    /**
     * Pid of the post opened most recently; in browse mode the adapter highlights the row whose
     * pid matches.
     */
    public String lastReadPid = null;

    /**
     * Adapter positions, stored as strings, of the rows picked for deletion; they index mPost, so
     * they are only meaningful until the list is reloaded.
     */
    public ArrayList<String> mDelSelectedArr = new ArrayList<>();

    /**
     * Static, so every instance shares it; it gates the screen-view analytics log and the "all
     * records shown" snackbar.
     */
    public static boolean isAtFront = true;

    public static boolean isAtFront() {
        return isAtFront;
    }

    public static void setIsAtFront(boolean isAtFront) {
        MyBookmarkedPostFragment.isAtFront = isAtFront;
    }

    public static MyBookmarkedPostFragment newInstance() {
        MyBookmarkedPostFragment fragment = new MyBookmarkedPostFragment();
        return fragment;
    }

    public MyBookmarkedPostFragment() {
        // Required empty public constructor
    }

    @Override
    public String getScreenName() {
        return getResources().getString(R.string.xd_ga_bookmark_post_list);
    }

    @Override
    public ArrayList<View> getVponCoveredViews() {
        // super fills mVponCoveredViews; the empty view is then appended so the ad layer accounts
        // for it as well.
        super.getVponCoveredViews();
        mVponCoveredViews.add(emptyView);
        return mVponCoveredViews;
    }

    public void gotoImageViewer(ArrayList<String> arrImages, int selectedPosition, String pid) {
        // pid is not used here; selectedPosition must be a valid index into arrImages, or get
        // throws before any intent is built.
        if (getLifecycleActivity() == null) return;

        Intent intent = new Intent(getLifecycleActivity(), ImageViewerActivity.class);
        Bundle b = new Bundle();
        b.putSerializable("ARGS_IMAGE_URLS", arrImages);
        b.putString("ARGS_SELECTED_IMG", arrImages.get(selectedPosition));
        intent.putExtras(b);
        // SINGLE_TOP with CLEAR_TOP reuses an existing viewer on the back stack instead of
        // stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NaviManager.startActivity(getLifecycleActivity(), intent);
    }

    public final void loadNextPage(boolean isAfterDel) {
        // Requests page number `page` with `num` items of type "post". The success path appends
        // the result to mPost, advances page and either builds the adapter or notifies a range
        // insert. The error path stops the spinner and releases the loading state so a later
        // scroll can retry the same page.
        TPhoneService service = TPhoneService.newInstance(this);
        service.getMyBookmarkList(new Response.Listener<TMyBookmarkWrapper>() {
            @Override
            public void onResponse(TMyBookmarkWrapper tMyFavoriteWrapper) {
                // The response can arrive after the fragment has left its activity; it is then
                // dropped without touching any view.
                if (getLifecycleActivity() == null) return;
                if (tMyFavoriteWrapper != null && tMyFavoriteWrapper.getMyBookmark() != null
                        && tMyFavoriteWrapper.getMyBookmark().getPost() != null) {
                    // An empty first page shows the empty view; an empty later page falls through
                    // to the else branch and ends paging instead.
                    if (page == 1 && (tMyFavoriteWrapper.getMyBookmark().getPost() == null || tMyFavoriteWrapper.getMyBookmark().getPost().size() == 0)) {
                        emptyView.setVisibility(View.VISIBLE);
                        mSwipeLayout.setRefreshing(false);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        if (tMyFavoriteWrapper.getMyBookmark().getPost() != null && tMyFavoriteWrapper.getMyBookmark().getPost() != null) {
                            if (tMyFavoriteWrapper.getMyBookmark().getPost().size() != 0) {
                                // Screen views are logged only while the screen is in front, and
                                // not for the reload that follows a delete.
                                if (isAtFront() && !isAfterDel) {
                                    GAHelper.log_bookmark_list_screen_view(getLifecycleActivity(), screen,"post");
                                }

                                page++;
                                if (tMyFavoriteWrapper.getMyBookmark().getPost().size() > 0)
                                    mPost.addAll(tMyFavoriteWrapper.getMyBookmark().getPost());

                                if (adapter == null) {
                                    adapter = new MyBookmarkedPostAdapter(getLifecycleActivity(), mPost);
                                    mRvList.setAdapter(adapter);
                                } else {
                                    // The new rows are already in mPost, so they start at the old
                                    // size. Example: 20 posts held, 20 arrive, so mPost is 40 and
                                    // the insert covers positions 20 to 39.
                                    int positionStart = mPost.size() - tMyFavoriteWrapper.getMyBookmark().getPost().size();
                                    adapter.notifyItemRangeInserted(positionStart, tMyFavoriteWrapper.getMyBookmark().getPost().size());
                                }

                                mSwipeLayout.setRefreshing(false);

                                // Paging is re-enabled here because reload disabled it;
                                // completeLoadingPage clears the in-progress state so the next
                                // page can be asked for.
                                mRvList.enablePaging(true);
                                mRvList.completeLoadingPage();
                            } else {
                                // Posts ran out: a snackbar is shown only when the screen is in
                                // front, and paging is disabled so scrolling no longer requests
                                // pages.
                                if (isAtFront())
                                    Snackbar.make(mRvList, getString(R.string.xd_history_allRecordsShown), Snackbar.LENGTH_SHORT).show();

                                mRvList.completeLoadingPage();
                                mRvList.enablePaging(false);
                            }
                        }
                    }
                }
            }
        }, new ToastErrorListener(getLifecycleActivity()) {
            @Override
            public boolean handleErrorResponse(VolleyError volleyError) {
                // Clears the spinner and loading state before the toast listener reports the
                // error.
                setRefreshing(false);
                if (mRvList != null)
                    mRvList.completeLoadingPage();
                return super.handleErrorResponse(volleyError);
            }
        }, "post", page + "", "", num + "");
    }

    /**
     * Remove all posts and reload from page 1
     */
    public final void reload(boolean isAfterDel) {
        // Resets to page 1 and clears mPost in place, keeping the adapter's shared reference. The
        // notify makes stale rows disappear before the adapter is dropped. loadNextPage then
        // builds a new adapter because adapter is null.
        page = 1;
        if (mPost == null) mPost = new ArrayList<>(0);
        else mPost.clear();

        if (adapter != null)
            adapter.notifyDataSetChanged();

        adapter = null;

        // Disabled until the first page arrives and loadNextPage turns paging back on.
        mRvList.enablePaging(false);
        loadNextPage(isAfterDel);
    }

    public void refreshPostList() {
        // Only stops the spinner; the swipe listener set in onViewCreated is the one that fetches
        // data.
        setRefreshing(false);
    }

    public final void setRefreshing(boolean isRefreshing) {
        // Does nothing before the views exist, and changes the layout only when the requested
        // state differs from the current one.
        if (mSwipeLayout == null) return;
        if (isRefreshing) {
            if (!mSwipeLayout.isRefreshing())
                mSwipeLayout.setRefreshing(true);
        } else {
            if (mSwipeLayout.isRefreshing())
                mSwipeLayout.setRefreshing(false);
        }
    }

    /**
     * Set on the swipe layout in onViewCreated and then replaced there by a listener that calls
     * reload.
     */
    public SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            setRefreshing(true);
            refreshPostList();
        }
    };

    /**
     * Show or hide Del button; If mode is Del, activate {@link MyBookmarkedPostFragment#mDelModeRecyclerItemClickListener};
     * Otherwise activate {@link MyBookmarkedPostFragment#mBrowseModeRecyclerItemClickListener}
     *
     * @param mode 0 for browse mode, otherwise delete mode
     */
    public final void setViewMode(int mode) {
        viewMode = mode;

        // Both listeners are removed first so exactly one is attached afterwards, whichever mode
        // was active before.
        mRvList.removeOnItemTouchListener(mDelModeRecyclerItemClickListener);
        mRvList.removeOnItemTouchListener(mBrowseModeRecyclerItemClickListener);

        if (mode == 0) {
            // Leaving delete mode discards every selection.
            mDelSelectedArr.clear();

            mRvList.addOnItemTouchListener(mBrowseModeRecyclerItemClickListener);
        } else
            mRvList.addOnItemTouchListener(mDelModeRecyclerItemClickListener);

        // Rebinds all rows so delete buttons show or hide and the last-read highlight follows the
        // mode.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Add or remove a position to or from {@link  MyBookmarkedPostFragment#mDelSelectedArr}
     *
     * @param v        btnDel
     * @param position The index of {@link MyBookmarkedPostFragment#mPost}
     */
    public final void toggleDel(View v, String position) {
        // The button's selected state decides whether this is an add or a remove, and the contains
        // check keeps the list free of duplicates. Example: tapping row 3 twice adds "3" and then
        // removes it.
        if (v == null) return;
        if (v.isSelected()) {
            mDelSelectedArr.remove(position);
            v.setSelected(false);
        } else {
            if (!mDelSelectedArr.contains(position))
                mDelSelectedArr.add(position);
            v.setSelected(true);
        }
    }

    /**
     * Shared by both touch listeners. It returns true when the tap was handled, swallows positions
     * beyond mPost, and returns false for any mode other than 0 or 1.
     */
    public final RecyclerItemClickListener.OnItemClickListener mBaseRecyclerItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position) {
            if (mPost == null || mPost.isEmpty() || position >= mPost.size()) return true;
            if (viewMode == 0) {
                // Before navigating, portrait mode passes the browse listener to
                // AppUtil.stopClickAfterWhile, while landscape mode resets it.
                if (DeviceUtil.isPortraitMode(getLifecycleActivity()))
                    AppUtil.stopClickAfterWhile(mBrowseModeRecyclerItemClickListener);
                else
                    mBrowseModeRecyclerItemClickListener.reset();

                // Builds a thread reference from the bookmarked post's tid, pid and fid; the group
                // id is looked up from the fid through the forum tree.
                TThread thread = new TThread();
                thread.setTid(mPost.get(position).getTid());
                thread.setPid(mPost.get(position).getPid());
                String fid = mPost.get(position).getFid();
                thread.setFid(fid);
                thread.setGid(ForumTreeManager.getGidByFid(getLifecycleActivity(), fid));

                // region: A/B Test Log
                if (getLifecycleActivity() != null
                        && getLifecycleActivity().getApplicationContext() != null
                        && getView() != null) {
                    // The A/B view-thread log is sent only when this feature flag is on and the
                    // fragment still has an activity, context and view.
                    if (Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION) {
                        Bundle bundle = new Bundle();
                        ForumHelper.putThreadFid(thread, bundle, AB_GeneralLog.PARAM_TR_FID);
                        bundle.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(thread.getGid()));
                        ForumHelper.putThreadTid(thread, bundle, AB_GeneralLog.PARAM_TR_TID);
                        bundle.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_MY);
                        thread.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_MY);
                        bundle.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(null));
                        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(bundle);
                    }
                }
                // endregion

                updateThreadsBank(null);
                // Opens the thread, then records its pid and rebinds so the highlight moves to
                // this row.
                NaviManager.viewThread(getLifecycleActivity(), thread);
                lastReadPid = mPost.get(position).getPid();

                adapter.notifyDataSetChanged();
            } else if (viewMode == 1) {
                // In delete mode a tap toggles that row's delete button, and the position is
                // stored as a string.
                View viewDel = view.findViewById(R.id.btnFavDel);
                toggleDel(viewDel, position + "");
            } else
                return false;

            return true;
        }
    };

    /**
     * Both listeners wrap the same base handler; the browse one is built with true and the delete
     * one with false, and setViewMode attaches only one at a time.
     */
    public RecyclerItemClickListener mBrowseModeRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(),
            true, mBaseRecyclerItemClickListener);

    public RecyclerItemClickListener mDelModeRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(),
            false, mBaseRecyclerItemClickListener);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the view.
        View v = inflater.inflate(R.layout.fragment_bookmarked_post, null);
        return v;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in delete mode returns to browse mode and consumes the key. In browse mode it
        // returns false, so the caller handles it. Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            switch (viewMode) {
                case 0:
                    return false;
                case 1:
                    setViewMode(0);
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        // Only logs; no caches are trimmed here.
        TUtil.log("onLowMemory()");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves the selection, loaded posts and next page so onViewCreated can restore them
        // without fetching again.
        Bundle arrayListBundle = new Bundle();
        arrayListBundle.putSerializable("SAVED_DEL_LIST", mDelSelectedArr);
        arrayListBundle.putSerializable("SAVED_POST_LIST", mPost);
        arrayListBundle.putSerializable("SAVED_PAGE", page);
        saveBundleViewModel(arrayListBundle);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The isRegistered checks stop repeated onStart calls from registering twice. Sticky
        // registration delivers a mode or delete message posted before this fragment started.
        // Unregistering happens only in onDestroy.
        if (!SettingManager.getTextSizeEventBus().isRegistered(this))
            SettingManager.getTextSizeEventBus().register(this);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().registerSticky(this);
    }

    /**
     * Rebinds rows when the subject text size changes, so titles take the new size.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        if (msg == null) return;
        if (msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT) {
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view-model bundle must be set up before the saved bundle can be read.
        initBundleViewModel(this);

        Bundle bundle = getSavedBundleFromViewModel();
        if (bundle != null) {
            // Restored values replace the field defaults; mPost now points to the list from the
            // bundle, and the adapter is built on it below.
            mDelSelectedArr = (ArrayList<String>) bundle.getSerializable("SAVED_DEL_LIST");
            mPost = (ArrayList<TPost>) bundle.getSerializable("SAVED_POST_LIST");
            page = bundle.getInt("SAVED_PAGE");
        }

        emptyView = view.findViewById(R.id.empty_view);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);
        // This listener is replaced a few lines down by one that calls reload, so a swipe reloads
        // from page 1.
        mSwipeLayout.setOnRefreshListener(mOnRefreshListener);

        mRvList = (PagingRecyclerView) view.findViewById(R.id.rvList);

        LinearLayoutManager llm = new LinearLayoutManager(getLifecycleActivity());
        // A vertical linear layout manager is set before any adapter is attached.
        mRvList.setLayoutManager(llm);

        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload(false);
            }
        });

        mRvList.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage(false);
            }
        });

        // With nothing restored, the list is fetched from page 1. Otherwise an adapter is built
        // over the restored list, and paging continues from the saved page.
        if (mPost == null || mPost.isEmpty())
            reload(false);
        else {
            mRvList.enablePaging(true);

            adapter = new MyBookmarkedPostAdapter(getLifecycleActivity(), mPost);
            mRvList.setAdapter(adapter);
        }

        // Attaches the touch listener for the current mode; a new fragment starts in browse mode.
        setViewMode(viewMode);
    }

    @Override
    public void onDestroy() {
        // Evicting the cache runs entryRemoved for each cached ad, recycling every ad view before
        // the fragment is destroyed.
        if (adapter != null)
            adapter.clearAdViewCache();
        super.onDestroy();
        SettingManager.getTextSizeEventBus().unregister(this);

        EventBus.getDefault().unregister(this);
    }

    public class MyBookmarkedPostAdapter extends RecyclerView.Adapter<MyBookmarkedPostAdapter.NormalTextViewHolder> {
        /**
         * Holds up to 10 ad containers for showAd. Any removal, whether eviction, replacement or
         * evictAll, passes the old view to recycleAdViewAndLogError.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10) {
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue) {
                if (oldValue != null) {
                    ForumHelper.recycleAdViewAndLogError(oldValue, "My Favorite - Ad LRU entryRemoved #", key, "TAd");
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        /**
         * Keeps a reference to the caller's list, so later appends and clears become visible after
         * a notify call.
         */
        public MyBookmarkedPostAdapter(Context context, ArrayList<TPost> arrThreads) {
            ctx = context;
            mBookmarkedPostList = arrThreads;
        }

        /**
         * Removes all Ad View
         */
        public void clearAdViewCache() {
            adViewCache.evictAll();
        }

        public Context ctx;
        public ArrayList<TPost> mBookmarkedPostList;

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            public ImageView imgGid;
            public TextView tvTitle;
            public SimpleWebView tvContent;
            public TextView tvUserName;
            public TextView mTvTime;
            public View cell;
            public View btnDel;
            public PostImageGridListView imgList;
            public ViewGroup wrapperAdContainer;

            public NormalTextViewHolder(View v) {
                // Each row's views are looked up once when the holder is created, not on every
                // bind.
                super(v);
                imgGid = (ImageView) v.findViewById(R.id.imgGid);
                mTvTime = (TextView) v.findViewById(R.id.tvTime);
                btnDel = v.findViewById(R.id.btnFavDel);
                cell = v.findViewById(R.id.llhistoryItem);

                wrapperAdContainer = (ViewGroup) v.findViewById(R.id.wrapperAdContainer);

                tvTitle = (TextView) v.findViewById(R.id.tvTitle);
                tvUserName = (TextView) v.findViewById(R.id.tvUserName);
                tvContent = (SimpleWebView) v.findViewById(R.id.tvContent);
                imgList = (PostImageGridListView) v.findViewById(R.id.imgList);
            }
        }

        public TPost getItem(int pos) {
            // Returns null only when there is no list; an out-of-range pos throws.
            if (mBookmarkedPostList != null)
                return mBookmarkedPostList.get(pos);

            return null;
        }

        @Override
        public int getItemCount() {
            return mBookmarkedPostList == null ? 0 : mBookmarkedPostList.size();
        }

        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, final int position) {
            // Binding is skipped when the fragment has no activity, since the lookups below need
            // it.
            if (getLifecycleActivity() == null) return;
            if (mBookmarkedPostList == null) return;

            final TPost post = mBookmarkedPostList.get(position);
            if (post == null) return;

            holder.tvTitle.setText(post.getSubject());

            if (holder.tvContent != null) {
                // Images are stripped from the HTML because they are shown separately in the image
                // grid below.
                String content = PostImageGridListView.getHtmlContentWithoutImages(post.getContent());
                // The width passed is the fragment view's width when a view exists, otherwise the
                // screen width from DeviceUtil.
                int containerWidthInDp = getView() != null ?
                        getView().getWidth() :
                        DeviceUtil.getScreenWidthDp(BaseApplication.getAppContext());
                holder.tvContent.loadData(content, containerWidthInDp, false);
                // The content view would otherwise take the tap, so it forwards to the shared
                // click handler with the bound position.
                holder.tvContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mBaseRecyclerItemClickListener.onItemClick(v, position);
                    }
                });
            }

            // The dateline is a seconds string turned into milliseconds, so "1000" becomes
            // 1000000; a non-numeric or null value throws here.
            long dateline = Long.parseLong(post.getDateline().trim()) * 1000;
            holder.mTvTime.setText(TUtil.getViewDayWithTime(getLifecycleActivity(), dateline, true));

            if (post.getAuthor() != null) {
                holder.tvUserName.setText(post.getAuthor().getUsername());
            }

            // The group icon comes from the group id looked up through the post's forum id.
            String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), post.getFid());
            AppUtil.getIconByGidWithUrl(holder.imgGid, ForumTreeManager.getGidIconUrlByGid(getLifecycleActivity(), gid), gid);

            //check last read
            if (post.getPid().equals(lastReadPid) && viewMode == 0) {
                // Only in browse mode does the last-opened row get the orange line and the
                // selected background; every other row is reset, because holders are reused.
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.bg_mine_item_selected));
            } else {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.primaryBackground));
            }

            //handle del mode
            if (viewMode == 0) {
                // Holders are recycled, so the delete button's visibility and selected state are
                // set on every bind from viewMode and mDelSelectedArr.
                holder.btnDel.setVisibility(View.GONE);
            } else if (viewMode == 1) {
                holder.btnDel.setVisibility(View.VISIBLE);
                if (mDelSelectedArr.contains(position + "")) {
                    holder.btnDel.setSelected(true);
                } else {
                    holder.btnDel.setSelected(false);
                }
            }

            if (holder.imgList != null) {
                // The same image list is passed for both arguments.
                holder.imgList.setData(post.getImages(), post.getImages());
                holder.imgList.setCallbacks(new PostImageGridListView.Callbacks() {
                    @Override
                    public void onItemClicked(PostImageGridListView view, int index, String url) {
                        // Passes every URL in the grid so the viewer opens at the tapped index.
                        gotoImageViewer(view.getAllImageUrls(), index, post.getPid());
                    }

                    @Override
                    public void onItemLongClicked(PostImageGridListView view, int index, String url) {

                    }
                });
            }

            // region: Set Ad
            TAdParam tAdParam = new TAdParam();

            // Each row asks the ad manager for an ad in its container; the row position and cache
            // let showAd reuse or recycle ad views.
            tAdParam.setAdContainer(holder.wrapperAdContainer);
            tAdParam.setPageClassName("MY");
            tAdParam.setPosition(position);
            tAdParam.setContentUrl("https://www.forum.example/my.php?item=favorites&type=post");
            tAdParam.setVponCoveredViews(getVponCoveredViews());

            NWAdManager.getInstance(getLifecycleActivity()).showAd(tAdParam, adViewCache);
            // endregion
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NormalTextViewHolder(LayoutInflater.from(ctx).inflate(R.layout.cell_my_bookmarked_post, parent, false));
        }

        @Override
        public void onViewDetachedFromWindow(NormalTextViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * Changes the view mode; when entering delete mode, re-applies the selection to the visible rows
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MyCollectionHelper.ChangeModeMsg msg) {
        // Only messages for screen 1 are handled. The sticky copy is removed so it is not
        // delivered again on the next registration. When entering delete mode, the stored
        // selections are reapplied to rows that are currently bound; rows off screen get their
        // state when bound.
        if (msg == null) return;

        if (msg.screen == 1) {
            EventBus.getDefault().removeStickyEvent(msg);

            setViewMode(msg.viewMode);
            if (msg.viewMode == 1) {
                if (mDelSelectedArr != null && !mDelSelectedArr.isEmpty()) {
                    for (String s : mDelSelectedArr) {
                        // Positions are parsed back from strings; a row that is not bound yields
                        // no holder and is skipped.
                        RecyclerView.ViewHolder vh = mRvList.findViewHolderForAdapterPosition(Integer.parseInt(s));
                        if (vh == null) continue;
                        View btnDel = vh.itemView.findViewById(R.id.btnFavDel);
                        if (btnDel != null) btnDel.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Asks for confirmation and deletes the selected bookmarked posts
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MyCollectionHelper.ConfirmDeleteMsg msg) {
        if (msg == null) return;

        // Only tab 1 is handled, and the sticky copy is removed so the request is not repeated.
        if (msg.tab == 1) {
            EventBus.getDefault().removeStickyEvent(msg);

            // With nothing selected, no dialog is shown; a sticky message asks for a return to
            // browse mode.
            if (mDelSelectedArr != null && mDelSelectedArr.size() == 0) {
                EventBus.getDefault().postSticky(new MyCollectionHelper.ChangeModeMsg(0, -1));
                return;
            }

            // The confirmation text is filled in with the number of selected posts.
            String msgS = String.format(getString(R.string.xd_favorite_dlg_del_favorite), mDelSelectedArr.size());
            new AlertDialog.Builder(getLifecycleActivity())
                    .setMessage(msgS)
                    .setPositiveButton(getString(R.string.xd_general_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (adapter == null) return;

                            // Collects the selected posts by their stored positions. fidToDel ends
                            // up as the fid of the last post in the loop, and that one fid is sent
                            // with every pid.
                            final ArrayList<TPost> arrPostToDel = new ArrayList<TPost>();

                            String pidArrToDel = "";
                            String fidToDel = "";
                            // A position that fails to parse ends the handler here through the
                            // catch, before any wait dialog or request.
                            try {
                                for (String s : mDelSelectedArr) {
                                    fidToDel = adapter.getItem(Integer.parseInt(s)).getFid();
                                    arrPostToDel.add(adapter.getItem(Integer.parseInt(s)));
                                    pidArrToDel = adapter.getItem(Integer.parseInt(s)).getPid();
                                }

                                if (getLifecycleActivity() == null) return;

                                // A wait dialog is shown before the bookmark request is made.
                                AppUtil.showWaitDialog(getLifecycleActivity());
                                final ArrayList<String> postToDelIds = new ArrayList<>();
                                for (TPost post : arrPostToDel) {
                                    postToDelIds.add(post.getPid());
                                }
                                MyCollectionHelper.handleBookmarkPost(getLifecycleActivity(), postToDelIds, -1, false, fidToDel,
                                        screen, getResources().getString(R.string.xd_ga_bookmark_post_list), null, new MyCollectionHelper.Callbacks() {
                                    @Override
                                    public void onFinished(boolean isAdded, int action, boolean isCached, String result) {
                                        // Only when the callback reports isAdded does the cleanup
                                        // run. Other screens hear about each removed pid, the list
                                        // reloads marked as after a delete so no screen view is
                                        // logged, a toast shows the result, browse mode is
                                        // requested, and post lists are told to refresh their
                                        // bookmark status.
                                        if (isAdded) {
                                            for (String postId : postToDelIds) {
                                                EventBus.getDefault().post(new ContentActivity.FavoriteChangeMsg(postId, false));
                                            }

                                            reload(true);
                                            Toast.makeText(getLifecycleActivity(), result, Toast.LENGTH_LONG).show();
                                            EventBus.getDefault().postSticky(new MyCollectionHelper.ChangeModeMsg(0, -1));
                                            EventBus.getDefault().postSticky(new PostListBaseFragment.RefreshBookmarkPostStatus(arrPostToDel));
                                        }
                                    }
                                });
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.xd_general_cancel), null)
                    .show();
        }
    }
}
