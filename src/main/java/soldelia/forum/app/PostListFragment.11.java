package soldelia.forum.app;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.List;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TImage;
import soldelia.forum.dto.TPost;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.WaterPostFilterManager;
import unnamed.WaterPostFilterClickListener;
import unnamed.PostListResponseListener;

/**
 * Shows one thread's posts page by page and reacts to EventBus messages on the main thread. An
 * action a user started before logging in is kept in mPendingActionRunnable.
 */
public class PostListFragment extends PostListBaseFragment {
    public static final String TAG = PostListFragment.class.getSimpleName();
    /**
     * This is static, so every instance of this fragment sends the same value with its post-list
     * requests.
     */
    public static String utm_param = "";
    public LinearLayoutManager mLayoutManager;
    public HeaderPostListAdapter mHeaderViewAdpater;
    public Runnable mPendingActionRunnable;
    public int mLastFooterAdPos = -1;
    public int mSelectedFloor = -1;
    public boolean isFirstDataApiCall = true;
    public SwipeRefreshLayout mSwipeLayout;
    public String mRefererFrom, mRefererFid, mRefererSrchtxt;
    public int lastScrolledY = 0;
    public Handler mHandler = new Handler();
    public Toolbar mToolbar;
    /**
     * -1 means not set yet. checkIfScrollToSelectedFloor sets it once, on its first call.
     */
    public int initExtendedReadingSuggestionStartIndex = -1;
    public boolean isUsingQuotedPostJump;

    /**
     * ==============================================================================================================
     * ====================================================== View ======================================================
     * ==============================================================================================================
     */
    public final void updateWaterPostFilterView(View v) {
        // Nothing changes without an activity, a view, or any of the three child views.
        if (getLifecycleActivity() == null || v == null) {
            return;
        }
        View loAdmin = v.findViewById(R.id.loAdmin);
        TextView btnAdmin = v.findViewById(R.id.btnAdmin);
        TextView btnWaterPostFilter = v.findViewById(R.id.btnWaterPostFilter);
        if (loAdmin == null || btnAdmin == null || btnWaterPostFilter == null) {
            return;
        }
        if (PostListUtil.hasWaterPost(getThreadInfo())) {
            loAdmin.setVisibility(View.VISIBLE);
            btnWaterPostFilter.setVisibility(View.VISIBLE);
            // isFilterEnabled returns an int, where 1 means the filter is on. The button then
            // offers to show all posts.
            if (1 == WaterPostFilterManager.getInstance(getLifecycleActivity()).isFilterEnabled(getTid())) {
                btnWaterPostFilter.setText(R.string.xd_postList_hidewater_showall);
            } else {
                btnWaterPostFilter.setText(R.string.xd_postList_hidewater);
            }
            btnWaterPostFilter.setOnClickListener(new WaterPostFilterClickListener(this));
        } else {
            // loAdmin keeps its current visibility here; only the filter button is hidden and its
            // listener cleared.
            btnWaterPostFilter.setVisibility(View.GONE);
            btnWaterPostFilter.setOnClickListener(null);
        }
    }

    public static class ReloadQuickReplyEvent {}

    public static class RefreshBookmark {
        public boolean isBookmarked;

        public RefreshBookmark(boolean isBookmarked) {
            this.isBookmarked = isBookmarked;
        }
    }

    // Scrolls to the selected floor, if one is set
    public void checkIfScrollToSelectedFloor(String pid) {
        // Scroll to selected floor
        final int listIndex = mSelectedFloor - 1;
        // Floors are 1-based and list positions 0-based, so floor 5 scrolls to position 4.
        TUtil.log(TAG, String.format("checkIfScrollToSelectedFloor(pid: %s) scroll to floor: %s (pos: %s)" +
                "(lastScrolledY: %s)", pid, mSelectedFloor, listIndex, lastScrolledY));

        if (mListAdapter != null && mLayoutManager != null && getLifecycleActivity() != null) {
            final int maxPosition = mListAdapter.getItemCount();
            // This runs only when the floor is in 1..item count. After the scroll mSelectedFloor
            // goes back to -1, so each selection scrolls once.
            if (mSelectedFloor > 0 && maxPosition > 0 && mSelectedFloor <= maxPosition) {
                // A saved pixel offset is dropped when there is none or a pid was given. Otherwise
                // the immediate scroll below runs first, and after 500 ms, behind a wait dialog,
                // the same position is scrolled again with the saved offset.
                if (lastScrolledY == 0 || pid != null) {
                    lastScrolledY = 0;
                } else {
                    if (getLifecycleActivity() != null) {
                        AppUtil.showWaitDialog(getLifecycleActivity(), R.style.FullScreenTransparentWithoutDimDialog);
                    }
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtil.closeWaitDialog();
                            mLayoutManager.scrollToPositionWithOffset(listIndex, lastScrolledY);
                            lastScrolledY = 0;
                        }
                    }, 500);
                }

