package soldelia.forum.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import java.util.ArrayList;
import java.util.Random;
import soldelia.forum.ads.NWSplashAd;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TTutorialSpotItem;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.ui.ExtendedReadingListView;
import soldelia.forum.ui.ExtendedReadingSuggestionView;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.ui.behavior.NeoBottomSheetBehavior;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.RatingManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.TutorialShowcaseManager;
import soldelia.forum.util.UserFollowingManager;
import unnamed.ExtendedReadingCollapsedClickListener;
import unnamed.ExtendedReadingDelayedRunnable;
import unnamed.ExtendedReadingItemClickListener;
import unnamed.ExtendedReadingSuggestCloseListener;
import unnamed.ExtendedReadingToggleClickListener;

/**
 * Fragment for post list
 */
public class PostListFragment extends PostListBaseFragment {
    public static final String TAG = PostListFragment.class.getSimpleName();
    public ArrayList<TThread> mExtendedReadingList = new ArrayList<>();

    public View mBtnReplyNew;

    public ViewGroup mOverlaySubject;
    public View mMenuFav, mMenuShare, mMenuCreatePost;

    public Toolbar mToolbar;
    public LinearLayoutManager mLayoutManager;

    // Extended Reading Suggestion - Bottom Sheet Behavior
    public TThread mBottomSheetERSTargetThread;
    public boolean isBottomSheetERSTargetThreadWithCover;
    public View mBottomSheetERSLoHandler;
    public ViewGroup mBottomSheetERSContainerCollapsed;
    public ViewGroup mBottomSheetERSContainerExpanded;

    public NeoBottomSheetBehavior mBottomSheetBehaviorExtendedReadingSuggestion;

    // ----- Exit Ads ----- //
    public boolean isPendingToShowExitSplashAd;
    public NWSplashAd mNWSplashAd;
    // ----- Exit Ads ----- //

    public View mBottomSheetExtendedReadingSuggestion;

    // ----- Tutorial Spot ----- //
    public boolean isTutorialPostListChecked;
    public boolean isTutorialQuickReplyChecked;
    public NeoEditText_SimpleWebView mEtInputReply;
    public Runnable mStartTutorialForPostQuoteEntryRunnable;
    // ----- Tutorial Spot ----- //

