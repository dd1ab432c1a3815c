package soldelia.forum.app;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.ui.BubbleTextGetter;
import soldelia.forum.ui.DetectHorSwipeContainer;
import soldelia.forum.ui.ExtendedReadingListView;
import soldelia.forum.ui.ExtendedReadingSuggestionView;
import soldelia.forum.ui.HeaderViewAdpater;
import soldelia.forum.ui.LlmFastScroller;
import soldelia.forum.ui.PagingRecyclerView;
import soldelia.forum.ui.PostPageControlView;
import soldelia.forum.ui.PostPopularView;
import soldelia.forum.ui.SnappingLinearLayoutManager;
import soldelia.forum.ui.ThreadHashTagsView;
import soldelia.forum.ui.VoteView;
import soldelia.forum.ui.behavior.PostListFooterBehaviorDependsOnAppBar;
import soldelia.forum.util.AdhocFix;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.PostPopularManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.TutorialShowcaseManager;
import unnamed.ExtendedReadingHideRunnable;
import unnamed.ExtendedReadingItemClickListener;
import unnamed.HideSuggestionRunnable;

public class PostListFragment extends PostListBaseFragment {


    public static final String          TAG                 = PostListFragment.class.getSimpleName();

    /**
     * Static: shared by every instance and kept across fragment recreation.
     */
    public static String        utm_param = "";
    public String               video_url;

    public int                  mSelectedFloor = -1; //selected post's floor no.

    public ViewGroup            wrapperThreadHashTags;
    public ThreadHashTagsView   footerHashTagsView;

    public PostPageControlView  mLoPageControl;

    public boolean              isFirstDataApiCall = true;

    public View                 mProgressView;
    public TextView             mTvFabTotalPage;
    public TextView             mTvFabCurrentPage;
    public View                 mFabPageControl;
    /**
     * -1 until restored from saved state.
     */
    public int                  scrolledY = -1;

    public boolean              isPostPopularEnabled = false;
    public PostPopularView      mPostPopularView;
    public PostPopularManager   mPostPopularManager;
    public int                  lastScrolledY = 0;
    public int                  mNextUpdatePostPopularDelayTimeCount;

    public View                 furtherActionView;      // ExtendedReadingListView
    public ViewGroup            loExtendedReadingSuggestion;
    public boolean              is_generalLog_ExtendedThreadList_done = false;
    public ArrayList<TThread>   mExtendedReadingList =  new ArrayList<>();
    public ArrayList<TThread>   mExtendedReadingRelatedList = new ArrayList<>(0);
    /**
     * Static; -1 until a stored time is loaded in onViewCreated().
     */
    public static long          mERSLastShownTime = -1;

    public LlmFastScroller          mFastScroller;

    public  VoteView            mVoteView;
    public ViewGroup            mWrapperFooter;
    public Toolbar              mToolbar;
    public LinearLayout         mFooterQuickReplyContainer;


    public SwipeRefreshLayout   mSwipeLayout;
    public LinearLayoutManager  mLayoutManager;

    public HeaderPostListAdapter    mHeaderViewAdpater;
    public int                  mContainerWidth;


    public ExtendedReadingSuggestionView    mExtendedReadingSuggestionView;
    public String                           mABTestDiscussExpt18Variant = ABTest_Discuss.AB_18_A;
    public LinearLayout                     mFooterAdContainer;
    public Runnable             mExtendedReadingSuggestionViewRunnable = null;

    public Boolean              isUsingUIExtendedReadingSuggestion;

    public Runnable             mStartTutorialForPostListRunnable;

    public View                 mBottomSheetExtendedReadingSuggestion;

    public Runnable mBottomSheetERSViewRunnable;
    public boolean isEnabledExtendedReadingSuggestionPopup;

    //--------------------------------------------------------------------------------------------------
    //  Classes
    //--------------------------------------------------------------------------------------------------

    public class HeaderPostListAdapter extends HeaderViewAdpater implements BubbleTextGetter {