                // The overlay subject is hidden only when the target is below the first row.
                if (listIndex > 0) {
                    hideOverlaySubject();
                }
                mLayoutManager.scrollToPositionWithOffset(listIndex, 0);
                mSelectedFloor = -1;
            }
        }

        // This is set only on the first call. It is clamped to 0, so with no floor selected
        // (listIndex -2) it becomes 0.
        if (initExtendedReadingSuggestionStartIndex < 0) {
            initExtendedReadingSuggestionStartIndex = Math.max(listIndex, 0);
        }
    }

    public void loadDataByPage(final int index, String pid, final String from) {
        // A negative index is accepted only together with a pid.
        if (index < 0 && pid == null) return;

        // Pages already loaded or still loading are skipped. For a loaded page the refresh spinner
        // is also stopped.
        if (retrievedPages.contains(index) || retrievingPages.contains(index)) {
            if (retrievedPages.contains(index)) {
                setRefreshing(false);
            }
            return;
        }

        TUtil.log(TAG, String.format("loadDataByPage(%s) pid: %s, isFirstDataApiCall: %s", index, pid, isFirstDataApiCall));
        // Only positive pages are tracked as loading, so pid-based loads with index 0 are never
        // deduplicated.
        if (index > 0) {
            retrievingPages.add(index);

        }
        // Index 0 sends an empty page string, so the post is found by pid alone.
        String page = (index > 0) ? String.valueOf(index) : "";
        TUtil.log(TAG, "utm param " + utm_param);
        TPhoneService.newInstance(TAG).getPostList(new PostListResponseListener(this, from, pid), new ErrorListener(this, getLifecycleActivity(), mSwipeLayout, index), getTid(), page, "", String.valueOf(NUM_POSTS_PER_PAGE), mFilterUserId, pid, utm_param, "", mRefererFrom, mRefererFid, mRefererSrchtxt);
    }

    public void refreshPostListByPage(int page, int selectedFloor, String from) {
        // A page of 0 or less is ignored.
        if (page > 0) {
            cancelScheduleToUpdatePostPopularView();
            mLastFooterAdPos = -1;
            // Page 1 at floor 1 means a full reset: the total count is zeroed, the adapter is
            // cleared and the whole list is reloaded.
            if (page == 1 && selectedFloor == 1) {
                setTotalPosts(0);
                if (mListAdapter != null) {
                    mListAdapter.clear();
                    if (mHeaderViewAdpater != null) {
                        mHeaderViewAdpater.notifyDataSetChanged();
                    }
                }
                refreshPostList();
            } else {
                // A floor of 0 or less is stored as -1, meaning no scroll.
                mSelectedFloor = selectedFloor > 0 ? selectedFloor : -1;
                // The page is taken out of retrievedPages so loadDataByPage does not skip it.
                retrievedPages.remove(page);
                loadDataByPage(page, null, from);
            }
        }
    }

    // Event
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg) {
        if (getLifecycleActivity() == null || msg == null) {
            return;
        }

        String from = TUtil.Null2Str(msg.action);
        // Only these actions clear the sticky message; any other login-done message stays on the
        // bus.
        if (from.equals("bookmark")
                || from.equals("post_reply")
                || from.equals("quick_reply")
                || from.equals("quick_reply_send")
                || from.equals("join_vote")
                || from.equals(getString(R.string.xd_ga_quotePostForm))
                || from.equals(getString(R.string.xd_ga_quickReply))
                || from.endsWith(" - report")
                || from.contains(getString(R.string.xd_ga_postList))
                || from.contains("follow_user_profile_postlist")
                || from.contains("post_reaction")
                || from.contains("bookmark_post")
                || from.contains("violation_post")
                || from.contains("newThread_postList")
        ) {
            EventBus.getDefault().removeStickyEvent(msg);
        }

        // The page comes from the first visible item. It falls back to 1 when the list is absent
        // or the position maps to 0 or less.
        int currentPage = -1;
        if (lvPost != null) {
            currentPage = PostListUtil.getTargetPageByPosition(getRecyclerViewHelper().findFirstVisibleItemPosition());
        }
        if (currentPage <= 0) {
            currentPage = 1;
        }

        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) from: %s, refreshPostListByPage(%s)", from, currentPage));
        // The visible page is reloaded before the pending action is stored.
        refreshPostListByPage(currentPage, -1);
        synchronized (this) {
            TUtil.log(TAG, String.format("addPendingAction(%s)", msg.action));

            String action = TUtil.Null2Str(msg.action);

            TUtil.log(TAG, String.format("addPendingAction MyInfoManager.getInstance(getContext()).getMemberInfo() : %s", GsonHelper.getGson().toJson(MyInfoManager.getInstance(getContext()).getMemberInfo())));
            // Only one pending action is kept; a matching branch replaces the previous one. An
            // action that matches no branch, or lacks TPost data where data is read, leaves the
            // old one in place.
            if (action.equals("bookmark")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshBookmarkStatus_ifLoginUserLikesIt();
                    }
                };
            } else if (action.equals("bookmark_post")) {
                final TPost data = (TPost) msg.data;
                final int position = msg.position;
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        bookmarkPost(data, position);
                    }
                };
            } else if (action.equals("join_vote")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshVoteViews();
                        if (mVotePost != null) {
                            joinVote();
                        }
                    }
                };
            } else if (action.equals(getString(R.string.xd_ga_quotePostForm))) {
                if (msg.data != null && msg.data instanceof TPost) {
                    final TPost data = (TPost) msg.data;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                }
            } else if (action.endsWith(" - report")) {
                if (msg.data != null && msg.data instanceof TPost) {
                    final TPost data = (TPost) msg.data;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                }
            } else if (action.equals("follow_user_profile_postlist")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        refreshFollowButton_ifLoginUserFollowIt();
                    }
                };
            } else if (action.equals("post_reaction")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        likePost();
                    }
                };
            } else if (action.equals("violation_post")) {
                if (msg.data != null && msg.data instanceof TPost) {
                    final TPost data = (TPost) msg.data;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                            goViolationPage(data);
                        }
                    };
                }
            } else if (action.endsWith(" - pm")) {
                if (msg.data != null && msg.data instanceof TPost) {
                    final TPost data = (TPost) msg.data;
                    mPendingActionRunnable = new Runnable() {
                        @Override
                        public void run() {
                        }
                    };
                }
            } else if (action.equals("quick_reply_send")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                    }
                };
            } else if (action.equals("quick_reply")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        openQuickReply();
                    }
                };
            } else if (action.equals("post_reply")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        reply();
                    }
                };
            } else if (action.equals("newThread_postList")) {
                mPendingActionRunnable = new Runnable() {
                    @Override
                    public void run() {
                        openQuickReply();
                    }
                };
            }
        }
    }

    public void onEventMainThread(ContentActivity.FavoriteChangeMsg msg) {
        if (msg == null) {
            return;
        }

        if (getTid() != null && getTid().equals(msg.tid)) {
            boolean isLike = msg.isFavorite;
            setBtnFavoriteSelected(isLike, true);
        }
    }

    public void onEventMainThread(SettingManager.TextSizeChangedMsg msg) {
        if (msg != null) {
            if (msg.type == SettingManager.TextSizeType.POST_LIST_CONTENT) {
                mHeaderViewAdpater.notifyDataSetChanged();
            }
        }
    }

    // If user click on a post link to jump to to the post with its related pid.
    public void onEventMainThread(RefreshByPidMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(RefreshByPidMsg) msg: %s", GsonHelper.getGson().toJson(msg)));
        // The sticky message is removed before the null check, so it is consumed even when nothing
        // is done.
        EventBus.getDefault().removeStickyEvent(msg);

        if (getLifecycleActivity() != null && getLifecycleActivity().getSupportFragmentManager() != null
                && getView() != null && msg != null && msg.pid != null) {
            if(msg.isFromImageViewer && mThreadInfo != null) {
                GAHelper.log_click_on_land_to_post_event(getLifecycleActivity(), "Content", "Image Viewer", mThreadInfo.getTid(), msg.pid);
            }
            try {
                FragmentManager fragmentManager = getLifecycleActivity().getSupportFragmentManager();
                Fragment f = fragmentManager.findFragmentById(R.id.post_container);

                // A different fragment in post_container is removed so the post list shows again.
                if (f != null && !(f instanceof PostListFragment)) {
                    fragmentManager.beginTransaction().remove(f).commit();
                }

                isUsingQuotedPostJump = true;
                // The pid load waits 200 ms. It checks the activity and view again because the
                // fragment may be detached by then.
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getLifecycleActivity() != null && getView() != null) {
                            // Index 0 with a pid loads the page that holds that post.
                            loadDataByPage(0, msg.pid, null);
                        }
                    }
                }, 200);
            } catch (Exception e) {
                TUtil.printException(e);
            }
        }
    }

    public void onEventMainThread(BookmarkPostdMsg msg) {
        EventBus.getDefault().removeStickyEvent(msg);
        if (msg != null) {
            // The adapter position is mapped to a post using the total count and the dataset. The
            // flag is stored as the string "1" or "0".
            TPost post = PostListUtil.getPostByPosition(msg.position, mTotalPosts, mDataset);
            post.setIsBookmarked(msg.isBookmarked ? "1" : "0");
            mHeaderViewAdpater.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(HiddenReplyPostdMsg msg) {
        EventBus.getDefault().removeStickyEvent(msg);
        if (msg != null) {
            TPost post = PostListUtil.getPostByPosition(msg.position, mTotalPosts, mDataset);
            post.setHiddenReply(msg.isHidden ? "1" : "0");
            mHeaderViewAdpater.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(RefreshBookmarkPostStatus msg) {
        // Removal by class clears any sticky message of this type, not just this instance.
        EventBus.getDefault().removeStickyEvent(RefreshBookmarkPostStatus.class);
        if (msg != null && msg.post != null) {
            int N = msg.post.size();
            for (int i = 0; i < N; i++) {
                // Only entries of this thread that have both tid and pid are applied.
                if (msg.post.get(i) != null && msg.post.get(i).getTid() != null && msg.post.get(i).getPid() != null
                        && msg.post.get(i).getTid().equals(getTid())) {
                    refreshBookmarkPostStatus_ifPidExistInPost(msg.post.get(i).getPid());
                }
            }
            mHeaderViewAdpater.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(RefreshWaterPostFilterStatus msg) {
        // let the sticky message in bus to be removed
        EventBus.getDefault().removeStickyEvent(RefreshWaterPostFilterStatus.class);
        if (msg == null) {
            return;
        }

        updateWaterPostFilterStatus(msg.enabled);
    }

    public void onEventMainThread(RefreshImageReactionStatus msg) {
        EventBus.getDefault().removeStickyEvent(msg);
        // The sticky message is already removed, so this app variant drops it without acting.
        if(AppUtil.isUwantsApp()){
            return;
        }
        if (msg != null && msg.imgList != null) {
            TUtil.log(TAG, "onEventMainThread(RefreshImageReactionStatus " + GsonHelper.getGson().toJson(msg.imgList));
            for (TImage img : msg.imgList) {
                refreshImageReactionStatus(img);
            }
        }

        // The first visible position and its top pixel are recorded before the data change. They
        // are used to restore the reading spot: a plain scroll first, then the pixel offset after
        // 500 ms.
        final int scroll_to_Y = getRecyclerViewHelper().findOneVisibleChild(0, lvPost.getAdapter().getItemCount(), false, true).getTop();
        final int scroll_to_floor = getRecyclerViewHelper().findFirstVisibleItemPosition();

        TUtil.log(TAG, "RefreshImageReactionStatus scroll_to_Y " + scroll_to_Y);
        TUtil.log(TAG, "RefreshImageReactionStatus scroll_to_floor " + scroll_to_floor);
        mHeaderViewAdpater.notifyDataSetChanged();
        mLayoutManager.scrollToPosition(scroll_to_floor);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLayoutManager.scrollToPositionWithOffset(scroll_to_floor, scroll_to_Y);
            }
        }, 500);
    }

    public void onEventMainThread(RefreshBookmark msg) {
        EventBus.getDefault().removeStickyEvent(msg);

        if (msg == null) {
            return;
        }

        // The author-only subscription is reset to "0" whether the thread was bookmarked or
        // unbookmarked.
        mThreadInfo.setIsSubscribeAuthorOnly("0");

        boolean isLike = msg.isBookmarked;
        setBtnFavoriteSelected(isLike, true);
    }

    public void onEventMainThread(ReloadQuickReplyEvent msg) {
        EventBus.getDefault().removeStickyEvent(msg);
        if (mFooterQuickReply != null) {
            mFooterQuickReply.reload();
        }
    }

    public void onEventMainThread(AddRemoveAdminSelectedPostActionMsg msg) {
        EventBus.getDefault().removeStickyEvent(msg);

        if (msg == null || msg.post == null) {
            return;
        }

        // Remove the same post
        for (TPost p : mAdminPostSelectedList) {
            // Posts are matched by pid. The loop must stop right after remove because a for-each
            // cannot go on over a list it has just changed.
            if (p != null && msg.post.getPid().equals(p.getPid())) {
                mAdminPostSelectedList.remove(p);
                break;
            }
        }

        // Removing first and then adding means a repeated add never leaves a pid twice in the
        // list.
        if (msg.isAdded) {
            mAdminPostSelectedList.add(msg.post);
        }

        updateToolbarMenuIcon();

        setTitle(String.format("%s %s", getString(R.string.xd_postList_ban_post), getString(R.string.xd_admin_num_selected_item, mAdminPostSelectedList.size())));

        if (mHeaderViewAdpater != null) {
            mHeaderViewAdpater.notifyDataSetChanged();
        }

        TUtil.log(TAG, String.format("onEventMainThread(AddRemoveAdminSelectedPostActionMsg) %s selected post for Admin function use! Post #%s",
                msg.isAdded ? "added" : "removed", msg.post.getNumber()));

        List<String> pidList = new ArrayList<>();
        for (TPost p: mAdminPostSelectedList) {
            pidList.add(p.getPid());
        }

        TUtil.logError(TAG, String.format("AddRemoveAdminSelectedPostActionMsg >>> size: %s, pid: %s", mAdminPostSelectedList.size(), pidList));
    }

    // Event bus messages
    public void onEventMainThread(EnableAdminSelectionViewModeActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(EnableAdminSelectionViewModeActionMsg)");
        EventBus.getDefault().removeStickyEvent(msg);

        if (msg == null) {
            return;
        }

        String title;
        final boolean isEnabled = msg.enable;
        if (isEnabled) {
            // Mode 1 is admin selection and mode 0 is normal. Leaving mode 1 clears the selection
            // and restores the forum name, or an empty title.
            setViewMode(1);
            title = String.format("%s %s", getString(R.string.xd_postList_ban_post), getString(R.string.xd_admin_num_selected_item, mAdminPostSelectedList.size()));
        } else {
            setViewMode(0);
            title = "";
            if (getNavigation() != null) {
                TForum forum = getNavigation().getForum();
                if (forum != null) {
                    title = TUtil.Null2Str(forum.getName());
                }
            }
            mAdminPostSelectedList.clear();
        }

        AppUtil.setToolbarAndStatusBarBgColor(getLifecycleActivity(), mToolbar, isEnabled);

        setTitle(title);

        updateToolbarMenuIcon();

        if (mHeaderViewAdpater != null) {
            mHeaderViewAdpater.notifyDataSetChanged();
        }

        decoSubjectHeader(null);

        // Only the two-pane layout posts the dim-layer message, 300 ms later.
        if (isTwoPane() && getView() != null) {
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new ContentActivity.AdminDimLayerActionMsg(isEnabled));
                }
            }, 300);
        }
    }
}
