/*
 * Shows one style-page thread as a sectioned post list: a cover image and shadow overlay animate
 * away, the list slides up, and a share bar hides or shows as the user scrolls. onViewCreated
 * reads the thread from the arguments, seeds a ViewModel that survives recreation, builds the
 * adapter and scroll listener, and attaches observers that receive post and thread responses.
 * Reply, login, quote and section-jump requests arrive as EventBus messages handled on the main
 * thread; the fragment registers sticky on start and unregisters in onDestroy. Quote views are
 * stacked as child fragments, which the back handling pops first.
 */
package soldelia.forum.app.stylepage;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.PostListBaseFragment;
import soldelia.forum.app.R;
import soldelia.forum.app.stylepage.adapter.StylePostListAdapter;
import soldelia.forum.app.stylepage.dto.SectionData;
import soldelia.forum.app.stylepage.ui.NaviSectionView;
import soldelia.forum.app.stylepage.ui.StyleShareBarView;
import soldelia.forum.app.stylepage.vm.StylePagePostListViewModel;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.LinearLayoutManagerWithSmoothScroller;
import soldelia.forum.ui.simple_webview.CustomLinkMovementMethod;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;
import unnamed.PostsResponseObserver;
import unnamed.StylePageRefreshRunnable;
import unnamed.StylePageResponseObserver;

public class StylePagePostListFragment extends PostListBaseFragment implements NaviSectionView {

    public static final String TAG = StylePagePostListFragment.class.getSimpleName();

    /**
     * Shared-element transition name for the cover image; it is set by newInstance rather than
     * stored in the argument bundle.
     */
    public String transName;
    public StylePostListAdapter adapter;
    public StylePagePostListViewModel viewModel;
    public LinearLayoutManagerWithSmoothScroller linearLayoutManager;
    public @Nullable
    RecyclerViewPositionHelper mRecyclerViewHelper;
    /**
     * Pending list-update runnable that cancelScheduleToUpdateListView removes from mHandler when
     * it is non-null.
     */
    public Runnable mScheduleToUpdateListViewAction = null;
    public Handler mHandler;
    public Unbinder unbinder;
    /**
     * Scroll distance in pixels: while the first item is showing and the accumulated scroll is at
     * or below this value, the share bar stays hidden.
     */
    public int overlayShareBarHeight=0;
    /**
     * True while a section jump is scrolling the list; the share bar is kept hidden until the
     * scroll state returns to idle.
     */
    public boolean isSectionJumping = false;
    /**
     * Time the view was created; animContentToTop uses it so the list slides up no sooner than 600
     * ms after entry.
     */
    public long entryTime;

    @BindView(R.id.rvList) public RecyclerView rvList;
    @BindView(R.id.progressView) public View progressView;
    @BindView(R.id.image) public ImageView imgCover;
    @BindView(R.id.overlayShadow) public View overlayShadow;
    @BindView(R.id.previewSectionTitle) public View previewSectionTitle;
    @BindView(R.id.shareBarView) public StyleShareBarView shareBarView;

