/*
 * Shows a buddy list in a grid, fetching it page by page through TPhoneService and appending each
 * page to one list that the adapter reads directly. The fields page, isTheEnd and mMyBuddies hold
 * the paging state: a non-empty reply advances page, and a short or empty reply sets isTheEnd and
 * turns paging off. onActivityCreated binds the views and restores that state from the view-model
 * bundle that onSaveInstanceState writes. It then either fetches the first page or reuses the
 * restored list. Pull-to-refresh, the paging listener and a RefreshBuddyList event all lead to
 * reload, which resets the state and fetches page 1 again.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TBuddyListWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.OutlineImageView;
import soldelia.forum.ui.PagingListener;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

public class BuddyListFragment extends BaseFragment {
    public static final int DEFAULT_INDEX             = 0;
    public              Toolbar mToolbar;
    public              View    mProgressView;
    public              View    mEmptyView;
    /**
     * The adapter holds this same list object, so every change to it must be followed by an
     * adapter notification or a new adapter.
     */
    public              ArrayList<TBuddy> mMyBuddies        = new ArrayList<>();
    public BuddyListAdapter            mBuddyListAdapter;
    public PagingRecyclerView          mRvList;
    public SwipeRefreshLayout          mSwipeLayout;
    /**
     * One-based number of the next page to request. It only advances after a non-empty reply, so a
     * failed request is retried with the same number.
     */
    public int     page        = 1;
    /**
     * Set once a reply shows no further pages. Later replies are then ignored until reload clears
     * it.
     */
    public boolean isTheEnd    = false;

    public static BuddyListFragment newInstance()
    {
        BuddyListFragment fragment = new BuddyListFragment();
        return fragment;
    }

    /**
     * Requests page number page with maxResult entries per page. The reply extends mMyBuddies and
     * updates the paging flags. Both callbacks stop the swipe spinner and end the paging load
     * state, so the next scroll or pull can trigger another request.
     */
    public final void getBuddyList(int maxResult)
    {
        mProgressView.setVisibility(View.VISIBLE);
        TPhoneService.newInstance(this).getMyBuddyList(new Response.Listener<TBuddyListWrapper>() {
            @Override
            public void onResponse(final TBuddyListWrapper result) {
                mProgressView.setVisibility(View.GONE);
                // Replies that arrive after the fragment has lost its activity, or after the end
                // was already reached, are dropped without touching the views.
                if (getLifecycleActivity() != null && !isTheEnd) {
                    if (result != null && result.getBuddyList() != null && result.getBuddyList().getBuddies() != null && result.getBuddyList().getBuddies().size() > 0) {
                        int returnedBuddies = NumberUtil.parseInt(result.getBuddyList().getReturnedBuddies());
                        // The end is detected from the server's returned count, not from the list
                        // size. Any page with fewer than MY_PERPAGE entries is treated as the last
                        // one.
                        if (returnedBuddies < ConfigSettingManager.MY_PERPAGE) {
                            isTheEnd = true;
                            mRvList.enablePaging(false);
                        } else {
                            mRvList.enablePaging(true);
                        }
                        mEmptyView.setVisibility(View.GONE);
                        mMyBuddies.addAll(result.getBuddyList().getBuddies());
                        page++;
                        // The adapter is null on the first load and after reload, so a fresh
                        // adapter is attached that wraps the same mMyBuddies list.
                        if (mBuddyListAdapter == null) {
                            mBuddyListAdapter = new BuddyListAdapter(getLifecycleActivity(), mMyBuddies);
                            mRvList.setAdapter(mBuddyListAdapter);
                        } else {
                            // Computed after addAll, so the new page's size is subtracted back
                            // out. For example, with 20 rows shown and 20 received, the size is
                            // 40, oldSize is 20, and rows 20 to 39 are announced as inserted.
                            int oldSize = mMyBuddies.size() - result.getBuddyList().getBuddies().size();
                            mBuddyListAdapter.notifyItemRangeInserted(oldSize, result.getBuddyList().getBuddies().size());
                        }
                        mSwipeLayout.setRefreshing(false);
                        mRvList.completeLoadingPage();
                    } else {
                        // An empty first page shows the empty view. An empty later page keeps the
                        // empty view hidden but still laid out, because rows are already on
                        // screen.
                        if (page == 1) {
                            mEmptyView.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyView.setVisibility(View.INVISIBLE);
                        }
                        isTheEnd = true;
                        mRvList.enablePaging(false);
                        mRvList.completeLoadingPage();
                        mSwipeLayout.setRefreshing(false);
                    }
                }
            }
        }, new ToastErrorListener(getLifecycleActivity()) {
            @Override
            public void onErrorResponse(VolleyError error) {
                // page is left unchanged here, so the next paging trigger or refresh asks for the
                // same page again.
                super.onErrorResponse(error);
                mSwipeLayout.setRefreshing(false);
                mRvList.completeLoadingPage();
            }
        }, page + "", "", "" + maxResult);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        GAHelper.log_friendList_Screen_View(getLifecycleActivity());

        // On a fresh start any pending sticky RefreshBuddyList is dropped, since the first load
        // fetches anyway. After recreation it is kept so registerSticky in onStart can deliver it.
        if (savedInstanceState == null) {
            EventBus.getDefault().removeStickyEvent(RefreshBuddyList.class);
        }
        mToolbar = (Toolbar)getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null && mToolbar != null) {
            mToolbar.setTitle(getString(R.string.xd_buddylist_title));
            mToolbar.inflateMenu(R.menu.buddy_list);
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
        }
        mProgressView = getView().findViewById(R.id.progressView);
        mEmptyView = getView().findViewById(R.id.emptyView);
        mRvList = (PagingRecyclerView)getView().findViewById(R.id.rvBuddies);
        // The column count is the screen width in dp divided by 110, rounded down. For example,
        // 360 dp gives 3.27, which becomes 3 columns.
        mRvList.setLayoutManager(new GridLayoutManager(getLifecycleActivity(), (int)Math.floor(DeviceUtil.getScreenWidthDp(getLifecycleActivity()) / 110)));
        mSwipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipe_layout);

        this.initBundleViewModel(this);
        // Holds what onSaveInstanceState stored. It restores the list, page and end flag so a
        // recreated fragment continues where it stopped.
        Bundle bundle = this.getSavedBundleFromViewModel();
        if (bundle != null) {
            if (bundle.containsKey("SAVED_BUDDY_LIST")) {
                // This replaces the list object itself, so the adapter must be created only after
                // this point.
                this.mMyBuddies = (ArrayList<TBuddy>)bundle.getSerializable("SAVED_BUDDY_LIST");
            }
            if (bundle.containsKey("SAVED_PAGE")) {
                this.page = bundle.getInt("SAVED_PAGE");
            }
            if (bundle.containsKey("SAVED_IS_THE_END")) {
                this.isTheEnd = bundle.getBoolean("SAVED_IS_THE_END");
            }
        }

        /**
         * First time, try to get the buddy list from the server
         */
        if (mMyBuddies.isEmpty()) {
            getBuddyList(ConfigSettingManager.MY_PERPAGE);
        } else {
            /**
             * Reuse the cached list if available
             */
            mBuddyListAdapter = new BuddyListAdapter(getLifecycleActivity(), mMyBuddies);
            mRvList.setAdapter(mBuddyListAdapter);
        }

        mSwipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        reload();
                    }
                }
        );
        // Paging stays off until a reply has shown whether another page exists, unless a cached
        // list that has not reached the end is being reused.
        mRvList.enablePaging(!mMyBuddies.isEmpty() && !isTheEnd);
        // Each scroll to the end requests the page currently held in page.
        mRvList.setPagingListener(
                new PagingListener() {
                    @Override
                    public void onLoadNextPage() {
                        getBuddyList(ConfigSettingManager.MY_PERPAGE);
                    }
                }
        );
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_buddy_list, container, false);
        return view;
    }

    @Override
    public String getScreenName()
    {
        return null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        Bundle bundleForViewModel = new Bundle();
        // A copy is stored, so later clearing or appending on mMyBuddies does not change the saved
        // list. The TBuddy objects themselves are shared.
        bundleForViewModel.putSerializable("SAVED_BUDDY_LIST", new ArrayList<TBuddy>(mMyBuddies));
        bundleForViewModel.putInt("SAVED_PAGE", page);
        bundleForViewModel.putBoolean("SAVED_IS_THE_END", isTheEnd);
        this.saveBundleViewModel(bundleForViewModel);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // onStart can run many times while registration lasts until onDestroy, so the check keeps
        // the fragment from registering twice. registerSticky also delivers a pending sticky
        // RefreshBuddyList right away.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onDestroy()
    {
        // Unregistering here rather than in onStop lets refresh events reach the fragment while it
        // is stopped.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Clears the list and notifies the old adapter while it is still attached, so the grid drops
     * its rows before the next reply arrives. The adapter is then nulled so a successful reply
     * creates and attaches a new one. Paging stays off until that reply decides whether more pages
     * exist.
     */
    public final void reload()
    {
        page            = 1;
        isTheEnd        = false;
        mMyBuddies.clear();
        if (mBuddyListAdapter != null) {
            mBuddyListAdapter.notifyDataSetChanged();
        }
        mBuddyListAdapter = null;
        mRvList.enablePaging(false);
        getBuddyList(ConfigSettingManager.MY_PERPAGE);
    }

    /**
     * Removing the sticky event first stops it from being delivered again on the next
     * registerSticky, which would trigger a second reload.
     */
    public void onEventMainThread(RefreshBuddyList event)
    {
        TUtil.log("BuddyList", "onEventMainThread(RefreshBuddyList)");
        EventBus.getDefault().removeStickyEvent(event);
        reload();
    }

    /**
     * Opens the add-buddy screen for the add-friend item. It returns false for every item.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            if (item.getItemId() == R.id.action_add_friend) {
                NaviManager.viewAddBuddy(getLifecycleActivity());
            }
            return false;
        }
    };

    /**
     * Reads rows straight from the list it is given, which is the fragment's mMyBuddies. As an
     * inner class it uses the fragment's activity and strings when binding.
     */
    public class BuddyListAdapter extends RecyclerView.Adapter<BuddyListAdapter.NormalTextViewHolder> {
        public final LayoutInflater mLayoutInflater;
        public ArrayList<TBuddy> mUserList;

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {
            public OutlineImageView imgAvatar;
            public TextView tvName;
            public TextView tvLevel;
            public ImageView imgOnline;
            public ImageView imgVipIcon;

            public NormalTextViewHolder(View itemView)
            {
                super(itemView);
                imgAvatar = (OutlineImageView)itemView.findViewById(R.id.imgAvatar);
                tvName = (TextView)itemView.findViewById(R.id.tvName);
                tvLevel = (TextView)itemView.findViewById(R.id.tvLevel);
                imgOnline = (ImageView)itemView.findViewById(R.id.imgOnline);
                imgVipIcon = (ImageView)itemView.findViewById(R.id.imgVipIcon);
            }
        }

        public BuddyListAdapter(Context context, ArrayList<TBuddy> userList)
        {
            mUserList = userList;
            mLayoutInflater = LayoutInflater.from(context);
        }

        public TBuddy getItem(int position)
        {
            return mUserList == null ? null : mUserList.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // A single row layout is used, so every position shares one view type.
            return 0;
        }

        @Override
        public BuddyListAdapter.NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.cell_my_buddy_list, parent, false));
        }

        @Override
        public void onBindViewHolder(final BuddyListAdapter.NormalTextViewHolder holder, final int position)
        {
            // Binding is skipped once the fragment has no activity or view, because the
            // placeholder bitmap and strings below need them.
            if (getLifecycleActivity() == null || getView() == null) {
                return;
            }
            final TBuddy item = mUserList.get(position);
            if (item != null) {
                String avatarURL = item.getAvatar();
                // A missing avatar URL, or one containing "noavatar", uses the bundled round
                // placeholder instead of a network load. The same placeholder also serves as the
                // fallback in the load.
                if (avatarURL == null || avatarURL.contains("noavatar")) {
                    holder.imgAvatar.setImageBitmap(ImageUtil.getBitmapFromResources(getLifecycleActivity(), R.drawable.noavatar_circle, false));
                } else {
                    ImageUtil.loadImageUrl(holder.imgAvatar, avatarURL, true, R.drawable.noavatar_circle);
                }
                // The avatar view is passed to viewUserProfile together with the uid and avatar
                // URL.
                final ImageView finalAvatar = holder.imgAvatar;
                holder.imgAvatar.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                GAHelper.log_click_on_view_member_info_event(getLifecycleActivity(), "Friend List", getString(R.string.xd_ga_friendList));
                                NaviManager.viewUserProfile(getLifecycleActivity(), item.getUid(), item.getAvatar(), finalAvatar);
                            }
                        }
                );
                holder.tvName.setText(item.getUsername());
                // Only the exact string "1" counts as online. Null or any other value shows the
                // offline icon.
                holder.imgOnline.setImageResource("1".equals(item.getOnline()) ? R.drawable.friend_online : R.drawable.friend_offline);
                String title = item.getGrouptitle();
                // The group title is shown only when it contains the moderator pattern string.
                // Otherwise the text is cleared, so a recycled row does not keep an earlier title.
                if (title != null && title.contains(getString(R.string.xd_buddylist_patternModerator))) {
                    holder.tvLevel.setText(title);
                } else {
                    holder.tvLevel.setText("");
                }
                // A VIP value of "1" shows the icon and any other non-null value hides it. When
                // the value is null, or the row has no VIP view, the visibility is not changed.
                if (item.getIsVip() != null && holder.imgVipIcon != null) {
                    if ("1".equals(item.getIsVip())) {
                        holder.imgVipIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.imgVipIcon.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onViewDetachedFromWindow(NormalTextViewHolder holder)
        {
            super.onViewDetachedFromWindow(holder);
        }

        @Override
        public int getItemCount()
        {
            return mUserList == null ? 0 : mUserList.size();
        }
    }

    /**
     * An empty marker event. Receiving it, sticky or not, makes the fragment drop its list and
     * load page 1 again.
     */
    public static class RefreshBuddyList {
        public RefreshBuddyList() {}
    }

}