        public HeaderPostListAdapter(RecyclerView.Adapter adapter) {
            super(adapter);
        }

        // ------------------------------------------------------------------------------------------------------
        // Override(s):
        // ------------------------------------------------------------------------------------------------------
        @Override
        public String getTextToShowInBubble(int pos) {
            // Positions are 0-based, so +1 gives the post number. The clamp keeps footer rows (ad,
            // hashtags, refresh, extended reading) from showing a number past the last post.
            // Example: with getTotalPosts() == 20, pos 0 shows "1" and pos 22 shows "20".
            return String.valueOf(Math.min(pos + 1, getTotalPosts()));
        }

        /**
         * Adds to the wrapped list, then notifies this wrapper so its header and footer rows
         * follow. Does nothing when there is no list adapter.
         */
        public void add(int page, int totalPages, ArrayList<TPost> items) {
            PostListAdapter mListAdapter = PostListFragment.this.mListAdapter;
            if (mListAdapter != null) {
                mListAdapter.add(page, totalPages, items);
                this.notifyDataSetChanged();
            }
        }

        /**
         * Clears the wrapped list, then notifies this wrapper. Does nothing when there is no list
         * adapter.
         */
        public void clear() {
            PostListAdapter mListAdapter = PostListFragment.this.mListAdapter;
            if (mListAdapter != null) {
                mListAdapter.clear();
                this.notifyDataSetChanged();
            }
        }


    }

    //--------------------------------------------------------------------------------------------------
    //  Override(s)
    //--------------------------------------------------------------------------------------------------
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Set stored A/B variant
        if (getLifecycleActivity() != null && AppUtil.isDiscussApp()) {
            // Only the Discuss app reads the stored variant; other apps keep AB_18_A.
            mABTestDiscussExpt18Variant = ABTestManager.getInstance(getLifecycleActivity()).getShowPattern(ABTest_Discuss.EXPT18);
            TUtil.log("FA", String.format("initABTest mABTestDiscussExpt18Variant [%s]",
                    mABTestDiscussExpt18Variant));
        }


        // True only when no posts are held at view creation. A recreated view that kept its
        // dataset is not a first call.
        isFirstDataApiCall = (mDataset.size() == 0);

        // Static and shared by all instances; -1 means no stored time.
        mERSLastShownTime = PrefUtil.getLong(getContext(), "KEY_POST_LIST_ERS_LAST_SHOWN_TIME", -1);

        new AdhocFix().fixPostListFragmentAnimation(getView());

        mProgressView = v.findViewById(R.id.progressView);