    /**
     * Show Bottom Sheet - Extended Reading Suggestion
     */
    public final void showBottomSheetExtendedReadingSuggestion() {
        // The last-shown time is recorded before any guard, so it is updated even when the method
        // returns early and nothing is shown.
        updateERSLastShownTime();

        if (!isAdded())
            return;

        if (getView() == null)
            return;

        if (mThreadInfo == null)
            return;

        if (mExtendedReadingList == null || mExtendedReadingList.isEmpty())
            return;

        // The sheet view is looked up once and kept. Its child containers below are looked up
        // again on every call.
        if (mBottomSheetExtendedReadingSuggestion == null)
            mBottomSheetExtendedReadingSuggestion = getView().findViewById(R.id.bottom_sheet_extended_reading_suggestion);

        if (mBottomSheetExtendedReadingSuggestion != null) {
            mBottomSheetERSContainerCollapsed = mBottomSheetExtendedReadingSuggestion.findViewById(R.id.loContainerCollapsed);
            mBottomSheetERSContainerExpanded = mBottomSheetExtendedReadingSuggestion.findViewById(R.id.loContainerExpanded);
            mBottomSheetERSLoHandler = mBottomSheetExtendedReadingSuggestion.findViewById(R.id.loHandler);

            // Reset
            mBottomSheetExtendedReadingSuggestion.findViewById(R.id.btnCancel).setOnClickListener(new ExtendedReadingSuggestCloseListener(this));
            // INVISIBLE, not GONE, so the expanded container keeps its layout space while hidden.
            if (mBottomSheetERSContainerExpanded != null)
                mBottomSheetERSContainerExpanded.setVisibility(View.INVISIBLE);

            mBottomSheetBehaviorExtendedReadingSuggestion = NeoBottomSheetBehavior.from(mBottomSheetExtendedReadingSuggestion);

            // The sheet is hidden before its body is refilled, so stale content from an earlier
            // call is not seen while it is rebuilt.
            hideBottomSheetExtendedReadingSuggestion();

            // Fill the bottom sheet body
            if (getLifecycleActivity() != null && mBottomSheetExtendedReadingSuggestion != null && mThreadInfo != null
                    && mExtendedReadingList != null && !mExtendedReadingList.isEmpty()) {
                // Collapsed: one randomly picked thread
                if (getLifecycleActivity() != null && mBottomSheetERSContainerCollapsed != null
                        && mExtendedReadingList != null && !mExtendedReadingList.isEmpty()) {
                    ImageView imgIcon = mBottomSheetERSContainerCollapsed.findViewById(R.id.imgIcon);
                    final ImageView imgCoverThumb = mBottomSheetERSContainerCollapsed.findViewById(R.id.imgCoverThumb);
                    TextView tvSubject = mBottomSheetERSContainerCollapsed.findViewById(R.id.tvSubject);
                    final ViewGroup loCoverThumb = mBottomSheetERSContainerCollapsed.findViewById(R.id.loCoverThumb);

                    if (imgIcon != null && imgCoverThumb != null && loCoverThumb != null && tvSubject != null) {
                        if (mExtendedReadingList != null && mExtendedReadingList.size() > 0) {
                            // The index falls in [0, size), e.g. 0 to 4 for five threads. A new
                            // target is picked on every call, so the collapsed card and its click
                            // handler may point at a different thread each time.
                            int index = new Random().nextInt(mExtendedReadingList.size());
                            mBottomSheetERSTargetThread = mExtendedReadingList.get(index);
                        }

                        if (mBottomSheetERSTargetThread != null) {
                            if (AppUtil.isValidStr(mBottomSheetERSTargetThread.getThumbCoverimage())) {
                                loCoverThumb.setVisibility(View.VISIBLE);
                                // Loaded with the application context, so the request follows the
                                // application's lifecycle, not this activity's. The callbacks may
                                // run after the fragment has left the screen.
                                Glide.with(getLifecycleActivity().getApplicationContext())
                                        .load(mBottomSheetERSTargetThread.getThumbCoverimage())
                                        .centerCrop()
                                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                                        .into(new SimpleTarget<GlideDrawable>() {
                                            @Override
                                            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                imgCoverThumb.setImageDrawable(resource);
                                                // Set asynchronously when the image arrives. Until
                                                // this callback or onLoadFailed runs, the flag keeps
                                                // whatever value the previous call left.
                                                isBottomSheetERSTargetThreadWithCover = true;
                                            }

                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                loCoverThumb.setVisibility(View.GONE);
                                                isBottomSheetERSTargetThreadWithCover = false;
                                            }
                                        });
                            } else {
                                loCoverThumb.setVisibility(View.GONE);
                                isBottomSheetERSTargetThreadWithCover = false;
                            }

                            // A null subject is passed through TUtil.Null2Str before being set.
                            tvSubject.setText(TUtil.Null2Str(mBottomSheetERSTargetThread.getSubject()));

                            Random random = new Random();
                            int[] iconResIds = ExtendedReadingSuggestionView.iconResIds;
                            // iconResIds must be non-empty: nextInt(0) throws
                            // IllegalArgumentException. With 4 icons the index is 0 to 3.
                            imgIcon.setImageResource(iconResIds[random.nextInt(iconResIds.length)]);

                            mBottomSheetERSContainerCollapsed.setOnClickListener(new ExtendedReadingCollapsedClickListener(this));
                        }
                    }
                }

                // Expanded: the whole list
                if (getLifecycleActivity() != null && mBottomSheetERSContainerExpanded != null
                        && mExtendedReadingList != null && !mExtendedReadingList.isEmpty()) {
                    // Cleared first so that repeated calls replace the list view instead of
                    // stacking a new one under the old.
                    mBottomSheetERSContainerExpanded.removeAllViews();

                    ExtendedReadingListView extendedReadingListView = new ExtendedReadingListView(getLifecycleActivity());
                    // The suggestion list in the sheet is built without ads and with a transparent
                    // background, so the sheet's own background shows through.
                    extendedReadingListView.setShowAd(false);
                    extendedReadingListView.setRootBackgroundColor(ContextCompat.getColor(getLifecycleActivity(), R.color.transparent));
                    extendedReadingListView.setOnItemClickListener(new ExtendedReadingItemClickListener(this));
                    mBottomSheetERSContainerExpanded.addView(extendedReadingListView);
                    extendedReadingListView.setThread(mThreadInfo);
                    // An empty second list is passed, so only mExtendedReadingList fills the view.
                    extendedReadingListView.setData(mExtendedReadingList, new ArrayList<>(0));

                    ((TextView) extendedReadingListView.findViewById(R.id.tvFurtherTopicsTitle))
                            .setText(R.string.xd_postList_extendedReading_suggestion_title);

                    View divider = extendedReadingListView.findViewById(R.id.divider);
                    if (divider != null)
                        divider.setVisibility(View.GONE);
                }

                TUtil.log(TAG, "updateBottomSheetExtendedReadingSuggestionBody() added!");
            }

