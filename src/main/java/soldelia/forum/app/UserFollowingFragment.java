/*
 * Shows either the list of users the current user follows or their fans, chosen by the "KEY_TYPE"
 * argument, in a RecyclerView whose first row is a search box; in fans mode a toolbar filter can
 * hide blocked users. reload clears the lists and calls getMyFollows or getMyFans. The matching
 * response listener fills mFullList, and in fans mode also mFilterList, then wraps a new
 * UserFollowingAdapter in a HeaderViewAdpater. The search TextWatcher, the clear button and the
 * filter dialog all end in userNameSearching, which rebuilds the adapter over mFullList,
 * mFilterList or the keyword matches in mSearchingList. Lists, keyword and filter choice are kept
 * in a BundleViewModel across view recreation, and sticky EventBus events update follow buttons
 * while the fragment is resumed.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.BundleViewModel;
import soldelia.forum.dto.TFollowSectionItem;
import soldelia.forum.dto.TUserFollowingWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.UserFollowingManager;

public class UserFollowingFragment extends BaseFragment implements View.OnClickListener{
    /**
     * Taken from the runtime class, so a subclass would log under its own simple name.
     */
    public final String TAG = this.getClass().getSimpleName();
    /**
     * reload sets page to INITIAL_PAGE + 1 = 1, and the response listeners log a screen view only
     * while page still equals that value.
     */
    public static final int INITIAL_PAGE = 0;
    public Toolbar mToolbar;
    public AppBarLayout mAppbar;
    public SwipeRefreshLayout mSwipeLayout;
    public TextView mEmptyView;
    public ImageView mImgEmpty;
    public PagingRecyclerView mRvList;
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    /**
     * Inner adapter over the shown list; mHeaderAdpater wraps it and mAdapter is the adapter set
     * on the RecyclerView. RefreshFollowBtn events only reach the list through this field, so they
     * are ignored while it is null.
     */
    public UserFollowingAdapter mFollowingAdpater;
    /**
     * Every item from the last response. reload and restoreStates replace this reference, so an
     * adapter built earlier keeps pointing at the old list object.
     */
    public ArrayList<TFollowSectionItem> mFullList = new ArrayList<>();
    public HeaderViewAdpater mHeaderAdpater;
    public BundleViewModel mBundleViewModel;
    public int page = 0;
    /**
     * True only when KEY_TYPE is exactly "following"; any other value, or no argument, gives fans
     * mode.
     */
    public boolean isFollowType = false;    //判斷是Following還是Fans
    /**
     * Items whose username contains searchingKeyword. When it is non-empty, click and long-click
     * positions index into it instead of the full or filtered list.
     */
    public ArrayList<TFollowSectionItem> mSearchingList = new ArrayList<>();
    public EditText mSearchView;
    public View SearchViewContainer;
    public ImageView imgClear;
    
    /**
     * Null or empty means no search is active. It is set on every edit of the search box and kept
     * across view recreation.
     */
    public String searchingKeyword = null;
    /**
     * Raw KEY_TYPE value. Long-press blocking is offered only when it equals "fans", so the
     * no-argument factory gives a fans list without it.
     */
    public String type = null;

    /**
     * In fans mode this is a copy of mFullList, or only the items whose isBlocked is "0" when
     * showBlockedUser is false; following mode never reads it for display.
     */
    public ArrayList<TFollowSectionItem> mFilterList = new ArrayList<>();
    /**
     * Read from the saved preference in onViewCreated, then overwritten by restored state if a
     * saved bundle holds it.
     */
    public boolean showBlockedUser = true;
    /**
     * Index picked in the filter dialog: 0 means show all and 1 means hide blocked. It is kept
     * opposite to showBlockedUser, so true maps to 0 and false maps to 1.
     */
    public int dialogSelected = 0;

    /**
     * No KEY_TYPE is stored, so type stays null and isFollowType stays false: a fans list with no
     * long-press block dialog.
     */
    public static UserFollowingFragment newInstance() {
        Bundle args = new Bundle();
        UserFollowingFragment fragment = new UserFollowingFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Pass "following" for the follow list. Any other value shows fans, and only "fans" also
     * enables long-press block and unblock.
     */
    public static UserFollowingFragment newInstance(String type) {
        Bundle args = new Bundle();
        UserFollowingFragment fragment = new UserFollowingFragment();
        args.putString("KEY_TYPE",type);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_user_following, container, false);
        return rootView;
    }

    /**
     * Order matters: arguments and the preference are read first, then restoreStates may override
     * them, and only then are views bound and the list either fetched or rebuilt from restored
     * data.
     */
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        
        if(getArguments()!= null && getArguments().containsKey("KEY_TYPE")){
            type = getArguments().getString("KEY_TYPE");
            isFollowType = "following".equals(type);
            TUtil.log("userfollowingfragment type " + type);
        }

        // Read before restoreStates, so a restored filter choice wins over the stored preference.
        showBlockedUser = UserFollowingManager
                            .getInstance(getLifecycleActivity())
                            .shouldShowBlockedUser_pref(getLifecycleActivity());
        dialogSelected =  showBlockedUser ? 0 : 1;

        // Binds the ViewModel to this fragment's ViewModelStore, so the bundle written in
        // onSaveInstanceState is still there when the view is recreated.
        initBundleViewModel(this);
        restoreStates(getSavedBundleFromViewModel());
        mAppbar = (AppBarLayout)view.findViewById(R.id.appbar);
        mToolbar = (Toolbar)view.findViewById(R.id.toolbar);
        mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);
        mRvList = (PagingRecyclerView) view.findViewById(R.id.rvList);
        // Any scroll state change clears search focus and hides the keyboard; see
        // onScrollListener.
        mRvList.setOnScrollListener(onScrollListener);//隱藏Keyboard的監聽事件
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);
        mEmptyView = (TextView)view.findViewById(R.id.empty_view);
        mImgEmpty = (ImageView)view.findViewById(R.id.imgEmpty);
        
        if(getLifecycleActivity() != null && mToolbar != null) {
            // Following mode gets an empty menu. Fans mode gets the fans_list menu, whose
            // action_more item opens the blocked-user filter dialog.
            mToolbar.setTitle(getString(isFollowType ? R.string.xd_follow_do_follow_action_title : R.string.xd_menu_fans));
            mToolbar.inflateMenu(isFollowType ? R.menu.empty : R.menu.fans_list);
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }

        mRvList.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
        //Set Header Scroll
        AppUtil.fixNestedScrolling(mRvList, mSwipeLayout, mAppbar);
        // Pull-to-refresh discards the current lists and fetches again through reload.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                UserFollowingFragment.this.reload();
            }
        });

        mRvList.setPagingListener(new PagingListener(){
            @Override
            public void onLoadNextPage() {
            }
        });

        // With no restored list the data is fetched. Otherwise the adapter is rebuilt from
        // restored lists without a network call.
        if(mFullList.isEmpty() || mFullList == null) {
            reload();
        } else {
            mRvList.enablePaging(true);
            // Following mode and show-all fans use mFullList; fans with blocked users hidden use
            // mFilterList.
            mFollowingAdpater = new UserFollowingAdapter(getLifecycleActivity(), (showBlockedUser || isFollowType) ? mFullList : mFilterList);
            mHeaderAdpater = new HeaderViewAdpater(mFollowingAdpater);
            // getHeaderView inflates the search row once and reuses it. The first call also
            // attaches the TextWatcher, so mSearchView is set below whenever the fragment is
            // attached.
            View headerView = getHeaderView();
            if(headerView != null) {
                mHeaderAdpater.addHeaderView(headerView);
            }
            mAdapter = mHeaderAdpater;
            mRvList.setAdapter(mAdapter);

            if(searchingKeyword != null && !searchingKeyword.isEmpty()) {
                if(mSearchView != null) {
                    // setText fires the TextWatcher, which stores the keyword and runs
                    // userNameSearching, replacing the adapter just set with one over the matches.
                    mSearchView.setText(searchingKeyword);
                }
            }
        }
    }

    /**
     * Returns null when initBundleViewModel has not run; restoreStates then keeps all defaults.
     */
    public Bundle getSavedBundleFromViewModel(){
        return mBundleViewModel != null ? mBundleViewModel.bundle : null;
    }

    public void initBundleViewModel(@NonNull Fragment context) {
        ViewModelProvider viewModelProvider = new ViewModelProvider(context);        //保存keyword
        mBundleViewModel = viewModelProvider.get(BundleViewModel.class);
    }

    /**
     * Only action_more is handled; it exists only in the fans menu, so this dialog appears only in
     * fans mode.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            if(id == R.id.action_more) {

                TUtil.log(TAG , "testing menuItemClick showBlockedUser " +showBlockedUser);
                // Option order must match dialogSelected: index 0 is show all and index 1 is hide
                // blocked.
                ArrayList<String> dialogList = new ArrayList<>();//底下顯示的字
                dialogList.add(getString(R.string.xd_blockUnblock_showAll));
                dialogList.add(getString(R.string.xd_blockUnblock_hideBlocked));
                String title = getString(R.string.xd_blockUnblock_filter);

                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setTitle(title);
                // The resource id is never used because OptionAdapter.getView always inflates its
                // own cell layout.
                final OptionAdapter itemsAdapter = new OptionAdapter(getLifecycleActivity(), -1, dialogList);
                // Marks the current choice with the selected icon; -1 would leave both options
                // unmarked.
                if(dialogSelected >= 0) {
                    itemsAdapter.mSelection = dialogSelected;
                }

                builder.setAdapter(itemsAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {     //監聽當點到開始改變
                        if(getLifecycleActivity() == null) return;
                        // Picking the option already selected does nothing. With two options, any
                        // other pick flips showBlockedUser. Example: dialogSelected 0 and
                        // showBlockedUser true, tap index 1, giving dialogSelected 1,
                        // showBlockedUser false and msg "fans_only".
                        if(dialogSelected != which) {
                            dialogSelected = which;
                            showBlockedUser = !showBlockedUser;
                            String msg = (dialogSelected == 0 && showBlockedUser) ? "all" : "fans_only";
                            GAHelper.log_click_on_follower_filter(getLifecycleActivity(), msg);
                            // Persists the choice so the next onViewCreated starts with the same
                            // filter.
                            UserFollowingManager.getInstance(getLifecycleActivity())
                                    .saveShouldShowBlockedUser_pref(getLifecycleActivity(), showBlockedUser);
                            switchBlockedList(showBlockedUser);
                        }
                    }
                });
                builder.show();
            }
            // Returning false leaves the click unconsumed for other handlers.
            return false;
        }
    };

    /**
     * Rebuilds mFilterList from mFullList for the given setting, then calls userNameSearching,
     * which binds a new adapter over the right list with any keyword applied. Example: full [A
     * "0", B "1", C "0"] with blocked hidden gives [A, C].
     */
    private void switchBlockedList(boolean showBlockedUser) {
        TUtil.log(TAG , "testing switchBlockedList showBlockedUser " +showBlockedUser);
        // Before the first adapter exists there is nothing to filter, but userNameSearching below
        // still runs.
        if(mAdapter != null) {
            mFilterList.clear();
            mFilterList = new ArrayList<>();
            //若是要hide blocked user 如何把list調好
            if(showBlockedUser){
                mFilterList.addAll(mFullList);
                mAdapter.notifyDataSetChanged();
            } else {
                    for(int i = 0; i < mFullList.size(); i++){
                        // Only an exact "0" counts as not blocked, so a null or any other value is
                        // dropped when hiding.
                        if("0".equals(mFullList.get(i).getIsBlocked())){
                                mFilterList.add(mFullList.get(i));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
            }
        }
        // This call rebinds the RecyclerView to a new adapter; the notify calls above only redraw
        // the adapter already set.
        userNameSearching();
    }

    /**
     * Picks the source list, keeps the case-insensitive username matches when a keyword is set,
     * and always builds a new header-wrapped adapter. It then shows or hides the empty view for
     * the result.
     */
    private void userNameSearching() {
        ArrayList<TFollowSectionItem> mUsingList = new ArrayList<>();
        TUtil.log(TAG, "testing userNameSearching keyword = " + searchingKeyword);
        TUtil.log(TAG, "testing userNameSearching showBlockedUser = " + showBlockedUser);
        // Following mode always searches mFullList because the blocked filter applies only to
        // fans.
        if(showBlockedUser || isFollowType){
            mUsingList = mFullList;
        } else {
            mUsingList = mFilterList;
        }
        if(mUsingList != null){
            if(searchingKeyword != null && !searchingKeyword.isEmpty() && searchingKeyword!= "") {
                mSearchingList.clear();
                mSearchingList = new ArrayList<>();
                // Both sides are lower-cased, so the keyword "Ann" matches the username "joanna".
                for(int i=0; i<mUsingList.size(); i++) {    //試著把大小寫都轉換成小寫
                    if(mUsingList.get(i).getUsername().toLowerCase().contains(searchingKeyword.toLowerCase())) {
                        mSearchingList.add(mUsingList.get(i));
                    }
                }
                //Empty view handle
                shouldShowEmptyView(mSearchingList, R.string.xd_follow_search_filter_no_results, false);
                // The adapter is bound to mSearchingList so the click handlers, which read
                // mSearchingList when it is non-empty, look up the same row.
                mFollowingAdpater = new UserFollowingAdapter(getLifecycleActivity(), mSearchingList);
                mHeaderAdpater = new HeaderViewAdpater(mFollowingAdpater);
                View headerView = getHeaderView();
                if(headerView != null) {
                    mHeaderAdpater.addHeaderView(headerView);
                }
                mAdapter = mHeaderAdpater;
                mRvList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                // With no keyword the search list is emptied, so the click handlers fall back to
                // the full or filtered list.
                mSearchingList.clear();       //清空了searchingList ，就不會顯示過濾結果，而會顯示原本的所有內容
                if(showBlockedUser || isFollowType) {
                    mFollowingAdpater = new UserFollowingAdapter(getLifecycleActivity(), mFullList);    //一開始的list showblockedList 看全部
                } else {
                    mFollowingAdpater = new UserFollowingAdapter(getLifecycleActivity(), mFilterList);
                }
                mHeaderAdpater = new HeaderViewAdpater(mFollowingAdpater);
                View headerView = getHeaderView();
                if(headerView != null) {
                    mHeaderAdpater.addHeaderView(headerView);
                }
                mAdapter = mHeaderAdpater;
                mRvList.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                //Empty view handle
                shouldShowEmptyView(mUsingList, R.string.xd_follow_fansList_empty_page, true);
            }
        }
    }
    /**
     * Returns true only when mEmptyView exists and the list is empty, after showing the given
     * text. A null mEmptyView returns false and changes nothing. The list must be non-null
     * whenever mEmptyView is set.
     */
    public final boolean shouldShowEmptyView(ArrayList<TFollowSectionItem> list, @StringRes int emptyMessage, boolean showEmptyIcon) {
        if(mEmptyView != null) {
            if(list.isEmpty()) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setText(getString(emptyMessage));
                // The icon is shown only when AppUtil.isUwantsApp() returns true; a non-empty list
                // hides it whatever that check returns.
                if(mImgEmpty != null && AppUtil.isUwantsApp()) {
                    mImgEmpty.setVisibility(showEmptyIcon ? View.VISIBLE : View.GONE);
                }
                return true;
            } else {
                mEmptyView.setVisibility(View.GONE);
                if(mImgEmpty != null) {
                    mImgEmpty.setVisibility(View.GONE);
                }
            }
        }
        return false;
    }

    /**
     * Resets page to 1, replaces both lists, shows the loading text and fires the request; the new
     * adapter is built when the response arrives.
     */
    public final void reload() {
        page = INITIAL_PAGE + 1;
        mFullList.clear();
        mFullList = new ArrayList<>();
        
        mFilterList.clear();
        mFilterList = new ArrayList<>();
        // The current adapter still holds the old, now cleared list, so notifying it empties the
        // rows on screen while the request runs.
        if(mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        
        // Cleared so RefreshFollowBtn events are ignored until a response builds a new adapter.
        mFollowingAdpater = null;
        mRvList.enablePaging(true);
        if(mEmptyView != null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mEmptyView.setText(getString(R.string.xd_follow_data_loading));
        }
        if(mImgEmpty != null) {
            mImgEmpty.setVisibility(View.GONE);
        }
        // Both endpoints report through the listener fields below, which read page, mFullList and
        // mFilterList as set here.
        fireApiGetList();
    }

    public final void fireApiGetList() {
        // When the fragment is detached no request is sent, so the loading text stays as reload
        // set it.
        if(getLifecycleActivity() == null) {
            return;
        }
        // A failed request stops the refresh spinner and replaces the loading text.
        ToastErrorListener errorListener = new ToastErrorListener(getLifecycleActivity()) {
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                if(getLifecycleActivity() != null) {
                    mSwipeLayout.setRefreshing(false);
                    if(mEmptyView != null) {
                        mEmptyView.setText(getString(R.string.xd_general_fail));
                    }
                }
                // Hands the error on to ToastErrorListener's own handling and returns its result.
                return super.handleErrorResponse(error);
            }
        };
        // Following mode calls getMyFollows and fans mode calls getMyFans; both deliver a
        // TUserFollowingWrapper.
        if(isFollowType) {
            TPhoneService.newInstance(getLifecycleActivity()).getMyFollows(followslistener, errorListener);
        } else {
            TPhoneService.newInstance(getLifecycleActivity()).getMyFans(fanslistener, errorListener);
        }
    }

    /**
     * For a non-empty follow list: shows the list, appends the items to mFullList, binds a new
     * header-wrapped adapter, re-applies any keyword, stops the spinner and logs a screen view on
     * page 1.
     */
    public Response.Listener<TUserFollowingWrapper> followslistener = new Response.Listener<TUserFollowingWrapper>(){
        @Override
        public void onResponse(TUserFollowingWrapper response) {
            // A response that arrives after the fragment left its activity is dropped.
            if(getLifecycleActivity() == null) return;
            if(response!=null
                    && response.getMyFollowList() != null
                    && response.getMyFollowList().getFollows() != null
                    && !response.getMyFollowList().getFollows().isEmpty()
                    ){
                if(mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                    if(mImgEmpty != null) {
                        mImgEmpty.setVisibility(View.GONE);
                    }
                    if(mSwipeLayout != null && mRvList != null) {
                        mRvList.setVisibility(View.VISIBLE);
                    }
                }
                // Appends; reload emptied mFullList just before the request, so after one response
                // it holds exactly that response's items.
                mFullList.addAll(response.getMyFollowList().getFollows());
                mFollowingAdpater = new UserFollowingAdapter(getLifecycleActivity(), mFullList);
                mHeaderAdpater = new HeaderViewAdpater(mFollowingAdpater);
                View headerView = getHeaderView();
                if(headerView != null) {
                    mHeaderAdpater.addHeaderView(headerView);
                }
                mAdapter = mHeaderAdpater;
                mRvList.setAdapter(mAdapter);

                // Re-applies a typed or restored keyword so a refresh keeps showing only matching
                // users.
                if(searchingKeyword != null && !searchingKeyword.isEmpty()) {
                    userNameSearching();
                }
                
                mSwipeLayout.setRefreshing(false);
                if(page == INITIAL_PAGE + 1) {
                    GAHelper.log_user_following_screen_view(getLifecycleActivity());
                }
            } else {
                // A null wrapper, a missing list or an empty list all lead to the empty page with
                // the list hidden.
                if(mEmptyView != null) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText(getString(R.string.xd_follow_followList_empty_page));
                    if(mImgEmpty != null && AppUtil.isUwantsApp()) {
                        mImgEmpty.setVisibility(View.VISIBLE);
                        mImgEmpty.setImageResource(R.drawable.follow_list_empty_pic);
                    }
                    if(mSwipeLayout != null && mRvList != null) {
                        mSwipeLayout.setRefreshing(false);
                        mRvList.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Same path as followslistener, but also builds mFilterList from the current filter setting
     * and binds the adapter to mFilterList instead of mFullList.
     */
    public Response.Listener<TUserFollowingWrapper> fanslistener = new Response.Listener<TUserFollowingWrapper>(){
        @Override
        public void onResponse(TUserFollowingWrapper response) {
            if(getLifecycleActivity() == null) return;
            if(response!=null
                    && response.getMyFanList() != null
                    && response.getMyFanList().getFans() != null
                    && !response.getMyFanList().getFans().isEmpty()
                    ){
                if(mEmptyView != null) {
                    mEmptyView.setVisibility(View.GONE);
                    if(mImgEmpty != null) {
                        mImgEmpty.setVisibility(View.GONE);
                    }
                    if(mSwipeLayout != null && mRvList != null) {
                        mRvList.setVisibility(View.VISIBLE);
                    }
                }
                mFullList.addAll(response.getMyFanList().getFans());

                if(showBlockedUser){
                    // In show-all mode mFilterList holds every item, so the adapter over it shows
                    // the same rows as mFullList.
                    mFilterList.addAll(mFullList);
                } else {
                    for(TFollowSectionItem fullListItem : mFullList) {
                        if("0".equals(fullListItem.getIsBlocked())) {
                            mFilterList.add(fullListItem);
                        }
                    }
                }
                //Empty view handle
                shouldShowEmptyView(mFilterList, R.string.xd_follow_fansList_empty_page,true);

                // Bound to mFilterList, which is also the list the long-press handler reads when
                // no search is active.
                mFollowingAdpater = new UserFollowingAdapter(getLifecycleActivity(), mFilterList);

                mHeaderAdpater = new HeaderViewAdpater(mFollowingAdpater);
                View headerView = getHeaderView();
                if(headerView != null) {
                    mHeaderAdpater.addHeaderView(headerView);
                }
                mAdapter = mHeaderAdpater;
                mRvList.setAdapter(mAdapter);

                if(searchingKeyword != null && !searchingKeyword.isEmpty()) {
                    userNameSearching();
                }
                
                mSwipeLayout.setRefreshing(false);
                if(page == INITIAL_PAGE + 1) {
                    GAHelper.log_followers_screen_view(getLifecycleActivity());
                }
            } else {
                if(mEmptyView != null) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText(getString(R.string.xd_follow_fansList_empty_page));
                    if(mImgEmpty != null && AppUtil.isUwantsApp()) {
                        mImgEmpty.setVisibility(View.VISIBLE);
                        mImgEmpty.setImageResource(R.drawable.fans_list_empty_pic);
                    }
                    if(mSwipeLayout != null && mRvList != null) {
                        mSwipeLayout.setRefreshing(false);
                        // After an empty fans result the refresh listener is removed, so
                        // pull-to-refresh does nothing until onViewCreated sets it again.
                        mSwipeLayout.setOnRefreshListener(null);
                        mRvList.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The back arrow hands off to the activity's own back handling.
            getLifecycleActivity().onBackPressed();
        }
    };

    /**
     * Clears focus from the search box and hides the keyboard on any scroll state change,
     * including the end of a scroll.
     */
    public RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if(mSearchView != null) {
                mSearchView.clearFocus();
                TUtil.hideKeyboard(getLifecycleActivity());
            }
        }
    };


    /**
     * Maps a tapped row to a user and opens that user's profile. The long press in fans mode
     * offers block or unblock for the pressed user.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public boolean onItemClick(View view, int position) {
            if(getLifecycleActivity() == null) return false;
            // In portrait mode the listener goes through AppUtil.stopClickAfterWhile; in any other
            // orientation it is reset at once.
            if(DeviceUtil.isPortraitMode(getLifecycleActivity())) {
                AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
            } else {
                mRecyclerItemClickListener.reset();
            }

            // Positions below the header count belong to the search row, so taps on it are
            // ignored.
            if(position < mHeaderAdpater.getHeaderViewCount()) {
                return false;
            }
            // Example: with one header row, tapping position 3 gives newPos 2 in the data list.
            int newPos = position - mHeaderAdpater.getHeaderViewCount();

            String userId = "";
            String userIcon = "";

            // A non-empty search list means a filter is active, so indexes refer to it. Otherwise
            // the shown list (full or blocked-filtered) is used.
            if(mSearchingList != null && !mSearchingList.isEmpty()) {
                userId = mSearchingList.get(newPos).getUid();
                userIcon = mSearchingList.get(newPos).getAvatar();
            } else if(mFullList != null && !mFullList.isEmpty()) {
                ArrayList<TFollowSectionItem> shownList = (showBlockedUser || isFollowType) ? mFullList : mFilterList;
                userId = shownList.get(newPos).getUid();
                userIcon = shownList.get(newPos).getAvatar();
            }
            // userId and userIcon stay empty strings when both lists are empty.
            NaviManager.viewUserProfile(getLifecycleActivity(), userId, userIcon, null);
            return false;
        }

        @Override
        public boolean onItemLongClick(View view, final int position) {
            if(type != null && "fans".equals(type)){

                if(mHeaderAdpater == null) return false;
                if(position < mHeaderAdpater.getHeaderViewCount()) {
                    return false;
                }
                int newPos = position - mHeaderAdpater.getHeaderViewCount();

                final ArrayList<TFollowSectionItem> list;
                // The list read here must match the adapter on screen: mSearchingList while a
                // search has matches, otherwise mFilterList, which fanslistener and
                // userNameSearching bind in fans mode.
                if(mSearchingList != null && !mSearchingList.isEmpty()) {
                    list = mSearchingList;

                    // Null2Str is applied before the compare; only "1" counts as blocked, so the
                    // dialog offers unblock for blocked users and block for all others.
                    final boolean isBlocked = "1".equals(TUtil.Null2Str(mSearchingList.get(newPos).getIsBlocked()));
                    String dialogTitle = isBlocked
                            ? getString(R.string.xd_blockUnblock_unblockUser)
                            : getString(R.string.xd_blockUnblock_blockUser);

                    String dialogMessage = isBlocked
                            ? getString(R.string.xd_blockUnblock_unblockMention)
                            : getString(R.string.xd_blockUnblock_blockMention);


                    // The title string takes the pressed user's name as its format argument.
                    String title = String.format(dialogTitle, list.get(newPos).getUsername());
                    String posBtnStr = getString(R.string.xd_general_confirm);
                    String negBtnStr = getString(R.string.xd_general_cancel);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                    builder.setTitle(title);
                    builder.setMessage(dialogMessage);
                    builder.setPositiveButton(posBtnStr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,  int which) {
                            if(isBlocked) {
                                // Confirm hands the item and the current mAdapter to
                                // UserFollowingManager, with the block or unblock call chosen from
                                // isBlocked when the dialog opened.
                                UserFollowingManager.getInstance(getLifecycleActivity()).fireUnblockUser(getLifecycleActivity(), list.get(newPos), mAdapter);
                            } else {
                                UserFollowingManager.getInstance(getLifecycleActivity()).fireBlockUser(getLifecycleActivity(), list.get(newPos), mAdapter);
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(negBtnStr,  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                            .show();
                } else {
                    // With no active search the long press reads mFilterList, the list the fans
                    // adapter shows.
                    list  = mFilterList;
                    if(list != null && !list.isEmpty()) {
                        // Same block or unblock choice as in the search branch above.
                        final boolean isBlocked = "1".equals(TUtil.Null2Str(mFilterList.get(newPos).getIsBlocked()));
                        
                        String dialogTitle = isBlocked
                            ? getString(R.string.xd_blockUnblock_unblockUser)
                            : getString(R.string.xd_blockUnblock_blockUser);

                        String dialogMessage = isBlocked
                            ? getString(R.string.xd_blockUnblock_unblockMention)
                            : getString(R.string.xd_blockUnblock_blockMention);


                        String title = String.format(dialogTitle, list.get(newPos).getUsername());
                        String posBtnStr = getString(R.string.xd_general_confirm);
                        String negBtnStr = getString(R.string.xd_general_cancel);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                        builder.setTitle(title);
                        builder.setMessage(dialogMessage);
                        builder.setPositiveButton(posBtnStr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,  int which) {
                                if(isBlocked) {
                                    UserFollowingManager.getInstance(getLifecycleActivity()).fireUnblockUser(getLifecycleActivity(), list.get(newPos), mAdapter);
                                } else {
                                    UserFollowingManager.getInstance(getLifecycleActivity()).fireBlockUser(getLifecycleActivity(), list.get(newPos), mAdapter);
                                }
                                dialog.dismiss();
                            }
                        }).setNegativeButton(negBtnStr,  new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                    }
                }

            }

            // Also returned for following mode, where no dialog is shown.
            return true;
        }
    });

    /**
     * Returns the search row, inflating it only on the first call and caching it. Listeners are
     * attached only once, so repeated calls from each adapter rebuild do not stack TextWatchers.
     * Returns null when detached.
     */
    public final View getHeaderView() {
        if(getLifecycleActivity() == null) return null;

        if(SearchViewContainer == null){
            LayoutInflater inflater = LayoutInflater.from(getLifecycleActivity());
            // The RecyclerView is passed only for layout params; attachToRoot is false because
            // HeaderViewAdpater places the view.
            SearchViewContainer = inflater.inflate(R.layout.cell_edit_text_search_view, mRvList, false);
        }

        if(SearchViewContainer != null){
            if(mSearchView == null){
                mSearchView= (EditText) SearchViewContainer.findViewById(R.id.searchView);
                mSearchView.addTextChangedListener(textChangeListener); // 監聽事件
            }else{
                // On later calls a new adapter has just been built, often from a keystroke.
                // Posting the focus request runs it after the RecyclerView takes the new adapter,
                // so the search box keeps focus while typing.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if(getLifecycleActivity() != null && mSearchView != null) {
                            mSearchView.requestFocus();
                        }
                    }
                });
            }

            if(imgClear == null){
                imgClear =   (ImageView) SearchViewContainer.findViewById(R.id.imgClear);
                imgClear.setOnClickListener(this);
            }
        }

        return SearchViewContainer;
    }

    /**
     * Every edit stores the whole text and reruns userNameSearching. Typing "a" then "ab" rebuilds
     * the adapter twice.
     */
    public TextWatcher textChangeListener = new TextWatcher(){
        @Override
        public void afterTextChanged(Editable arg0) {
            // Deleting all text leaves an empty keyword, which userNameSearching treats as no
            // search.
            searchingKeyword = arg0.toString();
            userNameSearching();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }
    };

    @Override
    public void onClick(View v) {
        // Setting empty text fires the TextWatcher, which clears the search and shows the full or
        // filtered list again.
        if(v.getId() == R.id.imgClear && mSearchView != null){
            mSearchView.setText("");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The isRegistered check keeps a second onResume from registering twice; registerSticky
        // also delivers the last RefreshFollowBtn posted while paused.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onPause(){
        // Events posted while paused arrive only if posted sticky, on the next onResume.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * Event payload: the user id whose follow state changed and the new state.
     */
    public static class RefreshFollowBtn {
        public boolean isFollowed;
        public String uid;

        public RefreshFollowBtn(boolean isFollowed, String uid) {
            this.isFollowed = isFollowed;
            this.uid = uid;
        }
    }

    /**
     * The sticky copy is removed first so it is not delivered again on the next resume. The
     * matching row is then updated in the current adapter.
     */
    public void onEventMainThread(RefreshFollowBtn event) {
        EventBus.getDefault().removeStickyEvent(RefreshFollowBtn.class);
        TUtil.log(TAG, "onEventMainThread RefreshFollowBtn");
        if(getLifecycleActivity() == null){
            return;
        }
        if(event != null && mFollowingAdpater != null) {
            mFollowingAdpater.setUserHasFollowed(event.uid, event.isFollowed);
            mFollowingAdpater.notifyDataSetChanged();
        }
    }


    /**
     * Each key is optional, and an absent key leaves the field at its current value. Called from
     * onViewCreated before any view is bound, so restored lists decide whether a fetch is needed.
     */
    public void restoreStates(Bundle savedInstanceState){
        if(savedInstanceState != null){
            if(savedInstanceState.containsKey("KEY_DESPLAY_LIST")){
                mFullList = (ArrayList<TFollowSectionItem>)savedInstanceState.getSerializable("KEY_DESPLAY_LIST");
            }
            if(savedInstanceState.containsKey("KEY_IS_FOLLOW_TYPE")){
                isFollowType = savedInstanceState.getBoolean("KEY_IS_FOLLOW_TYPE");
            }
            if(savedInstanceState.containsKey("KEY_SEARCH_KEYWORD")){        //保存了keyword
                searchingKeyword = savedInstanceState.getString("KEY_SEARCH_KEYWORD");
            }
            if(savedInstanceState.containsKey("KEY_FILTER_LIST")){
                mFilterList = (ArrayList<TFollowSectionItem>)savedInstanceState.getSerializable("KEY_FILTER_LIST");
            }
            if(savedInstanceState.containsKey("KEY_SHOW_BLOCKED_USER")){
                showBlockedUser = savedInstanceState.getBoolean("KEY_SHOW_BLOCKED_USER");
            }
            if(savedInstanceState.containsKey("KEY_DIALOG_SELECTED")){
                dialogSelected = savedInstanceState.getInt("KEY_DIALOG_SELECTED");
            }
        }
    }

    /**
     * State goes into the BundleViewModel, not outState, so it lasts only as long as that
     * ViewModel does.
     */
    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_DESPLAY_LIST",mFullList);
        bundle.putBoolean("KEY_IS_FOLLOW_TYPE",isFollowType);
        bundle.putString("KEY_SEARCH_KEYWORD",searchingKeyword);
        bundle.putSerializable("KEY_FILTER_LIST", mFilterList);
        bundle.putBoolean("KEY_SHOW_BLOCKED_USER", showBlockedUser);
        bundle.putInt("KEY_DIALOG_SELECTED", dialogSelected);
        saveBundleViewModel(bundle);
    }
    
    /**
     * Stores the bundle for the next restoreStates. In debug builds it also logs each saved key.
     */
    public void saveBundleViewModel(Bundle bundle) {
        if(mBundleViewModel != null) {
            mBundleViewModel.bundle = bundle;
            if(TUtil.isDebugging()){
                TUtil.log("BundleViewModel", "--- START --- @" + this.getClass().getSimpleName());
                for(String key: bundle.keySet()){
                    TUtil.log("BundleViewModel", String.format("- %s", key));
                }
                TUtil.log("BundleViewModel", "--- END --- @" + this.getClass().getSimpleName());
            }
        }
    }

    /**
     * Filter dialog rows, each showing a selected or unselected icon; mSelection is -1 until set,
     * so no row is marked.
     */
    public class OptionAdapter extends ArrayAdapter<String> {        //客制化篩選選項的adapter

        public int mSelection;

        public OptionAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
            mSelection = -1;
        }

        /**
         * Reuses the row view and its holder when one is passed in. Only the row whose index
         * equals mSelection gets the selected icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_custom_filter,parent, false);
                holder = new ViewHolder();
                holder.tvName = (TextView)convertView.findViewById(R.id.tvDisplayName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            holder.tvName.setCompoundDrawablesWithIntrinsicBounds( //判斷要顯示的image
                                                                   position == mSelection ? R.drawable.select_btn_on : R.drawable.select_btn_off
                    , 0, 0, 0);
            holder.tvName.setText(getItem(position));
            return convertView;
        }

        public class ViewHolder {
            public TextView tvName;
        }
    }

    /**
     * Holds the views of one cell_user_following row. Any of them may be missing from the layout,
     * so onBindViewHolder null-checks each before use.
     */
    public class FollowViewHolder extends RecyclerView.ViewHolder{
        public ImageView imgAvatar, imgOnlineState;
        public ImageView imgNew,imgVipIcon;
        public TextView tvUserName, tvFollow;
        public ImageView btnFollow;
        public ImageView imgBlock;
        public FollowViewHolder(View containerView) {
            super(containerView);
            EditText mSearchView = (EditText)containerView.findViewById(R.id.searchView);
            imgAvatar = (ImageView) containerView.findViewById(R.id.imgAvatar);
            imgOnlineState = (ImageView) containerView.findViewById(R.id.imgOnlineState);
            tvUserName = (TextView) containerView.findViewById(R.id.tvUserName);
            btnFollow = (ImageView) containerView.findViewById(R.id.btnFollow);
            tvFollow = (TextView) containerView.findViewById(R.id.tvFollow);
            LinearLayout wrapperRatingContainer = (LinearLayout) containerView.findViewById(R.id.wrapperRatingContainer);
            imgNew = (ImageView) containerView.findViewById(R.id.imgNew);
            imgBlock = (ImageView) containerView.findViewById(R.id.imgBlock);
            imgVipIcon  = (ImageView) containerView.findViewById(R.id.imgVipIcon);
        }
    }

    /**
     * Binds user rows to the list it is given. It keeps that reference rather than a copy, so
     * later changes to the same list object appear on the next notify.
     */
    public class UserFollowingAdapter extends RecyclerView.Adapter<FollowViewHolder> {
        public ArrayList<TFollowSectionItem> mItemList = new ArrayList<>();
        public Context mContext;

        public UserFollowingAdapter(Context mContext, ArrayList<TFollowSectionItem> items) {
            this.mContext = mContext;
            this.mItemList = items;
            // A null list sends a new request through fireApiGetList, and the adapter reports zero
            // items.
            if (mItemList == null) {
                fireApiGetList();
            }
        }

        @Override
        public int getItemCount() {
            return mItemList == null ? 0 : mItemList.size();
        }

        /**
         * Marks the first item with a matching uid as followed ("1") or not ("0"), notifies
         * mAdapter and stops. A null uid matches nothing.
         */
        public void setUserHasFollowed(String uid, boolean hasFollowed) {
            for (int i = 0; i < mItemList.size(); i++) {
                if (uid != null && uid.equals(mItemList.get(i).getUid())) {
                    mItemList.get(i).setHasFollowed(hasFollowed ? "1" : "0");
                    mAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }

        @Override
        public void onBindViewHolder(FollowViewHolder holder, final int position) {
            TUtil.log(TAG, "onBindViewHolder pos " + position);
            //Avatar
            if (holder.imgAvatar != null) {
                holder.imgAvatar.setImageBitmap(null);
                ImageUtil.loadImageUrl(holder.imgAvatar, mItemList.get(position).getAvatar(), true,
                        R.drawable.noavatar_circle);
            }
            //user name
            if (holder.tvUserName != null) {
                holder.tvUserName.setText(mItemList.get(position).getUsername());
            }

            // In following mode any value other than "0", including null, is set to "1", so rows
            // are shown as followed unless the server says "0".
            if(isFollowType && !"0".equals(mItemList.get(position).getHasFollowed())) {
                mItemList.get(position).setHasFollowed("1");
            }

            //online status
            if (holder.imgOnlineState != null) {
                holder.imgOnlineState.setImageResource("1".equals(mItemList.get(position).getStatus())
                        ? R.drawable.friend_online : R.drawable.friend_offline);
            }

            if (holder.btnFollow != null) {
                // Uses the text follow button only when Feature.ENABLE_DARK_MODE is on and
                // AppUtil.isDiscussApp() is true; otherwise the image button, hiding the other
                // one.
                boolean useTextFollow = Feature.ENABLE_DARK_MODE && AppUtil.isDiscussApp();
                holder.btnFollow.setVisibility(useTextFollow ? View.GONE : View.VISIBLE);
                if (holder.tvFollow != null) {
                    holder.tvFollow.setVisibility(useTextFollow ? View.VISIBLE : View.GONE);
                }
                View mainBtnFollow = useTextFollow ? holder.tvFollow : holder.btnFollow;
                UserFollowingManager.getInstance(getLifecycleActivity())
                        .followUserBtnHandlingSmall(getLifecycleActivity(), mainBtnFollow,
                                "1".equals(mItemList.get(position).getHasFollowed()));

                // The followed state is read again at click time, not at bind time, so a change
                // made after binding is used. The position captured at bind time picks the item.
                mainBtnFollow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isFollowed = "1".equals(mItemList.get(position).getHasFollowed());
                        String pageName = isFollowType ? "Following List" : "Follower List";
                        UserFollowingManager.getInstance(getLifecycleActivity())
                                .followBtnClick(getLifecycleActivity(), mItemList.get(position).getUid(),
                                        mItemList.get(position).getUsername(), isFollowed,
                                        pageName, mainBtnFollow);
                    }
                });
            }

            //show new icon
            if(holder.imgNew != null) {
                // Null2Str is applied first; only "1" shows the new-user icon.
                if ("1".equals(TUtil.Null2Str(mItemList.get(position).getIsNew()))) {      //判斷是否為新追隨者
                    holder.imgNew.setVisibility(View.VISIBLE);
                } else {
                    holder.imgNew.setVisibility(View.GONE);
                }
            }

            //是否有blocked
            if(holder.imgBlock != null){
                TUtil.log(TAG, "onBindViewHolder holder.imgBlock != null ");
                // Only "1" shows the blocked badge; null or any other value hides it.
                if("1".equals(TUtil.Null2Str(mItemList.get(position).getIsBlocked()))){
                    holder.imgBlock.setVisibility(View.VISIBLE);
                }else{
                    holder.imgBlock.setVisibility(View.GONE);
                }
            }

            if(holder.imgVipIcon != null) {
                // Hidden by default, so a recycled row never keeps a VIP icon from an earlier
                // item; only "1" shows it.
                holder.imgVipIcon.setVisibility(View.GONE);
                if(AppUtil.isValidList(mItemList) && mItemList.get(position) != null && mItemList.get(position).getIsVip() != null) {
                    holder.imgVipIcon.setVisibility("1".equals(mItemList.get(position).getIsVip()) ? View.VISIBLE : View.GONE);
                }
            }

        }

        @Override
        public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TUtil.log(TAG, "onCreateViewHolder");
            View v = LayoutInflater.from(mContext).inflate(R.layout.cell_user_following, parent, false);
            FollowViewHolder vh = new FollowViewHolder(v);
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
