/*
 * Builds the ranking screen in code: a ViewPager with a tab strip that holds a topics page and a
 * followers page, plus a hidden up-arrow bubble in the lower end corner. The pager opens on
 * mViewMode. A sticky SwitchViewModeActionMsg on the event bus can change mViewMode while the
 * fragment is started. Tapping the bubble scrolls the resumed tab's list to the top and fades the
 * bubble out. showOverlayBubble and hideOverlayBubble fade it in and out.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import de.greenrobot.event.EventBus;

/**
 * The ranking screen: a tab of top topics (view mode 0) and a tab of follower ranking (view mode
 * 1). The lists of the tabs show the "back to top" bubble while they scroll away from the top.
 */
public class RankingFragment extends BaseFragment {

    public static final String TAG = RankingFragment.class.getSimpleName();

    public static final int VIEW_MODE_TOPICS = 0;
    public static final int VIEW_MODE_FOLLOWERS = 1;

    /**
     * Switches to the tab of the given view mode. Sticky, so a ranking screen created later still
     * opens on the asked tab.
     */
    public static class SwitchViewModeActionMsg {
        public final int viewMode;

        public SwitchViewModeActionMsg(int viewMode) {
            this.viewMode = viewMode;
        }
    }

    /**
     * Null until onCreateView has run.
     */
    public ViewPager mViewPager;
    public View mOverlayBubble;
    /**
     * True from the start of a fade-out until its delayed runnable hides the bubble, so a second
     * hide in that window does nothing.
     */
    public boolean isOverlayBubbleAnimating = false;
    /**
     * Tab index to show; it is kept on the fragment so that a rebuilt view reopens on it in
     * onViewCreated.
     */
    public int mViewMode = VIEW_MODE_TOPICS;

    public static RankingFragment newInstance() {
        return new RankingFragment();
    }

    @Override
    public String getScreenName() {
        return "Ranking";
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());

        mViewPager = new ViewPager(inflater.getContext());
        // FragmentPagerAdapter names its page fragments after the pager's id, so the pager needs
        // one.
        mViewPager.setId(R.id.pager);
        // The strip is added as a child of the pager and shows the titles from getPageTitle along
        // its top.
        PagerTabStrip tabStrip = new PagerTabStrip(inflater.getContext());
        ViewPager.LayoutParams lp = new ViewPager.LayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.TOP;
        mViewPager.addView(tabStrip, lp);
        root.addView(mViewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView bubble = new TextView(inflater.getContext());
        bubble.setText("\u2191");
        bubble.setTextSize(20);
        // Twelve density-independent pixels: at density 2.0 this is 24 px, giving 24 px sides, 12
        // px top and bottom, and 24 px margins.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        bubble.setPadding(padding, padding / 2, padding, padding / 2);
        bubble.setBackgroundColor(getResources().getColor(R.color.bgTopBar));
        // Starts hidden; showOverlayBubble fades it in.
        bubble.setVisibility(View.GONE);
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollCurrentListToTop();
            }
        });
        FrameLayout.LayoutParams bubbleLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        bubbleLp.setMargins(padding, padding, padding, padding);
        root.addView(bubble, bubbleLp);
        mOverlayBubble = bubble;
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mViewPager.setAdapter(new RankingPagerAdapter(getChildFragmentManager()));
        mViewPager.setCurrentItem(mViewMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky at once hands over a sticky SwitchViewModeActionMsg posted earlier; the
        // check avoids registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(SwitchViewModeActionMsg msg) {
        // Removing the sticky event makes each switch take effect only once, so a later ranking
        // screen is not sent to the same tab again.
        EventBus.getDefault().removeStickyEvent(msg);
        // Any value other than 1 falls back to topics; for example, 5 gives tab 0.
        mViewMode = msg.viewMode == VIEW_MODE_FOLLOWERS ? VIEW_MODE_FOLLOWERS : VIEW_MODE_TOPICS;
        if (mViewPager != null) {
            mViewPager.setCurrentItem(mViewMode);
        }
    }

    public final void scrollCurrentListToTop() {
        if (mViewPager == null) return;
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown tab is resumed, so only its
        // list scrolls.
        for (Fragment f : getChildFragmentManager().getFragments()) {
            if (f instanceof HomeListBaseFragment && f.isResumed()) {
                ((HomeListBaseFragment) f).scrollToTop();
            }
        }
        hideOverlayBubble();
    }

    public void showOverlayBubble() {
        // While a fade-out is running the bubble is still VISIBLE, so a show request in that
        // window changes nothing and the bubble is hidden afterwards.
        if (mOverlayBubble != null && mOverlayBubble.getVisibility() != View.VISIBLE && getLifecycleActivity() != null) {
            Animation inAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), android.R.anim.fade_in);
            inAnimation.setDuration(200);
            mOverlayBubble.startAnimation(inAnimation);
            mOverlayBubble.setVisibility(View.VISIBLE);
        }
    }

    public void hideOverlayBubble() {
        if (!isOverlayBubbleAnimating && mOverlayBubble != null
                && mOverlayBubble.getVisibility() != View.GONE && getLifecycleActivity() != null) {
            isOverlayBubbleAnimating = true;
            Animation outAnimation = AnimationUtils.loadAnimation(getLifecycleActivity(), android.R.anim.fade_out);
            outAnimation.setDuration(100);
            mOverlayBubble.startAnimation(outAnimation);
            // Taken out of the layout once the fade-out is over.
            mOverlayBubble.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mOverlayBubble != null) {
                        mOverlayBubble.setVisibility(View.GONE);
                    }
                    isOverlayBubbleAnimating = false;
                }
            }, 100);
        }
    }

    public class RankingPagerAdapter extends FragmentPagerAdapter {

        public RankingPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Any position other than 1 gives the topics page; the count is fixed at two.
            return position == VIEW_MODE_FOLLOWERS ? RankingFollowersFragment.newInstance() : RankingTopicsFragment.newInstance(null);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(position == VIEW_MODE_FOLLOWERS ? R.string.xd_rankFollow_title : R.string.xd_rankTopics_title);
        }
    }
}
