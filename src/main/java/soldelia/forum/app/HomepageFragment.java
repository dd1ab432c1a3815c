/*
 * Runs the forum home screen: a toolbar, a ViewPager of home tabs, a floating new-post menu, a
 * go-to-top overlay bubble, a splash ad and a first-run tutorial. onViewCreated finds the views
 * and decides on the splash ad. onActivityCreated then schedules the tab setup through
 * refreshHomeTabViews, mUpdateHomeTabViewsRunnable and setupHomeTabViews, along with a
 * last-session restore task and the tutorial. Sticky EventBus messages, received between onStart
 * and onStop, switch tabs, rebuild the tabs or reset back navigation. lastScreen is shared by
 * setup, page changes, AB-test read logging and saved state as the remembered page index.
 */
package soldelia.forum.app;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.NeoTitleTabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.dto.THomepageTab;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TTutorialSpotItem;
import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.ui.CustomFloatingActionsMenu;
import soldelia.forum.ui.ViewPagerBackNavi;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HomeTabFragmentFactory;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.TutorialShowcaseManager;
import soldelia.forum.util.VisitedPageRecorder;

import unnamed.ForumHelper;
import unnamed.HomepageLastReadRestoreTask;
import unnamed.HomepageScrollToTopClickListener;
import unnamed.OverlayBubbleHideRunnable;

/**
 * Tab fragments are looked up by the tag FragmentPagerAdapter gives them, "android:switcher:<pager
 * id>:<position>", so the lookups only work while the pager keeps its view id and position-based
 * item ids.
 */
public class HomepageFragment extends BaseFragment {

    public static final String   TAG                           = HomepageFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores lastScreen and onViewCreated reads it
     * back.
     */
    public static final String   LASTSCREEN                    = "lasrscreen";
    public static final String   ISRESTORE                    = "ISRESTORE";
    public static final String   KEY_LATEST_FEED             = "KEY_LATEST_FEED";
    /**
     * KEY_LATEST_FEED, KEY_HOTTOPIC and KEY_CUSTOM are the SwitchToHottpic action values that the
     * handler maps to the tab types "latest_feeds", "hottopic" and "custom".
     */
    public static final String   KEY_HOTTOPIC                = "KEY_HOTTOPIC";
    public static final String   KEY_CUSTOM                    = "KEY_CUSTOM";
    public static final String   IS_AT_FRONT = "isAtFront";
    /**
     * Static, so one value is shared by every instance; this class only stores and returns it.
     */
    public  static  String ga_from;



    public static String getGa_from() {
        return ga_from;
    }

    public static void setGa_from(String ga_from) {
        HomepageFragment.ga_from = ga_from;
    }

    /**
     * ViewPager
     */
    public ViewPagerBackNavi mViewPagerBackNavi;
    /**
     * Set to null in onDestroyView, so every delayed task and handler null-checks it before use.
     */
    public ViewPager                   mViewPager;
    public NeoTitleTabPageIndicator mIndicator;
    public HomeTabPagerAdapter        mPagerAdapter;
    public Toolbar                      mToolbar;
    public View                          mFabNewPost;
    public View                          mDimLayer;
    public View                            mMenuProfile;
    public View                            mOverlayBubble;

    /**
     * -1 means no page chosen yet. onViewCreated replaces a negative value with the default tab
     * position, saved state overrides it, onPause stores the current item in it and onPageSelected
     * updates it after logging the read stop.
     */
    public int     lastScreen                      = -1;
    /**
     * Once true, onViewCreated will not request the splash ad again for this instance.
     */
    public boolean isSplashAdShown                 = false;
    /**
     * True when the fragment was rebuilt from saved state; it suppresses the splash ad and is
     * saved and restored with the bundle.
     */
    public boolean isRestore         = false;
    /**
     * Counts page selections since onViewCreated reset it to 0; onPageSelected skips the read
     * stop/start pair while it is 0.
     */
    public int     tabLogCounter = 0;

    /**
     * Taken from the arguments in onViewCreated; when true, onActivityCreated does not schedule
     * the tutorial.
     */
    public boolean isFromQuickReg = false;
    /**
     * Computed in onCreate so it is ready before onViewCreated decides on the splash ad.
     */
    public boolean shouldIgnoreSplashAd = false;

