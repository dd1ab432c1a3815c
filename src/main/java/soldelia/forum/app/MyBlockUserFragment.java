/*
 * Shows the list of blocked users returned by TPhoneService.getMyBlockUserList and lets the user
 * unblock or re-block a row or open that user's profile. onViewCreated wires the toolbar, swipe
 * layout and RecyclerView, then either rebuilds the adapter from a list saved in instance state or
 * calls reload, which clears the list and calls fireApiGetList. The response listener appends the
 * result to mFullList and sets a new UserBlockListAdapter, wrapped in a HeaderViewAdpater, on the
 * RecyclerView. The fragment and its adapter share the same mFullList instance, and isDataLoading
 * keeps requests from overlapping. Sticky RefreshMyBlockUserList events from EventBus either
 * update one row in place or trigger a full reload.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.dto.TMyBlocksSectionItem;
import soldelia.forum.dto.TMyBlocksWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.RecyclerItemClickListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MyBlockUserManager;
import soldelia.forum.util.TUtil;

public class MyBlockUserFragment extends BaseFragment
{
    public static final int DEFAULT_INDEX = 0;

    public final String TAG = this.getClass().getSimpleName();
    /**
     * Backing list for the rows. UserBlockListAdapter keeps this same instance as mItemList, so
     * clearing or appending here changes what the adapter shows. It is also saved in instance
     * state under KEY_FULL_LIST.
     */
    public ArrayList<TMyBlocksSectionItem> mFullList = new ArrayList<>();
    /**
     * Set true just before a request and false on its response or error. fireApiGetList returns
     * without sending anything while it is true.
     */
    public boolean isDataLoading = false;

    public HeaderViewAdpater mHeaderAdpater;
    public UserBlockListAdapter mListAdpater;
    /**
     * The adapter actually set on mRvList, which is the header wrapper around mListAdpater.
     * updateUserBlockedStatus notifies through it when it exists.
     */
    public RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;

    public SwipeRefreshLayout mSwipeLayout;
    public PagingRecyclerView mRvList;
    public View mEmptyView;
    public Toolbar mToolbar;
    public AppBarLayout mAppbar;

    public static MyBlockUserFragment newInstance()
    {
        Bundle args = new Bundle();
        MyBlockUserFragment fragment = new MyBlockUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The toolbar back icon behaves like the system back button.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            getLifecycleActivity().onBackPressed();
        }
    };

    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem)
        {
            // The search item opens the add-block-user screen. The listener returns false in every
            // case, so the click is reported as not consumed.
            if (menuItem.getItemId() == R.id.action_search_user)
            {
                if (getLifecycleActivity() != null)
                {
                    NaviManager.viewAddBlockUser(getLifecycleActivity());
                }
            }

            return false;
        }
    };

    public Response.Listener<TMyBlocksWrapper> myBlocksResponseListener = new Response.Listener<TMyBlocksWrapper>()
    {
        @Override
        public void onResponse(TMyBlocksWrapper response)
        {
            // Cleared before the activity check so that a response arriving after the fragment is
            // detached still allows later loads.
            isDataLoading = false;
            if (getLifecycleActivity() != null)
            {
                // Only a non-empty block list takes this branch. A null wrapper, a null list or an
                // empty list all fall through to the empty-state branch below.
                if (response != null && response.getMyBlocks() != null && response.getMyBlocks().getBlockList() != null && !response.getMyBlocks().getBlockList().isEmpty())
                {
                    if (mEmptyView != null)
                    {
                        mEmptyView.setVisibility(View.GONE);
                        if (mSwipeLayout != null && mRvList != null)
                        {
                            mSwipeLayout.setRefreshing(false);
                            // Re-enables pull-to-refresh, which the empty branch removes.
                            mSwipeLayout.setOnRefreshListener(mOnRefreshListener);
                            mRvList.setVisibility(View.VISIBLE);
                        }
                    }

                    // Appends rather than replaces, relying on reload having cleared mFullList
                    // first. For example, 3 cached rows are cleared to 0 by reload, and a response
                    // of 3 rows gives 3 rows, not 6.
                    mFullList.addAll(response.getMyBlocks().getBlockList());

                    if(mEmptyView != null)
                    {
                        // mFullList was just given at least one item, so in practice this hides
                        // the empty view.
                        if (mFullList == null || mFullList.isEmpty())
                        {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }

                    // A fresh adapter is built on every successful response. Because of the header
                    // wrapper, click positions must be shifted by the header count.
                    mListAdpater = new UserBlockListAdapter(getLifecycleActivity(), mFullList);
                    mHeaderAdpater = new HeaderViewAdpater(mListAdpater);
                    mAdapter = mHeaderAdpater;
                    mRvList.setAdapter(mAdapter);
                    mSwipeLayout.setRefreshing(false);

                    // The screen-view analytics event is logged only when the list has rows.
                    GAHelper.log_my_blacklist_screen_view(getLifecycleActivity());
                }
                else
                {
                    // On an empty result the list is hidden, the empty view is shown and the
                    // refresh listener is removed, so the user cannot pull to refresh until the
                    // listener is set again.
                    if (mEmptyView != null)
                    {
                        mEmptyView.setVisibility(View.VISIBLE);
                        if (mSwipeLayout != null && mRvList != null)
                        {
                            mSwipeLayout.setRefreshing(false);
                            mSwipeLayout.setOnRefreshListener(null);
                            mRvList.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    /**
     * Row taps open the tapped user's profile. Long presses do nothing.
     */
    public RecyclerItemClickListener mRecyclerItemClickListener = new RecyclerItemClickListener(getLifecycleActivity(), true, new RecyclerItemClickListener.OnItemClickListener()
    {
        @Override
        public boolean onItemClick(View view, int position)
        {
            if (getLifecycleActivity() == null)
            {
                return false;
            }

            if (DeviceUtil.isPortraitMode(getLifecycleActivity()))
            {
                AppUtil.stopClickAfterWhile(mRecyclerItemClickListener);
            }
            else
            {
                mRecyclerItemClickListener.reset();
            }

            // Taps on header rows are ignored.
            if (position < mHeaderAdpater.getHeaderViewCount())
            {
                return false;
            }

            // Converts an adapter position to an index into mFullList. For example, with one
            // header row, position 3 becomes index 2.
            position -= mHeaderAdpater.getHeaderViewCount();
            if (position < 0)
            {
                return false;
            }

            if (mFullList == null || mFullList.isEmpty())
            {
                return false;
            }

            if (mFullList.get(position) == null)
            {
                return false;
            }

            String uid = mFullList.get(position).getUid();
            String headImgUrl = mFullList.get(position).getAvatar();
            // Passes the row's uid and avatar URL to the profile screen, then logs the tap with
            // this screen's name and the blacklist analytics label.
            NaviManager.viewUserProfile(getLifecycleActivity(), uid, headImgUrl, null);
            GAHelper.log_click_on_view_member_info_event(getLifecycleActivity(), getScreenName(), getString(R.string.xd_ga_BlackList));

            // Returns false for every outcome.
            return false;
        }

        @Override
        public boolean onItemLongClick(View view, int position)
        {
            return false;
        }
    });

    public SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            if (mSwipeLayout != null)
            {
                // Forces the spinner on, since reload itself does not touch it.
                mSwipeLayout.setRefreshing(true);
            }
            reload();
        }
    };

    /**
     * Requests the block list unless the fragment is detached, has no view, or already has a
     * request in flight. Success is handled by myBlocksResponseListener, and failure by the
     * anonymous ToastErrorListener below.
     */
    public final synchronized void fireApiGetList()
    {
        if (getLifecycleActivity() == null || getView() == null)
        {
            return;
        }

        if (isDataLoading)
        {
            return;
        }
        else
        {
            TPhoneService tPhoneService = TPhoneService.newInstance(getLifecycleActivity());
            isDataLoading = true;
            tPhoneService.getMyBlockUserList(myBlocksResponseListener, new ToastErrorListener(getLifecycleActivity())
            {
                @Override
                public boolean handleErrorResponse(VolleyError vError)
                {
                    // Resets the loading flag and spinner so that a later pull or reload can
                    // retry.
                    isDataLoading = false;
                    if (mSwipeLayout != null)
                    {
                        mSwipeLayout.setRefreshing(false);
                    }

                    if(mEmptyView != null)
                    {
                        // The empty view is shown only when there is nothing to display. A failed
                        // refresh over a non-empty list keeps the list visible.
                        if (mFullList == null || mFullList.isEmpty())
                        {
                            mEmptyView.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mEmptyView.setVisibility(View.GONE);
                        }
                    }

                    // Returns whatever the parent ToastErrorListener handling returns.
                    return super.handleErrorResponse(vError);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_my_block_user_list, container, false);
    }

    /**
     * EventBus delivers this on the main thread. The sticky copy is removed first so that the next
     * registerSticky in onStart does not deliver the same event again.
     */
    public void onEventMainThread(RefreshMyBlockUserList event)
    {
        EventBus.getDefault().removeStickyEvent(RefreshMyBlockUserList.class);
        TUtil.log(TAG, String.format("onEventMainThread(RefreshMyBlockUserList) msg: %s", GsonHelper.getGson().toJson(event)));
        if (getLifecycleActivity() == null)
        {
            return;
        }

        if (event != null)
        {
            // If the uid is already a row, only that row's button state is updated. Otherwise, for
            // example when a user not in the list was just blocked, the whole list is fetched
            // again.
            if (mListAdpater != null && mListAdpater.findUserInList(event.uid) >= 0)
            {
                mListAdpater.updateUserBlockedStatus(event.uid, event.isBlocked);
            }
            else
            {
                reload();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registering as sticky delivers any RefreshMyBlockUserList event posted while the
        // fragment was stopped.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A saved list lets the screen rebuild after recreation without a network request.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("KEY_FULL_LIST"))
            {
                mFullList = (ArrayList<TMyBlocksSectionItem>) savedInstanceState.getSerializable("KEY_FULL_LIST");
            }

        }

        mAppbar = view.findViewById(R.id.appbar);
        mToolbar = view.findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null && mToolbar != null)
        {
            mToolbar.setTitle(R.string.xd_blackList_title);
            mToolbar.inflateMenu(R.menu.block_user_list);
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
        }

        mSwipeLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_layout);
        // This refresh listener can later be removed by an empty response and restored by a
        // non-empty one.
        mSwipeLayout.setOnRefreshListener(mOnRefreshListener);

        mEmptyView = view.findViewById(R.id.empty_view);
        mRvList = (PagingRecyclerView)view.findViewById(R.id.rvList);
        // Paging is off, so the whole list comes from a single request.
        mRvList.enablePaging(false);
        mRvList.addOnItemTouchListener(mRecyclerItemClickListener);
        LinearLayoutManager llm = new LinearLayoutManager(getLifecycleActivity());
        mRvList.setLayoutManager(llm);
        // AppUtil.fixNestedScrolling is given the list, the swipe layout and the app bar together.
        AppUtil.fixNestedScrolling(mRvList, mSwipeLayout, mAppbar);

        // A restored non-empty list is shown directly. An empty or missing one triggers a fresh
        // fetch.
        if (mFullList != null && !mFullList.isEmpty())
        {
            mListAdpater = new UserBlockListAdapter(getLifecycleActivity(), mFullList);
            mHeaderAdpater = new HeaderViewAdpater(mListAdpater);
            mAdapter = mHeaderAdpater;
            mRvList.setAdapter(mAdapter);
        }
        else
        {
            reload();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stores the current list so that onViewCreated can restore it after recreation.
        outState.putSerializable("KEY_FULL_LIST", mFullList);

        super.onSaveInstanceState(outState);
    }

    /**
     * Synchronized like fireApiGetList. Clearing mFullList also empties the adapter's list,
     * because they are the same instance, so notifyDataSetChanged removes the rows before the
     * fetch.
     */
    public final synchronized void reload()
    {
        // Remove original data
        mFullList.clear();
        if (mListAdpater != null)
        {
            mListAdpater.notifyDataSetChanged();
        }
        // With the adapter dropped, RefreshMyBlockUserList events fall through to reload until a
        // response builds a new adapter.
        mListAdpater = null;
        fireApiGetList();
    }

    /**
     * Sticky event payload: the uid whose state changed and whether it is now blocked.
     */
    public static class RefreshMyBlockUserList
    {
        public String uid;
        public boolean isBlocked;
        public RefreshMyBlockUserList(String uid, boolean status)
        {
            this.uid = uid;
            this.isBlocked = status;
        }
    }

    /**
     * View Holder
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView imgAvatar;
        public ImageView imgOnlineState;
        public TextView tvUserName;
        public TextView btnBlock;

        /**
         * Caches the row views from cell_my_block_user. Any of them may be null, and
         * onBindViewHolder checks each one before use.
         */
        public ViewHolder(View itemView)
        {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.imgAvatar);
            imgOnlineState = (ImageView) itemView.findViewById(R.id.imgOnlineState);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            btnBlock = (TextView) itemView.findViewById(R.id.btnBlock);
        }
    }

    /**
     * List Adapter
     */
    public class UserBlockListAdapter extends RecyclerView.Adapter<ViewHolder>
    {
        public Context mContext;
        public ArrayList<TMyBlocksSectionItem> mItemList = new ArrayList<>();

        /**
         * Linear scan that returns the index of the first row whose uid equals targetUserId, or -1
         * when the id is null, the list is null or there is no match. The index is in this
         * adapter's positions, with no header offset.
         */
        public int findUserInList(String targetUserId)
        {
            if (mItemList != null && targetUserId != null)
            {
                int size = mItemList.size();
                for (int i = 0; i < size; i++)
                {
                    String uid = mItemList.get(i).getUid();
                    if (targetUserId.equals(uid))
                    {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Normally receives mFullList itself, so the fragment and the adapter share one list.
         */
        public UserBlockListAdapter(Context context, ArrayList<TMyBlocksSectionItem> itemList)
        {
            mContext = context;
            mItemList = itemList;
            if (mItemList == null)
            {
                // A null list triggers a fetch. Its response will build a new adapter rather than
                // fill this one.
                fireApiGetList();
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            TUtil.log(TAG, "onCreateViewHolder");
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.cell_my_block_user, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position)
        {
            TUtil.log(TAG, "onBindViewHolder pos " + position);
            final TMyBlocksSectionItem item = mItemList.get(position);
            // A null entry leaves the recycled row showing whatever it displayed before.
            if (item == null)
            {
                return;
            }

            if (viewHolder.imgAvatar != null)
            {
                // Clears the old bitmap so a recycled row does not briefly show the previous
                // user's avatar.
                viewHolder.imgAvatar.setImageBitmap(null);
                String headImgUrl = item.getAvatar();
                ImageUtil.loadImageUrl(viewHolder.imgAvatar, headImgUrl, true, R.drawable.noavatar_circle);
            }

            if (viewHolder.tvUserName != null)
            {
                viewHolder.tvUserName.setText(item.getUsername());
            }

            // Normalizes the flag: any value other than "0", including null, becomes "1". Rows
            // therefore start as blocked, and only updateUserBlockedStatus(…, false) sets "0".
            if (!"0".equals(item.getIsBlocked()))
            {
                item.setIsBlocked("1");
            }

            if (viewHolder.imgOnlineState != null)
            {
                // "1" means online, and every other value shows the offline icon.
                viewHolder.imgOnlineState.setImageResource("1".equals(item.getOnline()) ? R.drawable.friend_online : R.drawable.friend_offline);
            }

            if (viewHolder.btnBlock != null)
            {
                // A blocked row gets a filled button offering to unblock. An unblocked row gets an
                // outlined button offering to block again.
                if ("1".equals(item.getIsBlocked()))
                {
                    viewHolder.btnBlock.setText(getString(R.string.xd_blackList_unblockUser));
                    viewHolder.btnBlock.setBackgroundResource(R.drawable.bg_round_red_stroke_white_big);
                    viewHolder.btnBlock.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.white));
                }
                else
                {
                    viewHolder.btnBlock.setText(getString(R.string.xd_blackList_blockUser));
                    viewHolder.btnBlock.setBackgroundResource(R.drawable.bg_round_white_stroke_red_big);
                    viewHolder.btnBlock.setTextColor(ContextCompat.getColor(getLifecycleActivity(), R.color.red));
                }

                // The action is chosen from the item's flag at click time. This listener never
                // changes the flag, so the button only changes when updateUserBlockedStatus runs.
                viewHolder.btnBlock.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (getLifecycleActivity() == null || item == null || item.getUid() == null)
                        {
                            return;
                        }

                        if ("1".equals(item.getIsBlocked()))
                        {
                            // This user is already in the block-user list. Remove him/her.
                            String uidStr = item.getUid();
                            if (getLifecycleActivity() == null || !AppUtil.isValidStr(uidStr))
                            {
                                return;
                            }

                            // The wait dialog is closed at the start of the callback, whatever the
                            // result.
                            AppUtil.showWaitDialog(getLifecycleActivity());
                            // Passes this screen's name and the blacklist analytics label along
                            // with the uid.
                            MyBlockUserManager.getInstance(getLifecycleActivity()).deleteBlockUser(uidStr, getScreenName(), getString(R.string.xd_ga_BlackList), new MyBlockUserManager.OnDeleteBlockUserListener()
                            {
                                @Override
                                public void onDeletedDone(boolean success, TStatusWrapper response, VolleyError error)
                                {
                                    AppUtil.closeWaitDialog();
                                    if (getLifecycleActivity() == null)
                                    {
                                        return;
                                    }

                                    // On success the server status message is shown as a toast. On
                                    // failure the Volley error is shown in a dialog.
                                    if (success)
                                    {
                                        AppUtil.showToastStatusMsg(getLifecycleActivity(), response, null);
                                    }
                                    else
                                    {
                                        AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                                    }
                                }
                            });
                        }
                        else
                        {
                            // This user is not in the block-user list. Add him/her.
                            String uidStr = item.getUid();
                            if (getLifecycleActivity() == null || !AppUtil.isValidStr(uidStr))
                            {
                                return;
                            }

                            AppUtil.showWaitDialog(getLifecycleActivity());
                            // Re-blocks a user who was unblocked from this screen, passing the
                            // same screen name and analytics label as the delete path.
                            MyBlockUserManager.getInstance(getLifecycleActivity()).addBlockUser(uidStr, getScreenName(), getString(R.string.xd_ga_BlackList), null, null, new MyBlockUserManager.OnAddBlockUserListener()
                            {
                                @Override
                                public void onAddedDone(boolean success, TStatusWrapper response, VolleyError error)
                                {
                                    AppUtil.closeWaitDialog();
                                    if (getLifecycleActivity() == null)
                                    {
                                        return;
                                    }

                                    if (success)
                                    {
                                        // On success the status toast is shown. A failure shows
                                        // the error dialog at the outer else branch.
                                        AppUtil.closeWaitDialog();
                                        if (getLifecycleActivity() == null)
                                        {
                                            return;
                                        }

                                        if (success)
                                        {
                                            AppUtil.showToastStatusMsg(getLifecycleActivity(), response, null);
                                        }
                                        else
                                        {
                                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                                        }
                                    }
                                    else
                                    {
                                        AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount()
        {
            // A null list is treated as empty.
            if (mItemList == null)
            {
                return 0;
            }
            else
            {
                return mItemList.size();
            }
        }

        /**
         * Sets the row's flag to "1" or "0" and redraws that row. Unknown uids are ignored.
         */
        public void updateUserBlockedStatus(String targetUserId, boolean status)
        {
            int index = findUserInList(targetUserId);
            if (index >= 0)
            {
                mItemList.get(index).setIsBlocked(status ? "1" : "0");
                // Notifies the wrapper set on the RecyclerView when there is one, otherwise this
                // adapter, passing the index from findUserInList unchanged.
                if (mAdapter != null)
                {
                    mAdapter.notifyItemChanged(index);
                }
                else
                {
                    notifyItemChanged(index);
                }
            }
        }
    }

    /**
     * Fixed name used as the screen name in this fragment's analytics calls.
     */
    @Override
    public String getScreenName()
    {
        return "Black List";
    }
}
