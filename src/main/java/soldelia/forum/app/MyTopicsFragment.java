/*
 * Shows a paged, pull-to-refresh list of threads: the own list (read from getMyThread) or, when a
 * uid argument is given, a member's list (read from getMemberThread). onViewCreated either
 * rebuilds the adapter from state restored out of the view-model bundle or calls reload. reload
 * resets the page counter and swaps in a fresh list, then calls loadNextPage. Each successful
 * response appends to mThread, which the adapter shares by reference, and advances page. The
 * adapter binds rows, plays a once-per-row reveal of the stats panel that the toolbar menu
 * toggles, and highlights the last clicked thread through the static threadId, which a click also
 * uses to open that thread.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.TMyThread;
import soldelia.forum.dto.TMyThreadWrapper;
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
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class MyTopicsFragment extends BaseFragment
{
    /**
     * True only when a non-null uid argument was supplied; it picks the member response part, the
     * row layout and title, and suppresses the toolbar menu.
     */
    public boolean isViewMember = false;

    /**
     * One-based number of the next page to request; reload resets it to 1, and it only advances
     * after a non-empty page has been appended.
     */
    public int                page                = 1;
    /**
     * Page size, sent as a string with every request.
     */
    public int                num                 = ConfigSettingManager.MY_PERPAGE;
    public PagingRecyclerView mRvList;
    public Toolbar            mToolbar;
    public TextView           tvHeader;

    /**
     * Shared by reference with the adapter, so appends show up in the list; reload replaces the
     * object, and in-flight responses compare references to detect that they are stale.
     */
    public ArrayList < TThread > mThread             = new ArrayList <>();
    public UserTopicVoteAdapter  adapter;
    /**
     * Whether own-list rows show the views/replies/shares/bookmarks panel; the action_result menu
     * item flips it.
     */
    public boolean               isCheckingSummary   = true;
    /**
     * Parallel to mThread, one flag per row, true once that row's reveal animation has run;
     * loadNextPage appends one false per new thread so indexes keep matching.
     */
    public ArrayList < Boolean > animStartedList     = new ArrayList <>();
    /**
     * Picks the fade-plus-slide reveal when true, the slide-only reveal when false; the summary
     * toggle sets it to false.
     */
    public boolean               isUsePopupAnim      = false;
    /**
     * Read from the arguments only in the discuss app; when true the toolbar title is blanked and
     * tvHeader shows the thread count instead.
     */
    public boolean               shouldShowHeaderTitle = false;

    public View                     emptyView;
    public SwipeRefreshLayout       mSwipeLayout;
    /**
     * Empty for the own list; passed unchanged as the uid parameter of every request.
     */
    public String uid = "";

    /**
     * Static, so shared by every instance: the total count and author name come from the latest
     * successful page and are saved and restored with the bundle.
     */
    public static int    mTotalThreads;
    public static String mUserName;
    /**
     * tid of the most recently clicked row; onBindViewHolder compares each row against it to draw
     * the highlight.
     */
    public static String threadId;
    
    /**
     * Builds a member-list instance; the uid travels under the key that onViewCreated reads back.
     */
    public static MyTopicsFragment newInstance(String uid) {
        MyTopicsFragment instance = new MyTopicsFragment();
        Bundle b = new Bundle();
        b.putString("ARGS_EXTRA_UID", uid);
        instance.setArguments(b);
        return instance;
    }

    /**
     * Builds an own-list instance with no arguments, so uid stays empty and isViewMember stays
     * false.
     */
    public static MyTopicsFragment newInstance() {
        return new MyTopicsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_topic_vote, container, false);
    }

    /**
     * Reads arguments, restores saved state, wires the list, refresh and paging, then sets up the
     * toolbar; the toolbar is looked up through getView because it belongs to the inflated layout.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            // A present but null uid is treated like no uid, leaving the fragment on the own list.
            if (getArguments().getString("ARGS_EXTRA_UID") != null) {
                uid = getArguments().getString("ARGS_EXTRA_UID");
                isViewMember = true;
            }

            if (AppUtil.isDiscussApp()) {
                shouldShowHeaderTitle = getArguments().getBoolean("ARGS_EXTRA_SHOULD_SHOW_HEADER_TITLE");
                TUtil.logError("MyTopics", "It should show the header title but hide the toolbar's title!");
            }
        }

        // Restore the data from Saved Bundle
        initBundleViewModel(this);
        // The bundle was written by onSaveInstanceState; when present, the list, page and
        // animation flags are reused so no request is needed.
        Bundle bundle = super.getSavedBundleFromViewModel();
        if (bundle != null) {
            page                 = bundle.getInt("KEY_PAGE");
            // The list is stored as a Serializable and cast back here; its keys must match those
            // written in onSaveInstanceState.
            mThread              = (ArrayList < TThread >) bundle.getSerializable("KEY_THREAD_LIST");
            isCheckingSummary    = bundle.getBoolean("KEY_IS_CHECKING_SUMMARY");
            animStartedList      = (ArrayList < Boolean >)bundle.getSerializable("KEY_ANIM_LIST");
            mTotalThreads        = bundle.getInt("KEY_TOTAL_THREADS");
            mUserName            = bundle.getString("KEY_AUTHOR_NAME");
        }

        this.tvHeader     = (TextView) view.findViewById(R.id.tvHeader);
        this.emptyView    = view.findViewById(R.id.empty_view);
        this.mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_layout);

        this.mRvList      = (PagingRecyclerView)view.findViewById(R.id.rvList);
        mRvList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);

        // SwipeRefreshLayout used to pull down to refresh the whole list
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                reload();
            }
        });
        mRvList.enablePaging(true);
        // The paging view calls back here when it wants more rows; loadNextPage requests the page
        // number held in page.
        mRvList.setPagingListener(new PagingListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }
        });

        // With nothing restored the first page is fetched; otherwise a new adapter is bound to the
        // restored list and the header is redrawn from the restored static count and name.
        if (mThread == null || mThread.isEmpty()) {
            reload();
        } else {
            mRvList.enablePaging(true);
            adapter = new UserTopicVoteAdapter(getLifecycleActivity(), mThread);
            mRvList.setAdapter(adapter);
            this.decoHeaderView();
        }

        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null && mToolbar != null) {
            mToolbar.setTitle(getString(isViewMember ? R.string.xd_profile_recent_posts : R.string.xd_history_myPost));
            if (AppUtil.isDiscussApp() && shouldShowHeaderTitle) {
                mToolbar.setTitle("");
            }
            // When the header title is off and back navigation is enabled, the gid icon and
            // my_topic menu are used; otherwise both depend on whether the host is
            // SimpleContentActivity, which gets a back arrow and a menu without the profile entry.
            if (shouldShowHeaderTitle == false &&
                isFeaturePostListBackNavEnabled()) {
                mToolbar.setNavigationIcon(R.drawable.gid);
                if (isViewMember == false) {
                    mToolbar.inflateMenu(R.menu.my_topic);
                }
            } else {
                mToolbar.setNavigationIcon((getLifecycleActivity() instanceof SimpleContentActivity) ? R.drawable.btn_back : R.drawable.gid);
                if (isViewMember == false) {
                    mToolbar.inflateMenu((getLifecycleActivity() instanceof SimpleContentActivity) ? R.menu.my_topic_no_profile : R.menu.my_topic);
                }
            }
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
            // The menu listener is attached only for the own list, matching the menus inflated
            // above.
            if (isViewMember == false) {
                mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
            }

        }

    }

    /**
     * Fetches the page held in page and appends it to mThread; the list reference is captured
     * first so a reply that arrives after reload can be recognised and ignored.
     */
    public final void loadNextPage() {
        final ArrayList<TThread> requestList = mThread;
        TPhoneService.newInstance(MyTopicsFragment.this).getMemberThreads(
                response -> {
                    TMyThreadWrapper mMemberThreadWrapper =  response;
                    // Drops the reply if reload swapped the list or the view, list, empty view or
                    // refresh layout is gone.
                    if (requestList != mThread || MyTopicsFragment.this.getLifecycleActivity() == null || MyTopicsFragment.this.getView() == null ||
                        MyTopicsFragment.this.mRvList == null || MyTopicsFragment.this.emptyView == null || MyTopicsFragment.this.mSwipeLayout == null)
                        return;
                    
                    if (mMemberThreadWrapper != null) {
                        TMyThread mLoadingMyThread = new TMyThread();
                        // The wrapper carries both parts; isViewMember decides which one holds
                        // this request's threads.
                        if (isViewMember) {
                            mLoadingMyThread = mMemberThreadWrapper.getMemberThread();
                        } else {
                            mLoadingMyThread = mMemberThreadWrapper.getMyThread();
                        }
                        // An empty first page shows the empty view and stops the spinner; paging
                        // is left enabled.
                        if (page == 1 && (mLoadingMyThread == null || mLoadingMyThread.getThread() == null || mLoadingMyThread.getThread().size() == 0)) {
                            emptyView.setVisibility(View.VISIBLE);
                            mSwipeLayout.setRefreshing(false);
                            if(isViewMember){
                                GAHelper.log_view_member_history_event(getLifecycleActivity());
                            }else {
                                GAHelper.log_history_Screen_View(getLifecycleActivity(), "History - My Thread", "my_thread");
                            }

                        }else{
                            emptyView.setVisibility(View.GONE);

                            // An empty later page means everything is loaded: a snackbar says so
                            // and paging is switched off until the next reload.
                            if (mLoadingMyThread == null || mLoadingMyThread.getThread() == null || mLoadingMyThread.getThread().size() == 0) {

                                Snackbar.make(mRvList, getString(R.string.xd_history_allRecordsShown), Snackbar.LENGTH_SHORT).show();
                                mRvList.completeLoadingPage();
                                mRvList.enablePaging(false);
                            }else
                            {

                                // Flags are appended before the threads so each new row's index
                                // has a matching false flag.
                                for (int i = 0; i < mLoadingMyThread.getThread().size(); ++i)
                                {
                                    animStartedList.add(false);
                                }

                                mThread.addAll(mLoadingMyThread.getThread());
                                
                                page++;

                                // The total is read again from the wrapper part chosen by
                                // isViewMember, and the author name comes from the first thread of
                                // this page; both feed decoHeaderView.
                                this.mTotalThreads = isViewMember ? NumberUtil.parseInt(mMemberThreadWrapper.getMemberThread().getTotalThreads()) : NumberUtil.parseInt(mMemberThreadWrapper.getMyThread().getTotalThreads());
                                this.mUserName = mLoadingMyThread.getThread().get(0).getAuthor().getUsername();
                                this.decoHeaderView();
                                // After reload the adapter is null, so a new one is bound to the
                                // fresh list; otherwise only the new range is announced, e.g. 20
                                // old rows plus 10 new gives size 30, positionStart 20, count 10.
                                if (adapter == null) {
                                    adapter = new UserTopicVoteAdapter(getLifecycleActivity(), mThread);
                                    mRvList.setAdapter(adapter);
                                } else {
                                    int positionStart = mThread.size() - mLoadingMyThread.getThread().size();
                                    adapter.notifyItemRangeInserted(positionStart, mLoadingMyThread.getThread().size());
                                }

                                mSwipeLayout.setRefreshing(false);
                                mRvList.completeLoadingPage();
                                if(isViewMember){
                                    GAHelper.log_view_member_history_event(getLifecycleActivity());
                                }else {
                                    GAHelper.log_history_Screen_View(getLifecycleActivity(), "History - My Thread", "my_thread");
                                }
                            }
                        }

                    }
                }, new ToastErrorListener(getLifecycleActivity()) {
                    // The superclass shows the error; the spinner and paging state are only reset
                    // when the failed request still belongs to the current list.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        if (requestList == mThread) {
                            mSwipeLayout.setRefreshing(false);
                            mRvList.completeLoadingPage();
                        }
                    }
                },
                page+"",
                "",
                num+"",
                uid,
                "",
                isViewMember
        );
    }

    /**
     * Sets the header line only in the discuss app with the header flag on and tvHeader present;
     * an empty list hides it, otherwise it shows the static count, prefixed by mUserName for a
     * member list.
     */
    public final void decoHeaderView() {
        if (AppUtil.isDiscussApp() == false) {
            return;
        }
        if (this.shouldShowHeaderTitle == false) {
            return;
        }
        if (tvHeader == null) {
            return;
        }
        if (mThread == null || mThread.size() == 0) {
            tvHeader.setVisibility(View.GONE);
            return;
        }
        tvHeader.setVisibility(View.VISIBLE);
        tvHeader.setText(isViewMember ? getString(R.string.xd_history_threadsByUser, mUserName, mTotalThreads) : getString(R.string.xd_history_threadsByMe, mTotalThreads));
    }

    /**
     * Resets paging, thread list and animation flags, then fetches page 1.
     */
    public final void reload() {
        page = 1;
        mThread = new ArrayList< TThread >();
        animStartedList = new ArrayList <> ();

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Clearing the adapter makes the next successful page create a new one bound to the new
        // list object.
        adapter = null;

        // Paging may have been switched off after the last page; a reload makes more pages
        // possible again.
        mRvList.enablePaging(true);

        loadNextPage();
    }

    /**
     * onStart runs on every return to the foreground, so registration is checked first to avoid
     * registering twice.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (SettingManager.getTextSizeEventBus().isRegistered(this) == false) {
            SettingManager.getTextSizeEventBus().register(this);
        }

    }

    /**
     * Delivered by EventBus on the main thread; only subject text size changes rebind the rows,
     * because onBindViewHolder reads that size.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        if (msg == null) {
            return;
        }
        if (msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The state goes into the view-model bundle read back in onViewCreated, under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_PAGE", page);
        bundle.putSerializable("KEY_THREAD_LIST", mThread);
        bundle.putBoolean("KEY_IS_CHECKING_SUMMARY", isCheckingSummary);
        bundle.putSerializable("KEY_ANIM_LIST", animStartedList);

        bundle.putInt("KEY_TOTAL_THREADS", this.mTotalThreads);
        bundle.putString("KEY_AUTHOR_NAME", this.mUserName);

        saveBundleViewModel(bundle);
    }

    @Override
    public void onDestroy() {
        // Evicting the ad cache makes entryRemoved recycle each cached ad view before the fragment
        // is torn down.
        if (adapter != null) {
            adapter.clearAdViewCache();
        }
        super.onDestroy();
        SettingManager.getTextSizeEventBus().unregister(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        TUtil.log("onLowMemory()");
    }

    /**
     * Binds TThread rows from the fragment's list and reads fragment state such as isViewMember,
     * isCheckingSummary and animStartedList directly.
     */
    public class UserTopicVoteAdapter extends RecyclerView.Adapter < UserTopicVoteAdapter.NormalTextViewHolder > {
        public final LayoutInflater mLayoutInflater;
        public ArrayList < TThread > mUserList;

        public UserTopicVoteAdapter(Context pContext, ArrayList < TThread > pArrayList) {
            // Keeps the given list reference, so later appends to mThread are visible without
            // copying.
            this.mUserList       = pArrayList;
            this.mLayoutInflater = LayoutInflater.from(pContext);
        }

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            public TextView mTvSubject;
            public TextView mTvForumName;
            public ImageView imgGid;
            public TextView mTvTime;
            public View mSummary;
            public View mDeCorline;
            public ViewGroup wrapperAdContainer;
            public View mRoot;
            public TextView tvLastReply;
            public ImageView imgVipIcon;
            public ViewGroup mainWrapper;

            public NormalTextViewHolder(View view) {
                super(view);
                this.mTvSubject        = (TextView)  view.findViewById(R.id.tvSubject);
                this.mTvForumName      = (TextView)  view.findViewById(R.id.tvForumName);
                this.imgGid            = (ImageView) view.findViewById(R.id.imgGid);
                this.mTvTime           = (TextView)  view.findViewById(R.id.tvTime);
                this.mSummary          = view.findViewById(R.id.viewSummary);
                this.mDeCorline        = view.findViewById(R.id.deCorline);
                // Only own-list rows bind tvLastReply, so it stays null in member holders.
                if(!isViewMember) {
                    this.tvLastReply   = view.findViewById(R.id.tvLastReply);
                }
                this.wrapperAdContainer = (ViewGroup) view.findViewById(R.id.wrapperAdContainer);
                this.mRoot              = (View)      view.findViewById(R.id.root);
                this.imgVipIcon         = (ImageView) view.findViewById(R.id.imgVipIcon);
                this.mainWrapper        = (ViewGroup) view.findViewById(R.id.mainWrapper);
            }
        }

        /**
         * Every row in one adapter gets the same type: 1 for member lists, 0 for the own list.
         */
        @Override
        public int getItemViewType(int position) {
            return (isViewMember) ? 1 : 0;
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Type 1 uses the member row layout, which has no tvLastReply binding.
            if (1 == viewType) {
                return new NormalTextViewHolder(this.mLayoutInflater.inflate(R.layout.cell_mine_list_item, viewGroup, false));
            } else {
                return new NormalTextViewHolder(this.mLayoutInflater.inflate(R.layout.cell_my_topic, viewGroup, false));
            }
        }

        /**
         * Clear the adViewCache.
         */
        public void clearAdViewCache() {
            // evictAll calls entryRemoved for each cached entry, which recycles its view.
            this.adViewCache.evictAll();
        }

        /**
         * Holds up to 10 ad views keyed by position index; entryRemoved recycles the displaced
         * view whether it was evicted or replaced.
         */
        public LruCache <Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10){
            @Override
            public void entryRemoved(boolean evicted, Integer adIndex, LinearLayout oldAdView, LinearLayout newAdView) {
                if (oldAdView != null) {
                    ForumHelper.recycleAdViewAndLogError(oldAdView, "My Topic - Ad LRU entryRemoved #", adIndex, "TAd");
                }
                super.entryRemoved(evicted, adIndex, oldAdView, newAdView);
            }
        };

        /**
         * Fills text, time, icons, highlight, ad slot and VIP badge. Every visibility is set
         * explicitly in both directions because holders are recycled between positions.
         */
        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, int position) {
            holder.mTvSubject.setText(this.mUserList.get(position).getSubject());
            holder.mTvSubject.setTextSize(SettingManager.getInstance(MyTopicsFragment.this.getLifecycleActivity()).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));
            holder.mTvForumName.setText(this.mUserList.get(position).getFname());
            // Member rows parse the last-post time with a US pattern of date, 12-hour time and
            // marker, then show only the date part. If parsing fails lastpost2 stays null and the
            // raw string is shown.
            if(isViewMember){
                String lastpost1 = this.mUserList.get(position).getLastpostStr();
                String lastpost2 = null;
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd h:mm aaa", Locale.US).parse(lastpost1);
                    lastpost2 = new SimpleDateFormat("yyyy-MM-dd", Locale.TRADITIONAL_CHINESE).format(date);
                } catch (ParseException e) {
                    Log.e("MyTopicsFragment", e.getMessage());
                }
                if(AppUtil.isValidStr(lastpost2))
                    holder.mTvTime.setText(lastpost2);
                else
                    holder.mTvTime.setText(lastpost1);
            }else{
                holder.mTvTime.setText(this.mUserList.get(position).getLastpostStr());
            }
            // In member rows the forum-name view is reused for the last poster when that value is
            // valid.
            if(isViewMember){
                if (AppUtil.isValidStr(this.mUserList.get(position).getLastposter())) {
                    holder.mTvForumName.setText(this.mUserList.get(position).getLastposter());
                }
            }else {
                // Own-list rows show the last poster, then the stats panel according to
                // isCheckingSummary.
                holder.tvLastReply.setText(this.mUserList.get(position).getLastposter());
                if (isCheckingSummary == true) {
                    holder.mSummary.setVisibility(View.VISIBLE);

                    // The reveal runs only when this position has a flag and it is still false, so
                    // scrolling back to a row does not replay it.
                    if (animStartedList != null && animStartedList.isEmpty() == false && position < animStartedList.size() && animStartedList.get(position).booleanValue() == false) {

                        if (isUsePopupAnim == true) {

                            // Both reveals slide from half the view's own height above into place;
                            // the popup variant slides the divider and fades the panel in over 300
                            // ms, the other slides both over 200 ms.
                            TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                                    Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f);
                            translateAnim.setDuration(300);

                            AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
                            alphaAnim.setDuration(300);

                            holder.mSummary.startAnimation(alphaAnim);
                            holder.mDeCorline.startAnimation(translateAnim);

                        } else {
                            TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f,
                                    Animation.RELATIVE_TO_SELF, 0f);
                            transAnim.setDuration(200);
                            holder.mSummary.startAnimation(transAnim);
                            holder.mDeCorline.startAnimation(transAnim);
                        }

                        // Marks the row done so rebinding does not animate again until the menu
                        // toggle clears the flags.
                        animStartedList.set(position, Boolean.TRUE);
                    }

                    // Counts go through formatLongNumber before being written into the panel's
                    // four text views.
                    String mTVViews = AppUtil.formatLongNumber(getLifecycleActivity(), this.mUserList.get(position).getViews());
                    String mTVReplies = AppUtil.formatLongNumber(getLifecycleActivity(), this.mUserList.get(position).getReplies());
                    String mTVShares = AppUtil.formatLongNumber(getLifecycleActivity(), this.mUserList.get(position).getShares());
                    String mTVBookmarks = AppUtil.formatLongNumber(getLifecycleActivity(), this.mUserList.get(position).getBookmarks());
                    ((TextView) holder.mSummary.findViewById(R.id.tvViews)).setText(mTVViews);
                    ((TextView) holder.mSummary.findViewById(R.id.tvReplies)).setText(mTVReplies);
                    ((TextView) holder.mSummary.findViewById(R.id.tvShares)).setText(mTVShares);
                    ((TextView) holder.mSummary.findViewById(R.id.tvBookmarks)).setText(mTVBookmarks);

                } else {

                    // Hiding fades the panel out over 100 ms and sets GONE after the same delay,
                    // so the fade is visible before the panel collapses.
                    if (holder.mSummary.getVisibility() != View.GONE) {
                        AlphaAnimation fadeOutAnim = new AlphaAnimation(1f, 0f);
                        fadeOutAnim.setDuration(100);
                        if (holder.mSummary != null) {
                            holder.mSummary.startAnimation(fadeOutAnim);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (holder.mSummary != null) {
                                    holder.mSummary.setVisibility(View.GONE);
                                }
                            }
                        }, 100);
                    }
                }
            }
            // The group id is derived from the thread's forum id and used to load the group icon.
            String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), this.mUserList.get(position).getFid());
            String gidIconUrl = ForumTreeManager.getGidIconUrlByGid(getLifecycleActivity(), gid);
            AppUtil.getIconByGidWithUrl(holder.imgGid, gidIconUrl, gid);

            // Highlight the clicked thread
            if (this.mUserList.get(position).getTid().equals(MyTopicsFragment.threadId)) {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.VISIBLE);
                holder.mainWrapper.setBackgroundColor(MyTopicsFragment.this.getResources().getColor(R.color.bg_mine_item_selected));
            } else {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.INVISIBLE);
                holder.mainWrapper.setBackgroundColor(MyTopicsFragment.this.getResources().getColor(R.color.primaryBackground));
            }

            { TAdParam topicAdParam = new TAdParam();
                topicAdParam.setAdContainer(holder.wrapperAdContainer);
                topicAdParam.setPageClassName("MY");
                topicAdParam.setPosition(position);
                topicAdParam.setContentUrl("https://forum.example/my.php?item=threads");
                topicAdParam.setVponCoveredViews(getVponCoveredViews());
                NWAdManager.getInstance(getLifecycleActivity()).showAd(topicAdParam, this.adViewCache);
            }

            // The badge is hidden first and made visible only when the last-poster VIP flag is
            // exactly "1".
            if (holder.imgVipIcon != null) {
                holder.imgVipIcon.setVisibility(View.GONE);
                if (mUserList != null && mUserList.get(position) != null && mUserList.get(position).getLastposterIsVip() != null) {
                    holder.imgVipIcon.setVisibility(!"1".equals(mUserList.get(position).getLastposterIsVip()) ? View.GONE : View.VISIBLE);
                }
            }

        }

        @Override
        public void onViewDetachedFromWindow(NormalTextViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return (mUserList == null) ? 0 : mUserList.size();
        }
    }

    /**
     * Handles the own-list toolbar menu; it returns false in every case.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_result:
                    if (MyTopicsFragment.this.adapter != null) {
                        // Toggling only works once an adapter exists, and the icon follows the new
                        // state.
                        MyTopicsFragment.this.isCheckingSummary = !MyTopicsFragment.this.isCheckingSummary;

                        if (isCheckingSummary == false) {
                            menuItem.setIcon(R.drawable.stat_off);
                        } else {
                            menuItem.setIcon(R.drawable.stat_on);
                        }

                        MyTopicsFragment.this.isUsePopupAnim = false;

                        // Every flag is cleared and all rows rebound, so each visible own-list row
                        // replays the slide-only reveal, or fades out when the panel is being
                        // hidden.
                        if (animStartedList != null && animStartedList.isEmpty() == false) {
                            for (int i = 0; i < animStartedList.size(); ++i) {
                                animStartedList.set(i, Boolean.FALSE);
                            }
                            MyTopicsFragment.this.adapter.notifyDataSetChanged(); // used for notifying to update the stat UI.
                        }
                    }
                    break;
                case R.id.action_app_menu:
                    // The menu update is posted before the right drawer is toggled, and only when
                    // the host implements DrawerLayoutManager.
                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DrawerLayoutManager) {
                        ForumHelper.postMenuUpdate(EventBus.getDefault());
                        ((DrawerLayoutManager)getLifecycleActivity()).toggleRightMenu();
                    }
                    break;
                default:  break;
            }
            return false;
        }
    };

    /**
     * Adds emptyView to the list built by the superclass; the ad parameters in onBindViewHolder
     * receive this list.
     */
    @Override
    public ArrayList < View > getVponCoveredViews() {
        super.getVponCoveredViews();
        mVponCoveredViews.add(emptyView);
        return mVponCoveredViews;
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_historyMyThread);
    }

    /**
     * Opens the clicked thread and records it for highlighting; clicks outside the current list
     * are logged and ignored.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position) {
            if (mThread == null || mThread.isEmpty() || position >= mThread.size()) {
                TUtil.logError("MyTopicsFragment", "onItemClicked() Empty thread list, position: " + position);
                return true;
            }
            // Portrait mode throttles repeated clicks through stopClickAfterWhile, while other
            // orientations reset the listener at once.
            if (DeviceUtil.isPortraitMode(getLifecycleActivity()) == true) {
                AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
            } else {
                mRecyclerItemClickListener.reset();
            }

            TThread thread = mThread.get(position);
            if (getLifecycleActivity() != null && getLifecycleActivity().getApplicationContext() != null && MyTopicsFragment.this.getView() != null) {

                // With the feature flag on, fid, gid, tid and the MY reference are logged, and the
                // thread itself is tagged with the same reference before it is opened.
                if (Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION && thread != null) {
                    String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), thread.getFid());
                    Bundle data = new Bundle();
                    ForumHelper.putThreadFid(thread, data, AB_GeneralLog.PARAM_TR_FID);
                    data.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gid));
                    ForumHelper.putThreadTid(thread, data, AB_GeneralLog.PARAM_TR_TID);
                    data.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_MY);
                    thread.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_MY);
                    data.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(null));
                    ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(data);
                }
            }

            // The whole list goes to updateThreadsBank before navigation; then the tid is stored
            // and all rows rebound to move the highlight.
            MyTopicsFragment.this.updateThreadsBank(mThread);
            NaviManager.viewThread(getLifecycleActivity(), mThread.get(position));
            GAHelper.setGa_from((getString(R.string.xd_ga_historyMyThread)));
            MyTopicsFragment.threadId = mThread.get(position).getTid();
            adapter.notifyDataSetChanged();
            return false;
        }
    });

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Goes back when handleBackNavigationIfApplicable consumes the click; otherwise posts a
     * message to open the slide menu and logs that it opened.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(handleBackNavigationIfApplicable() == true) {
                return;
            }

            // Open Slide Menu
            EventBus.getDefault().post(new ContentActivity.MenuMsg(true));
            if(isViewMember){
                GAHelper.log_leftMenuOpen_event(getLifecycleActivity().getApplication(), getString(R.string.xd_ga_historyMyThread), "button");
            }else {
                GAHelper.log_leftMenuOpen_event(getLifecycleActivity().getApplication(), getString(R.string.xd_ga_historyMyThread), "button");
            }
        }
    };

    /**
     * Returns true and presses back only inside SimpleContentActivity, except when the header
     * title is off and back navigation is enabled, matching the gid-icon layout chosen in
     * onViewCreated.
     */
    @Override
    public boolean handleBackNavigationIfApplicable() {
        if (getLifecycleActivity() instanceof SimpleContentActivity) {
            if (shouldShowHeaderTitle == false && isFeaturePostListBackNavEnabled()) {
                return false;
            }
            getLifecycleActivity().onBackPressed();

            return true;      // Return true means back nav is handled
        }
        return false;
    }
}