    /**
     * Inside SimpleContentActivity the navigation icon acts as back and finishes the activity with
     * its transition; elsewhere it posts MenuMsg(true) to open the left menu and logs how it was
     * opened.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getLifecycleActivity() == null) {
                return;
            }
            if (getLifecycleActivity() instanceof SimpleContentActivity) {
                ActivityCompat.finishAfterTransition(getLifecycleActivity());
            } else {
                EventBus.getDefault().post(new ContentActivity.MenuMsg(true));
                GAHelper.log_leftMenuOpen_event(getLifecycleActivity().getApplication(), getString(R.string.xd_ga_screen_home), "button");
            }
        }
    };

    /**
     * Always returns false, whichever item was clicked.
     */
    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_app_menu:
                    // The instanceof test also rejects a null activity; the menu update is posted
                    // before the right drawer is toggled.
                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DrawerLayoutManager) {
                        GAHelper.log_my_btn_clicked_event(getLifecycleActivity(), getString(R.string.xd_ga_screen_home));
                        ForumHelper.postMenuUpdate(EventBus.getDefault());
                        ((DrawerLayoutManager) getLifecycleActivity()).toggleRightMenu();
                    }
                    break;
                case R.id.action_neard_im:
                    // Passes null as the second argument to the IM activation check.
                    NeardIMUtil.checkIMActivationStatus(getLifecycleActivity(), null);
                    break;
            }
            return false;
        }
    };

    public static HomepageFragment newInstance(){
        return new HomepageFragment();
    }

    /*****************************
     * La-Cycle Callback Functions  - Start
     ******************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_homepage, container, false);
    }

    /**
     * True until the first refreshHomeTabViews call or a restore from saved state; it selects the
     * 3000 ms versus 500 ms setup delay and gates the last-session restore task.
     */
    public boolean isColdStart = true;

    //flag to check if the viewpager is using default page index or use last dynamic set page
    public boolean isUsingDefaultPageIndex = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        TUtil.logError(TAG, String.format("checkIfAnyLastSessionToBeRestored() PostListLastReadPosition isRestore: %s, isColdStart: %s", isRestore, isColdStart));

        // On a cold start, check whether a last session should be restored
        if (getLifecycleActivity() != null && getChildFragmentManager() != null && getView() != null && isColdStart) {
            // The cold-start check must run before refreshHomeTabViews at the next step, because
            // that call sets isColdStart to false. The restore task runs 1000 ms later, on the
            // view's queue.
            HomepageLastReadRestoreTask homepageLastReadRestoreTask = new HomepageLastReadRestoreTask(this);
            if (getView() != null) {
                getView().postDelayed(homepageLastReadRestoreTask, 1000);
            }
        }

        refreshHomeTabViews();

        // Posts a previousBreadCrumb with both values null to the event bus.
        EventBus.getDefault().post(new LeftForumTreeFragment.previousBreadCrumb(null, null));

        if (getView() != null && !isFromQuickReg) {
            // Removing before posting leaves at most one pending tutorial run, even when this path
            // runs more than once; the tutorial starts 3000 ms later.
            getView().removeCallbacks(mShowTutorialRunnable);
            getView().postDelayed(mShowTutorialRunnable, 3000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shouldIgnoreSplashAd = NWAdManager.shouldIgnoreHomeSplashAd(getContext());
    }


    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_screen_home);
    }

    @Override
    public void onDestroyView() {

        // Drops pending tab-setup and tutorial runs so they do not fire after the view is gone.
        if (getView() != null) {
            getView().removeCallbacks(mUpdateHomeTabViewsRunnable);
            getView().removeCallbacks(mShowTutorialRunnable);
        }

        if (mViewPager != null) {
            // Detaching the adapter and nulling the field makes later delayed tasks that check
            // mViewPager skip their work.
            mViewPager.setAdapter(null);
            mViewPager = null;
        }

        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // When the activity's post container is occupied, Back goes straight to the default
        // handling instead of the pager's back navigation.
        boolean isPostContainerOccupied = false;
        if (getLifecycleActivity() != null &&
                getLifecycleActivity() instanceof ContentActivity &&
                ((ContentActivity) getLifecycleActivity()).isPostContainerOccupied()) {
            isPostContainerOccupied = true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // When keyboard Back is pressed, pass this action to viewpager pager back navigator
                if (isPostContainerOccupied) {
                    return super.onKeyDown(keyCode, event);
                }

                // The pager back navigator consumes Back when it can handle it, and true stops
                // further handling.
                if (mViewPagerBackNavi != null && mViewPagerBackNavi.isViewpagerHandleBackPressed()) {
                    return true;
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {

        if (mViewPager != null) {
            // Stores the current page first, so the read-stop log below reports the page the user
            // is leaving.
            lastScreen = mViewPager.getCurrentItem();
            // The logs are only sent while the home list is showing: in two-panel mode, or when no
            // post fills the container.
            if (getLifecycleActivity() != null &&
                    getLifecycleActivity() instanceof ContentActivity &&
                    (((ContentActivity) getLifecycleActivity()).isTwoPanel() ||
                            !((ContentActivity) getLifecycleActivity()).isPostContainerOccupied())) {

                // The order matters: stop the read for lastScreen, clear the stored tab logs,
                // start a fresh read for the current page, then log how far down its list the user
                // scrolled.
                generalLog_ReadStop_LastScreen();
                ABTestManager.getInstance(getLifecycleActivity()).delAllHomepageTabsLog();
                generalLog_ReadStart();
                generalLog_display_threads(lastScreen);
            }
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getChildFragmentManager() != null &&
                getChildFragmentManager().getFragments() != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null) {
                int counter = fragments.size();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        savedInstanceState.putInt(LASTSCREEN, lastScreen);
        savedInstanceState.putBoolean(ISRESTORE, isRestore);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sticky registration delivers the latest sticky event of each handled type right away, so
        // the handlers remove the sticky events they consume to avoid handling them again on the
        // next start.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Registered again at the next start.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        if (getLifecycleActivity() != null && getView() != null) {

            mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
            if (mToolbar != null) {
                // Inside SimpleContentActivity the toolbar has no title, a back icon and the menu
                // without the profile entry.
                String title = getLifecycleActivity() instanceof SimpleContentActivity ? "" : getString(R.string.xd_home_appTitle);
                mToolbar.setTitle(title);
                mToolbar.setNavigationIcon(getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_back : R.drawable.gid);
                mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
                mToolbar.inflateMenu(getLifecycleActivity() instanceof SimpleContentActivity ? R.menu.homepage_no_profile : R.menu.homepage);
                mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);
                updateToolbarMenuIcon();

                // On phones, let the toolbar scroll away with the content
                if (!DeviceUtil.isTablet(getLifecycleActivity())) {
                    // Assumes the toolbar sits directly in an AppBarLayout. SCROLL with
                    // ENTER_ALWAYS lets the toolbar scroll off with the list and come back on any
                    // upward scroll.
                    AppBarLayout.LayoutParams mToolbarParam = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
                    mToolbarParam.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL | AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                    mToolbar.setLayoutParams(mToolbarParam);
                }
            }
        }

        // init go to top button
        if (Feature.ENABLE_LOG_HOME_GO_TO_TOP && getView() != null) {
            // The bubble starts hidden and gets a click listener built around this fragment;
            // showOverlayBubble and hideOverlayBubble toggle it later.
            mOverlayBubble = getView().findViewById(R.id.wrapperOverlayBubble);
            if (mOverlayBubble != null) {
                mOverlayBubble.setVisibility(View.GONE);
                mOverlayBubble.setOnClickListener(new HomepageScrollToTopClickListener(this));
            }
        }

        // Resets the counter so the first page selection after this view is created does not send
        // a read stop for a page never started.
        tabLogCounter = 0;
        if (getArguments() != null) {
            // The flag is read once and then cleared in the arguments, so a later recreation with
            // the same arguments does not count as a quick registration again.
            isFromQuickReg = getArguments().getBoolean("KEY_QUICK_REGISTER_ON", false); // Boolean data is false by default.
            getArguments().putBoolean("KEY_QUICK_REGISTER_ON",false); // Reset this value to FALSE.
        }

        // A first creation has lastScreen -1, so it takes the default tab position; a recreation
        // then overwrites it with the saved value.
        if (lastScreen < 0) {
            lastScreen = HomeTabManager.getInstance(getLifecycleActivity()).getDefaultItemPosition();
        }

        if (savedInstanceState != null) {
            isColdStart = false;
            // getInt yields 0 if the key is absent, and a restored fragment is never treated as a
            // cold start.
            lastScreen = savedInstanceState.getInt(LASTSCREEN);
            isRestore = savedInstanceState.getBoolean(ISRESTORE);
        }

        final AppBarLayout appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);


        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mIndicator = (NeoTitleTabPageIndicator) rootView.findViewById(R.id.indicatorHomepage);

        // getView() is the same root view passed in here, since onCreateView has already returned
        // it.
        mFabNewPost = getView().findViewById(R.id.fab);
        mDimLayer = getView().findViewById(R.id.dimLayer);
        // The instanceof test also rules out null; it links the dim layer that the floating menu
        // shows behind itself.
        if (
                mFabNewPost != null && mFabNewPost instanceof CustomFloatingActionsMenu && mDimLayer != null ) {
            ((CustomFloatingActionsMenu) mFabNewPost).setFloatingDimLayer(mDimLayer);

        }
        if (mFabNewPost instanceof CustomFloatingActionsMenu) {
            ((CustomFloatingActionsMenu) mFabNewPost).setFid(null);
        }

        // Splash ads are only considered outside SimpleContentActivity.
        if (getLifecycleActivity() != null && !(getLifecycleActivity() instanceof SimpleContentActivity)) {
            // 4> Ads implementation
            if (shouldIgnoreSplashAd) {
                // The ignore flag is consumed once: the ad counts as shown for this instance, and
                // the stored flag is reset so a later home visit can show it.
                isSplashAdShown = true; // Set true here so that false related logic wont make Splash Ad pop up again
                NWAdManager.setShouldIgnoreHomeSplashAd(getLifecycleActivity(), false);
            } else {
                NWAdManager nwAdManager = NWAdManager.getInstance(getLifecycleActivity());
                String lastVisitedGid = nwAdManager.getVisitedGid();
                // The splash ad needs all three: not restored from saved state, not the app's
                // first use and not already shown by this instance.
                if (!isRestore && !VisitedPageRecorder.isFirstUseApp(getLifecycleActivity()) && !isSplashAdShown) {
                    // Trigger Splash Ad for "home" i.e. Home Tab Activity
                    TAdParam adParam = new TAdParam();
                    // The request targets the "SPLASH" page on gid "home" in ad slot 2, and skips
                    // the cool-down check.
                    adParam.setPageClassName("SPLASH");
                    adParam.setGid("home");
                    adParam.setAdSlot(2);
                    adParam.setShouldSkipSplashAdCoolDownCheck(true);
                    adParam.setContentUrl("https://www.forum.example");
                    NWAdManager.getInstance(getLifecycleActivity()).showSplashAd(adParam);
                    isSplashAdShown = true;
                }
                // The visited gid is set to "home" whether or not the ad was shown.
                NWAdManager.getInstance(getLifecycleActivity()).setVisitedGid("home");
            }
        }

        // The first use is recorded only after the first-use check above, so that check sees the
        // state from before this visit.
        VisitedPageRecorder.recFirstUseApp(getLifecycleActivity());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so setting isRestore here affects later saves and later view
        // creations, not this view's splash-ad decision.
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            isRestore = true;
        }
    }


    /*****************************
     * La-Cycle Callback Functions  - End
     ******************************/

    public HomepageFragment() {
        // Required empty public constructor
    }


    /**
     * Returns "" when there is no pager, the adapter is not a HomeTabPagerAdapter or the current
     * page has no list fragment.
     */
    public String getCurTabType() {
        if (mViewPager != null && mViewPager.getAdapter() instanceof HomeTabPagerAdapter) {
            int viewPagerCurrItem = mViewPager.getCurrentItem();
            Fragment unknownFragment = getHomeTabFragment(viewPagerCurrItem);
            if (unknownFragment != null && unknownFragment instanceof HomeListBaseFragment) {
                HomeListBaseFragment currFragment = (HomeListBaseFragment) unknownFragment;
                return currFragment.getTabType();
            }
        }

        return "";
    }


    /**
     * Starts an AB-test read for the current page's tab type, using the tab type as both the key
     * and the FID extra; it does nothing if that page's fragment does not exist yet.
     */
    public final void generalLog_ReadStart() {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            int viewPagerCurrItem = mViewPager.getCurrentItem();

            Fragment unknownFragment = getHomeTabFragment(viewPagerCurrItem);
            HomeListBaseFragment currFragment = null;
            if (unknownFragment != null && unknownFragment instanceof HomeListBaseFragment) {
                currFragment = (HomeListBaseFragment) unknownFragment;
            }
            if (currFragment == null) {
                return;
            }
            String curTabType = currFragment.getTabType();

            Bundle bundle = new Bundle();
            bundle.putString(AB_GeneralLog.FID, curTabType);
            ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStart(curTabType, bundle);
        }
    }

    /**
     * Uses lastScreen rather than the current item, so callers must run it before lastScreen moves
     * to the new page; onPageSelected and onPause keep that order.
     */
    public final void generalLog_ReadStop_LastScreen() {
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            Fragment unknownFragment = getHomeTabFragment(lastScreen);
            HomeListBaseFragment currFragment = null;
            if (unknownFragment != null && unknownFragment instanceof HomeListBaseFragment) {
                currFragment = (HomeListBaseFragment) unknownFragment;
            }
            if (currFragment == null) {
                return;
            }

            // Workaround : Ignore this invalid tab
            if ("top_ranking_follower".equals(currFragment.getScreenName())) {
                TUtil.logError("general", String.format("Ignore logging for ScreenName [%s]", currFragment.getScreenName()));
                return;
            }

            String curTabType = currFragment.getTabType();

            Bundle bundle = new Bundle();
            bundle.putString(AB_GeneralLog.FID, curTabType);
            ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStop(curTabType, bundle);
        }
    }

    /**
     * Reports the last visible list position of the page at lastScreen; a missing fragment leaves
     * h null and the log is skipped.
     */
    private synchronized void generalLog_display_threads(int lastScreen) {
        if (getLifecycleActivity() == null || getLifecycleActivity().getApplicationContext() == null) {
            return ;
        }

        if (getView() == null || lastScreen < 0) {
            return;
        }

        String h = null;
        List<?> listDataSet = null;
        int lastVisibleListContentPos = -1;
        final String curTabType;
        int viewMode;

        View vThis = getView();
        if (vThis != null && getChildFragmentManager() != null) {
            // Same lookup as getHomeTabFragment, by FragmentPagerAdapter's position tag.
            Fragment unknownFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + lastScreen);
            if (unknownFragment != null && unknownFragment instanceof HomeListBaseFragment) {

                TUtil.log("general", ">>> generalLog_display_threads(" + lastScreen + "): fragment exists!!");
                HomeListBaseFragment currFragment = (HomeListBaseFragment) unknownFragment;
                h = currFragment.getABTestSessionCode();
                listDataSet = currFragment.getListDataSet();
                lastVisibleListContentPos = currFragment.getLastVisibleListContentPos();
                curTabType = currFragment.getTabType();
                viewMode = currFragment.getViewMode();
            } else {
                // viewMode defaults to 1 when no fragment is found; only matters if the log is
                // sent, which needs a fragment.
                curTabType = null;
                viewMode = 1;
            }
        } else {
            curTabType = null;
            viewMode = 1;
        }

        // Send the log
        if (h != null && listDataSet != null &&
                lastVisibleListContentPos >= 0 && lastVisibleListContentPos < listDataSet.size()) {
            // "des" is tr_des index start from 1 i.e. display position
            String des = String.valueOf(lastVisibleListContentPos + 1);
            // viewMode 1 gives "g", any other value gives "t".
            String des2 = viewMode == 1 ? "g" : "t";    // Grid or Traditional
            Bundle bundle = new Bundle();
            bundle.putString("tr_fid", curTabType);
            bundle.putString("tr_h", TUtil.Null2Str(h));
            bundle.putString("tr_des", des);
            bundle.putString("tr_des2", des2);

            TUtil.log("general", "   log Display Threads in [HomepageFragment]");
            ABTestManager.getInstance(getLifecycleActivity()).generalLog_DisplayThreadList(bundle);

        } else {
            TUtil.logError("general",  "generalLog_display_threads EMPTY LIST! Ignore actions!");
        }
    }

    /**
     * Returns the fragment FragmentPagerAdapter created for that position, or null before the view
     * exists or if the page was never instantiated.
     */
    public Fragment getHomeTabFragment(int pageIndex) {
        if (getView() != null && getChildFragmentManager() != null) {
            return getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pageIndex);
        }

        return null;
    }

    private void updateToolbarMenuIcon() {
        if (getLifecycleActivity() != null && mToolbar != null && mToolbar.getMenu() != null) {

            TUtil.log(TAG, "updateToolbarMenuIcon()");

            // Hide Neard IM Chatting room button if the feature is off.
            MenuItem menuItemNeardIM = mToolbar.getMenu().findItem(R.id.action_neard_im);
            // Only hides the IM item; nothing here makes it visible again.
            if (menuItemNeardIM != null && !NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
                menuItemNeardIM.setVisible(false);
            }
        }
    }

    /**
     * Debounces tab setup: any pending run is replaced. The first call on a cold start waits 3000
     * ms and later calls wait 500 ms; in SimpleContentActivity it is always 500 ms.
     */
    public final synchronized void refreshHomeTabViews() {
        if (getLifecycleActivity() == null || getView() == null) {
            return;
        }

        int renewUIDelay = isColdStart ? 3000 : 500;
        if (getLifecycleActivity() instanceof SimpleContentActivity) {
            renewUIDelay = 500;
        }

        getView().removeCallbacks(mUpdateHomeTabViewsRunnable);
        getView().postDelayed(mUpdateHomeTabViewsRunnable, renewUIDelay);

        TUtil.log(TAG, String.format("refreshHomeTabViews scheduled after %s ms! [isColdStart: %s]", renewUIDelay, isColdStart));
        // Cleared here, so every later refresh uses the short delay.
        isColdStart = false;
    }

    public void scrollToTop() {
        if (getView() != null && mViewPager != null) {
            Fragment unknownFragment = getHomeTabFragment(mViewPager.getCurrentItem());
            if (unknownFragment != null && unknownFragment instanceof HomeListBaseFragment
                    && unknownFragment.getView() != null) {
                ((HomeListBaseFragment) unknownFragment).scrollToTop();
            }
        }
    }

    /**
     * Pager adapter providing one fragment per home tab.
     */
    public class HomeTabPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        /**
         * Holds the application context rather than the activity.
         */
        public Context mContext;
        public ArrayList<THomepageTab> homeTabs;

        public HomeTabPagerAdapter(Context context, FragmentManager fm) {
            super(fm);

            // Throws IllegalStateException if the context or the tab list is null, so
            // setupHomeTabViews fails instead of showing an empty pager.
            mContext = context.getApplicationContext();
            homeTabs = HomeTabManager.getInstance(mContext).getHomeTabs();

            if (mContext == null || homeTabs == null) {
                throw new IllegalStateException("Invalid data init.");
            }
        }

        @Override
        public int getCount() {
            // The page count comes from the tab list obtained when this adapter was built;
            // setupHomeTabViews builds a new adapter on each run to pick up changed tabs.
            return homeTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            String.format("HomeTabPagerAdapter getItem(%s)", position);
            // FragmentPagerAdapter only calls getItem when no fragment with the position's tag
            // exists in the manager; otherwise it reuses the old one. That is why the tab-update
            // handler removes all tab fragments before rebuilding.
            return HomeTabFragmentFactory.createFragment(mContext, homeTabs.get(position), position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return homeTabs.get(position).getName();
        }

        @Override
        public int getIconResId(int index) {
            // No tab has an icon.
            return 0;
        }
    }


    public final Runnable mUpdateHomeTabViewsRunnable = new Runnable() {
        @Override
        public void run() {
            setupHomeTabViews();
            TUtil.log(TAG, "mUpdateHomeTabViewsRunnable DONE!");
        }
    };

    /**
     * Rebuilds the pager from HomeTabManager and restores lastScreen; it does nothing if the view,
     * pager or indicator is missing.
     */
    public void setupHomeTabViews() {

        if (getLifecycleActivity() != null && getView() != null && mViewPager != null && mIndicator != null) {

            // Keeps every tab alive off screen: 5 tabs give a limit of 4, and 0 tabs give -1,
            // which falls back to 1.
            final int viewpagerOffset = HomeTabManager.getInstance(getLifecycleActivity()).getCount() - 1;
            mViewPager.setOffscreenPageLimit(viewpagerOffset >= 0 ? viewpagerOffset : 1);

            mPagerAdapter = new HomeTabPagerAdapter(getLifecycleActivity(), getChildFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);
            mIndicator.setViewPager(mViewPager);
            // The indicator is bound first, so it follows this jump to the remembered page.
            mViewPager.setCurrentItem(lastScreen);

            // Use a narrower tab padding when there are more than two tabs.
            if (mPagerAdapter.getCount() > 2) {
                mIndicator.setTabPadding(16, 5, 16, 5);
            } else {
                mIndicator.setTabPadding(50, 5, 50, 5);
            }

            int selectedTextColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextSelected);
            int unselectedTextColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextUnSelected);
            mIndicator.setSelectionColor(selectedTextColor, unselectedTextColor, false);

            // The page-change listener is registered through the indicator, not set on the pager
            // directly.
            mIndicator.setOnPageChangeListener(mHomeTabPageChangeListener);

            // The back navigator is created once and rebound to the pager on every setup.
            if (mViewPagerBackNavi == null) {
                mViewPagerBackNavi = new ViewPagerBackNavi(mViewPager);
            }
            mViewPagerBackNavi.setViewPager(mViewPager);


            // Use the most current getCount().
            mPagerAdapter.notifyDataSetChanged();

            mViewPager.invalidate();
            mIndicator.notifyDataSetChanged();

            // When viewpager was updated, update the active viewpager title if any

            if (mViewPager != null) {
                // 200 ms later the current page is selected again on the indicator, so its
                // highlighted title matches the pager after the rebuild.
                mViewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mViewPager != null && mIndicator != null) {
                            int currPageIndex = mViewPager.getCurrentItem();
                            TUtil.log(TAG, String.format(">>> showActiveFragmentView(): " +
                                    " try to update current viewpager's view at page #%d", currPageIndex ));

                            if (currPageIndex >= 0) {
                                mIndicator.onPageSelected(currPageIndex);
                            }
                        }
                    }
                }, 200);

            }

        }
    }

    public ViewPager.OnPageChangeListener mHomeTabPageChangeListener =
            new ViewPager.OnPageChangeListener() {

                // Set when a drag starts and cleared in onPageSelected, so it records whether the
                // selection came from a swipe.
                private boolean isSlide = false;

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                        isSlide = true;
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

                private String action = null;

                @Override
                public void onPageSelected(int position) {

                    // The action only goes into the debug log: "slide" after a drag, "button"
                    // otherwise.
                    if (isSlide) {
                        action = "slide";
                    } else {
                        action = "button";
                    }
                    isSlide = false;

                    // Trigger general log start/stop
                    int prevPageIndex = lastScreen;
                    // Skipped on the first selection counted since onViewCreated; after that, the
                    // read for the page being left (still lastScreen) stops, stored tab logs clear
                    // and a read starts for the current page.
                    if (tabLogCounter > 0) {
                        generalLog_ReadStop_LastScreen();
                        ABTestManager.getInstance(getLifecycleActivity()).delAllHomepageTabsLog();
                        generalLog_ReadStart();
                    }
                    tabLogCounter++;

                    TUtil.log(TAG, String.format("onPageSelected position: %s, action: %s", position, action));

                    // Updated only after the read-stop log, which needs the old value.
                    lastScreen = position;

                    updateCurrentFragmentView(position);

                    // The page-change time set next makes showOverlayBubble ignore calls for the
                    // following second.
                    hideOverlayBubble();
                    mLastPageChangedTime = System.currentTimeMillis();

                    // Update the viewpager back navigator
                    mViewPagerBackNavi.onPageChanged(position);
                }
            };

    /**
     * Update current fragment view with a delay of 400 ms
     */
    public void updateCurrentFragmentView(final int position) {
        // Asks the page's list fragment to update its view 400 ms later, rechecking the view,
        // fragment and fragment view when it runs.
        TUtil.log(TAG, ">>> updateCurrentFragmentView(" + position + ")");
        if (getView() != null) {
            TUtil.log(TAG, ForumHelper.concatFiveParts(">>> updateCurrentFragmentView(", position, "):" +
                    " update request will be triggered after ", 400, " ms..." ));
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null && getChildFragmentManager() != null) {
                        // Builds the same FragmentPagerAdapter tag as getHomeTabFragment.
                        Fragment unknownFragment = getChildFragmentManager().findFragmentByTag(
                                ForumHelper.newBuilderFromString("android:switcher:").append(R.id.viewpager).append(":").append(position).toString()
                        );
                        if (unknownFragment != null && unknownFragment instanceof HomeListBaseFragment) {

                            TUtil.log(TAG, ForumHelper.newBuilderFromString(">>> updateCurrentFragmentView(").append(position).append("): fragment exists!!").toString());
                            HomeListBaseFragment currFragment = (HomeListBaseFragment) unknownFragment;

                            // Skips fragments whose view has not been created or is already
                            // destroyed.
                            if (currFragment.getView() != null) {

                                currFragment.updateFragmentView();
                            }
                        }
                    }
                }
            }, 400);
        }
    }


    /*****************************
     * Overlay Bubble - Start
     ******************************/
    public boolean isOverlayBubbleAnimating = false;
    /**
     * -1 means no page change has been recorded yet.
     */
    public long mLastPageChangedTime = -1;

    public void showOverlayBubble() {
        // Despite its name, isBtnVisible is true when the bubble exists and is not currently
        // VISIBLE.
        boolean isBtnVisible = mOverlayBubble != null && mOverlayBubble.getVisibility() != View.VISIBLE;
        // Blocks showing within 1000 ms of a page change: a change at time t blocks a call at
        // t+800 but not one at t+1200.
        boolean isTriggeredIn1Sec = mLastPageChangedTime != -1 && mLastPageChangedTime + 1000 >= System.currentTimeMillis();
        if (!isTriggeredIn1Sec && isBtnVisible && getLifecycleActivity() != null) {
            // Show overlay bubble
            Animation inAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), android.R.anim.fade_in);
            inAnimation.setDuration(200);
            mOverlayBubble.startAnimation(inAnimation);
            mOverlayBubble.setVisibility(View.VISIBLE);
        }
    }

    public void hideOverlayBubble() {
        // Does nothing while isOverlayBubbleAnimating is true. The flag is set before the 100 ms
        // fade, and this method does not clear it.
        if (!isOverlayBubbleAnimating && mOverlayBubble != null &&
                mOverlayBubble.getVisibility() != View.GONE &&
                getLifecycleActivity() != null) {

            isOverlayBubbleAnimating = true;
            // Hide overlay bubble
            Animation outAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), android.R.anim.fade_out);
            outAnimation.setDuration(100);
            mOverlayBubble.startAnimation(outAnimation);
            mOverlayBubble.postDelayed(new OverlayBubbleHideRunnable(this), 100);
        }
    }


    /*****************************
     * Overlay Bubble - End
     ******************************/


    /*****************************
     * Tutorials - Start
     ******************************/
    public final Runnable mShowTutorialRunnable = new Runnable() {
        @Override
        public void run() {
            showTutorial();
        }
    };

    /**
     * Builds up to three spotlights: the navigation icon, the profile menu and the new-post
     * button. It shows them as the "Homepage" case only if that tutorial is not finished and the
     * activity is not finishing.
     */
    public void showTutorial() {

        if (getLifecycleActivity() != null &&
                getView() != null &&
                !getLifecycleActivity().isFinishing() &&
                !TutorialShowcaseManager.isTutorialFinished(getLifecycleActivity().getApplicationContext(), "Homepage")) {

            ArrayList<TTutorialSpotItem> spotItemTexts = new ArrayList<>();

            if (mToolbar != null) {
                View toolbarBtn = AppUtil.getToolbarNavigationIcon(mToolbar);
                if (toolbarBtn != null) {
                    TTutorialSpotItem spotItem = new TTutorialSpotItem(toolbarBtn, getString(R.string.xd_tutorial_home_forumlist));
                    spotItem.setShapePadding(0);
                    spotItem.setDescriptionTextGravity(Gravity.LEFT);
                    spotItemTexts.add(spotItem);
                }

                if (mToolbar.getMenu() != null && mToolbar.getMenu().findItem(R.id.action_app_menu) != null) {
                    // Tries the profile item's action view first, then falls back to a view with
                    // that id anywhere in the activity.
                    mMenuProfile = mToolbar.getMenu().findItem(R.id.action_app_menu).getActionView();
                }
                if (mMenuProfile == null) {
                    mMenuProfile = getLifecycleActivity().findViewById(R.id.imgAppMenuIcon);
                }
                if (mMenuProfile != null) {
                    TTutorialSpotItem spotItem = new TTutorialSpotItem(mMenuProfile, getString(R.string.xd_tutorial_home_profile));
                    spotItem.setShapePadding(0);
                    spotItem.setDescriptionTextGravity(Gravity.RIGHT);
                    spotItemTexts.add(spotItem);
                }
            }

            if (mFabNewPost != null) {
                // For the custom floating menu, the spotlight targets its menu icon with 40 px
                // padding; a plain view gets 20 px.
                View target = mFabNewPost instanceof CustomFloatingActionsMenu? ((CustomFloatingActionsMenu)mFabNewPost).getMenuIconView() : mFabNewPost;

                TTutorialSpotItem spotItem = new TTutorialSpotItem(target, getString(R.string.xd_tutorial_home_createPost));
                spotItem.setShapePadding(mFabNewPost instanceof CustomFloatingActionsMenu ? 40 : 20);

                // The description goes to the right in portrait and is centered otherwise.
                spotItem.setDescriptionTextGravity(TutorialShowcaseManager.isPortrait(getLifecycleActivity()) ?
                        Gravity.RIGHT : Gravity.CENTER);

                // Place the skip-all button at the bottom left
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );
                // The skip-all button of this spotlight sits at the bottom left.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                spotItem.setSkipAllButtonRelativeLayoutLayoutParams(layoutParams);

                spotItemTexts.add(spotItem);
            }

            // Nothing is shown if none of the target views was found.
            if (spotItemTexts.size() > 0) {
                TutorialShowcaseManager.getInstance(getLifecycleActivity()).showTutorialByCaseId(
                        getLifecycleActivity(),
                        "Homepage",
                        spotItemTexts
                );
            }
        }
    }

    /*****************************
     * Tutorials - End
     ******************************/


    /*****************************
     * Event Handlers - Start
     ******************************/
    public void onEventMainThread(final MemberManager.RequestLoginDoneActionMsg msg){
        // Runs a post-login action from the home screen. If a PostListFragment is on top it
        // returns before removing the sticky message, so the message stays for a later delivery.
        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(msg)));
        if(ContentActivity.isFragmentOnTop(getLifecycleActivity().getSupportFragmentManager(), PostListFragment.class.getSimpleName())){
            return;
        }
        if (msg != null) {
            // The action is compared with string resources. The sticky message is removed before a
            // 500 ms delayed call that opens the new-post form, or clicks the button if it is not
            // the custom menu.
            if (msg.action.equals(getString(R.string.xd_ga_newThreadForm))) {
                EventBus.getDefault().removeStickyEvent(msg);
                // post a delayed action
                if (mFabNewPost != null) {
                    mFabNewPost.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null && mFabNewPost != null) {
                                if (mFabNewPost instanceof CustomFloatingActionsMenu) {
                                    ((CustomFloatingActionsMenu) mFabNewPost).action_createPost();
                                } else {
                                    mFabNewPost.performClick();
                                }
                            }
                        }
                    }, 500);
                }
            }
            // The camera action only exists on the custom floating menu; for any other view the
            // delayed run does nothing.
            if (msg.action.equals(getString(R.string.xd_ga_viewCamera))) {
                EventBus.getDefault().removeStickyEvent(msg);
                // post a delayed action
                if (mFabNewPost != null) {
                    mFabNewPost.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null && mFabNewPost != null) {
                                if (mFabNewPost instanceof CustomFloatingActionsMenu) {
                                    ((CustomFloatingActionsMenu) mFabNewPost).action_openCamera();
                                }
                            }
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Switches to the tab named by msg.action. The sticky message is removed only once the pager
     * exists, so a message that arrives earlier stays for the next delivery.
     */
    public void onEventMainThread (final SwitchToHottpic msg) {

        if (this.mViewPager != null) {
            EventBus.getDefault().removeStickyEvent(SwitchToHottpic.class);
        }

        if (getLifecycleActivity() == null) {
            return;
        }

        int viewPagerIndex = -1;
        // prevTabLogCounter shows whether setCurrentItem below triggered onPageSelected, which
        // already logs a read start when the counter was above 0.
        int prevTabLogCounter = tabLogCounter;
        if (null != msg && msg.action != null) {
            switch (msg.action) {
                case KEY_LATEST_FEED:
                    viewPagerIndex = HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("latest_feeds");
                    break;
                case KEY_HOTTOPIC:
                    viewPagerIndex = HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("hottopic");
                    break;
                // For example, "KEY_TO_RANK" maps to the tab type "hotrank"; unknown actions or
                // missing tabs give -1, which becomes page 0.
                case "KEY_TO_RANK":
                    viewPagerIndex = HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("hotrank");
                    break;
                case KEY_CUSTOM:
                    viewPagerIndex = HomeTabManager.getInstance(getLifecycleActivity()).getTabIndexByType("custom");
                    break;
                default:
                    // Do nothing here
            }

            // Stops later tab updates from resetting lastScreen to the default tab.
            isUsingDefaultPageIndex = false;

            int pageIndex = viewPagerIndex < 0 ? 0 : viewPagerIndex;
            if (mViewPager != null) {
                mViewPager.setCurrentItem(pageIndex);
            }
            lastScreen = pageIndex;
            // Log for debugging
            TUtil.log(TAG, String.format("onEventMainThread(SwitchToHottpic) msg: %s, " +
                    "lastScreen: %s, [launch type: %s]", GsonHelper.getGson().toJson(msg), lastScreen, GAHelper.getLaunchType()));
        }

        // Starts a read here only if no selection had been counted yet, or if the jump triggered
        // no onPageSelected; this avoids a second read start.
        if (prevTabLogCounter == 0 || tabLogCounter == prevTabLogCounter) {
            generalLog_ReadStart();
        }

    }

    /**
     * Rebuilds the tabs after their configuration changes: removes old tab fragments, reloads the
     * tab list, picks the page and schedules a new setup.
     */
    public void onEventMainThread(HomepageTabsUpdateActionMsg msg) {

        TUtil.log(TAG, String.format("onEventMainThread(HomepageTabsUpdateActionMsg) from: %s, lastScreen: %s, isUsingDefaultPageIndex: %s", msg.from, lastScreen,isUsingDefaultPageIndex));

        if (getLifecycleActivity() == null) {
            return;
        }


        // Try to remove sticky event from the source after retrieve the newest event.
        EventBus.getDefault().removeStickyEvent(HomepageTabsUpdateActionMsg.class);

        // Keeps the current page only when it is above 0; on page 0, lastScreen stays as it was.
        if (mViewPager != null && mViewPager.getCurrentItem() > 0) {
            lastScreen = mViewPager.getCurrentItem();
        }

        String.format("onEventMainThread(HomepageTabsUpdateActionMsg) lastScreen: %s, isUsingDefaultPageIndex: %s", lastScreen,isUsingDefaultPageIndex);

        // Step 1) Remove all Fragments from ViewPager and from Fragment Manager
        TUtil.log(TAG, "HomeTab >>> removeAllFragmentsInPagerAdapter()");
        if (mPagerAdapter != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                if (fragmentTransaction != null) {
                    // Runs over indexes 0 through the old page count inclusive. Without this
                    // removal, FragmentPagerAdapter would reuse the old fragments by tag, and a
                    // page whose tab changed would show the previous tab.
                    for (int i = 0, iSize = mPagerAdapter.getCount(); i <= iSize; i++) {
                        Fragment unknownFragment = fragmentManager.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
                        if (unknownFragment != null) {
                            fragmentTransaction.remove(unknownFragment);
                            TUtil.log(TAG, "HomeTab >>> removeAllFragmentsInPagerAdapter(): Viewpager's Fragment #" + i + " was removed from the fragment manager!!");
                        }
                    }
                    // The removal is committed before refreshHomeTabViews posts its delayed setup.
                    fragmentTransaction.commit();
                }
            }
        }

        // Step 2) Reload the home tabs
        HomeTabManager.getInstance(getLifecycleActivity()).loadHomeTabs(true);

        // Reset the Default Tab Position due to its Order within (Re-Arranged)
        if (isUsingDefaultPageIndex) { // When user decide to use dynamic page index, ignore this
            // The default tab may have moved within the new order, so it is looked up again; this
            // is skipped after a SwitchToHottpic choice.
            lastScreen = HomeTabManager.getInstance(getLifecycleActivity()).getDefaultItemPosition();
        }

        // Step 3) Refresh homeTabs views
        refreshHomeTabViews();

    }

    /**
     * Only logs the message. It removes the sticky message when an activity is present and the
     * message carries a thread.
     */
    public void onEventMainThread (HomepageTabsLinkClickedActionMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(HomepageTabsLinkClickedActionMsg) " +
                "from: %s, pageIndex #%s, thread: %s", msg.from, msg.pageIndex, GsonHelper.getGson().toJson(msg.tthread)));

        if (getLifecycleActivity() != null && msg.tthread != null) {
            EventBus.getDefault().removeStickyEvent(HomepageTabsLinkClickedActionMsg.class);
        }
    }

    /**
     * Removes the sticky message and re-initialises the floating menu, when it is the custom menu.
     */
    public void onEventMainThread(MyInfoManager.UpdateBannedUserUI msg) {
        TUtil.log(TAG, "onEventMainThread(UpdateBannedUserUI) ");
        if(msg!=null){
            EventBus.getDefault().removeStickyEvent(msg);
        }
        if (mFabNewPost != null && mFabNewPost instanceof CustomFloatingActionsMenu) {
            ((CustomFloatingActionsMenu) mFabNewPost).init();
        }
    }



    //==================== Fragment intercommunication ====================
    public static class SwitchToHottpic{
        /**
         * Matched in the handler against KEY_LATEST_FEED, KEY_HOTTOPIC, "KEY_TO_RANK" and
         * KEY_CUSTOM.
         */
        public String action;
        public SwitchToHottpic(String from) {
            action=from;

        }
    }

    public static class HomepageTabsUpdateActionMsg {
        public String from;

        public HomepageTabsUpdateActionMsg(String from) {
            this.from = from;
        }
    }

    public static class HomepageTabsLinkClickedActionMsg {
        public String from;
        /**
         * Only logged by this fragment's handler.
         */
        public int pageIndex;
        public TThread tthread;

        public HomepageTabsLinkClickedActionMsg(String from, int pageIndex, TThread thread) {
            this.from = from;
            this.pageIndex = pageIndex;
            this.tthread = thread;
        }
    }

    /**
     * Carries no data; receiving it resets the pager back navigator.
     */
    public static class ResetViewPagerNaviBackMsg {
        public ResetViewPagerNaviBackMsg() {}
    }

    public void onEventMainThread(ResetViewPagerNaviBackMsg msg) {

        TUtil.log(TAG, "onEventMainThread(ResetViewPagerNaviBackMsg)");

        // Removes the sticky message first, so a later start does not reset the navigator again.
        if (msg != null) {

            // Try to remove sticky event from the source after retrieve the newest event.
            EventBus.getDefault().removeStickyEvent(msg);

            if (mViewPagerBackNavi != null) {
                mViewPagerBackNavi.reset();
            }
        }
    }

}
