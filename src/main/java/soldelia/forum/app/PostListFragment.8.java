package soldelia.forum.app;

import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import soldelia.forum.app.stylepage.StylePageConstant;
import soldelia.forum.app.stylepage.vm.StylePageBaseViewModel;
import soldelia.forum.dto.TTypes;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VisitedThreadManager;
import unnamed.FavoriteToggleClickListener;
import unnamed.ForumHelper;
import unnamed.PostListShareClickListener;
import unnamed.PostListStylepageThreadOpener;

/**
 * Thread post list screen: polls the thread for popular-post updates, jumps between first and last
 * page, and keeps the bookmark icons and count in step with the thread info.
 */
public class PostListFragment extends PostListBaseFragment {

    public static final String TAG = PostListFragment.class.getSimpleName();

    public HeaderPostListAdapter mHeaderViewAdpater;
    public ViewGroup mOverlaySubject;
    public Toolbar mToolbar;
    public LinearLayoutManager mLayoutManager;

    /**
     * Starts at -1. scrollToBottom sets it to the 1-based floor of the last post when that page
     * has not been loaded yet.
     */
    public int mSelectedFloor = -1;

    public SwipeRefreshLayout mSwipeLayout;
    public View mProgressView;
    public boolean isPostPopularEnabled = false;

    public Handler mHandler = new Handler();

    public boolean isBtnFavoriteSelected;

    public long mNextUpdatePostPopularDelayTime;
    /**
     * Only one of these is ever pending. Each schedule call removes the previous one from mHandler
     * before posting a new one.
     */
    public Runnable mUpdatePostPopularViewRunnable;



