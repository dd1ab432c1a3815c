/*
 * Builds a two-page ViewPager in code with a tab strip on top and fills it from
 * CoinsHistoryPagerAdapter: page 0 is income and page 1 is expense, titled "+" and "-". Phones are
 * locked to portrait.
 */
package soldelia.forum.app;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import soldelia.forum.util.DeviceUtil;

/**
 * The user's coin history: a page of coins earned and a page of coins spent.
 */
public class CoinsHistoryActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DeviceUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setTitle(R.string.xd_home_coins_history);

        ViewPager pager = new ViewPager(this);
        // The pager needs an id because FragmentPagerAdapter builds its fragment tags from it, and
        // the fragment manager uses those tags to find the pages again after recreation.
        pager.setId(R.id.pager);
        PagerTabStrip tabStrip = new PagerTabStrip(this);
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        // A PagerTabStrip added with top gravity sits above the pages as a decoration rather than
        // counting as one of them.
        pager.addView(tabStrip, lp);
        pager.setAdapter(new CoinsHistoryPagerAdapter(getSupportFragmentManager()));
        setContentView(pager);
    }

    public static class CoinsHistoryPagerAdapter extends FragmentPagerAdapter {

        public CoinsHistoryPagerAdapter(FragmentManager fm) {
            // Only the page on screen reaches RESUMED; the other page stays at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 gives the expense page, and getCount limits positions to 0
            // and 1.
            return position == 0 ? MyCoinsIncomeFragment.newInstance() : MyCoinsExpenseFragment.newInstance();
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "+" : "-";
        }
    }
}
