/*
 * Hosts the private-message screen: a toolbar with its menu, a two-page pager holding the inbox
 * and sent-box list fragments, and a tab indicator bound to that pager. The current page is kept
 * in lastScreen. It is restored from saved state or from the "KEY_FOLDER" argument, updated as the
 * pager scrolls, and copied into the static front flags of the two list fragments. setViewMode
 * switches between browse and delete mode: it swaps the visible menu items, locks paging, covers
 * the indicator with a view that absorbs taps, and posts a sticky ChangeViewModeEvent for the
 * current page. The delete-confirm item posts a sticky ConfirmDeletePMEvent instead.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.NeoTitleTabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.DisablePagingViewPager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;
import unnamed.ImStatusMenuUpdater;
import unnamed.PmMainMenuPmSendTask;

public class PmMainFragment extends BaseFragment {
    public static final String KEY_PAGE = "page";
    public static final String KEY_PMLIST = "pm_list";
    public static final String KEY_MAX_PM = "KEY_MAX_PM";
    public static final String KEY_TOTAL_PM = "KEY_TOTAL_PM";
    public static final String IS_AT_FRONT = "isAtFront";
    public static final String LASTSCREEN = "lastscreen";
    public static final String TRACK = "track";
    public static final String MAXPM = "maxPm";

    /**
     * Values held in viewMode. BROWSE_MODE shows the normal menu and allows paging, while DEL_MODE
     * shows only the delete-confirm item and locks the pager.
     */
    public static final int BROWSE_MODE = 0;
    public static final int DEL_MODE = 1;

    public static final String INBOX = "inbox";

    /**
     * Screen_INBOX and Screen_OUTBOX are also the pager positions, in the order the titles are
     * added in onCreate. Screen_Main marks a ChangeViewModeEvent meant for this fragment rather
     * than for one of the list pages.
     */
    public static final int Screen_Main = -1;
    public static final int Screen_INBOX = 0;
    public static final int Screen_OUTBOX = 1;

    /**
     * Tab titles, filled in onCreate. Its size is the adapter's page count, so the two entries
     * give exactly two pages.
     */
    public ArrayList<String> _homeTabs = new ArrayList<String>();

    public DisablePagingViewPager mViewPager;
    public NeoTitleTabPageIndicator mIndicator;
    public AppBarLayout mAppbar;

    public String from = null;
    /**
     * Index of the page treated as current. It is saved in onSaveInstanceState, passed to
     * setCurrentItem, and used to pick which page receives mode and delete events.
     */
    public int lastScreen = Screen_INBOX;
    /**
     * Set when a drag starts and cleared once a page change is recorded. This lets onPageScrolled
     * label the change "slide" rather than "button".
     */
    public boolean isSlide = false;
    public Toolbar mToolbar;
    public String folder = null;
    public ViewGroup indicatorContainer;

    public MyPagerAdapter mPageAdapter;

    /**
     * Stores only the max count under MAXPM. With no folder argument, the pager opens on the saved
     * page, or on the inbox when there is no saved state.
     */
    static public PmMainFragment newInstance(int maxPm) {
        PmMainFragment f = new PmMainFragment();
        Bundle arg = new Bundle();
        arg.putInt(MAXPM, maxPm);
        f.setArguments(arg);

        return f;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inbox is added first and sent box second, matching Screen_INBOX = 0 and Screen_OUTBOX =
        // 1 in MyPagerAdapter.getItem.
        _homeTabs.addAll(Arrays.asList(getString(R.string.xd_pm_inbox), getString(R.string.xd_pm_sentbox)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pm_main, container, false);

        // Kept as the parent that getPreventClickLayer's view is added to and removed from, and
        // whose measured height sizes that view.
        indicatorContainer = v.findViewById(R.id.indicatorContainer);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Acts only on events addressed to Screen_Main. Removing the sticky event first stops it from
     * being delivered again on a later registration. setViewMode posts events only for the inbox
     * or outbox screen, so this handler does not receive its own posts.
     */
    public void onEventMainThread(ChangeViewModeEvent event) {
        if (event.screen == Screen_Main) {
            EventBus.getDefault().removeStickyEvent(event);
            setViewMode(event.viewMode);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press (repeat count 0) in delete mode returns to browse mode and is
        // consumed. Any other key, or Back while browsing, returns false so the caller handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            TUtil.logError("PmMain", "onKeyDown BACK");
            if (this.viewMode == DEL_MODE) {
                setViewMode(BROWSE_MODE);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mToolbar is only set in onViewCreated, and the menu item may be missing, so each is
        // checked. For a logged-in member with the IM feature on, the member's IM activation is
        // checked and ImStatusMenuUpdater receives the create-PM item to update.
        if( this.getContext() != null && this.mToolbar != null && this.mToolbar.getMenu() != null
         && MemberManager.getInstance(this.getContext()).isLogin() && NeardIMUtil.isFeatureOn(this.getContext()) ) {
            MenuItem pmItem = this.mToolbar.getMenu().findItem(R.id.action_create_pm);
            if( pmItem != null ) {
                String username = MemberManager.getInstance(this.getContext()).getMember().getUsername();
                NeardIMUtil.checkImActivationStatusByUsername(this.getContext(), username, new ImStatusMenuUpdater(pmItem));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated so a recreated fragment reopens the same page.
        outState.putInt(LASTSCREEN, lastScreen);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            folder = getArguments().getString("KEY_FOLDER");
        }
        // The restored page also resets the static front flags, so that exactly one of the two
        // list fragments is marked as in front.
        if (savedInstanceState != null) {
            lastScreen = savedInstanceState.getInt(LASTSCREEN);
            MyPmInboxFragment.setAtFront(lastScreen == Screen_INBOX);
            MyPmSentboxFragment.setAtFront(lastScreen == Screen_OUTBOX);
        }

        // Init Toolbar
        mToolbar = (Toolbar) getView().findViewById(com.lorvera.sdk.R.id.toolbar);
        if (getLifecycleActivity() != null && mToolbar != null) {
            mToolbar.setTitle(R.string.xd_pm_title);
            mToolbar.inflateMenu(R.menu.pm);
            mToolbar.setOnMenuItemClickListener(mOnMenuItemClickListener);

            // On phones the toolbar scrolls off with the content and comes back on any downward
            // scroll. On tablets it keeps its layout flags.
            if (!DeviceUtil.isTablet(getLifecycleActivity())) {
                AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
                params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS | AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
                mToolbar.setLayoutParams(params);
            }

            // Hide the delete-confirm item while browsing.
            if (Feature.ENABLE_DELETE_MULTIPLE_PM) {
                // The menu in R.menu.pm is addressed by index: items 0 and 1 are the browse
                // actions and item 2 is delete-confirm. setViewMode relies on the same three
                // indices.
                mToolbar.getMenu().getItem(2).setVisible(false);
            }
        }

        mViewPager = (DisablePagingViewPager) view.findViewById(R.id.viewpager);

        // With only two pages, a limit of 3 keeps both list fragments alive when switching tabs.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.setPagingEnabled(true);

        mPageAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);

        // Deferred with post so it runs after the adapter is attached. A folder argument overrides
        // the saved page: "inbox" selects Screen_INBOX and any other non-null value selects
        // Screen_OUTBOX. For example, "outbox" gives page 1.
        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                if (folder != null) {
                    lastScreen = INBOX.equals(folder) ? Screen_INBOX : Screen_OUTBOX;
                    MyPmInboxFragment.setAtFront(lastScreen == Screen_INBOX);
                    MyPmSentboxFragment.setAtFront(lastScreen == Screen_OUTBOX);
                }
                mViewPager.setCurrentItem(lastScreen);
            }
        });

        mIndicator = (NeoTitleTabPageIndicator) view.findViewById(R.id.indicatorHomepage);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setFooterPadding(15, 0, 15, 0);

        int selectedColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextSelected);
        int unSelectedColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextUnSelected);
        mIndicator.setSelectionColor(selectedColor, unSelectedColor, false);

        mIndicator.setFooterColor(getResources().getColor(R.color.transparent));
        mIndicator.notifyDataSetChanged();

        FloatingActionButton fabButton = (FloatingActionButton) getView().findViewById(R.id.fab);

        mAppbar = (AppBarLayout) view.findViewById(R.id.appbar);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING, meaning the user started a swipe.
                if (state == 1) {
                    isSlide = true;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0 is the page at the left edge of the viewport. A change is recorded only
                // when it differs from lastScreen. Swiping from page 0 to page 1 keeps arg0 at 0
                // until the swipe settles on 1, while swiping back moves arg0 to 0 as soon as the
                // drag begins. Each recorded change logs analytics with its source and flips both
                // front flags.
                if (arg0 != lastScreen) {
                    lastScreen = arg0;

                    String source;
                    if (isSlide) {
                        source = "slide";
                    } else {
                        source = "button";
                    }

                    if (lastScreen == Screen_OUTBOX) {
                        GAHelper.log_switch_to_pm_outbox_event(getLifecycleActivity(), source);
                        GAHelper.log_PMList_Screen_View(getLifecycleActivity(), "outbox", "PM Outbox List");
                        MyPmSentboxFragment.setAtFront(true);
                        MyPmInboxFragment.setAtFront(false);
                    } else if (lastScreen == Screen_INBOX) {
                        GAHelper.log_switch_to_pm_inbox_event(getLifecycleActivity(), source);
                        GAHelper.log_PMList_Screen_View(getLifecycleActivity(), "inbox", "PM Inbox List");
                        MyPmInboxFragment.setAtFront(true);
                        MyPmSentboxFragment.setAtFront(false);
                    }
                    isSlide = false;
                }
            }

            @Override
            public void onPageSelected(int arg0) {
                if (arg0 == Screen_INBOX) {
                    from = getString(R.string.xd_pm_inbox);
                    MainActivity.from = from;
                } else if (arg0 == Screen_OUTBOX) {
                    from = getString(R.string.xd_pm_sentbox);
                    MainActivity.from = from;
                }
            }
        });
    }

    public View preventClickLayer;
    /**
     * Created lazily, once per fragment, and returns null when there is no activity. The empty
     * click listener makes the view consume taps, so the indicator tabs under it cannot be
     * pressed. Its height is taken from indicatorContainer's measured height when it is first
     * created, so it is 0 if the container has not been measured yet.
     */
    public final View getPreventClickLayer() {
        if (getLifecycleActivity() == null) {
            return null;
        }

        if (preventClickLayer == null) {
            preventClickLayer = new View(getLifecycleActivity());
            preventClickLayer.setBackgroundResource(R.color.transparent);
            preventClickLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Just cover the indicator
                }
            });

            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, indicatorContainer.getMeasuredHeight());
            preventClickLayer.setLayoutParams(rlp);
        }
        return preventClickLayer;
    }

    /**
     * Sticky EventBus message carrying a view mode and the screen it is for: Screen_Main for this
     * fragment, or Screen_INBOX or Screen_OUTBOX for a list page.
     */
    public static class ChangeViewModeEvent {
        public int viewMode;
        public int screen;
        public ChangeViewModeEvent(int viewMode, int screen) {
            this.viewMode = viewMode;
            this.screen = screen;
        }
    }

    /**
     * Set as the toolbar navigation click listener in delete mode. It returns to browse mode only
     * when the hosting activity is a PMActivity. this.getClass() here names the anonymous listener
     * class.
     */
    public View.OnClickListener mCancelDelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TUtil.log(this.getClass().getName(), "cancel");
            if (getLifecycleActivity() instanceof PMActivity) {
                TUtil.log(this.getClass().getName(), "changeMode");
                setViewMode(BROWSE_MODE);
            }
        }
    };

    public int viewMode = BROWSE_MODE;
    /**
     * Updates the toolbar, the click-blocking layer and paging together for the new mode, then
     * tells the current list page about the change. Any value other than BROWSE_MODE is treated as
     * delete mode.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        if (viewMode == BROWSE_MODE) {
            // Removes the cross icon that delete mode put in the navigation slot.
            mToolbar.setNavigationIcon(null);
            mToolbar.getMenu().getItem(0).setVisible(true);
            mToolbar.getMenu().getItem(1).setVisible(true);
            mToolbar.getMenu().getItem(2).setVisible(false);
            if (getPreventClickLayer() != null) {
                indicatorContainer.removeView(getPreventClickLayer());
            }
            mViewPager.setPagingEnabled(true);
        } else {
            mToolbar.getMenu().getItem(0).setVisible(false);
            mToolbar.getMenu().getItem(1).setVisible(false);
            mToolbar.getMenu().getItem(2).setVisible(true);
            mToolbar.setNavigationIcon(R.drawable.btn_cross);
            mToolbar.setNavigationOnClickListener(mCancelDelOnClickListener);
            if (getPreventClickLayer() != null) {

                // The add is posted to this thread's looper, so it happens after the current call
                // returns rather than during it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        indicatorContainer.addView(getPreventClickLayer());
                    }
                });
            }
            mViewPager.setPagingEnabled(false);
        }

        // The event is sticky, so a list fragment that registers after this post still receives
        // the mode for its screen. When lastScreen is neither page, nothing is posted.
        if (lastScreen == Screen_INBOX) {
            EventBus.getDefault().postSticky(new ChangeViewModeEvent(viewMode, Screen_INBOX));
        } else if (lastScreen == Screen_OUTBOX) {
            EventBus.getDefault().postSticky(new ChangeViewModeEvent(viewMode, Screen_OUTBOX));
        }
    }

    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new PmMainMenuItemClickListener(this) {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_create_pm:
                {
                    // With the IM feature on, the send task is handed to the IM activation check.
                    // Otherwise it runs immediately.
                    final PmMainMenuPmSendTask task = new PmMainMenuPmSendTask(this);
                    if (NeardIMUtil.isFeatureOn(PmMainFragment.this.getLifecycleActivity())) {
                        NeardIMUtil.checkImActivationStatusForPM(PmMainFragment.this.getLifecycleActivity(), task, null);
                    }else {
                        task.run();
                    }
                }
                break;

                // The same item toggles between the two modes.
                case R.id.action_del_fav:
                    if (viewMode == BROWSE_MODE) {
                        setViewMode(DEL_MODE);
                    } else {
                        setViewMode(BROWSE_MODE);
                    }
                    break;

                case R.id.action_del_fav_confirm:
                    if (mViewPager != null) {
                        // Sticky, and tagged with lastScreen, so only the page currently shown
                        // acts on the confirmation.
                        EventBus.getDefault().postSticky(new ConfirmDeletePMEvent(lastScreen));
                    }
                    break;
            }
            // Every item returns false, including the ones handled above.
            return false;
        }
    };

    public static class ConfirmDeletePMEvent {
        public int tab;

        public ConfirmDeletePMEvent(int tab) {
            this.tab = tab;
        }
    }

    /**
     * Listen for login event.
     */
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg) {
        // Consumes only login results whose action is "send_pm": the sticky message is removed so
        // it is not handled again, and the PM composer opens with no prefilled values. Other
        // actions stay on the bus.
        TUtil.log("PmMainFragment", String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(msg)));
        if (msg != null) {
            if (msg.action.equals("send_pm")) {
                EventBus.getDefault().removeStickyEvent(msg);
                NaviManager.viewPmSend(getLifecycleActivity(), null, null, null);
            }
        }
    }

    public class MyPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return _homeTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
            // so each page is built once and given the shared app bar. Positions other than 0 and
            // 1 yield null.
            if (position == Screen_INBOX) {
                return MyPmInboxFragment.newInstance(0).setAppbar(mAppbar);
            } else if (position == Screen_OUTBOX) {
                return MyPmSentboxFragment.newInstance(0).setAppbar(mAppbar);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from _homeTabs. A position outside the list gets a label built from "Cat
            // #" and the position instead.
            return _homeTabs != null && position < _homeTabs.size() ? _homeTabs.get(position) : ForumHelper.concatStringInt("Cat #", position);
        }

        @Override
        public int getIconResId(int index) {
            // 0 means the indicator shows no icon for any tab.
            return 0;
        }
    }

    /**
     * Sets only the folder. The pager opens on the inbox for "inbox" and on the sent box for any
     * other non-null value.
     */
    public static PmMainFragment newInstance(String folder) {
        PmMainFragment f = new PmMainFragment();
        Bundle arg = new Bundle();
        arg.putString("KEY_FOLDER", folder);
        f.setArguments(arg);
        return f;
    }

    public static PmMainFragment newInstance(int maxPm, String folder) {
        PmMainFragment f = new PmMainFragment();
        Bundle arg = new Bundle();
        arg.putInt(MAXPM, maxPm);
        arg.putString("KEY_FOLDER", folder);
        f.setArguments(arg);
        return f;
    }

    /**
     * The toolbar menu listener of PmMainFragment. The body stays in the anonymous subclass in PmMainFragment; this class holds the outer object
     * for the runnables that the listener posts.
     */
    public abstract static class PmMainMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        /**
         * Gives code built from the listener, such as the PmMainMenuPmSendTask created with it, a
         * way to reach the fragment.
         */
        public final PmMainFragment pmMainFragment;

        public PmMainMenuItemClickListener(PmMainFragment outer) {
            pmMainFragment = outer;
        }
    }
}
