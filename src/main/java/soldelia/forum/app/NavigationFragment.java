/*
 * Container fragment that keeps a stack of child fragments in R.id.content and swaps them in
 * response to EventBus messages. onActivityCreated builds the first child from the class and
 * extras in its arguments. While the fragment is started, it turns forum selections, go-home
 * requests and user-topic requests into child fragments shown through replaceFragment. On a
 * single-pane ContentActivity, replaceFragment also makes the navigation pane visible.
 * onPopBackStack gives back presses to the active child first, then to the child back stack, then
 * falls back to the homepage.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TForum;
import soldelia.forum.interfaces.BackPressedListener;
import soldelia.forum.interfaces.FragmentContainer;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.TUtil;

public class NavigationFragment
        extends BaseFragment
        implements FragmentContainer {

    /**
     * The class and extras go into the arguments so they survive recreation; onActivityCreated
     * reads them back.
     */
    public static NavigationFragment newInstance(Class<? extends Fragment> initeFragmentCls, Bundle extras) {
        NavigationFragment fragment = new NavigationFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS", initeFragmentCls);
        args.putBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS", extras);
        fragment.setArguments(args);
        return fragment;
    }

    public NavigationFragment() {
    }

    /*
    ------------------------------------------------------------
    Fragment lifecycle
    ------------------------------------------------------------
    */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Class<?> initFragmentCls = null;
        Bundle extras = null;
        if(getArguments() != null) {
            initFragmentCls = (Class<?>) getArguments().getSerializable("ARGS_INIT_NAVI_FRAGMENT_CLASS");
            extras = getArguments().getBundle("ARGS_INIT_NAVI_FRAGMENT_EXTRAS");
        }
        // After recreation the child manager restores the previous child, so the initial fragment
        // is only created when the container is empty. It is not pushed, so a back press cannot
        // pop the container to empty.
        if (getChildFragmentManager().findFragmentById(R.id.content) == null
                && initFragmentCls != null) {
            Fragment initFragment = Fragment.instantiate(
                    getLifecycleActivity(), initFragmentCls.getName(), extras);
            replaceFragment(initFragment, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation, container, false);
        return view;
    }



    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart and unregistered in onStop, so the onEventMainThread handlers
        // only run while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public String getScreenName() {
        // Every child in R.id.content must be a BaseFragment for this cast to succeed.
        BaseFragment activeFragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.content);
        return (activeFragment != null)? activeFragment.getScreenName():null;
    }

    @Override
    public Fragment getActiveFragment() {
        return getChildFragmentManager().findFragmentById(R.id.content);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /*
    ------------------------------------------------------------
    FragmentContainer
    ------------------------------------------------------------
    */
    @Override
    public boolean onPopBackStack() {
        // Returns true when the back press was handled here and false to let the activity handle
        // it. For example, in a ContentActivity whose active ThreadFragment has an empty child
        // back stack, the homepage replaces it and true is returned.
        boolean isProcessed = false;
        Fragment activeFragment = getActiveFragment();
        //Check to see if the fragment needs to override the popBackStack
        if (activeFragment != null
                && activeFragment instanceof BackPressedListener
                && ((BackPressedListener) activeFragment).onBackPressed()) {
            isProcessed = true;
        } else {
            isProcessed = getChildFragmentManager().popBackStackImmediate();
            // The homepage is the end of the chain: a back press there with nothing to pop returns
            // false.
            if (!isProcessed && !(activeFragment instanceof HomepageFragment)) {
                // In a SimpleContentActivity, the press is only consumed when the post-list back
                // feature is on and the post container is occupied.
                if(getLifecycleActivity() != null && (getLifecycleActivity() instanceof SimpleContentActivity)) {
                    if(isFeaturePostListBackNavEnabled()
                        && ((SimpleContentActivity)getLifecycleActivity()).isPostContainerOccupied()) {
                        isProcessed = true;
                    }
                } else {
                    // A replace rather than a push, so the homepage becomes the new root of the
                    // child stack.
                    replaceFragment(HomepageFragment.newInstance(), false);
                    isProcessed = true;
                }
            }
            return isProcessed;
        }
        return isProcessed;
    }

    public final void replaceFragment(Fragment fragment, boolean isPushToBackStack) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The child is tagged with its class name.
        ft.replace(R.id.content, fragment, fragment.getClass().getName());
        if (isPushToBackStack) {
            ft.addToBackStack(null);
        }
        // commit is asynchronous, so findFragmentById may still return the old child right after
        // this call.
        ft.commit();
        // On a single-pane ContentActivity both containers share the screen, so the navigation
        // pane is shown and the post pane hidden.
        if(getLifecycleActivity() instanceof ContentActivity && !((ContentActivity)getLifecycleActivity()).isTwoPanel()) {
            getLifecycleActivity().findViewById(R.id.navi_container).setVisibility(View.VISIBLE);
            getLifecycleActivity().findViewById(R.id.post_container).setVisibility(View.GONE);
        }
    }

    /*
    ------------------------------------------------------------
    Message Handling
    ------------------------------------------------------------
    */
    @SuppressWarnings("unused")
    public void onEventMainThread(ContentActivity.ForumSelection selection) {

        // Removes the sticky copy so the same selection is not delivered again later.
        EventBus.getDefault().removeStickyEvent(ContentActivity.ForumSelection.class);

        String targetFid = null;

        if(selection != null && selection.forum != null) {
            // The resolved fid can differ from the forum's own fid; it is written back into the
            // forum below so that ThreadFragment receives it.
            targetFid = ForumDetailsManager.getFidAfterCheckedSelectedForumIsPostAllowed(selection.forum);
            String selectionForumFid = selection.forum.getFid();
            String selectionForumRedirectUrl = selection.forum.getRedirectUrl();
            String selectionForumIsRedirect = selection.forum.getRedirect();
            // A forum with a redirect URL is handed to NaviManager instead, and the displayed
            // child stays unchanged.
            if(AppUtil.isValidStr(selectionForumRedirectUrl)) {
                TUtil.logError(
                        "NavigationFragment",
                        String.format("onEventMainThread(ForumSelection) REDIRECTION, targetFid: %s [selectionForumFid: %s, selectionForumRedirectUrl: %s]",
                                targetFid, selectionForumFid, selectionForumRedirectUrl));
                NaviManager.handleUrl(getLifecycleActivity(), selectionForumRedirectUrl, null, false);
                return;
            } else {
                TUtil.log(
                        "NavigationFragment",
                        String.format("onEventMainThread(ForumSelection) NORMAL, targetFid: %s [selectionFid: %s, selectionForumIsRedirect: %s, selectionForumRedirectUrl: %s]",
                                targetFid, selectionForumFid, selectionForumIsRedirect, selectionForumRedirectUrl));
                selection.forum.setFid(targetFid);
            }
        }

        Fragment targetDisplayFragment = null;
        // These reserved fids are matched case-insensitively and open dedicated screens instead of
        // a thread list.
        if ("list_hotrank_threads".equalsIgnoreCase(targetFid)) {
            targetDisplayFragment = RankTopicsFragment.newInstance(selection);
        } else if ("list_history_threads".equalsIgnoreCase(targetFid)) {
            targetDisplayFragment = GuestHistoryFragment.newInstance();
        } else if ("list_myTopic_threads".equalsIgnoreCase(targetFid)) {
            targetDisplayFragment = MyTopicsFragment.newInstance();
        } else if ("list_myFootPrint".equalsIgnoreCase(targetFid)) {
            targetDisplayFragment = MyFootPrintFragment.newInstance();
        }else if ("list_myVote".equalsIgnoreCase(targetFid)) {
            targetDisplayFragment = MyVoteFragment.newInstance();
        }else if ("list_myJoinedVote".equalsIgnoreCase(targetFid)) {
            targetDisplayFragment = MyJoinedVoteFragment.newInstance();
        } else if ("list_myPost".equalsIgnoreCase(targetFid)) {
            targetDisplayFragment = MyPostsFragment.newInstance();
        } else if ("list_myBookmarked_thread".equalsIgnoreCase(targetFid)) {
            targetDisplayFragment = MyBookmarkContainerFragment.newInstance("TYPE_THREAD");
        } else if ("list_myBookmarked_post".equalsIgnoreCase(targetFid)) {
            targetDisplayFragment = MyBookmarkContainerFragment.newInstance("TYPE_POST");
        } else {
            // This branch avoids reloading a thread list that is already showing. Example: the
            // active ThreadFragment shows fid "12" with no filter, and the new selection resolves
            // to "12" with no filter, so the method returns. A filter on either selection, or a
            // different fid, creates a new ThreadFragment.
            ContentActivity.ForumSelection lastForumSelection = null;
            if(getActiveFragment() != null && getActiveFragment() instanceof ThreadFragment) {
                lastForumSelection = ((ThreadFragment) getActiveFragment()).getCurrentForumSelection();
            }
            if(!(getActiveFragment() instanceof ThreadFragment)
                    || selection.forum.getForumFilterOption() != null
                    || lastForumSelection == null
                    || lastForumSelection.forum == null
                    || lastForumSelection.forum.getFid() == null
                    || !lastForumSelection.forum.getFid().equals(targetFid)
                    || lastForumSelection.forum.getForumFilterOption() != null) {
                targetDisplayFragment = ThreadFragment.newInstance(selection);
            } else {
                // Do no further action.
                return;
            }
        }

        // The first child goes in without a back-stack entry, and later ones are pushed so that
        // back returns to the previous child.
        boolean isPushToBackStack = true;
        if (getChildFragmentManager().findFragmentById(R.id.content) == null) {
            isPushToBackStack = false;
        }
        replaceFragment(targetDisplayFragment, isPushToBackStack);
    }

    public void onEventMainThread(ContentActivity.GotoHomePageMsg gotoHomePageMsg) {
        // Pops until the homepage is on top, nothing is active, or nothing is left to pop.
        // Example: with Home as root, then Thread and then Post pushed, it pops twice and stops on
        // Home.
        while(true) {
            if (getActiveFragment() == null
                    || getActiveFragment() instanceof HomepageFragment
                    || !getChildFragmentManager().popBackStackImmediate()) {
                break;
            }
        }
        // The homepage is only added when the container is empty. A non-homepage root that cannot
        // be popped stays in place.
        if (getActiveFragment() == null) {
            replaceFragment(HomepageFragment.newInstance(), false);
        }
    }

    public void onEventMainThread(ContentActivity.ViewUserRecentTopics recentTopicsEvent) {
        if(recentTopicsEvent != null) {
            boolean isPushToBackStack = true;
            if(getChildFragmentManager().findFragmentById(R.id.content) == null) {
                isPushToBackStack = false;
            }
            // Shows the recent topics of the user whose uid the event carries, pushed like any
            // other child unless the container is empty.
            MyTopicsFragment myTopicsContainer = MyTopicsFragment.newInstance(
                    recentTopicsEvent.uid);
            replaceFragment(myTopicsContainer, isPushToBackStack);
        }
    }
}
