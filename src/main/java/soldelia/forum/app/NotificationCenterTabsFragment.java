/*
 * Shows the notification centre as two pager tabs, all and personal, and keeps a new-alert marker
 * on the personal tab in step with a server count. reload fetches notifications, stores the
 * personal count, refreshes the marker and posts an UpdateListingMsg carrying either the data or
 * the error for the list pages. A fetch starts on the first onResume after a fresh creation, or
 * when ReloadListingMsg or UpdateNotificationCenterActionMsg arrives on the event bus. The
 * fragment joins the bus in onStart and leaves it in onDestroyView. Selecting the second tab or
 * receiving ClearPersonalNewAlertMsg hides the marker and clears the stored count.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.NeoTitleTabPageIndicator;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import soldelia.forum.dto.TNotificationWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.DisablePagingViewPager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.NotificationCenterManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.NavigationBackClickListener;
import unnamed.ForumHelper;

public class NotificationCenterTabsFragment extends BaseFragment {
    public static final String TAG = NotificationCenterTabsFragment.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores lastScreen and onViewCreated reads it
     * back.
     */
    public static final String LASTSCREEN = "lastscreen";
    /**
     * Bundle key for personalNotificationCount, so the marker survives recreation without waiting
     * for a new fetch.
     */
    public static final String SAVED_PERSONAL_NOTIFICATION_COUNT = "SAVED_PERSONAL_NOTIFICATION_COUNT";
    public NeoTitleTabPageIndicator mIndicator;
    public DisablePagingViewPager mViewPager;
    public MyPagerAdapter mPageAdapter;
    public Toolbar mToolbar;
    public View imgPersonalNew;
    /**
     * Tab titles filled in onCreate; the list size sets the page count, and its order must match
     * getItem, with index 0 for all and 1 for personal.
     */
    public ArrayList<String> _homeTabs = new ArrayList<>();
    public String from = null;
    /**
     * Page position last reported by onPageScrolled; saved and restored with the instance state.
     */
    public int lastScreen = 0;
    public boolean isSlide = false;
    /**
     * True only when the view was created without saved state; onResume reads it to run one
     * initial fetch.
     */
    public boolean isFirstRun = false;
    /**
     * Any value above zero shows the personal marker; zero or a negative count hides it.
     */
    public int personalNotificationCount = 0;
    public View.OnClickListener mNavigationOnClickListener = new NavigationBackClickListener(this);
    public ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Marks that the user started dragging; onPageScrolled resets the mark once the
            // reported page changes.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                isSlide = true;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // onPageScrolled fires many times during one scroll, and its position changes only
            // when the scroll moves onto another page, so lastScreen updates once per page change.
            if (position != lastScreen) {
                lastScreen = position;
                isSlide = false;
            }
        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                // Position 1 is the personal tab, so opening it counts as reading the new personal
                // alerts.
                case 1:
                    clearPersonalNewAlert();
                    break;
            }
        }
    };

    public static NotificationCenterTabsFragment newInstance() {
        return new NotificationCenterTabsFragment();
    }

    /**
     * Acts only while the marker is visible: it zeroes the count, hides the marker through
     * updatePersonalNewAlertIfNeeded and clears the count kept by NotificationCenterManager. For
     * example, with a count of 3 the first visit to tab 1 clears everything, and a later visit
     * only logs.
     */
    public final synchronized void clearPersonalNewAlert() {
        if (imgPersonalNew != null && imgPersonalNew.getVisibility() == View.VISIBLE) {
            personalNotificationCount = 0;
            updatePersonalNewAlertIfNeeded();
            NotificationCenterManager.newInstance(getLifecycleActivity()).clearPersonalNotificationCount();
        } else {
            TUtil.logError(TAG, String.format("clearPersonalNewAlert no new alert, ignore action!"));
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title order fixes the tab order: the all title at index 0 and the self title at index 1,
        // matching the pages made by getItem.
        _homeTabs.addAll(Arrays.asList(new String[]{getString(R.string.xd_notification_center_tabtitle_all), getString(R.string.xd_notification_center_tabtitle_self)}));
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_center_tabs, container, false);
        mViewPager = (DisablePagingViewPager) view.findViewById(R.id.viewpager);
        mIndicator = (NeoTitleTabPageIndicator) view.findViewById(R.id.indicatorHomepage);
        imgPersonalNew = view.findViewById(R.id.imgPersonalNew);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onStart; once the view is gone, bus messages no longer
        // reach this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ReloadListingMsg msg) {
        if (msg != null) {
            reload();
            ForumHelper.appendAndLogTu(ForumHelper.newBuilderFromString("onEventMainThread(ReloadListingMsg) from: "), msg.from, TAG);
        }
    }

    /**
     * Only logs a back press and returns false, so the key is never consumed here.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            TUtil.logError(TAG, "onKeyDown BACK");
        }
        return false;
    }

    public void onResume() {
        super.onResume();
        // Clearing the flag first makes the initial fetch happen once per fresh creation; after
        // recreation the count comes from the bundle instead.
        if (isFirstRun) {
            isFirstRun = false;
            reload();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(LASTSCREEN, lastScreen);
        outState.putInt(SAVED_PERSONAL_NOTIFICATION_COUNT, personalNotificationCount);
    }

    public void onStart() {
        super.onStart();
        // The reload requests and the notification centre updates come on the app's bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        /**
         * Restore saved instance state
         */
        super.onViewCreated(view, savedInstanceState);
        // A restored state brings back the page and the count and skips the automatic first fetch;
        // without one, isFirstRun lets onResume load.
        if (savedInstanceState != null) {
            lastScreen = savedInstanceState.getInt(LASTSCREEN);
            personalNotificationCount = savedInstanceState.getInt(SAVED_PERSONAL_NOTIFICATION_COUNT);
            isFirstRun = false;
        } else {
            isFirstRun = true;
        }

        /**
         * Initialize view
         */
        mToolbar = (Toolbar) getView().findViewById(com.lorvera.sdk.R.id.toolbar);
        // Show Toolbar
        if (getLifecycleActivity() != null && mToolbar != null) {
            mToolbar.setTitle(R.string.xd_notification_center_title);
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);

            // On phones the toolbar scrolls away with the content and comes back on any reverse
            // scroll; the cast expects the toolbar to sit in an AppBarLayout.
            if (!DeviceUtil.isTablet(getLifecycleActivity())) {
                // It is not tablet
                AppBarLayout.LayoutParams params =
                        (AppBarLayout.LayoutParams) mToolbar.getLayoutParams();
                params.setScrollFlags(
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
                mToolbar.setLayoutParams(params);
            }
        }

        mViewPager.setPagingEnabled(true);
        // The child fragment manager is used because the tab pages are nested inside this
        // fragment.
        mPageAdapter = new MyPagerAdapter(this.getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setFooterPadding(15, 0, 15, 0);

        int currentTextColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextSelected);
        int normalTextColor = getLifecycleActivity().getResources().getColor(R.color.homeTabIndicatorTextUnSelected);
        int footerColor = getResources().getColor(R.color.transparent);
        mIndicator.setSelectionColor(currentTextColor, normalTextColor, false);
        mIndicator.setFooterColor(footerColor);
        mIndicator.notifyDataSetChanged();

        // Shows or hides the marker from the restored count, or from 0 on a fresh start.
        updatePersonalNewAlertIfNeeded();
    }

    /**
     * Guard flag for reload: set before the request and cleared in its callbacks, so calls made
     * while a request is running are dropped.
     */
    public boolean isApiLoading = false;
    /**
     * Synchronized so the check and the set of isApiLoading happen as one step.
     */
    public final synchronized void reload() {
        if (isApiLoading) {
            return;
        }

        isApiLoading = true;
        TPhoneService.newInstance(this).getNotification(
                new Response.Listener<TNotificationWrapper>() {
                    @Override
                    public void onResponse(TNotificationWrapper wrapper) {
                        if (getLifecycleActivity() != null) {
                            GAHelper.log_notification_center_Screen_View(getLifecycleActivity());
                            if (wrapper != null) {
                                // The count arrives as a value for NumberUtil to parse; for
                                // example "2" gives 2 and shows the marker.
                                personalNotificationCount = NumberUtil.parseInt(wrapper.getPersonalNotificationCount());
                                updatePersonalNewAlertIfNeeded();
                            }
                            // Posted even when wrapper is null, so listeners still get an update
                            // with no data and no error.
                            EventBus.getDefault().post(new NotificationCenterTabListFragment.UpdateListingMsg(true, wrapper, null));
                            isApiLoading = false;
                        }
                    }
                }, new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        // The error path sends null data together with the error, letting the list
                        // pages tell a failure apart from an empty result.
                        EventBus.getDefault().post(new NotificationCenterTabListFragment.UpdateListingMsg(true, null, error));
                        isApiLoading = false;
                        return true;
                    }
                });
    }

    public final synchronized void updatePersonalNewAlertIfNeeded() {
        // For example, a count of 0 hides the marker with GONE, and a count of 1 shows it.
        boolean isNew = personalNotificationCount > 0;
        if (imgPersonalNew != null) {
            imgPersonalNew.setVisibility(isNew ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(NotificationCenterFragment.UpdateNotificationCenterActionMsg msg) {
        if (msg != null) {
            TUtil.log(TAG, ForumHelper.newBuilderFromString(" >>> onEventMainThread(UpdateNotificationCenterActionMsg) from: ").append(msg.from).toString());
            // Goes through the same guarded reload, so a message that arrives during a fetch
            // causes no second request.
            reload();
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ClearPersonalNewAlertMsg msg) {
        if (msg != null) {
            clearPersonalNewAlert();
            ForumHelper.appendAndLogTu(ForumHelper.newBuilderFromString("onEventMainThread(ClearPersonalNewAlertMsg) from: "), msg.from, TAG);
        }
    }

    @Override
    public String getScreenName() {
        return null;
    }

    /**
     * Bus message asking the fragment to hide the personal marker; from names the sender for
     * logging.
     */
    public static class ClearPersonalNewAlertMsg {
        public String from;

        public ClearPersonalNewAlertMsg(String from) {
            this.from = from;
        }
    }

    /**
     * Bus message asking for a refetch; from names the sender for logging.
     */
    public static class ReloadListingMsg {
        public String from;

        public ReloadListingMsg(String from) {
            this.from = from;
        }
    }

    /**
     * FragmentPagerAdapter keeps created pages in the child manager, so getItem runs only for a
     * page not made yet.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public int getCount() {
            return _homeTabs.size();
        }

        public Fragment getItem(int position) {
            if (position == 0) {
                return NotificationCenterTabListFragment.newInstance("PAGE_ALL");
            } else if (position == 1) {
                return NotificationCenterTabListFragment.newInstance("PAGE_PERSONAL");
            } else {
                // Reached only for positions past 1; with two titles, getCount never allows them.
                return null;
            }
        }

        public CharSequence getPageTitle(int position) {
            // Falls back to "Cat #" plus the position when there is no title for that index, for
            // example "Cat #2".
            return _homeTabs != null && position < _homeTabs.size() ? _homeTabs.get(position) : ForumHelper.concatStringInt("Cat #", position);
        }

        public int getIconResId(int index) {
            // 0 means no icon, so the indicator shows text only.
            return 0;
        }
	}
}
