/*
 * Shows a paged list of threads from the member-posts service, either for the logged-in member or
 * for another member whose uid arrives as an argument. onViewCreated decides isViewMember, wires
 * the swipe-refresh and paging callbacks, and calls reload, which resets the page counter and list
 * and asks loadNextPage for page 1. Each successful response appends its posts to mThread,
 * advances page, and either creates the inner adapter or notifies it of the inserted range; a
 * later empty page turns paging off. Responses meant for a list that reload has since replaced are
 * dropped by comparing list references, and a tapped row's tid is kept in the static threadId so
 * the adapter highlights it.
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
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMyPostsWrapper;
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
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class MyPostsFragment extends BaseFragment
{
    /**
     * Next page number to request; reload sets it to 1 and only a response carrying posts
     * increments it.
     */
    public int page = 1;
    public int num = ConfigSettingManager.MY_PERPAGE;
    public View emptyView;
    public SwipeRefreshLayout mSwipeLayout;
    /**
     * Backing list, shared by reference with the adapter; reload swaps in a new instance instead
     * of clearing it, and that identity is what the response callbacks compare to spot stale
     * requests.
     */
    public ArrayList <TThread> mThread = new ArrayList<TThread>();
    public PagingRecyclerView mRvList;
    public UserTopicVoteAdapter adapter;
    /**
     * Static, so the highlighted tid is shared by every instance of this fragment and outlives any
     * one of them; onBindViewHolder compares each row's tid with it.
     */
    public static String threadId;
    /**
     * True when the listed posts belong to someone other than the logged-in member; it is sent
     * with the request and picks the toolbar title.
     */
    public boolean isViewMember = false;
    /**
     * Stays empty unless a uid argument is supplied, and is sent as-is with every page request.
     */
    public String uid = "";
    public Toolbar mToolbar;

    public static MyPostsFragment newInstance()
    {
        MyPostsFragment fragment = new MyPostsFragment();
        return fragment;
    }

    /**
     * Stores the uid under the key read back in onViewCreated; a null uid fails that non-null
     * check, so the fragment stays in own-posts mode.
     */
    public static MyPostsFragment newInstance(String uid)
    {
        MyPostsFragment fragment = new MyPostsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS_EXTRA_UID", uid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getScreenName()
    {
        return getString(R.string.xd_ga_historyMyReply);
    }

    /**
     * Appends emptyView to the base class's mVponCoveredViews list and returns that list, which
     * onBindViewHolder passes into every row's ad request.
     */
    @Override
    public ArrayList<View> getVponCoveredViews()
    {
        super.getVponCoveredViews();
        mVponCoveredViews.add(emptyView);
        return mVponCoveredViews;
    }

    /**
     * Evicting the adapter's ad cache runs entryRemoved for each cached ad view, so they are
     * recycled before the base teardown; the text-size bus joined in onStart is left here too.
     */
    @Override
    public void onDestroy()
    {
        if(adapter != null)
        {
            adapter.clearAdViewCache();
        }
        super.onDestroy();
        SettingManager.getTextSizeEventBus().unregister(this);
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        TUtil.log("onLowMemory()");
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStart can run many times over the fragment's life, so registration is guarded to avoid
        // registering twice before onDestroy unregisters.
        if(! SettingManager.getTextSizeEventBus().isRegistered(this))
            SettingManager.getTextSizeEventBus().register(this);
    }

    /**
     * Delivered on the main thread by the text-size bus; only a subject-size change forces a full
     * rebind, because onBindViewHolder reads that size for every row.
     */
    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg)
    {
        if(msg == null) return;
        if(msg.type == SettingManager.TextSizeType.THREAD_LIST_SUBJECT)
        {
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_user_topic_vote , null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Logged out, no member object, or a different uid all mean viewing someone else; a
        // matching uid, or a member whose uid is null, keeps own-posts mode.
        if(getArguments() != null && getArguments().getString("ARGS_EXTRA_UID") != null ){
            uid = TUtil.Null2Str(getArguments().getString("ARGS_EXTRA_UID"));
            if(!MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
                isViewMember = true;
            } else {
                TMember tMember = MemberManager.getInstance(getLifecycleActivity()).getMember();
                if(tMember != null) {
                    if(tMember.getUid() != null && uid != null) {
                        if(!tMember.getUid().equals(uid)) {
                            isViewMember = true;
                        }
                    }
                } else {
                    isViewMember = true;
                }
            }
        }

        emptyView = view.findViewById(R.id.empty_view);

        mSwipeLayout    = (SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);
        mRvList         = (PagingRecyclerView) view.findViewById(R.id.rvList);
        mRvList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);
        // Pull-to-refresh restarts from page 1 through reload rather than fetching the next page.
        mSwipeLayout.setOnRefreshListener(                              new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                MyPostsFragment.this.reload();
            }
        });

        // Paging is switched on here and again in reload, since the last-page branch of the
        // response turns it off.
        mRvList.enablePaging(true);
        mRvList.setPagingListener(new PagingListener()
        {
            @Override
            public void onLoadNextPage()
            {
                MyPostsFragment.this.loadNextPage();
            }
        });

        // reload needs mRvList and mSwipeLayout, so it must run after they are looked up above;
        // the toolbar setup below does not depend on it.
        reload();

        mToolbar = getView().findViewById(R.id.toolbar);
        if (this.getLifecycleActivity() != null) {
            if (mToolbar != null) {
                // A literal title is used when viewing another member, otherwise the string
                // resource for the member's own replies.
                mToolbar.setTitle(isViewMember ? "\u6700\u65b0\u56de\u8986" : getString(R.string.xd_history_myReply));

                // With the feature on, the icon and menu are fixed; without it, a
                // SimpleContentActivity host gets a back icon and the menu variant without the
                // profile entry.
                if (isFeaturePostListBackNavEnabled()) {
                    mToolbar.setNavigationIcon( R.drawable.gid );
                    mToolbar.inflateMenu( R.menu.foot_print );
                }else {
                    int resId = this.getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_back : R.drawable.gid;
                    mToolbar.setNavigationIcon(resId);
                    int menuId = this.getLifecycleActivity() instanceof SimpleContentActivity ? R.menu.foot_print_no_profile : R.menu.foot_print;
                    mToolbar.inflateMenu(menuId);
                }
                mToolbar.setNavigationOnClickListener( mNavigationOnClickListener );
                mToolbar.setOnMenuItemClickListener( mOnMenuItemClickListener );
            }
        }
    }

    /**
     * Swaps in a new list instead of clearing mThread, so a request still in flight keeps the old
     * reference and its response is ignored; the adapter is dropped and the next successful
     * response builds a new one bound to the new list.
     */
    public final void reload()
    {
        page = 1;
        mThread = new ArrayList<TThread>();
        if (adapter != null) adapter.notifyDataSetChanged();
        adapter = null;
        mRvList.enablePaging(true);
        loadNextPage();

    }

    public final void loadNextPage()
    {
        TUtil.log(String.format("alex mypostsfragment loadNextPage isViewMember %s ,  uid %s ",isViewMember,uid));
        // Captured so both callbacks can tell whether reload replaced mThread while this request
        // was pending.
        final ArrayList<TThread> requestList = mThread;
        TPhoneService.newInstance(this).getMemberPosts(
                new Response.Listener()
                {
                    @Override
                    public void onResponse(Object response)
                    {
                        TMyPostsWrapper myPostWrapper = (TMyPostsWrapper) response;
                        // Drops responses for a replaced list, for a fragment no longer attached
                        // to an activity, or with no posts wrapper.
                        if (requestList != mThread || getLifecycleActivity() == null || myPostWrapper == null || myPostWrapper.getMyPosts() == null)
                            return;
                        // An empty first page shows the empty view and stops the spinner; paging
                        // stays enabled, so the list can still ask for more.
                        if (page == 1 && myPostWrapper.getMyPosts().getPost().size() == 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            mSwipeLayout.setRefreshing(false);
                            GAHelper.log_history_Screen_View(MyPostsFragment.this.getLifecycleActivity(), "History - My Reply", "my_reply");
                        } else {
                            emptyView.setVisibility(View.GONE);
                            if (myPostWrapper.getMyPosts() != null && myPostWrapper.getMyPosts().getPost() != null && myPostWrapper.getMyPosts().getPost().size() != 0) {
                                MyPostsFragment.this.page++;
                                MyPostsFragment.this.mThread.addAll(myPostWrapper.getMyPosts().getPost());

                                if(adapter == null) {
                                    adapter = new UserTopicVoteAdapter(getLifecycleActivity(), mThread);
                                    mRvList.setAdapter(adapter);
                                }else {
                                    // Start of the new rows: with 20 rows held and 10 arriving,
                                    // addAll makes the size 30, so 30 - 10 = 20 and rows 20 to 29
                                    // are announced as inserted.
                                    int lastItemPositionStart = mThread.size() - myPostWrapper.getMyPosts().getPost().size();
                                    adapter.notifyItemRangeInserted(lastItemPositionStart, myPostWrapper.getMyPosts().getPost().size());
                                }
                                mSwipeLayout.setRefreshing(false);
                                mRvList.completeLoadingPage();
                                GAHelper.log_history_Screen_View(MyPostsFragment.this.getLifecycleActivity(), "History - My Reply", "my_reply");
                            } else {
                                // A later page with no posts marks the end of the data: a message
                                // is shown and paging is disabled until reload turns it back on.
                                if (MyPostsFragment.this.getContext() == null || mRvList == null)
                                    return;
                                Snackbar.make(mRvList, getString(R.string.xd_history_allRecordsShown), Snackbar.LENGTH_SHORT).show();
                                mRvList.completeLoadingPage();
                                mRvList.enablePaging(false);
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    // One toast listener per request, built with the activity present when
                    // loadNextPage ran.
                    final Response.ErrorListener toastListener = new ToastErrorListener(getLifecycleActivity());

                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        toastListener.onErrorResponse(error);
                        // Spinner and paging state are reset only when this request still belongs
                        // to the current list.
                        if (requestList == mThread)
                        {
                            mSwipeLayout.setRefreshing(false);
                            mRvList.completeLoadingPage();
                        }
                    }
                },
                ForumHelper.appendIntString(new StringBuilder(), this.page, ""),
                "",
                ForumHelper.appendIntString(new StringBuilder(), this.num, ""),
                this.uid,
                "",
                isViewMember);
    }

    /**
     * Binds each TThread to a row that also holds an ad container; it holds the fragment's list by
     * reference, so rows appended to mThread show up once notifyItemRangeInserted is called.
     */
    public class UserTopicVoteAdapter extends RecyclerView.Adapter<UserTopicVoteAdapter.NormalTextViewHolder>
    {
        public class NormalTextViewHolder extends RecyclerView.ViewHolder
        {
            public TextView mTvSubject, mTvForumName, mTvTime;
            public ImageView imgGid;
            public ViewGroup wrapperAdContainer;
            public ViewGroup mainWrapper;
            public NormalTextViewHolder(View itemView)
            {
                super(itemView);
                mTvSubject      = (TextView)itemView.findViewById(R.id.tvSubject);
                mTvForumName    = (TextView)itemView.findViewById(R.id.tvForumName);
                mTvTime         = (TextView)itemView.findViewById(R.id.tvTime);
                imgGid          = (ImageView)itemView.findViewById(R.id.imgGid);
                wrapperAdContainer = (ViewGroup) itemView.findViewById(R.id.wrapperAdContainer);
                mainWrapper     = (ViewGroup) itemView.findViewById(R.id.mainWrapper);
            }
        }

        /**
         * Holds up to 10 ad views under integer keys given to NWAdManager; whenever an entry is
         * evicted, replaced or removed by evictAll, entryRemoved hands the old view to
         * ForumHelper.recycleAdViewAndLogError.
         */
        public LruCache<Integer, LinearLayout> adViewCache = new LruCache<Integer, LinearLayout>(10)
        {
            @Override
            public void entryRemoved(boolean evicted, Integer key, LinearLayout oldValue, LinearLayout newValue)
            {
                if(oldValue != null)
                    ForumHelper.recycleAdViewAndLogError(oldValue, "My Reply - Ad LRU entryRemoved #", key, "TAd");
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        public final LayoutInflater mLayoutInflater;
        public ArrayList<TThread> mUserList;
        public UserTopicVoteAdapter(Context context, ArrayList<TThread> userList)
        {
            super();
            mUserList = userList;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public void clearAdViewCache()
        {
            adViewCache.evictAll();
        }

        @Override
        public int getItemCount()
        {
            // A null list reports zero rows instead of failing.
            return (mUserList == null)?0:mUserList.size();
        }

        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, int position)
        {
            holder.mTvSubject.setText(mUserList.get(position).getSubject());
            // Text size is read on every bind, which is why a text-size event only needs
            // notifyDataSetChanged to apply.
            holder.mTvSubject.setTextSize(SettingManager.getInstance(MyPostsFragment.this.getLifecycleActivity()).getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT));
            holder.mTvForumName.setText(mUserList.get(position).getFname());
            holder.mTvTime.setText(mUserList.get(position).getLastpostStr());

            // The row icon is found in two steps: the thread's fid gives a gid, and the gid gives
            // an icon URL.
            String gidByForum = ForumTreeManager.getGidByFid(MyPostsFragment.this.getLifecycleActivity(), mUserList.get(position).getFid());
            String iconByGidWithUrl = ForumTreeManager.getGidIconUrlByGid(MyPostsFragment.this.getLifecycleActivity(), gidByForum);
            AppUtil.getIconByGidWithUrl(holder.imgGid, iconByGidWithUrl, gidByForum);

            // Both branches set the marker line and background because recycled row views keep
            // whatever the previous bind left.
            if (mUserList.get(position).getTid().equals(MyPostsFragment.threadId)) {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.VISIBLE);
                holder.mainWrapper.setBackgroundColor(getResources().getColor(R.color.bg_mine_item_selected));
            }else {
                holder.itemView.findViewById(R.id.orangeLine).setVisibility(View.INVISIBLE);
                holder.mainWrapper.setBackgroundColor(getResources().getColor(R.color.primaryBackground));
            }
            // A fresh ad request is built on each bind with the row position and the shared cache,
            // so NWAdManager can reuse an ad view already cached.
            TAdParam adParam = new TAdParam();
            adParam.setAdContainer(holder.wrapperAdContainer);
            adParam.setPageClassName("MY");
            adParam.setPosition(position);
            adParam.setContentUrl("https://www.forum.example/my.php?item=posts");
            adParam.setVponCoveredViews(getVponCoveredViews());
            NWAdManager.getInstance(MyPostsFragment.this.getLifecycleActivity()).showAd(adParam, adViewCache);
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = mLayoutInflater.inflate(R.layout.cell_mine_list_item, parent, false);
            return new NormalTextViewHolder(itemView);
        }

        @Override
        public void onViewDetachedFromWindow(NormalTextViewHolder holder)
        {
            super.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * Acts only on positions inside mThread, returning false after opening a thread and true for a
     * tap with no matching row.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener()
    {
        @Override
        public boolean onItemClick(View view, int position)
        {
            if(mThread != null && !mThread.isEmpty() && position < mThread.size())
            {
                // In landscape the listener is reset at once; in portrait
                // AppUtil.stopClickAfterWhile is applied to it instead.
                if(!DeviceUtil.isPortraitMode(getLifecycleActivity()))
                    mRecyclerItemClickListener.reset();
                else
                    AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
                TThread aThread = mThread.get(position);
                // A/B Test log
                if(getLifecycleActivity() != null && getLifecycleActivity().getApplicationContext() != null)
                {
                    View v = getView();
                    // The A/B view-thread log is sent only when this feature flag is on and the
                    // fragment still has a view; the thread itself is also tagged with the same
                    // ref value.
                    boolean pins = Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION;
                    if(v != null && aThread != null && pins)
                    {
                        String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), aThread.getFid());
                        Bundle param = new Bundle();
                        ForumHelper.putThreadFid(aThread, param, AB_GeneralLog.PARAM_TR_FID);
                        param.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gid));
                        ForumHelper.putThreadTid(aThread,param, AB_GeneralLog.PARAM_TR_TID);
                        param.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_MY);
                        aThread.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_MY);
                        param.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(null));
                        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(param);
                    }
                }
                // The whole loaded list is handed to updateThreadsBank before the chosen thread is
                // opened.
                MyPostsFragment.this.updateThreadsBank(mThread);
                NaviManager.viewThread(getLifecycleActivity(), MyPostsFragment.this.mThread.get(position));
                // GA Event
                GAHelper.setGa_from(getString(R.string.xd_ga_historyMyReply));

                // Recording the tid and rebinding every row moves the highlight to the tapped
                // thread.
                threadId = mThread.get(position).getTid();
                adapter.notifyDataSetChanged();
            }else
            {
                TUtil.logError("MyPostsFragment", "onItemClicked() Empty thread list, position: " + position);
                return true;
            }

            return false;
        }
    });

    /**
     * The base class may consume the tap as back navigation; otherwise a MenuMsg(true) is posted
     * on the default bus and the menu opening is logged.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick( View view ) {
            if( handleBackNavigationIfApplicable() ){
                return;
            }
            EventBus.getDefault().post( new ContentActivity.MenuMsg( true ) );

            GAHelper.log_leftMenuOpen_event(MyPostsFragment.this.getLifecycleActivity().getApplication(), getString(R.string.xd_ga_historyMyReply),"button");
        }
    };

    /**
     * Only action_app_menu does anything, and only when the host activity implements
     * DrawerLayoutManager; a menu update is posted before the right menu is toggled, and false is
     * returned for every item.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.action_app_menu) {
                if (MyPostsFragment.this.getLifecycleActivity() != null && MyPostsFragment.this.getLifecycleActivity() instanceof DrawerLayoutManager) {
                    ForumHelper.postMenuUpdate(EventBus.getDefault());
                    ((DrawerLayoutManager) MyPostsFragment.this.getLifecycleActivity()).toggleRightMenu();
                }
            }
            return false;
        }
    };
}
