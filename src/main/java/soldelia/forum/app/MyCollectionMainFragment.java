/*
 * Shows a user's bookmarks as two pager tabs, saved threads at position 0 and saved posts at
 * position 1, and switches the screen between a browse mode and a delete mode. The starting tab
 * comes from the "type" argument or saved state and is applied by a runnable posted to the pager.
 * Page changes update lastScreen, the analytics labels and the static front flags of the two list
 * fragments. Mode changes reconfigure the toolbar, cover the tabs with a click-swallowing view,
 * lock paging and post a sticky ChangeModeMsg on EventBus for the current list. Delete
 * confirmation reaches that list as a sticky ConfirmDeleteMsg.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.os.Handler;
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
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.NeoTitleTabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.DisablePagingViewPager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyCollectionHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class MyCollectionMainFragment extends BaseFragment
{
    public static final String TAG = MyCollectionMainFragment.class.getSimpleName();
    public static final String IS_AT_FRONT = "isAtFront";
    public static final String INBOX = "inbox";
    public static final String TRACK = "track";
    public static final String MAXPM = "maxPm";

    public static final String KEY_MAX_PM = "KEY_MAX_PM";
    public static final String KEY_TOTAL_PM = "KEY_TOTAL_PM";
    public static final String KEY_PMLIST = "pm_list";
    public static final String KEY_PAGE = "page";
    /**
     * setViewMode treats any value other than BROWSE_MODE as delete mode.
     */
    public static final int BROWSE_MODE = 0;
    public static final int DEL_MODE = 1;

    /**
     * These match pager positions in the adapter's getItem. Screen_Main (-1) marks a ChangeModeMsg
     * meant for this fragment rather than for a list.
     */
    public static final int Screen_SavedThread = 0;
    public static final int Screen_SavedPost = 1;
    public static final int Screen_Main = -1;

    /**
     * Written in onSaveInstanceState and read back in onViewCreated.
     */
    private static final String SAVED_VIEW_MODE = "SAVED_VIEW_MODE";
    public static final String SAVED_LASTSCREEN = "SAVED_LASTSCREEN";
    private static final String SAVED_TYPE = "SAVED_TYPE";
    private static final String KEY_TYPE = "KEY_TYPE";

    public int viewMode = 0;
    /**
     * Filled in onCreate with two titles. Its size is the adapter's page count.
     */
    public ArrayList<String> _homeTabs = new ArrayList<>();
    public String from = null;

    /**
     * Index of the page treated as current (0 or 1). Sticky messages and analytics labels are
     * routed by it.
     */
    public int lastScreen = 0;
    /**
     * Set when a drag starts and reset after the next page change, so that change is logged as
     * "slide" and later ones as "button".
     */
    public boolean isSlide = false;
    /**
     * "TYPE_THREAD" opens tab 0. Any other non-null value opens tab 1.
     */
    public String type = "TYPE_THREAD";
    public NeoTitleTabPageIndicator mIndicator;
    public Toolbar mToolbar;
    public DisablePagingViewPager mViewPager;
    public MyCollectionPagerAdapter mMyCollectionPageAdapter;
    public ViewGroup indicatorContainer;
    public View preventClickLayer;

    /**
     * Creates the fragment with an empty argument bundle, so type keeps its default and the thread
     * tab opens.
     */
    public static MyCollectionMainFragment newInstance()
    {
        Bundle args = new Bundle();
        MyCollectionMainFragment fragment = new MyCollectionMainFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Stores type under KEY_TYPE. onViewCreated reads it to choose the starting tab.
     */
    public static MyCollectionMainFragment newInstance(String type)
    {
        Bundle args = ForumHelper.bundleWithString(KEY_TYPE, type);
        MyCollectionMainFragment fragment = new MyCollectionMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    // Sets the GA "from" label for the given bookmark list screen
    private void setGaFrom(int screen)
    {
        // getResources needs an attached host, so nothing is set while detached. Screen 0 picks
        // the thread label and any other value picks the post label.
        if (getLifecycleActivity() != null && getResources() != null)
        {
            int resId = screen == Screen_SavedThread ? R.string.xd_ga_bookmark_thread_list : R.string.xd_ga_bookmark_post_list;
            GAHelper.setGa_from(getResources().getString(resId));
        }
    }

    /**
     * Creates the transparent overlay once and returns that same instance until the view is
     * destroyed, so setViewMode can add and remove the same view. Its no-op click listener
     * consumes taps meant for the tabs. Returns null when there is no activity.
     */
    public final View getPreventClickLayer()
    {
        if (getLifecycleActivity() == null)
        {
            return null;
        }

        if (preventClickLayer == null)
        {
            preventClickLayer = new View(getLifecycleActivity());
            preventClickLayer.setBackgroundResource(R.color.transparent);
            preventClickLayer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // swallow clicks so the tabs underneath can't be tapped
                }
            });
        }

        // Height is re-read on every call, so it is 0 if the indicator container has not been
        // measured yet.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,indicatorContainer.getMeasuredHeight());

        preventClickLayer.setLayoutParams(lp);

        return preventClickLayer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The order here sets the tab order and must match Screen_SavedThread and
        // Screen_SavedPost.
        _homeTabs.addAll(Arrays.asList(getString(R.string.xd_bookmark_title_tid), getString(R.string.xd_bookmark_title_pid)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_my_collection_main, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // A recreated view builds a fresh overlay instead of reusing one sized for the old
        // container.
        preventClickLayer = null;

    }
    @Override
    public String getScreenName()
    {
        return null;
    }
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg)
    {
        // Logs the message as JSON before any null check.
        TUtil.log("PmMainFragment", String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(msg)));
        // Only the "send_pm" action is handled. Removing the sticky event keeps it from being
        // delivered again and opening the compose screen twice.
        if (null != msg && msg.action.equals("send_pm"))
        {
            EventBus.getDefault().removeStickyEvent(msg);
            NaviManager.viewPmSend(getLifecycleActivity(), null, null, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_VIEW_MODE, viewMode);
        outState.putInt(SAVED_LASTSCREEN, lastScreen);
        outState.putString(SAVED_TYPE,type);
    }

    @Override
    public void onStart()
    {
        super.onStart();

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The argument is read first, so a saved type read afterwards wins when the fragment is
        // recreated.
        if(getArguments() != null) {
            if(getArguments().containsKey(KEY_TYPE)) {
                type = getArguments().getString(KEY_TYPE);
            }
        }

        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(SAVED_VIEW_MODE))
            {
                viewMode = savedInstanceState.getInt(SAVED_VIEW_MODE);
            }

            if (savedInstanceState.containsKey(SAVED_LASTSCREEN))
            {
                lastScreen = savedInstanceState.getInt(SAVED_LASTSCREEN);
            }

            if(savedInstanceState.containsKey(SAVED_TYPE)) {
                type = savedInstanceState.getString(SAVED_TYPE);
            }
        }
        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null && mToolbar != null)
        {
            mToolbar.setTitle(getString(R.string.xd_bookmark_title_main));
            // Back icon inside SimpleContentActivity, drawer icon elsewhere. setViewMode repeats
            // this choice for browse mode.
            mToolbar.setNavigationIcon(getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_back : R.drawable.gid);
            mToolbar.setNavigationOnClickListener(this.mNavigationOnClickListener);
            mToolbar.inflateMenu(getLifecycleActivity() instanceof SimpleContentActivity ? R.menu.my_favorite_no_profile : R.menu.my_favorite);
            mToolbar.setOnMenuItemClickListener(this.mOnMenuItemClickListener);
            // Menu item 0 is shown only in delete mode and item 1 only in browse mode. setViewMode
            // relies on these indices.
            mToolbar.getMenu().getItem(0).setVisible(false);
        }

        mViewPager = (DisablePagingViewPager) view.findViewById(R.id.viewpager);
        // The limit is above the two pages, so both list fragments stay alive while switching.
        mViewPager.setOffscreenPageLimit(3);
        mMyCollectionPageAdapter = new MyCollectionPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mMyCollectionPageAdapter);

        // Runs after the adapter is attached. While type is non-null, lastScreen is recomputed
        // from it, overriding any restored lastScreen. For example, a restored type other than
        // "TYPE_THREAD" selects page 1 and flags the post list as front.
        mViewPager.post(new Runnable()
        {
            @Override
            public void run()
            {
                ForumHelper.appendAndLogTu(ForumHelper.newBuilderFromString("jordan ga bookmark main type "), type, TAG);

                if (type != null)
                {
                    lastScreen = "TYPE_THREAD".equals(type) ? 0 : 1;
                    setGaFrom(lastScreen);
                    MyBookmarkedThreadFragment.setIsAtFront(lastScreen == 0);
                    MyBookmarkedPostFragment.setIsAtFront(lastScreen == 1);
                }

                mViewPager.setCurrentItem(lastScreen);

            }
        });

        indicatorContainer = (ViewGroup) view.findViewById(R.id.indicatorContainer);
        mIndicator = (NeoTitleTabPageIndicator) view.findViewById(R.id.indicatorHomepage);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setFooterPadding(15, 0, 15, 0);

        int textSelectedColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextSelected);
        int textUnSelectedColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextUnSelected);
        // The final false argument is passed as given; the transparent footer color hides the
        // underline.
        mIndicator.setSelectionColor(textSelectedColor, textUnSelectedColor, false);
        mIndicator.setFooterColor(getResources().getColor(R.color.transparent));
        mIndicator.notifyDataSetChanged();

        AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.appbar);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // This callback fires many times per scroll. Comparing with lastScreen makes the
                // logging run once per change. ViewPager reports the leftmost visible page, so
                // dragging back from page 1 reports 0 as soon as the drag begins.
                if (position != lastScreen)
                {
                    lastScreen = position;
                    final String mode = isSlide ? "slide" : "button";

                    if (position == 1)
                    {
                        TUtil.log(TAG, "jordan ga bookmark main switch to \"post\" by " + mode);

                        TUtil.log(TAG, "jordan ga bookmark main \"post\" screen view");
                        if (getLifecycleActivity() != null)
                        {
                            GAHelper.log_switch_to_bookmark_post_list_event(getLifecycleActivity(), mode);
                            GAHelper.log_bookmark_list_screen_view(getLifecycleActivity(), "Bookmark Post List", "post");
                        }

                        MyBookmarkedThreadFragment.setIsAtFront(false);
                        MyBookmarkedPostFragment.setIsAtFront(true);
                    }
                    else  if (position == 0)
                    {
                        TUtil.log(TAG, "jordan ga bookmark main switch to \"thread\" by " + mode);

                        TUtil.log(TAG, "jordan ga bookmark main \"thread\" screen view");
                        if (getLifecycleActivity() != null)
                        {
                            GAHelper.log_switch_to_bookmark_thread_list_event(getLifecycleActivity(), mode);
                            GAHelper.log_bookmark_list_screen_view(getLifecycleActivity(), "Bookmark Thread List", "thread");
                        }

                        MyBookmarkedThreadFragment.setIsAtFront(true);
                        MyBookmarkedPostFragment.setIsAtFront(false);
                    }

                    // isSlide is cleared so a later change caused by a tab tap is logged as
                    // "button".
                    setGaFrom(lastScreen);
                    isSlide = false;
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                // Stores the inbox or sentbox label for this page in from and in the static
                // MainActivity.from.
                if (position == 0)
                {
                    from = getString(R.string.xd_pm_inbox);
                    MainActivity.from = from;
                }
                else if (position == 1)
                {
                    from = getString(R.string.xd_pm_sentbox);
                    MainActivity.from = from;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                // Only the start of a drag marks the change as a slide. Settling and idle states
                // leave the flag alone.
                if(state == ViewPager.SCROLL_STATE_DRAGGING) {
                    isSlide = true;
                }
            }
        });

        // Reapplies the restored mode once the toolbar, pager and indicator exist, because
        // setViewMode touches all three.
        setViewMode(viewMode);
    }

    /**
     * Needs mToolbar, mViewPager and indicatorContainer from onViewCreated. It posts a sticky
     * ChangeModeMsg only when lastScreen is 0 or 1, so the list fragment receives it even if it
     * subscribes later.
     */
    public final void setViewMode(int vMode)
    {
        viewMode = vMode;
        if (vMode == BROWSE_MODE)
        {
            mToolbar.getMenu().getItem(1).setVisible(true);

            mToolbar.getMenu().getItem(0).setVisible(false);
            mToolbar.setNavigationIcon(getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_back : R.drawable.gid);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);

            if (getPreventClickLayer() != null)
            {
                // removeView does nothing if the overlay was never added.
                indicatorContainer.removeView(getPreventClickLayer());
            }
            mViewPager.setPagingEnabled(true);
        }
        else
        {
            mToolbar.getMenu().getItem(1).setVisible(false);
            mToolbar.getMenu().getItem(0).setVisible(true);
            mToolbar.setNavigationIcon(getLifecycleActivity() instanceof SimpleContentActivity ? R.drawable.btn_cross : R.drawable.gid);
            mToolbar.setNavigationOnClickListener(mCancelDelOnClickListener);
            if (getPreventClickLayer() != null)
            {
                // new Handler() binds to the calling thread's looper. The runnable calls
                // getPreventClickLayer again when it runs, so the overlay height is taken at that
                // time.
                Handler mainHandler = new Handler();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        indicatorContainer.addView(getPreventClickLayer());
                    }
                });
            }
            mViewPager.setPagingEnabled(false);
        }

        if (lastScreen == Screen_SavedThread)
        {
            // This fragment's own subscriber ignores these because the screen is not Screen_Main,
            // so the post does not loop back.
            EventBus.getDefault().postSticky(new MyCollectionHelper.ChangeModeMsg(vMode, Screen_SavedThread));
        }
        else if (lastScreen == Screen_SavedPost)
        {
            EventBus.getDefault().postSticky(new MyCollectionHelper.ChangeModeMsg(vMode, Screen_SavedPost));
        }
    }

    /**
     * Inside SimpleContentActivity this acts as back. Elsewhere it posts MenuMsg(true) and logs a
     * left-menu open with the "button" label.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (getLifecycleActivity() instanceof SimpleContentActivity)
            {
                getLifecycleActivity().onBackPressed();
            }
            else
            {
                EventBus.getDefault().post(new ContentActivity.MenuMsg(true));

                GAHelper.log_leftMenuOpen_event(getLifecycleActivity().getApplication()
                        ,getString(R.string.xd_ga_bookmarkList)
                        ,"button");
            }
        }
    };

    /**
     * Leaves delete mode only inside SimpleContentActivity. Elsewhere the navigation tap in delete
     * mode has no effect.
     */
    public View.OnClickListener mCancelDelOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (getLifecycleActivity() instanceof SimpleContentActivity)
            {
                setViewMode(BROWSE_MODE);
            }
        }
    };

    public Toolbar.OnMenuItemClickListener mOnMenuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId())
            {
                case R.id.action_del_fav_confirm:
                    // Without a pager there is no current list to notify.
                    if (mViewPager == null)
                    {
                        return false;
                    }

                    // The confirmation goes only to the list at lastScreen, which performs the
                    // deletion.
                    if (lastScreen == Screen_SavedThread)
                    {
                        EventBus.getDefault().postSticky(new MyCollectionHelper.ConfirmDeleteMsg(Screen_SavedThread));
                    }
                    else if (lastScreen == Screen_SavedPost)
                    {
                        EventBus.getDefault().postSticky(new MyCollectionHelper.ConfirmDeleteMsg(Screen_SavedPost));
                    }
                    break;
                case R.id.action_del_fav:
                    // The delete action toggles between the two modes.
                    if (viewMode == BROWSE_MODE)
                    {
                        setViewMode(DEL_MODE);
                    }
                    else
                    {
                        setViewMode(BROWSE_MODE);
                    }
                    break;

                case R.id.action_app_menu:
                    if (getLifecycleActivity() != null && getLifecycleActivity() instanceof DrawerLayoutManager)
                    {
                        // The menu update is posted before the right drawer is toggled.
                        ForumHelper.postMenuUpdate(EventBus.getDefault());

                        ((DrawerLayoutManager) getLifecycleActivity()).toggleRightMenu();
                    }
                    break;

                default:
                    break;
            }

            // Returns false for every item, including handled ones.
            return false;
        }
    };

    public void onEventMainThread(MyCollectionHelper.ChangeModeMsg msg)
    {
        // Only messages addressed to Screen_Main are consumed and removed. Messages for screens 0
        // and 1 stay sticky for the list fragments.
        if (msg.screen == Screen_Main)
        {
            EventBus.getDefault().removeStickyEvent(msg);
            setViewMode(msg.viewMode);
        }
    }

    /**
     * Builds the two list fragments by position. Its page count follows _homeTabs.
     */
    public class MyCollectionPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter
    {

        public MyCollectionPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return _homeTabs.size();
        }

        @Override
        public Fragment getItem(int position)
        {

            // Each call makes a new list instance. FragmentPagerAdapter asks for one only when no
            // fragment is already attached for that position.
            if (position == Screen_SavedThread)
            {
                return MyBookmarkedThreadFragment.newInstance();
            }
            if (position == Screen_SavedPost)
            {
                return MyBookmarkedPostFragment.newInstance();
            }

            // With two tabs this is not reached.
            return null;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // Positions beyond the title list get a "Cat #" label followed by the position.
            return _homeTabs != null && position < _homeTabs.size() ? _homeTabs.get(position) : ForumHelper.concatStringInt("Cat #", position);
        }

        @Override
        public int getIconResId(int index) {
            // Returning 0 gives the indicator no icon for any tab.
            return 0;
        }
    }
}