            // Runs 750 ms after the body is filled, on this fragment's root view.
            getView().postDelayed(new ExtendedReadingDelayedRunnable(this), 750);

            mBottomSheetERSLoHandler.setOnClickListener(new ExtendedReadingToggleClickListener(this));
        }
    }

    /**
     * ads: exit splash
     */
    public void showExitSplashAdNow() {
        if (mNWSplashAd != null) {
            // ----- Exit Ads ----- //
            // since feature flag is checked in startExitSplashAd()
            if (isReadyToShowExitSplashAd()) {
                mNWSplashAd.show();
            }
        }

        // Cleared whether or not the ad was shown, so each assigned ad gets at most one chance to
        // show. Later calls do nothing until a new mNWSplashAd is set.
        mNWSplashAd = null;
    }

    public void showTutorialForNewPostQuoteEntry() {
        if (getLifecycleActivity() == null)
            return;

        if (getView() == null)
            return;

        // The tutorial is only added while this post list is the active fragment; the delayed
        // runnable relies on this check.
        if (!isPostListFragmentActive())
            return;

        TUtil.log(TAG, "showTutorialForNewPostQuoteEntry()");

        try {
            // commit() is asynchronous: the tutorial fragment is attached on a later frame.
            // Committing after the activity has saved its state throws, and that is caught below.
            getLifecycleActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            android.R.anim.fade_in,
                            android.R.anim.fade_out,
                            android.R.anim.fade_in,
                            android.R.anim.fade_out)
                    .add(R.id.post_container, TutorialPostQuoteEntryFragment.newInstance(), TutorialPostQuoteEntryFragment.class.getName())
                    .addToBackStack(null)
                    .commit();

            // Marked fired only after commit() returns. If the transaction throws, the catch below
            // skips this line, so the tutorial can be tried again.
            TutorialShowcaseManager.setFired(getLifecycleActivity(), "ViewThreadPostQuoteEntry");
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    public void showTutorialForPostList() {
        if (getLifecycleActivity() == null)
            return;

        if (getView() == null)
            return;

        if (getLifecycleActivity().isFinishing() || isTutorialPostListChecked)
            return;

        if (!isPostListFragmentActive())
            return;

        // Set only after the activity, view and active checks pass. An early return above leaves
        // it false so a later call can retry, but once past here the tutorial is checked at most
        // once per fragment instance.
        isTutorialPostListChecked = true;

        Context appContext = getLifecycleActivity().getApplicationContext();

        boolean isTSViewThreadAlreadyFinished = TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThread");

        // For Following
        boolean isTutorialFollowingAlreadyFinished = AppUtil.isUwantsApp()
                || !UserFollowingManager.getInstance(appContext).setFollowingFeatureOn()
                || TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadFollowing");

        // For Subscribe Author Only
        boolean isTutorialSubscribeAuthorOnlyAlreadyFinished = AppUtil.isUwantsApp()
                || TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadSubscribeAuthorOnly");

        // For Swipe PostRelated TIDs
        final boolean isTutorialSwipePostRelatedAlreadyFinished = !(ThreadsBankViewModel.isFeatureOn(appContext))
                || !SettingManager.getInstance(appContext).isSwipePostListEnabled()
                || TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadSwipeTids");

        boolean isTutorialPostQuoteEntryAlreadyFinished = TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadPostQuoteEntry");

        // The author of the first post is not shown the following tutorial
        if (MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
            TMember me = MemberManager.getInstance(getLifecycleActivity()).getMember();

            if (me != null) {
                String myId = TUtil.Null2Str(me.getUid());
                TPost topPost = PostListUtil.getPostByPosition(0, mTotalPosts, mDataset);

                if (myId != null && topPost != null && topPost.getAuthor() != null && myId.equals(topPost.getAuthor().getUid()))
                    isTutorialFollowingAlreadyFinished = true;
            }
        }

        // Once both the view thread and following tutorials are done, at most one follow-up runs,
        // in this priority: quote entry tutorial, author-only dialog, swipe dialog, then the
        // pending rating bubble.
        if (isTSViewThreadAlreadyFinished && isTutorialFollowingAlreadyFinished) {
            if (isTSViewThreadAlreadyFinished
                    && isTutorialFollowingAlreadyFinished
                    && !isTutorialPostQuoteEntryAlreadyFinished) {
                if (!isTutorialPostQuoteEntryAlreadyFinished) {
                    if (getView() != null) {
                        mStartTutorialForPostQuoteEntryRunnable = new Runnable() {
                            @Override
                            public void run() {
                                showTutorialForNewPostQuoteEntry();
                            }
                        };

                        // The delayed call goes through showTutorialForNewPostQuoteEntry, which
                        // re-checks the activity, view and active state after the 1000 ms wait.
                        getView().postDelayed(mStartTutorialForPostQuoteEntryRunnable, 1000);
                    }
                } else {
                    RatingManager.newInstance().readyToShowPendingBubble(getLifecycleActivity(), 1000, true);
                }
            } else if (isTSViewThreadAlreadyFinished
                    && isTutorialFollowingAlreadyFinished
                    && isTutorialPostQuoteEntryAlreadyFinished
                    && !isTutorialSubscribeAuthorOnlyAlreadyFinished) {
                new DlgIntroAuthorOnlyNotification(getLifecycleActivity()).show();
            } else if (isTSViewThreadAlreadyFinished
                    && isTutorialFollowingAlreadyFinished
                    && isTutorialPostQuoteEntryAlreadyFinished
                    && isTutorialSubscribeAuthorOnlyAlreadyFinished
                    && !isTutorialSwipePostRelatedAlreadyFinished) {
                new DlgIntroPostListSwipe(getLifecycleActivity()).show();
            } else {
                RatingManager.newInstance().readyToShowPendingBubble(getLifecycleActivity(), 1000, true);
            }
        } else {
            ArrayList<TTutorialSpotItem> tutorialSpotItemArrayList = new ArrayList<>();

            /*
             * Disable all rating bubbles when tutorial is invoked
             */
            RatingManager.newInstance().disableAllBubble();

            if (!isTSViewThreadAlreadyFinished) {
                // Tutorial Spotlight: Title Bar
                // Forum name
                if (mToolbar != null) {
                    TextView tvForumName = AppUtil.getToolbarTitle(mToolbar);

                    if (tvForumName != null) {
                        TTutorialSpotItem item = new TTutorialSpotItem(tvForumName, getString(R.string.xd_tutorial_postList_forumName));
                        item.setShapeType(3);
                        item.setShapePadding(35);
                        if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()) && DeviceUtil.isPortraitMode(getLifecycleActivity().getApplicationContext()))
                            item.setDescriptionTextGravity(3);
                        tutorialSpotItemArrayList.add(item);
                    }
                }

                // Create Post
                if (mToolbar != null) {
                    MenuItem menuItem = mToolbar.getMenu().findItem(R.id.action_create_post);
                    if (menuItem != null) {
                        // An action bar item has a view with its own item id only when it is shown
                        // as an action in the toolbar. An item in the overflow menu has no such
                        // view and is skipped.
                        View v = mToolbar.findViewById(menuItem.getItemId());
                        if (v != null) {
                            mMenuCreatePost = v;
                            TTutorialSpotItem item = new TTutorialSpotItem(v, getString(R.string.xd_tutorial_home_createPost));
                            item.setShapePadding(10);

                            if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()))
                                item.setDescriptionTextGravity(Gravity.RIGHT);
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }

                // Bookmark
                if (mToolbar != null) {
                    MenuItem menuItem = mToolbar.getMenu().findItem(R.id.action_favorite);
                    if (menuItem != null) {
                        View v = mToolbar.findViewById(menuItem.getItemId());
                        if (v != null) {
                            mMenuFav = v;
                            TTutorialSpotItem item = new TTutorialSpotItem(v, getString(R.string.xd_tutorial_postList_fav));
                            item.setShapePadding(10);

                            if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()))
                                item.setDescriptionTextGravity(Gravity.RIGHT);
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }

                // Share
                if (mToolbar != null) {
                    MenuItem menuItem = mToolbar.getMenu().findItem(R.id.action_more);
                    if (menuItem != null) {
                        View v = mToolbar.findViewById(menuItem.getItemId());
                        if (v != null) {
                            mMenuShare = v;
                            TTutorialSpotItem item = new TTutorialSpotItem(v, getString(R.string.xd_tutorial_postList_share));
                            item.setShapePadding(10);
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }

                // Tutorial Spotlight: Overlay
                if (mOverlaySubject != null) {
                    // Bookmark
                    View v = mOverlaySubject.findViewById(R.id.imgHeaderBookmark);
                    if (v != null) {
                        TTutorialSpotItem item = new TTutorialSpotItem(v, getString(R.string.xd_tutorial_postList_fav));
                        item.setShapePadding(10);

                        if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()))
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                        tutorialSpotItemArrayList.add(item);
                    }

                    // Share
                    View vShare = mOverlaySubject.findViewById(R.id.imgHeaderShare);
                    if (vShare != null) {
                        TTutorialSpotItem item = new TTutorialSpotItem(vShare, getString(R.string.xd_tutorial_postList_share));
                        item.setShapePadding(10);

                        if (DeviceUtil.isTablet(getLifecycleActivity().getApplicationContext()))
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                        tutorialSpotItemArrayList.add(item);
                    }
                }

                // Tutorial Spotlight: Content
                if (mLayoutManager != null) {
                    // getChildAt(0) is the first row currently laid out, not necessarily post 0.
                    // Before the first layout it is null, and the avatar and pull-down spots are
                    // left out.
                    View v0 = mLayoutManager.getChildAt(0);

                    if (v0 != null) {
                        // Avatar
                        View vPostAvatar = v0.findViewById(R.id.imgUser);
                        if (vPostAvatar != null) {
                            TTutorialSpotItem item = new TTutorialSpotItem(vPostAvatar, getString(R.string.xd_tutorial_postList_postAvatar));
                            item.setShapePadding(20);

                            if (TutorialShowcaseManager.isTabletLandscape(getLifecycleActivity().getApplicationContext())) {
                                item.setDescriptionTextGravity(Gravity.CENTER);
                            } else {
                                item.setDescriptionTextGravity(Gravity.LEFT);
                            }
                            tutorialSpotItemArrayList.add(item);
                        }

                        // Pull Down
                        View vPullDown = v0.findViewById(R.id.btnPullDownRight);
                        if (vPullDown != null) {
                            TTutorialSpotItem item = new TTutorialSpotItem(vPullDown, getString(R.string.xd_tutorial_postList_postMore));
                            item.setShapePadding(10);
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }
            }

            // Tutorial Spotlight: Topic Following
            if (!isTutorialFollowingAlreadyFinished) {
                if (mLayoutManager != null) {
                    View v0 = mLayoutManager.getChildAt(0);

                    if (v0 != null) {
                        // Follow
                        View vFollow = v0.findViewById(R.id.tvFollow);
                        if (vFollow != null) {
                            TTutorialSpotItem item = new TTutorialSpotItem(vFollow, "");
                            item.setShapePadding(10);
                            item.setDescriptionTextGravity(Gravity.RIGHT);
                            item.setExtraTitle(getString(R.string.xd_tutorial_following_intro_title));
                            item.setExtraDescription(getString(R.string.xd_tutorial_following_intro_details));
                            tutorialSpotItemArrayList.add(item);
                        }
                    }
                }
                // Marked fired whether or not tvFollow was found, so the following spotlight is
                // attempted only once.
                TutorialShowcaseManager.setFired(appContext, "ViewThreadFollowing");
            }

            // The list order is the order handed to showTutorialByCaseId. With no items nothing is
            // shown, though the steps above have already run.
            if (!tutorialSpotItemArrayList.isEmpty())
                TutorialShowcaseManager.getInstance(getLifecycleActivity()).showTutorialByCaseId(getLifecycleActivity(), "ViewThread", tutorialSpotItemArrayList);
        }
    }

    public void showTutorialForQuickReply() {
        TUtil.log(TAG, "showTutorialForQuickReply");
        if (getLifecycleActivity() == null)
            return;

        if (getView() == null)
            return;

        if (getLifecycleActivity().isFinishing() || isTutorialQuickReplyChecked)
            return;

        // Set before the footer visibility check. If the quick reply footer is hidden at this
        // moment, this fragment instance never offers the quick reply tutorial again.
        isTutorialQuickReplyChecked = true;

        Context appContext = getLifecycleActivity().getApplicationContext();

        // For Post Quick Reply
        boolean isTutorialQuickReplyAlreadyFinished = TutorialShowcaseManager.isTutorialFinished(appContext, "ViewThreadQuickReply");

        if (!isTutorialQuickReplyAlreadyFinished) {
            // The quick reply spotlight needs the footer to be visible at call time; otherwise
            // nothing is built.
            if (mFooterQuickReply != null && mFooterQuickReply.getVisibility() == View.VISIBLE) {
                ArrayList<TTutorialSpotItem> tutorialSpotItemArrayList = new ArrayList<>();

                // Tutorial Spotlight: Quick Reply - New
                if (mBtnReplyNew != null) {
                    // The skip-all button for this spot is pinned to the top right corner of its
                    // RelativeLayout parent.
                    TTutorialSpotItem item = new TTutorialSpotItem(mBtnReplyNew, getString(R.string.xd_tutorial_postList_quickReply_new));
                    item.setShapePadding(10);

                    RelativeLayout.LayoutParams skipAlllayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    skipAlllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    skipAlllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    item.setSkipAllButtonRelativeLayoutLayoutParams(skipAlllayoutParams);

                    tutorialSpotItemArrayList.add(item);
                }

                // Tutorial Spotlight: Quick Reply - Input
                if (mEtInputReply != null) {
                    TTutorialSpotItem item = new TTutorialSpotItem(mEtInputReply, getString(R.string.xd_tutorial_postList_quickReply_input));
                    item.setShapeType(3);
                    item.setShapePadding(20);

                    RelativeLayout.LayoutParams skipAlllayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    skipAlllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    skipAlllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    item.setSkipAllButtonRelativeLayoutLayoutParams(skipAlllayoutParams);

                    tutorialSpotItemArrayList.add(item);
                }

                // Nothing is shown when neither the reply button nor the input view exists.
                if (!tutorialSpotItemArrayList.isEmpty()) {
                    TutorialShowcaseManager.getInstance(getLifecycleActivity()).showTutorialByCaseId(getLifecycleActivity(), "ViewThreadQuickReply", tutorialSpotItemArrayList);
                }
            }
        }
    }

    /**
     * This only marks the ad as pending. It does nothing when the feature flag is off, when this
     * fragment is not active, or when the post container is expanded.
     */
    public synchronized void startExitSplashAd() {
        // feature flag
        if (!Feature.ENABLE_POST_LIST_EXIT_SPLASH_AD)
            return;

        if (!isPostListFragmentActive())
            return;

        // Screen condition
        if (isPostContainerExpanded())
            return;

        isPendingToShowExitSplashAd = true;
    }
}