        mAppbar = (AppBarLayout) v.findViewById(R.id.appbar);
        mWrapperFooter = (ViewGroup) v.findViewById(R.id.wrapperFooter);


        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null) {
            if (mToolbar != null) {
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getLifecycleActivity() != null) {
                            // ActionGoBack is posted before finish() so subscribers see it while
                            // the activity still exists.
                            EventBus.getDefault().post(new ContentActivity.ActionGoBack());
                            getLifecycleActivity().finish();
                        }
                    }
                });

                if (isFeaturePostListBackNavEnabled()) {
                    mToolbar.inflateMenu(R.menu.viewthread);
                } else {
                    mToolbar.inflateMenu(getLifecycleActivity() instanceof SimpleContentActivity ? R.menu.viewthread_no_profile : R.menu.viewthread);
                }

                mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (getLifecycleActivity() != null) {
                            switch (menuItem.getItemId()) {
                                case R.id.itRefresh:
                                    refreshPostList();
                                    return true;
                                case R.id.itAdminSelection:
                                    // The summary is reset to 0/0 before the list is fetched. If
                                    // the feature is off, the switch breaks and false is returned,
                                    // so the click is not consumed.
                                    updateAdminSelectionSummary(0, 0);

                                    if (isFeatureAdminSelectionEnabled()) {
                                        //Get Admin Selection List
                                        GetAdminSelectionListTaskAsync(Global.PRIVILEGE_FP_API, getLifecycleActivity(), mThreadId);
                                        return true;
                                    }
                                    break;
                                case R.id.itCommunity:
                                    // From SimpleContentActivity, MainActivity is brought forward
                                    // on the community tab, reusing an existing instance via
                                    // REORDER_TO_FRONT. Otherwise finishing returns to the screen
                                    // underneath.
                                    if (getLifecycleActivity() instanceof SimpleContentActivity) {

                                        Intent intent = new Intent(getLifecycleActivity(), MainActivity.class);
                                        intent.putExtra(MainActivity.INTENT_EXTRA_SWITCH_TAB, Global.TAB_COMMUNITY);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        getLifecycleActivity().finish();
                                        getLifecycleActivity().startActivity(intent);
                                    } else {
                                        getLifecycleActivity().finish();
                                    }
                                    return true;
                                case R.id.itPageView:
                                    openPostPaging();
                                    return true;
                                case R.id.itPushRegistration:
                                    openPushRegistrationDialog(true);
                                    return true;
                                case R.id.itQuote:
                                    onQuoteHeader();
                                    return true;
                            }
                        }
                        return false;
                    }
                });


                mToolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mToolbar != null) {
                            if (!isPostPopularEnabled) {
                                // Scrolls to the top only when there is no header adapter or it
                                // has at least one row.
                                if (mLlmHeaderAdapter == null || mLlmHeaderAdapter.getItemCount() > 0) {
                                    lvPost.smoothScrollToPosition(0);
                                }
                            } else {
                                // mPostPopularView exists only when isPostPopularEnabled is true.
                                // The two must stay in step.
                                mPostPopularView.openPostPopularDialog();
                            }
                        }
                    }
                });

                updateToolbarMenuIcon();
            }
        }

        if (!Feature.ENABLE_POST_LIST_LARGER_CONTENT_VIEW) {
            TUtil.logError(TAG, "setupLargerContentAreaIfApplicable is not supported!");
        } else {
            if (mToolbar != null) {
                // The casts require the toolbar inside an AppBarLayout and the footer inside a
                // CoordinatorLayout. SCROLL with ENTER_ALWAYS hides the toolbar on scroll down and
                // brings it back on any scroll up.
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                mToolbar.setLayoutParams(params);
            }
            if (mWrapperFooter != null) {
                CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mWrapperFooter.getLayoutParams();
                params.setBehavior(new PostListFooterBehaviorDependsOnAppBar());
                mWrapperFooter.requestLayout();
            }
        }

        mSwipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_layout);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload only runs while the fragment is visible, but the spinner is cleared
                // either way so it never stays on. refreshPostList() sees isRefreshing() as true
                // here, so it does not show mProgressView.
                if (isVisible()) {
                    bindDataWhenFragIsVisible();
                    refreshPostList();
                }
                mSwipeLayout.setRefreshing(false);
            }
        });

        lvPost = (PagingRecyclerView) v.findViewById(R.id.lvPost);
        lvPost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

                if (!isPostPopularEnabled) {
                    // Re-applies the thread title on every scroll callback.
                    if (mToolbar != null) mToolbar.setTitle(mThreadTitle);
                } else {
                    // Every scroll callback requests a popular-view update 4000 ms out.
                    scheduleUpdatePostPopularView(4000);
                }

                if (isUpdateViewCountEnable()) {
                    if (layoutManager instanceof LinearLayoutManager) {
                        updateViewCount((LinearLayoutManager) layoutManager);
                    }
                }
            }
        });

        AppUtil.fixNestedScrolling(lvPost, mSwipeLayout, mAppbar);

        mLayoutManager = new SnappingLinearLayoutManager(getLifecycleActivity(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setItemPrefetchEnabled(false);
        lvPost.setLayoutManager(mLayoutManager);

        mFastScroller = (LlmFastScroller) v.findViewById(R.id.fastscroller);
        mFastScroller.setAutoHideHandle(false);
        mFastScroller.setRecyclerView(lvPost);
        mFastScroller.setFastScrollerListener(new FastScrollerListener() {
            @Override
            public void onFastScrollStart() {
            }

            @Override
            public void onFastScrollStop() {
            }
        });

        // The list adapter is created only once and reused when the view is recreated, so mDataset
        // and mContainerWidth come from the first creation.
        if (mListAdapter == null) {

            int containerWidth = 0;
            if (getView() != null) {
                if (getView().getWidth() > 0) {
                    containerWidth = getView().getWidth();
                } else {
                    getView().measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.UNSPECIFIED);
                    containerWidth = getView().getMeasuredWidth();
                }
            }

            // Fall back to the screen width when no width could be measured
            if (containerWidth ==0) {
                containerWidth = DeviceUtil.getScreenWidthPx(BaseApplication.getAppContext());

                //If the device is working in two panes, the real width is 1/2
                if (isTwoPane()) {
                    containerWidth /= 2;
                }
            }
            mContainerWidth = containerWidth;

            mListAdapter = new PostListAdapter(getLifecycleActivity(), mDataset, mPostListImageMap, mAdminPostSelectedList, mContainerWidth, new PostListAdapter.OnItemClickListener() {
                @Override
                public void onTouched(TPost selectedPost, String action) {
                    if (selectedPost != null) {
                        // An empty username is logged as ""; -1 is passed as the last argument.
                        AnalyticsHelper.logPostListAction(selectedPost.getPid(), action, TextUtils.isEmpty(selectedPost.getUsername()) ? "" : selectedPost.getUsername(), selectedPost.getTitle(), -1);
                    }
                }
            });

            // Stable ids must be switched on before any RecyclerView observes the adapter, or
            // RecyclerView throws IllegalStateException. That is why this runs before the adapter
            // is wrapped and passed to setAdapter().
            mListAdapter.setHasStableIds(true);

            // Auto load images setting
            if (Feature.ENABLE_AUTO_LOAD_IMAGES_SETTING) {
                isImageLoadingAllowed = SettingManager.getInstance(getContext()).isAutoLoadImageModeEnabled();
                mListAdapter.setImageLoadingAllowed(isImageLoadingAllowed);
            }
            mListAdapter.setPostCellOnCustomLinkTouchedListener(createPostCellOnCustomLinkTouchedListener());
        }

        mHeaderViewAdpater = new HeaderPostListAdapter(mListAdapter);

        // The ad container is reused across view recreation. On reuse the previous ad is destroyed
        // first. It starts hidden either way.
        if (mFooterAdContainer == null) {
            mFooterAdContainer = new LinearLayout(v.getContext());
            mFooterAdContainer.setGravity(Gravity.CENTER);
            mFooterAdContainer.setOrientation(LinearLayout.VERTICAL);
            mFooterAdContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.primaryBackground));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mFooterAdContainer.setLayoutParams(params);
        } else {
            destroyFooterAd();
        }
        mFooterAdContainer.setVisibility(View.GONE);

        if (mFooterAdContainer != null) {
            mHeaderViewAdpater.addFooterView(mFooterAdContainer);
        }

        // Thread HashTag List
        if (AppUtil.isDiscussApp()) {
            // Inflated against lvPost for layout params but not attached; the header adapter owns
            // attaching it.
            View threadHashTagsView = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_post_list_footer_thread_hashtags, lvPost, false);
            wrapperThreadHashTags = (ViewGroup) threadHashTagsView.findViewById(R.id.wrapperThreadHashTags);
            footerHashTagsView = (ThreadHashTagsView) threadHashTagsView.findViewById(R.id.threadHashTags);
            mHeaderViewAdpater.addFooterView(threadHashTagsView);
        }

        if (AppUtil.isDiscussApp()) {
            mHeaderViewAdpater.addFooterView(getListFooterViewRefresh());
        }

        ExtendedReadingListView rvExtendedReadingList;
        if (getLifecycleActivity() == null) {
           rvExtendedReadingList = null;
        } else {
            rvExtendedReadingList = new ExtendedReadingListView(getLifecycleActivity());
            rvExtendedReadingList.setOnItemClickListener(new ExtendedReadingItemClickListener(this));
        }
        furtherActionView = ((rvExtendedReadingList != null) ? rvExtendedReadingList : null);
        if (furtherActionView != null) {
            mHeaderViewAdpater.addFooterView(furtherActionView);
        }

        if (AppUtil.isUwantsApp()) {
            mHeaderViewAdpater.addFooterView(getListFooterViewRefresh());
        }

        // Set only after every footer has been added.
        lvPost.setAdapter(mHeaderViewAdpater);

        mFooterQuickReplyContainer = (LinearLayout) v.findViewById(R.id.footerQuickReplyContainer);

        EventBus.getDefault().post(new ContentActivity.ScreenName("PostList"));

        mFabPageControl = getView().findViewById(R.id.fabPageControl);
        mTvFabCurrentPage = (TextView) getView().findViewById(R.id.tvCurrentPage);
        mTvFabTotalPage = (TextView) getView().findViewById(R.id.tvTotalPage);
        mLoPageControl = (PostPageControlView) getView().findViewById(R.id.loPageControl);

        mFabPageControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostPaging();
            }
        });

        // When this preference is set, the paging panel opens 1 s after the view is created.
        boolean open_page_control = PrefUtil.getBoolean(getLifecycleActivity(), "PREF_POST_PAGE_CONTROL_OPEN", false);
        if (open_page_control) {
            mLoPageControl.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openPostPaging();
                }
            }, 1 * 1000);
        }

        mLoPageControl.setOnQuickReplyViewStateListener(new PostPageControlView.OnPagingFocusChangeListener() {
            @Override
            public void OnPagingFocusChange(boolean hasFocus) {
                // Focus on the paging input tells quick reply that the keyboard is being switched.
                if (mFooterQuickReply != null) {
                    mFooterQuickReply.setSwitchingKeyboard(hasFocus);
                }
            }
        });

        loExtendedReadingSuggestion = (ViewGroup) getView().findViewById(R.id.loExtendedReadingSuggestion);

        isPostPopularEnabled = PostPopularManager.isFeatureOn(getLifecycleActivity());
        // Popular view and manager exist only when the feature is on; otherwise both stay null.
        if (isPostPopularEnabled) {
            mPostPopularManager = PostPopularManager.newInstance(getLifecycleActivity());
            ViewGroup wrapperPostPopularView = getView().findViewById(R.id.wrapperPopularView);
            mPostPopularView = new PostPopularView(getContext());
            wrapperPostPopularView.addView(mPostPopularView);
        }

        //Set PostList View Swipe Behavior
        final View view_horswipe_overlay_shadow = getLifecycleActivity().findViewById(R.id.horSwipeOverlay);
        // Swipe handling is set up only when the activity has the overlay view.
        if (view_horswipe_overlay_shadow != null) {
            final TextView tvOverlayShadowTitle = view_horswipe_overlay_shadow.findViewById(R.id.tvSubject);
            view_horswipe_overlay_shadow.findViewById(R.id.lyModInfo).setVisibility(View.GONE);
            view_horswipe_overlay_shadow.findViewById(R.id.lyRate).setVisibility(View.GONE);


            final View shadowLeft = view_horswipe_overlay_shadow.findViewById(R.id.shadowLeft);
            final View shadowRight = view_horswipe_overlay_shadow.findViewById(R.id.shadowRight);
            final DetectHorSwipeContainer detectHorSwipe = (DetectHorSwipeContainer) getView().findViewById(R.id.detectHorSwipeContainer);

            // Swipe is disabled unless both the threads-bank feature and the user setting are on.
            if (!ThreadsBankViewModel.isFeatureOn(getContext()) || !SettingManager.getInstance(getContext()).isSwipePostListEnabled()) {
                detectHorSwipe.setEnabled(false);
            } else {
                detectHorSwipe.setmOnHorizontalSlideListener(new DetectHorSwipeContainer.onHorizontalSlideListener() {
                    @Override
                    public void startShowOverlayShadow(boolean isLeftToRight) {
                        AnimationSet animSet = new AnimationSet(false);
                        AlphaAnimation fade_inAnim = new AlphaAnimation(0, 1);
                        fade_inAnim.setDuration(300);
                        fade_inAnim.setFillAfter(true);

                        if (isLeftToRight) {
                            // A position of -1 means no current thread is known, so no overlay is
                            // shown. Left-to-right previews the previous thread, so index must be
                            // >= 0. Example: position 0 gives index -1 and nothing is shown.
                            if (detectHorSwipe.getPosition() != -1) {
                                int index = detectHorSwipe.getPosition() - 1;
                                if (index >= 0) {
                                    String title = SoldeliaPlusThreadListAdapter.mThreadList.get(index).getSubject();
                                    tvOverlayShadowTitle.setText(title);
                                    shadowLeft.setVisibility(View.VISIBLE);

                                    animSet.addAnimation(fade_inAnim);
                                    shadowLeft.startAnimation(animSet);
                                }
                            }
                        } else {
                            if (detectHorSwipe.getPosition() != -1) {
                                int index = detectHorSwipe.getPosition() + 1;
                                // Right-to-left previews the next thread, bounded by the list
                                // adapter's count, while the title is read from mThreadList. Both
                                // are assumed to hold the same threads. Example: position 4 with a
                                // count of 5 gives index 5 and nothing is shown.
                                int data_index = LazyLoadListActivity.adapter.getCount();

                                if (index < data_index) {
                                    String title = SoldeliaPlusThreadListAdapter.mThreadList.get(index).getSubject();
                                    tvOverlayShadowTitle.setText(title);
                                    shadowRight.setVisibility(View.VISIBLE);

                                    animSet.addAnimation(fade_inAnim);
                                    shadowRight.startAnimation(animSet);
                                }
                            }

                        }
                    }

                    @Override
                    public void startHideOverlayShadow() {
                        // One AnimationSet is shared by both shadows, so both fade out together.
                        AnimationSet animSet = new AnimationSet(false);
                        AlphaAnimation fade_outAnim = new AlphaAnimation(1, 0);
                        fade_outAnim.setDuration(300);
                        animSet.addAnimation(fade_outAnim);

                        shadowLeft.startAnimation(animSet);
                        shadowRight.startAnimation(animSet);
                    }

                    @Override
                    public void hidenOverlayShadow() {
                        shadowLeft.setVisibility(View.GONE);
                        shadowRight.setVisibility(View.GONE);
                    }

                    @Override
                    public void onShowIconLeftSwipe() {
                        detectHorSwipe.setViewDirection(true);

                    }

                    @Override
                    public void onShownLeft() {
                        // isSwipe is set to true when the left side is shown and to false when the
                        // right side is shown. It changes only when a position is known.
                        if (detectHorSwipe.getPosition() != -1)
                            LazyLoadListActivity.isSwipe = true;
                    }

                    @Override
                    public void onShowIconRightSwipe() {
                        detectHorSwipe.setViewDirection(false);
                    }

                    @Override
                    public void onShownRight() {
                        if (detectHorSwipe.getPosition() != -1)
                            LazyLoadListActivity.isSwipe = false;
                    }

                    @Override
                    public void onPostListViewClick(int position) {
                        ((SoldeliaPlusThreadListAdapter.ViewHolder) detectHorSwipe.getmHolder()).openPostListPage(detectHorSwipe.getContext());
                    }
                });
            }
        }

        if (isAdded() && getView() != null) {
            mBottomSheetExtendedReadingSuggestion = getView().findViewById(R.id.bottom_sheet_extended_reading_suggestion);
            if (mBottomSheetExtendedReadingSuggestion != null) {
                // Starts hidden; it is only shown later.
                mBottomSheetExtendedReadingSuggestion.setVisibility(View.GONE);
            }
        }
    }

    public void processStartTutorial() {
        if (getView() == null) {
            return;
        }

        if (this.mStartTutorialForPostListRunnable != null) {
            getView().removeCallbacks(this.mStartTutorialForPostListRunnable);
            this.mStartTutorialForPostListRunnable = null;
        }
        int delay = 800;
        // Only one chain may exist, which is why any pending runnable is cancelled first. The
        // first check runs after 800 ms. It then retries every 1000 ms until the fragment is
        // active and no tutorial is showing. It stops silently once the view is gone.
        this.mStartTutorialForPostListRunnable = new Runnable() {

            public void run() {
                if (PostListFragment.this.getView() == null) {
                    return;
                }

                if (PostListFragment.this.isPostListFragmentActive()
                        && !TutorialShowcaseManager.getInstance(PostListFragment.this.getView().getContext()).isTutorialShowing()) {
                    // Drops any other queued copy of this runnable so the tutorial is shown only
                    // once.
                    PostListFragment.this.getView().removeCallbacks(this);
                    PostListFragment.this.showTutorialForPostList();
                } else {
                    int delay = 1000;
                    TUtil.log(TAG, String.format("tutorial showcase is showing and check after %s ms again...", Integer.valueOf(delay)));
                    PostListFragment.this.getView().postDelayed(this, (long) delay);
                }

            }
        };
        getView().postDelayed(mStartTutorialForPostListRunnable, (long) delay);
    }

    public void refreshPostList() {

        cancelScheduleToUpdatePostPopularView();

        // The page caches must be emptied before loadDataByPage(1), or page 1 would still count as
        // retrieved or in flight.
        retrievedPages.clear();
        retrievingPages.clear();
        // A refresh always starts from floor 1.
        mSelectedFloor = 1;
        mVoteView = null;

        // While the swipe spinner is active it serves as the indicator, so the progress view is
        // shown only for non-swipe refreshes.
        if (!mSwipeLayout.isRefreshing()) {
            mProgressView.setVisibility(View.VISIBLE);
        }

        // Reset Extended Reading Suggestion variables before refresing the post list
        mExtendedReadingList = new ArrayList<>();
        mExtendedReadingRelatedList = new ArrayList<>();
        updateExtendedReadingListViews();
        lastScrolledY = 0;

        loadDataByPage(1);
    }

    public void refreshPostListByPage(int pageNo, int target_post) {
        refreshPostListByPage(pageNo, target_post, null);
    }

    public void resetNextUpdatePostPopularDelayTimeCount() {
        mNextUpdatePostPopularDelayTimeCount = 0;
    }

    @Override
    public void restoreStates(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            //Need to refresh the state of admin in UI
            EventBus.getDefault().postSticky(new EnableAdminSelectionViewModeActionMsg(isAdminSelectionMode()));


            if (savedInstanceState.containsKey("KEY_SCROLLED_Y")) {
                scrolledY = savedInstanceState.getInt("KEY_SCROLLED_Y");
            }
            if (savedInstanceState.containsKey("KEY_UTM_PARAM")) {
                // utm_param is static, so restoring it overwrites the value for every instance of
                // this fragment.
                utm_param = savedInstanceState.getString("KEY_UTM_PARAM");
            }
            if (savedInstanceState.containsKey("KEY_VIDEO_URL")) {
                video_url = savedInstanceState.getString("KEY_VIDEO_URL");
            }

            if (savedInstanceState.containsKey("KEY_EXTENDED_TOPICS")) {
                // Each key is applied only when present; otherwise the field keeps its current
                // value.
                mExtendedReadingList = (ArrayList) savedInstanceState.getSerializable("KEY_EXTENDED_TOPICS");
            }
            if (savedInstanceState.containsKey("KEY_AB_LOG_EXTENDED_TOPICS_DONE")) {
                is_generalLog_ExtendedThreadList_done = savedInstanceState.getBoolean("KEY_AB_LOG_EXTENDED_TOPICS_DONE");
            }
            if (savedInstanceState.containsKey("KEY_EXTENDED_TOPICS_RELATED")) {
                mExtendedReadingRelatedList = (ArrayList) savedInstanceState.getSerializable("KEY_EXTENDED_TOPICS_RELATED");
            }
        }
    }

    public final void scheduleToDismissBottomSheetExtendedReadingSuggestion(boolean isShortDelay) {
        if (getLifecycleActivity() != null && mBottomSheetExtendedReadingSuggestion != null) {
            // Cancelling first leaves at most one pending hide runnable on the bottom sheet.
            cancelScheduledHideBottomSheetExtendedReadingSuggestion();
            mBottomSheetERSViewRunnable = new HideSuggestionRunnable(this);
            int delayMillis = isShortDelay ? 250 : ConfigSettingManager.EXTENDEDREADING_DISMISS_SECS * 1000;
            mBottomSheetExtendedReadingSuggestion.postDelayed(mBottomSheetERSViewRunnable, delayMillis);
            TUtil.logError(TAG, String.format("scheduleToDismissBottomSheetExtendedReadingSuggestion() scheduled to dismiss after %s ms!",
                    delayMillis));

        }
    }

    /**
     * Schedule to dismiss UI views:
     *      1. BottomSheetExtendedReadingSuggestion
     *      2. mExtendedReadingSuggestionView (Footer)
     */
    public final synchronized void scheduleToDismissExtendedReadingSuggestionViews(boolean isShortDelay) {
        // Does nothing once the fragment is detached from its activity.
        if (getLifecycleActivity() == null) {
            return;
        }

        // When the popup feature is off, neither view is scheduled for dismissal.
        if (!isEnabledExtendedReadingSuggestionPopup) {
            TUtil.logError(TAG, "scheduleToDismissExtendedReadingSuggestionViews() This feature is not applicable!");
        } else {
            // 1. BottomSheetExtendedReadingSuggestion
            scheduleToDismissBottomSheetExtendedReadingSuggestion(isShortDelay);


            // 2. mExtendedReadingSuggestionView (Footer)
            scheduleToDismissFooterExtendedReadingSuggestion(isShortDelay);
        }
    }

    public final void scheduleToDismissFooterExtendedReadingSuggestion(boolean isShortDelay) {
        // isUsingUIExtendedReadingSuggestion is a Boolean object. It must be assigned before this
        // runs, because unboxing null throws NullPointerException.
        if (!isUsingUIExtendedReadingSuggestion) {
            return;
        }

        // Only schedules when the footer is visible. Any earlier pending hide is removed so a
        // single hide is ever queued.
        if (mExtendedReadingSuggestionView != null && mExtendedReadingSuggestionView.getVisibility() == View.VISIBLE) {
            if (mExtendedReadingSuggestionViewRunnable != null) {
                mExtendedReadingSuggestionView.removeCallbacks(mExtendedReadingSuggestionViewRunnable);
            }
            mExtendedReadingSuggestionViewRunnable = new ExtendedReadingHideRunnable(this);
            // Short delay is 250 ms; otherwise the config value is in seconds. Example:
            // EXTENDEDREADING_DISMISS_SECS == 5 gives 5000 ms.
            int delayMillis = isShortDelay ? 250 : ConfigSettingManager.EXTENDEDREADING_DISMISS_SECS * 1000;
            mExtendedReadingSuggestionView.postDelayed(mExtendedReadingSuggestionViewRunnable, delayMillis);
            TUtil.logError(TAG, String.format("scheduleToDismissFooterExtendedReadingSuggestion() scheduled to dismiss after %s ms!",
                    delayMillis));

        }
    }

}