        /**
         * Does nothing until the fragment has an activity and view, popular posts are enabled, and
         * at least one post is loaded. When the subscription channel is on, it cancels polling
         * instead.
         */
        public void scheduleToUpdatePostPopularView() {
            if (getLifecycleActivity() == null || getView() == null || !isPostPopularEnabled) {
                return;
            }

            final boolean isEnabledSubscriptionChannel = isEnabledSubscriptionChannel();
            if (isEnabledSubscriptionChannel) {
                TUtil.logError(TAG, "disable post popular polling");
                cancelScheduleToUpdatePostPopularView();

            } else {
                // An empty dataset posts nothing, so polling only starts once a later call finds
                // posts.
                if (mHandler != null && mDataset != null && mDataset.size() > 0) {

                    mNextUpdatePostPopularDelayTime = getNextUpdatePostPopularIntervalTime();
                    // Remove the old runnable before replacing the reference; otherwise it could
                    // no longer be cancelled and two polls would run.
                    if (mUpdatePostPopularViewRunnable != null) {
                        mHandler.removeCallbacks(mUpdatePostPopularViewRunnable);
                        mUpdatePostPopularViewRunnable = null;
                    }
                    mUpdatePostPopularViewRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The runnable can fire after the view is destroyed or the adapter is
                            // cleared, so it checks again when it runs.
                            if ((getLifecycleActivity() == null || getView() == null) ||
                                    (mListAdapter == null || mHeaderViewAdpater == null || mLayoutManager == null)) {
                                return;
                            }

                            // Check if current page is post list visible. If current page is not post list, do not post polling api
                            if (getLifecycleActivity().getSupportFragmentManager() != null) {
                                Fragment postContainer = getLifecycleActivity().getSupportFragmentManager().findFragmentById(R.id.post_container);
                                // Another fragment is in post_container, so skip this poll but
                                // keep the cycle going. This is the only path in the runnable that
                                // schedules the next run.
                                if (postContainer != null && !(postContainer instanceof PostListFragment)) {
                                    TUtil.logError(TAG, "mUpdatePostPopularViewRunnable post list is inactive, ignore this action and schedule next update!");
                                    scheduleToUpdatePostPopularView();
                                    return;
                                }
                            }

                            int dataSize = mListAdapter.getItemCount();
                            // The server total can be ahead of what is loaded. For example, with
                            // 45 total posts and 30 loaded items, listIndex is 44 and the page is
                            // the one holding post 44.
                            int totalPost = Math.max(getTotalPosts(), dataSize);
                            int listIndex = totalPost > 0 ? totalPost - 1 : -1;
                            int targetPage = PostListUtil.getTargetPageByPosition(listIndex);
                            // An empty thread gives listIndex -1. Treat any non-positive page as
                            // page 1.
                            if (targetPage <= 0) {
                                targetPage = 1;
                            }
                            // Poll the thread info of the last page
                            if (targetPage >= 0 && getThreadInfo() != null) {
                                TUtil.log(TAG, String.format("firePostListThreadInfoByPage(%s)", String.valueOf(targetPage)));
                                if (targetPage > 0) {
                                    String.valueOf(targetPage);
                                }
                                TPhoneService.newInstance(TAG).getViewThreadPolling(
                                        new ViewThreadPollingListener(PostListFragment.this),
                                        new ViewThreadPollingErrorListener(PostListFragment.this, getLifecycleActivity()),
                                        getTid(),
                                        mFilterUserId);
                            } else {
                                TUtil.logError(TAG, String.format("firePostListThreadInfoByPage(%s) invalid input, ignore actions!", String.valueOf(targetPage)));
                            }
                            TUtil.log(TAG, String.format("mUpdatePostPopularViewRunnable listIndex: %s (data size: %s, total posts: %s, targetPage: %s)",
                                    String.valueOf(listIndex),
                                    String.valueOf(dataSize),
                                    String.valueOf(getTotalPosts()),
                                    String.valueOf(targetPage)));
                        }
                    };
                    mHandler.postDelayed(mUpdatePostPopularViewRunnable, mNextUpdatePostPopularDelayTime);
                    TUtil.log(TAG, String.format("scheduleToUpdatePostPopularView() will be started after %s seconds", String.valueOf(mNextUpdatePostPopularDelayTime / 1000)));
                }
            }

        }




        /**
         * Jumps to the last known post and loads its page. If there are no posts, it scrolls
         * nowhere and just loads page 1.
         */
        public void scrollToBottom() {
            if (mListAdapter == null || mLayoutManager == null) {
                return;
            }

            int dataSize = mListAdapter.getItemCount();
            // Use the larger count so the jump reaches the real last post even when later pages
            // aren't loaded yet.
            int totalPost = Math.max(getTotalPosts(), dataSize);

            int listIndex = -1;
            if (totalPost > 0) {
                listIndex = totalPost - 1;
                mLayoutManager.scrollToPositionWithOffset(listIndex, 0);
            }
            int targetPage = PostListUtil.getTargetPageByPosition(listIndex);
            if (targetPage <= 0) {
                targetPage = 1;
            }
            // When the page isn't loaded, remember the floor (listIndex + 1) so it can be found
            // once the page arrives. Skipped when totalPost is 0.
            if (!retrievedPages.contains(targetPage) && totalPost > 0) {
                mSelectedFloor = totalPost;
                TUtil.log(TAG, String.format("scrollToBottom() retrievedPages(%s) not found, set selected floor: %s)",
                        String.valueOf(targetPage),
                        String.valueOf(mSelectedFloor)));
            }
            loadDataByPage(targetPage);

            TUtil.log(TAG, String.format("scrollToBottom() scroll to floor: %s (data size: %s, total posts: %s, targetPage: %s)",
                    String.valueOf(listIndex),
                    String.valueOf(dataSize),
                    String.valueOf(getTotalPosts()),
                    String.valueOf(targetPage)));
        }

        /**
         * Always loads page 1, whatever is currently loaded.
         */
        public void scrollToTop() {
            if (mListAdapter == null || mLayoutManager == null) {
                return;
            }

            final int dataSize = mListAdapter.getItemCount();
            int listIndex = 0;
            // First jump to position 1 without animation, then smooth-scroll to 0 after 100 ms.
            // The animation then covers one item instead of the whole list.
            mLayoutManager.scrollToPositionWithOffset(listIndex + 1, 0);
            lvPost.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayoutManager.smoothScrollToPosition(lvPost, null, 0);
                }
            }, 100);
            final int targetPage = 1;
            loadDataByPage(targetPage);
            TUtil.log(TAG, String.format("scrollToTop() scroll to floor: %s (data size: %s, total posts: %s, targetPage: %s)",
                    String.valueOf(listIndex),
                    String.valueOf(dataSize),
                    String.valueOf(getTotalPosts()),
                    String.valueOf(targetPage)));
        }

    /**
     * Returns without any change if the toolbar, its menu or the thread info is missing. Otherwise
     * it writes the bookmark flag ("1"/"0") into the thread info before updating any icon.
     */
    public final void setBtnFavoriteSelected(final boolean isSelected, boolean isUpdateHeader) {
        if (mToolbar == null || mToolbar.getMenu() == null ||
                getThreadInfo() == null) {
            return;
        }
        if (isSelected) {
            getThreadInfo().setIsBookmarked("1");
        }else {
            getThreadInfo().setIsBookmarked("0");
        }
        if (AppUtil.isDiscussApp()) {
            MenuItem bookmarkItem =  mToolbar.getMenu().findItem(R.id.action_favorite);
            if (bookmarkItem != null) {
                if (isSelected) {
                    isBtnFavoriteSelected = true;
                    // In the discuss app, a thread subscribed for the author only gets its own
                    // "on" icon.
                    if ("1".equals(mThreadInfo.getIsSubscribeAuthorOnly())) {
                        bookmarkItem.setIcon(R.drawable.ico_newbookmark_authoronly);
                    } else {
                        bookmarkItem.setIcon(R.drawable.ico_newbookmark_on);
                    }
                } else {
                    isBtnFavoriteSelected = false;
                    bookmarkItem.setIcon(R.drawable.ico_newbookmark_off);
                }
            }
        } else {
            MenuItem bookmarkItem =  mToolbar.getMenu().findItem(R.id.action_favorite);
            if (bookmarkItem != null) {
                if (isSelected) {
                    isBtnFavoriteSelected = true;
                    bookmarkItem.setIcon(R.drawable.btn_bookmark_on);
                } else {
                    isBtnFavoriteSelected = false;
                    bookmarkItem.setIcon(R.drawable.btn_bookmark_off);
                }
            }
        }





        // The count is the thread info's stored value plus or minus one, e.g. "12" becomes "13" on
        // add. It is not clamped, so removing at 0 gives -1, which hides the count.
        if (Feature.UWANTS_SP25_NEW_CREATE_POST_UI_UX) {
            int numOfBookmarksInt;
            String numOfBookmarksStr;
            {
                int oldInput = NumberUtil.parseInt(getThreadInfo().getNumOfBookmarks());
                int newInput;
                if (isSelected) { // add bookmark
                    newInput = oldInput + 1;
                } else { // remove bookmark
                    newInput = oldInput - 1;
                }
                numOfBookmarksInt = newInput;
                numOfBookmarksStr = String.format("%s", String.valueOf(numOfBookmarksInt));
            }



            if (mOverlaySubject != null) {

                ImageView imgHeaderBookmark = (ImageView) mOverlaySubject.findViewById(R.id.imgHeaderBookmark);
                if (imgHeaderBookmark != null) {
                    if (isSelected) {
                        isBtnFavoriteSelected = true;
                        imgHeaderBookmark.setImageResource(R.drawable.header_bookmark_on);
                    } else {
                        isBtnFavoriteSelected = false;
                        imgHeaderBookmark.setImageResource(R.drawable.header_bookmark_off);
                    }
                }

                // The new count is written back to the thread info only here, and only when
                // tvBookmarks exists. The first-cell branch below displays the same number but
                // does not store it.
                if (isUpdateHeader) {
                    LinearLayout lyBookmarks = (LinearLayout) mOverlaySubject.findViewById(R.id.lyBookmarks);
                    TextView tvBookmarks = (TextView) mOverlaySubject.findViewById(R.id.tvBookmarks);
                    if (lyBookmarks != null) {
                        if (NumberUtil.parseInt(numOfBookmarksStr) <= 0) {
                            lyBookmarks.setVisibility(View.GONE);
                        } else {
                            lyBookmarks.setVisibility(View.VISIBLE);
                        }
                    }
                    if (tvBookmarks != null) {
                        tvBookmarks.setText(numOfBookmarksStr);
                        getThreadInfo().setNumOfBookmarks(numOfBookmarksStr);
                    }
                    // Called after the count is stored, so the header is redrawn from the updated
                    // thread info.
                    decoSubjectHeader(null);
                }
            }


            // Mirrors the overlay update on the first list cell header, when that cell is visible.
            if (isUpdateHeader && getFirstCellHeader_ifVisible() != null) {

                ImageView imgHeaderBookmark = (ImageView) getFirstCellHeader_ifVisible().findViewById(R.id.imgHeaderBookmark);
                LinearLayout lyBookmarks = (LinearLayout) getFirstCellHeader_ifVisible().findViewById(R.id.lyBookmarks);
                TextView tvBookmarks = (TextView) getFirstCellHeader_ifVisible().findViewById(R.id.tvBookmarks);


                if (imgHeaderBookmark != null) {
                    imgHeaderBookmark.setImageResource(isSelected ? R.drawable.header_bookmark_on : R.drawable.header_bookmark_off);
                }

                if (lyBookmarks != null) {
                    if (NumberUtil.parseInt(numOfBookmarksStr) <= 0) {
                        lyBookmarks.setVisibility(View.GONE);
                    } else {
                        lyBookmarks.setVisibility(View.VISIBLE);
                    }
                }
                if (tvBookmarks != null) {
                    tvBookmarks.setText(numOfBookmarksStr);
                }


            }
        }


    }

    /**
     * Shows or hides the quick-reply footer. The GA forum id is set first so it is already in
     * place when the footer is used.
     */
    public final void setQuickReplyView(boolean isShow, boolean isInit) {
        TUtil.log(TAG, String.format("setQuickReplyView show: %s, isInit: %s", String.valueOf(isShow), String.valueOf(isInit)));
        if (getLifecycleActivity() == null || mFooterQuickReply == null) {
            return;
        }

        // GA Tracking
        if (getNavigation() != null) {
            mFooterQuickReply.setGa_fid(getNavigation().getForum().getFid());
        }

        if (isShow) {
            if (mFooterQuickReply != null && mFooterQuickReply.getVisibility() != View.VISIBLE) {
                mFooterQuickReply.setVisibility(View.VISIBLE);
            }

            // Opens the keyboard only for user-triggered shows, 200 ms after the footer appears.
            // An initial setup leaves it closed.
            if (!isInit) {

                mFooterQuickReply.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mFooterQuickReply != null) {
                            mFooterQuickReply.showKeyBoard();
                        }
                    }
                }, 200);
            }

            // The tutorial is posted at 400 ms so it runs after the keyboard request.
            mFooterQuickReply.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showTutorialForQuickReply();
                }
            }, 400);

        } else {
            hideQuickReplyAndKeyboard();
        }
    }



        /**
         * Only touches the swipe layout when the state actually changes. The progress view is
         * hidden on every call, including when refreshing starts.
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

            if (mProgressView != null) {
                mProgressView.setVisibility(View.GONE);
            }
        }



    public final void setTitle (String title) {
        if(mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }



    @Override
    public void setViewMode(int mode) {
        super.setViewMode(mode);

        if (mListAdapter != null) {
            mListAdapter.setViewMode(mode);
        }
    }

    /**
     * Fills the thread header. It returns early without a thread info, so the body can read
     * mThreadInfo freely.
     */
    public final void setupSubjectView (View subjectView) {
        if (getLifecycleActivity() == null || getView() == null || subjectView == null ||
                mThreadInfo == null) {
            return;
        }

        // The empty listener consumes clicks on the header so they don't fall through to the views
        // beneath it.
        subjectView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TUtil.log(TAG, "setupSubjectView eatClick");
            }
        });

        String subject = "";
        String viewStr = "";
        String repliesStr = "";
        String sharesStr = "";
        String bookmarksStr = "";

        String breadcrumbText = null;

        if (mThreadInfo != null) {

            // Add thread into RecentVisitor
            VisitedThreadManager.addVisitedThread(getLifecycleActivity(), mThreadInfo);

            // update visited thread if existing
            VisitedThreadManager.updateExistingVisitedThread(getLifecycleActivity(), mThreadInfo.getTid(), mThreadInfo);

            // Every valid type label is put in front of the subject in list order. The single
            // getType() is used only when there is no type list.
            if(mThreadInfo.getTypes() != null && mThreadInfo.getTypes().size() > 0) {
                final int typeSize = mThreadInfo.getTypes().size();
                for(int i = 0; i < typeSize; i++) {
                    TTypes type = mThreadInfo.getTypes().get(i);
                    if (type != null && AppUtil.isValidStr(type.getValue())) {
                        subject = ForumHelper.newBuilderFromString(subject).append(getString(R.string.xd_postList_typeTemplate, type.getValue())).toString();
                    }
                }
            } else if(mThreadInfo.getType() != null && AppUtil.isValidStr(mThreadInfo.getType().getValue())) {
                subject = getString(R.string.xd_postList_typeTemplate, mThreadInfo.getType().getValue());
            }
            subject = ForumHelper.newBuilderFromString(subject).append(TUtil.Null2Str(mThreadInfo.getSubject())).toString();

            viewStr = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getViews());
            repliesStr = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getReplies());
            sharesStr = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getNumOfShares());
            bookmarksStr = AppUtil.formatLongNumber(getLifecycleActivity(), mThreadInfo.getNumOfBookmarks());



            // Breadcrumb keywork
            if (mThreadSelection.thread != null && mThreadSelection.thread.getFid() != null &&
                    getNavigation() != null && getNavigation().getForum() != null &&
                    ForumHelper.getForumFid(this) != null &&
                    !mThreadSelection.thread.getFid().equals(getNavigation().getForum().getFid())) {
                String topFormName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), mThreadSelection.thread.getFid());
                String bottomFormName = getNavigation().getForum().getName();
                if (AppUtil.isValidStr(topFormName) && AppUtil.isValidStr(bottomFormName)) {
                    breadcrumbText = String.format("%1$s > %2$s", topFormName, bottomFormName);
                }
            }

        }

        subjectView.setVisibility(View.VISIBLE);
        TextView tvSubject = (TextView) subjectView.findViewById(R.id.tvSubject);
        TextView tvViews = (TextView) subjectView.findViewById(R.id.tvViews);
        TextView tvReplies = (TextView) subjectView.findViewById(R.id.tvReplies);
        TextView tvShares = (TextView) subjectView.findViewById(R.id.tvShares);
        TextView tvBookmarks = (TextView) subjectView.findViewById(R.id.tvBookmarks);

        LinearLayout lyViews = (LinearLayout) subjectView.findViewById(R.id.lyViews);
        LinearLayout lyReplies = (LinearLayout) subjectView.findViewById(R.id.lyReplies);
        LinearLayout lyBookmarks = (LinearLayout) subjectView.findViewById(R.id.lyBookmarks);
        LinearLayout lyShares = (LinearLayout) subjectView.findViewById(R.id.lyShares);
        lyBookmarks.setOnClickListener(new FavoriteToggleClickListener(this));
        lyShares.setOnClickListener(new PostListShareClickListener(this));
        View lySummary = subjectView.findViewById(R.id.lySummary);

        View lineView = subjectView.findViewById(R.id.lineView);
        ImageView imgRate = (ImageView) subjectView.findViewById(R.id.lyRate);
        View lyMod = subjectView.findViewById(R.id.lyModInfo);
        View lyStylepage = subjectView.findViewById(R.id.lyStylepage);

        ImageView imgHeaderBookmark = (ImageView) subjectView.findViewById(R.id.imgHeaderBookmark);
        ImageView imgHeaderShare = (ImageView) subjectView.findViewById(R.id.imgHeaderShare);

        LinearLayout wrapperBreadcrumb = (LinearLayout) subjectView.findViewById(R.id.wrapperBreadcrumb);
        TextView tvBreadcrumb = (TextView) subjectView.findViewById(R.id.tvBreadcrumb);

        tvSubject.setText(PostListUtil.getDisplaySubject(mThreadInfo, subject));
        tvViews.setText(viewStr);
        tvReplies.setText(repliesStr);
        tvShares.setText(sharesStr);
        tvBookmarks.setText(bookmarksStr);

        // A count hides its block only when its formatted string is exactly "0".
        if(viewStr.equals("0")) {
            lyViews.setVisibility(View.GONE);
        } else {
            lyViews.setVisibility(View.VISIBLE);
        }
        if(repliesStr.equals("0")) {
            lyReplies.setVisibility(View.GONE);
        } else {
            lyReplies.setVisibility(View.VISIBLE);
        }
        if(bookmarksStr.equals("0")) {
            lyBookmarks.setVisibility(View.GONE);
        } else {
            lyBookmarks.setVisibility(View.VISIBLE);
        }
        if(sharesStr.equals("0")) {
            lyShares.setVisibility(View.GONE);
        } else {
            lyShares.setVisibility(View.VISIBLE);
        }
        // With the SP25 UI the summary row always stays visible. Otherwise it is hidden only when
        // all four counts are "0".
        if(!Feature.UWANTS_SP25_NEW_CREATE_POST_UI_UX &&
                viewStr.equals("0") &&
                repliesStr.equals("0") &&
                bookmarksStr.equals("0") &&
                sharesStr.equals("0")) {
            lineView.setVisibility(View.GONE);
            lySummary.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
            lySummary.setVisibility(View.VISIBLE);
        }


        updateAdminConsoleView(subjectView);
        updateWaterPostFilterView(subjectView);


        {
            boolean isMod = "1".equals(mThreadInfo.getHasMod());
            boolean isRate = "1".equals(mThreadInfo.getHasRate());
            // The good/bad icon depends on rating alone. The mod block also shows for rated
            // threads.
            boolean isShowGoodBad = isRate;
            boolean isShowMod = isMod || isRate;

            if (imgRate != null) {
                int rateScore = isRate ? NumberUtil.parseInt(mThreadInfo.getRate()) : 0;
                int iconID;
                // Only a negative score shows the bad icon. Zero, and any unrated thread (forced
                // to 0), show the good icon.
                if (rateScore < 0) {
                    iconID = R.drawable.icon_bad;
                } else {
                    iconID = R.drawable.icon_good;
                }
                imgRate.setImageResource(iconID);
                imgRate.setVisibility(isShowGoodBad ? View.VISIBLE : View.GONE);
                imgRate.setOnClickListener(isShowGoodBad ? new ModInfoClickListener(this) : null);
            }

            if (lyMod != null) {
                lyMod.setVisibility(isShowMod ? View.VISIBLE : View.GONE);
                lyMod.setOnClickListener(isShowMod ? new ModInfoClickListener(this) : null);
            }
            // Mod or rate info forces the summary row back on, even when the zero-count rule above
            // hid it.
            if (isMod || isRate) {
                lineView.setVisibility(View.VISIBLE);
                lySummary.setVisibility(View.VISIBLE);
            }
        }

        // Stylepage
        if (lyStylepage != null) {
            // The stylepage entry is left untouched when thread info or navigation is missing.
            if (getThreadInfo() != null && getNavigation() != null) {
                if (StylePageConstant.isFeatureOn(getLifecycleActivity()) && StylePageBaseViewModel.isStylepageThread(getThreadInfo())) {
                    lyStylepage.setOnClickListener(new PostListStylepageThreadOpener(this));
                    lyStylepage.setVisibility(View.VISIBLE);
                } else {
                    // Disable this feature
                    lyStylepage.setOnClickListener(null);
                    lyStylepage.setVisibility(View.GONE);
                }
            }
        }

        if (Feature.UWANTS_SP25_NEW_CREATE_POST_UI_UX) {
            // Set Bookmark Icon
            if (mThreadInfo != null) {
                boolean isBookmarked = "1".equals(mThreadInfo.getIsBookmarked());
                if (isBookmarked) {
                    imgHeaderBookmark.setImageResource(R.drawable.header_bookmark_on);
                } else {
                    imgHeaderBookmark.setImageResource(R.drawable.header_bookmark_off);
                }

                if (imgHeaderBookmark != null && imgHeaderShare != null) {
                    imgHeaderBookmark.setOnClickListener(new HeaderButtonClickListener(this));
                    imgHeaderShare.setOnClickListener(new HeaderButtonClickListener(this));
                }

            }





        }

        if (wrapperBreadcrumb != null && tvBreadcrumb != null) {
            // The breadcrumb is only built when the thread's fid differs from the current forum's.
            // It reads "Top > Bottom" from the thread's forum name and the navigation forum name.
            if (Feature.UWANTS_SP27_SELECTED_THREAD_TO_FID_4 && AppUtil.isValidStr(breadcrumbText)) {
                wrapperBreadcrumb.setVisibility(View.VISIBLE);
                tvBreadcrumb.setText(breadcrumbText);

            } else {
                wrapperBreadcrumb.setVisibility(View.GONE);
            }
        }

    }

    /**
     * The alert runs 1 second later on mHandler, carrying the floor number given at the time of
     * the call.
     */
    public final void showAlertMsgForPostReply(int originalPossibleFloor) {
        mHandler.postDelayed(new PostReplyAlertRunnable(this, originalPossibleFloor), 1000);
    }

}