    /**
     * Only the thread goes into the argument bundle; the transition name is set directly on the
     * new instance.
     */
    public static StylePagePostListFragment newInstance(TThread thread, String transitionName) {
        Bundle b = new Bundle();
        b.putSerializable("thread", thread);

        StylePagePostListFragment ret = new StylePagePostListFragment();
        ret.setArguments(b);
        ret.setTransName(transitionName);
        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers the last posted sticky event of each handled type as soon
        // as the fragment first starts. It stays registered until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 makes a held back key pop only one quote fragment. The key is
        // consumed only if the child back stack had something to pop; otherwise false lets the
        // host handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            TUtil.logError(TAG, "onKeyDown BACK");
            if (getChildFragmentManager().popBackStackImmediate()) {
                return true;
            }
        }
        return false;
    }

    public void onBackPressed() {
        // A quote fragment is closed first; the activity's own back handling runs only when the
        // child back stack is empty.
        if (!getChildFragmentManager().popBackStackImmediate()) {
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().onBackPressed();
            }
        }
    }

    @Override
    public String getScreenName() {
        return "Stylepage Post List";
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stylepage_post_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The handler is created with the view and set to null in onDestroyView, so delayed work
        // is tied to the view's lifetime.
        mHandler = new Handler();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        entryTime = System.currentTimeMillis();
        // Section navigation is set up before the thread check, so it exists even when the
        // arguments hold no thread.
        initNaviSectionView(getView());
        TThread thread = (TThread) getArguments().getSerializable("thread");
        // Without a thread, the method stops here: no adapter, scroll listener or observers are
        // attached.
        if (thread == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imgCover.setTransitionName(transName);
        }
        String url;
        SettingManager settingManager = SettingManager.getInstance(getContext());
        // In low-data mode the thumbnail replaces the full cover image; if neither URL is valid,
        // the bundled logo is shown centered instead.
        if (settingManager.isLowDataMode()) {
            url = thread.getThumbCoverimage();
        } else {
            url = thread.getFullCoverImage();
        }

        if (AppUtil.isValidStr(url)) {
            Glide.with(getLifecycleActivity())
                    .load(url)
                    .into(imgCover);
        } else {
            imgCover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imgCover.setImageResource(R.drawable.style_logo);
        }

        viewModel = new ViewModelProvider(this).get(StylePagePostListViewModel.class);
        // The ViewModel outlives view recreation, so the thread is seeded only on first use, and
        // state already loaded is kept.
        if (viewModel.getTid()==null) {
            viewModel.setTid(thread.getTid());
            viewModel.setThreadInfo(thread);
        }
        FragmentActivity activity = getLifecycleActivity();

        int parentWidth = 0;
        if (getView() != null) {
            if (getView().getWidth() > 0) {
                parentWidth = getView().getWidth();
            } else {
                getView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
                parentWidth = getView().getMeasuredWidth();
            }
        }
        // If the view has no width yet, the screen width is used, halved in two-pane mode; for
        // example, a 1080 px screen gives 540 px per pane.
        if (parentWidth == 0) {
            parentWidth = DeviceUtil.getScreenWidthPx(getContext());
            if (isTwoPane()) {
                parentWidth /= 2;
            }
        }
        CustomLinkMovementMethod.OnLinkTouchedListener onLinkTouchedListener = createPostCellOnCustomLinkTouchedListener();
        adapter = new StylePostListAdapter(activity, viewModel, parentWidth, onLinkTouchedListener);
        Context context = getContext();
        linearLayoutManager = new LinearLayoutManagerWithSmoothScroller(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);

        rvList.setLayoutManager(linearLayoutManager);
        rvList.setItemAnimator(new DefaultItemAnimator());
        rvList.setAdapter(adapter);
        rvList.addOnScrollListener(new PostListScrollListener(this) {
            // This field hides the fragment's field of the same name and is refreshed from
            // getRecyclerViewHelper on each scroll callback.
            RecyclerViewPositionHelper mRecyclerViewHelper;
            // Running sum of dy since the listener was attached. It starts at -1 and is reset to 0
            // when the first item's top reaches the top edge.
            int scrolledY = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Scrolling stops
                    if (!recyclerView.canScrollVertically(1)) {
                        // no more scrolling down!
                        TUtil.logError(TAG, "onScrollStateChanged() no more scrolling down!");
                        recyclerView.postDelayed(new StylePageRefreshRunnable(this), 200);
                    }
                    // Idle is the only place the jump flag is cleared, so any smooth scroll from a
                    // section jump must end here.
                    isSectionJumping = false;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (getLifecycleActivity() == null) return;

                mRecyclerViewHelper = getRecyclerViewHelper();

                if (mRecyclerViewHelper == null) return;

                int firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = mRecyclerViewHelper.getItemCount();
                int visibleItemIndex = mRecyclerViewHelper.findLastVisibleItemPosition();

                scrolledY += dy;

                // Moves smaller than 5 px either way are ignored, so small jitter does not toggle
                // the share bar.
                if (isSectionJumping) {
                    if (shareBarView != null) {
                        shareBarView.setVisibility(View.GONE);
                    }
                } else if (dy >= 5) { // scrolling down
                    // Near the top of the first item the bar stays hidden; for example, with
                    // overlayShareBarHeight 120, a scrolledY of 80 keeps it gone.
                    if (firstVisibleItem == 0
                            && scrolledY <= overlayShareBarHeight) {
                        if (shareBarView != null) {
                            shareBarView.setVisibility(View.GONE);
                        }
                    } else {
                        if (shareBarView != null
                                && shareBarView.getVisibility() != View.GONE) {
                            if (getLifecycleActivity() != null) {
                                Animation bottomUp = AnimationUtils.loadAnimation(getLifecycleActivity(),
                                        R.anim.slide_up);
                                shareBarView.startAnimation(bottomUp);
                                // The bar is set to GONE only after 380 ms, so the slide-up
                                // animation can play before the view disappears.
                                shareBarView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (shareBarView != null) {
                                            shareBarView.setVisibility(View.GONE);
                                        }
                                    }
                                }, 380);
                            }
                        }
                    }
                } else if (dy <= -5) { // scrolling up
                    // On the first item the bar is never shown, and the early return skips the
                    // slide-down branch below.
                    if (firstVisibleItem == 0) {
                        if (recyclerView.getChildAt(0).getTop() == 0) {
                            scrolledY = 0;
                            // Hit top!
                            shareBarView.setVisibility(View.GONE);
                        }

                        if (scrolledY <= overlayShareBarHeight) {
                            if (shareBarView != null) {
                                shareBarView.clearAnimation();
                            }
                        }

                        return;
                    }

                    // The slide-down animation starts only when the bar is not already visible, so
                    // repeated upward scrolls do not restart it.
                    if (shareBarView != null
                            && shareBarView.getVisibility() != View.VISIBLE) {
                        if (getLifecycleActivity() != null) {
                            Animation bottomDown = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_down);
                            shareBarView.startAnimation(bottomDown);
                            shareBarView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }
        });

        if (viewModel.getThreadInfo() != null) {
            shareBarView.setThread(viewModel.getThreadInfo());
        }

        // Both observers are bound to the view's lifecycle owner, so they stop receiving responses
        // after onDestroyView.
        PostsResponseObserver postsResponseObserver = new PostsResponseObserver(this);
        viewModel.postsApiResponse().observe(getViewLifecycleOwner(), postsResponseObserver);

        StylePageResponseObserver threadsResponseObserver = new StylePageResponseObserver(this);
        viewModel.threadsApiResponse().observe(getViewLifecycleOwner(), threadsResponseObserver);

        // A missing first post means nothing is loaded yet, so the API is called; if the ViewModel
        // already holds it, as after recreation, the content is moved to the top at once.
        if (viewModel.getFirstPost() == null) {
            TUtil.log(TAG, "reload()");
            viewModel.fireApiForFirstPost();
            viewModel.logGA_ScreenView(getLifecycleActivity());
        } else {
            animContentToTop();
        }
    }

    /**
     * Fades a black overlay to 40% alpha over 300 ms, then animates the list's top margin to 0
     * over 250 ms so the list covers the image. The delay is entryTime + 600 minus now, floored at
     * 0. For example, entry at 1000 ms and a call at 1200 ms give a 400 ms wait, while a call at
     * 1800 ms gives -200, which becomes 0. Once the margin falls to 30 dp or less, the cover and
     * overlay are hidden. The null checks stop updates after ButterKnife has unbound the views.
     */
    public final void animContentToTop() {
        // dark overlay
        overlayShadow.setBackgroundColor(Color.BLACK);
        final ValueAnimator overlayShadowColorAnim = ValueAnimator.ofFloat(0, 0.4f);
        overlayShadowColorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (overlayShadow == null) return;
                float alpha = (float) valueAnimator.getAnimatedValue();
                overlayShadow.setAlpha(alpha);
            }
        });
        overlayShadowColorAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        overlayShadowColorAnim.setDuration(300);
        overlayShadowColorAnim.start();

        long delay = entryTime + 600 - System.currentTimeMillis();
        delay = delay <= 0 ? 0 : delay;

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (previewSectionTitle == null) return;
                previewSectionTitle.setVisibility(View.INVISIBLE);
                final ValueAnimator mAnimator = ValueAnimator.ofInt(((ViewGroup.MarginLayoutParams) rvList.getLayoutParams()).topMargin, 0);
                mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        if (imgCover == null || overlayShadow == null || rvList == null) return;
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        if (val <= DeviceUtil.dp2px(getLifecycleActivity(), 30)) {
                            imgCover.setVisibility(View.INVISIBLE);
                            overlayShadow.setVisibility(View.INVISIBLE);
                        }
                        ViewGroup.MarginLayoutParams layoutParams = ((ViewGroup.MarginLayoutParams) rvList.getLayoutParams());
                        layoutParams.topMargin = val;
                        rvList.setLayoutParams(layoutParams);
                    }
                });
                mAnimator.setDuration(250);
                mAnimator.start();
            }
        }, delay);
    }

    /**
     * Creates the position helper lazily from rvList and caches it; onDestroyView clears it, so a
     * new view gets a new helper.
     */
    public final synchronized @Nullable
    RecyclerViewPositionHelper getRecyclerViewHelper() {
        if (mRecyclerViewHelper == null) {
            mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(rvList);
        }
        return mRecyclerViewHelper;
    }

    @Override
    public void setNavigation(TNavigation navigation) {
        this.mNavigation = navigation;
    }

    public String getTransName() {
        return transName;
    }

    public void setTransName(String transName) {
        this.transName = transName;
    }

    @Override
    public boolean handleShouldOverrideUrlLoading(String jsUrl, String cssQuery) {
        if (getLifecycleActivity() == null) return false;
        boolean ret = true;
        if (AppUtil.isImageUrl(jsUrl)) {
            if (viewModel != null) {
                viewModel.gotoImageViewerPage(jsUrl);
            }
        } else {
            String gid = getNavigation().getGroup().getGid();
            String gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
            String fid = getNavigation().getForum().getFid();
            String tid = getTid();

            Bundle ga_adParams = new Bundle();
            if (getThreadInfo() != null && getThreadInfo().getDfpKv() != null) {
                ga_adParams.putSerializable("dfp_kv", getThreadInfo().getDfpKv());
            }
            String urlOfThisPage = String.format("https://forum.example/viewthread.php?tid=%s&page=%s",
                    tid, 1);
            ga_adParams.putString("KEY_ADPARAM_CONTENT_URL", urlOfThisPage);
            ga_adParams.putBoolean("KEY_ADPARAM_GOOGLE_AD_EXCLUDED", isGoogleAdExcluded(1));

            GAHelper.setGa_from("stylepage");
            NaviManager.handleUrl(getLifecycleActivity(), jsUrl, ga_adParams, false,
                    getScreenName(), ForumHelper.concatStrings(gid, gName),
                    fid, tid, "stylepage");

            logGA_ViewthreadExternalLink(jsUrl, getScreenName());
        }
        TUtil.log(TAG, String.format("handleShouldOverrideUrlLoading() isConsumed: %s, url:>[%s] ", ret, jsUrl));
        return ret;
    }

    @Override
    public void initNaviSectionView(View rootView) {
        NaviSectionView.super.initNaviSectionView(rootView);
    }

    @Override
    public void scrollToNextSection() {
        // The section is taken from the first visible row: the ViewModel gives the next section
        // type, and the adapter maps it to a position. A negative position means that section is
        // not in the list, so nothing scrolls.
        int currentListPosition = getRecyclerViewHelper().findFirstVisibleItemPosition();
        SectionData currentItem = adapter.getItem(currentListPosition);
        SectionData.ViewType currentViewType = currentItem.type;

        SectionData.ViewType nextSection = viewModel.getNextSection(currentViewType);
        int selectedPosition = adapter.getPositionBySectionViewType(nextSection);
        if (selectedPosition >= 0) {
            // The jump flag is raised only if the list can still move down, because only a real
            // scroll brings the idle state that clears it.
            if (rvList.canScrollVertically(1)) {
                isSectionJumping = true;
            }
            rvList.smoothScrollToPosition(selectedPosition);
        }
        TUtil.log(TAG, String.format("scrollToNextSection ---> [%s] #%s",
                nextSection, selectedPosition));
    }

    @Override
    public void scrollToPreviousSection() {
        // No row may be fully visible when one tall item fills the screen, which returns -1; the
        // first partly visible row is used then.
        int currentListPosition = getRecyclerViewHelper().findFirstCompletelyVisibleItemPosition();
        if (currentListPosition == -1) {
            currentListPosition = getRecyclerViewHelper().findFirstVisibleItemPosition();
        }
        SectionData currentItem = adapter.getItem(currentListPosition);
        SectionData.ViewType currentViewType = currentItem.type;

        SectionData.ViewType previousSection = viewModel.getPreviousSection(currentViewType);
        int selectedPosition = adapter.getPositionBySectionViewType(previousSection);
        if (selectedPosition >= 0) {
            if (rvList.canScrollVertically(-1)) {
                isSectionJumping = true;
            }
            rvList.smoothScrollToPosition(selectedPosition);
        }
        TUtil.log(TAG, String.format("scrollToPreviousSection ---> [%s] #%s (currentViewType: %s)",
                previousSection, selectedPosition, currentViewType));
    }

    /**
     * Adds the quote fragment to the child container with a back-stack entry, which is what lets
     * onKeyDown and onBackPressed close it.
     */
    public void viewPostQuote(String tid, String pid) {
        if (getLifecycleActivity() == null) return;
        String gid = getNavigation().getGroup().getGid();
        String fid = getNavigation().getForum().getFid();
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = StylePagePostQuoteFragment.newInstance(gid, fid, tid, pid);

        ft.add(R.id.containerPostQuote, fragment, StylePagePostQuoteFragment.class.getName())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onDestroyView() {
        // The scheduled update is cancelled before mHandler is set to null below, because
        // cancelling needs the handler.
        cancelScheduleToUpdateListView();
        rvList.clearOnScrollListeners();
        mRecyclerViewHelper = null;
        super.onDestroyView();
        // Unbinding sets the bound views to null; callbacks that run later check for null before
        // touching them.
        if (unbinder != null) unbinder.unbind();
        mHandler = null;
    }

    public final void closeWaitDialog() {
        // The null check covers calls made after the views were unbound.
        if (progressView != null) {
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    public final void cancelScheduleToUpdateListView() {
        if (mScheduleToUpdateListViewAction != null) {
            mHandler.removeCallbacks(mScheduleToUpdateListViewAction);
        }
    }

    /**
     * EventBus payload asking the list to jump straight to a section.
     */
    public static class ScrollToListSectionMsg {
        public SectionData.ViewType section;

        public ScrollToListSectionMsg(SectionData.ViewType section) {
            this.section = section;
        }
    }

    /**
     * EventBus payload asking for the login check before replying; from is only logged.
     */
    public static class GotoLoginPageMsg {
        public String from;

        public GotoLoginPageMsg(String from) {
            this.from = from;
        }
    }

    /**
     * EventBus payload with the raw reply text to submit.
     */
    public static class PostReplySubmitMsg {
        public String content;

        public PostReplySubmitMsg(String content) {
            this.content = content;
        }
    }

    /**
     * EventBus payload with the result of a reply submission: a response on success, or the error
     * used for the failure dialog.
     */
    public static class PostReplySentMsg {
        public boolean isSuccess = false;
        public TReplyPostWrapper response;
        public Throwable error;

        public PostReplySentMsg(boolean isSuccess, TReplyPostWrapper response, Throwable error) {
            this.isSuccess = isSuccess;
            this.response = response;
            this.error = error;
        }
    }

    /**
     * EventBus payload asking to open the quote view for one post; both ids are required.
     */
    public static class ShowPostQuoteListMsg {
        public String tid;
        public String pid;

        public ShowPostQuoteListMsg(String tid, String pid) {
            this.tid = tid;
            this.pid = pid;
        }
    }

    public void onEventMainThread(ScrollToListSectionMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(ScrollToListSectionMsg) section: %s", msg.section));
        if (msg.section == null) return;

        if (linearLayoutManager != null && adapter != null) {
            int pos = adapter.getPositionBySectionViewType(msg.section);
            if (pos >= 0) {
                // Unlike the section buttons, this jump has no animation and puts the section's
                // row at the very top with offset 0.
                linearLayoutManager.scrollToPositionWithOffset(pos, 0);
            }
        }
    }

    public void onEventMainThread(GotoLoginPageMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(GotoLoginPageMsg) from: %s", msg.from));
        checkIfPostReplyAllowed("post_reply", null, "post_reply");
    }

    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg) {
        if (getLifecycleActivity() == null || msg == null) return;

        // A login done for a reply is removed from the sticky store, so a later sticky
        // registration does not deliver it again.
        if (TUtil.Null2Str(msg.action).equals("post_reply")) {
            EventBus.getDefault().removeStickyEvent(msg);
        }

        TUtil.log(TAG, "reload()");
        // After login the first post is fetched again, so the page reloads for the logged-in
        // member.
        viewModel.fireApiForFirstPost();
        viewModel.logGA_ScreenView(getLifecycleActivity());
    }

    public void onEventMainThread(PostReplySubmitMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(PostReplySubmitMsg) content: %s", msg.content));
        if (!AppUtil.isValidStr(msg.content)) return;
        // Trimmed text that is empty, such as whitespace only, submits nothing. The wait dialog
        // opened here is closed by the PostReplySentMsg handler.
        String content = msg.content.trim();
        if (checkIfPostReplyAllowed("post_reply", null, "post_reply")) {
            if (content.length() > 0) {
                if (getLifecycleActivity() != null) {
                    AppUtil.showWaitDialog(getLifecycleActivity());
                    if (viewModel != null) {
                        viewModel.fireSubmitPostReply(content);
                    }
                }
            }
        }
    }

    public void onEventMainThread(PostReplySentMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(PostReplySentMsg) isSuccess: %s", msg.isSuccess));
        AppUtil.closeWaitDialog();
        // A successful reply shows a toast and fetches the latest posts; a failed one shows a
        // dialog with the message taken from the error.
        if (msg.isSuccess) {
            Context context = getContext();
            if (context == null) return;
            AppUtil.showToastStatusMsg(context, getString(R.string.xd_createPost_success), null);
            if (viewModel != null) {
                viewModel.fireApiForLatestPosts("post_reply_sent");
            }
        } else {
            AppUtil.showDlg(getLifecycleActivity(),
                    VolleyErrorHelper.getMessage(msg.error, getLifecycleActivity()));
        }
    }

    public void onEventMainThread(ShowPostQuoteListMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(ShowPostQuoteListMsg) tid: %s, pid: %s", msg.tid, msg.pid));
        if (msg.tid == null || msg.pid == null) return;
        viewPostQuote(msg.tid, msg.pid);
    }

    /**
     * The list's scroll listener of StylePagePostListFragment. The body stays in the anonymous subclass in StylePagePostListFragment; this class holds the outer object
     * for the runnables that the listener posts.
     */
    public abstract static class PostListScrollListener extends RecyclerView.OnScrollListener {
        public final StylePagePostListFragment stylePagePostListFragment;

        public PostListScrollListener(StylePagePostListFragment outer) {
            stylePagePostListFragment = outer;
        }
    }
}
