/*
 * Supplies the shared behaviour that every content fragment builds on. Key presses reach a
 * fragment through the host's KeyDownManager between onResume and onPause. Back navigation and the
 * side menu go through SimpleContentActivity and MenuManager. State is kept in two ViewModels:
 * BundleViewModel is scoped to the fragment and holds one saved Bundle, and ThreadsBankViewModel
 * is scoped to the activity, so all fragments of one activity see the same bank. sViewCache is a
 * static map shared by every fragment in the process.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldelia.forum.dto.BundleViewModel;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.interfaces.KeyDownListener;
import soldelia.forum.interfaces.KeyDownManager;
import soldelia.forum.interfaces.MenuManager;
import soldelia.forum.util.FeatureManager;

/**
 * Base of the app's content fragments. It gets the host's key presses while resumed, keeps the
 * views that are built once and reused across screens, keeps a saved state in a ViewModel, and
 * hands thread lists to the activity's threads bank for swiping from thread to thread.
 */
public class BaseFragment extends Fragment implements KeyDownListener {
    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Views that are costly to build (the emoticon keyboard, the quick reply bar) are kept here by
     * name and moved from screen to screen. It is static, so it outlives every fragment; the main
     * ContentActivity clears it when it is destroyed.
     */
    public static HashMap<String, View> sViewCache = new HashMap<String, View>();

    /**
     * Views that lie over this fragment's ads, handed to the ad network with each ad.
     */
    public ArrayList<View> mVponCoveredViews = null;

    /**
     * Null until initBundleViewModel or saveBundleViewModel runs.
     */
    public BundleViewModel mBundleViewModel = null;

    /**
     * Posted when the member's alerts change: isNew tells whether the app menu icon should show
     * that something is new.
     */
    public static class RefreshAppMenuIconActionMsg implements Serializable {
        public boolean isNew;
        public RefreshAppMenuIconActionMsg(boolean isNew) {
            this.isNew = isNew;
        }
    }

    /**
     * Returns the live map, not a copy, so any change made through it is seen by every fragment.
     */
    public static HashMap<String, View> getViewCache() {
        return sViewCache;
    }

    public static void addViewCache(String key, View view) {
        // A view put under a key that is already in use replaces the earlier view.
        sViewCache.put(key, view);
    }

    public static void clearViewCache() {
        // Drops every cached view for all fragments at once.
        sViewCache.clear();
    }

    /**
     * The host activity, or null while the fragment is not attached.
     */
    public FragmentActivity getLifecycleActivity() {
        // The single place where the base reads its host, so all host checks below go through it.
        return getActivity();
    }

    /**
     * The screen name that analytics logs for this fragment; null when it has none.
     */
    public String getScreenName() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resumed fragment gets the host's key presses; the newest registered is asked
        // first.
        if (getLifecycleActivity() instanceof KeyDownManager) {
            ((KeyDownManager) getLifecycleActivity()).register(this);
        }
    }

    @Override
    public void onPause() {
        // Undoes the register from onResume before super.onPause, so a paused fragment or one on
        // the back stack gets no keys.
        if (getLifecycleActivity() instanceof KeyDownManager) {
            ((KeyDownManager) getLifecycleActivity()).unregister(this);
        }
        super.onPause();
    }

    /**
     * Return true to consume the key; the base consumes none.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean isFeaturePostListBackNavEnabled() {
        // False while detached; otherwise the "postlist_back_nav" feature flag decides.
        return getLifecycleActivity() != null && FeatureManager.shouldFeatureOn(getLifecycleActivity(), "postlist_back_nav");
    }

    /**
     * The toolbar's navigation button goes back in a SimpleContentActivity whose side menu is
     * locked (back navigation feature off), and returns true then. Otherwise it returns false and
     * the caller opens the side menu.
     */
    public boolean handleBackNavigationIfApplicable() {
        if (getLifecycleActivity() instanceof SimpleContentActivity) {
            // With the feature on, the button is left to the caller, which opens the side menu.
            if (isFeaturePostListBackNavEnabled()) {
                return false;
            }
            getLifecycleActivity().onBackPressed();
            return true;
        }
        // In any host other than SimpleContentActivity, the button is never handled here.
        return false;
    }

    /**
     * Unlocks or locks closed the side menu of a host that has one.
     */
    public void setEnableDrawerMenu(boolean isEnabled) {
        // Hosts without MenuManager ignore the call.
        if (getLifecycleActivity() instanceof MenuManager) {
            ((MenuManager) getLifecycleActivity()).setEnableMenu(isEnabled);
        }
    }

    /**
     * Makes the list on first use and returns it; subclasses add the views that lie over their
     * ads.
     */
    public ArrayList<View> getVponCoveredViews() {
        if (mVponCoveredViews == null) {
            mVponCoveredViews = new ArrayList<View>();
        }
        return mVponCoveredViews;
    }

    /**
     * The saved state lives in the fragment's ViewModel, so it outlives a configuration change and
     * the fragment's view being destroyed on the back stack.
     */
    public void initBundleViewModel(Fragment fragment) {
        // Scoped to the fragment passed in, usually this one; passing another fragment shares that
        // fragment's store.
        mBundleViewModel = new ViewModelProvider(fragment).get(BundleViewModel.class);
    }

    public void saveBundleViewModel(Bundle bundle) {
        // Saving before initBundleViewModel creates the ViewModel scoped to this fragment.
        if (mBundleViewModel == null) {
            initBundleViewModel(this);
        }
        // The bundle is kept by reference, and a later save replaces it.
        mBundleViewModel.bundle = bundle;
    }

    /**
     * The bundle last saved, or null when none was saved or initBundleViewModel has not run.
     */
    public Bundle getSavedBundleFromViewModel() {
        return (mBundleViewModel != null) ? mBundleViewModel.bundle : null;
    }

    /**
     * One bank per activity, shared by the list that opens a thread and the post list that swipes
     * to the next or previous one. Null while the fragment is not attached.
     */
    public ThreadsBankViewModel getThreadsBankViewModel() {
        if (getLifecycleActivity() == null) {
            return null;
        }
        // ViewModelProvider returns the same instance for the same activity on every call, so the
        // bank outlives the fragments that fill it.
        return new ViewModelProvider(getLifecycleActivity()).get(ThreadsBankViewModel.class);
    }

    /**
     * Null empties the bank.
     */
    public void updateThreadsBank(List<? extends TThread> threads) {
        ThreadsBankViewModel threadsBank = getThreadsBankViewModel();
        // A detached fragment skips the update without any error.
        if (threadsBank != null) {
            threadsBank.update(threads);
        }
    }
}
