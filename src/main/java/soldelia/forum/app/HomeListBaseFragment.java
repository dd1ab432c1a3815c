/*
 * Base class for homepage list tabs. It tracks the tab's pager page, whether it is at front, and
 * its A/B session code; onViewCreated restores these from arguments and then from saved state.
 * Each resume starts a read log for the tab type, and generalLog_ReadStop ends it and deletes the
 * homepage tab logs. A listener factory shows the parent homepage's overlay bubble once the list
 * scrolls past item five, and hides it at the top. Thread display and thread view events are built
 * into Bundles and sent through ABTestManager.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.TThread;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;
import unnamed.HomeListHideOverlayBubbleRunnable;

public abstract class HomeListBaseFragment
        extends BaseFragment
{
    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated.
     */
    public static final String SAVED_CURRENT_PAGE_INDEX = "SAVED_CURRENT_PAGE_INDEX";
    public static final String SAVED_AB_SESSION_CODE    = "SAVED_AB_SESSION_CODE";

    /**
     * Argument key for the starting page index; it is read only while the current page is still
     * negative.
     */
    public static final String BUNDLE_KEY_CURRENT_PAGE_INDEX = "BUNDLE_KEY_CURRENT_PAGE_INDEX";

    public boolean isAtFront = false;
    /**
     * -1 means no page index is known yet, and onViewCreated treats any negative value as unset.
     */
    public int    mCurrentViewPagerPage = -1;
    /**
     * Saved across state changes; when it is a valid string, generalLog_ViewThread adds it to the
     * description and copies it onto the thread.
     */
    public String mABTestSessionCode;

    public abstract String getTabType();
    public abstract int getViewMode();

    public List<? extends TThread> getListDataSet() {
        return null;
    };
    /**
     * The default of -1 is outside every list's index range, so generalLog_DisplayThread logs an
     * error and sends nothing unless a subclass overrides this.
     */
    public int getLastVisibleListContentPos() {
        return -1;
    }


    /**
     * The synchronized setter and getter below lock on this fragment whenever they touch this
     * flag.
     */
    public boolean isContentViewInitialized = false;

    public HomeListBaseFragment() {
        super();
    }

    @Override
    public void onPause() {
        TUtil.log("general", "onPause() :: " + getClass().getSimpleName());
        super.onPause();
    }

    @Override
    public void onResume() {
        TUtil.log("general", "onResume() :: " + getClass().getSimpleName());

        // The read log starts before super.onResume, once for each resume.
        generalLog_ReadStart();
        super.onResume();
    }

    public void scrollToTop(){}
    /** To check if this fragment is at front. **/
    public boolean isAtFront() {
        return isAtFront;
    }

    /** @param isAtFront Input 'false' if the fragment not at front. **/
    public void setIsAtFront(boolean isAtFront) {
        this.isAtFront = isAtFront;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.e(HomeListBaseFragment.class.getSimpleName(), "onSaveInstanceState: ");
        // -1 is saved too when no page is known, and it is restored as is.
        outState.putInt(SAVED_CURRENT_PAGE_INDEX, mCurrentViewPagerPage);
        outState.putString(SAVED_AB_SESSION_CODE, mABTestSessionCode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments are applied first, and only if the page is unset; saved state then overrides
        // them, so argument 2 and saved 4 give 4.
        if (getArguments() != null) {
            if (getCurrentViewPagerPage() < 0) {
                setCurrentViewPagerPage(getArguments().getInt(BUNDLE_KEY_CURRENT_PAGE_INDEX, -1));
            }
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_CURRENT_PAGE_INDEX)) {
                setCurrentViewPagerPage(savedInstanceState.getInt(SAVED_CURRENT_PAGE_INDEX));
            }

            if (savedInstanceState.containsKey(SAVED_AB_SESSION_CODE)) {
                setABTestSessionCode(savedInstanceState.getString(SAVED_AB_SESSION_CODE));
            }
        }
    }

    public synchronized void setIsContentViewInitialized(boolean isContentViewInitialized) {
        this.isContentViewInitialized = isContentViewInitialized;
    }

    public synchronized boolean isContentViewInitialized() {
        return isContentViewInitialized;
    }

    public int getCurrentViewPagerPage() {
        return mCurrentViewPagerPage;
    }
    public void setCurrentViewPagerPage(int mCurrentViewPagerIndex) {
        this.mCurrentViewPagerPage = mCurrentViewPagerIndex;
    }

    public RecyclerView.OnScrollListener createOverlayBubbleOnScrollListener() {
        // Each listener this creates keeps its own pending runnable and position helper.
        return new HomeListOverlayBubbleScrollListener(this) {
            public Runnable mHideOverlayBubbleRunnable;
            public RecyclerViewPositionHelper mRecyclerViewHelper;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling goes idle, the pending runnable is cancelled before a new one is
                // posted 3000 ms later, so each listener has at most one queued.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null) {
                    if (mHideOverlayBubbleRunnable != null) {
                        recyclerView.removeCallbacks(mHideOverlayBubbleRunnable);
                        mHideOverlayBubbleRunnable = null;
                    }
                    // The assignment inside the call keeps a reference, so later scrolling can
                    // remove the runnable.
                    recyclerView.postDelayed(mHideOverlayBubbleRunnable = new HomeListHideOverlayBubbleRunnable(this), 3000);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (getLifecycleActivity() != null && recyclerView != null) {
                    // Any scroll movement cancels the pending runnable; a new one is posted only
                    // when scrolling goes idle again.
                    if (mHideOverlayBubbleRunnable != null) {
                        recyclerView.removeCallbacks(mHideOverlayBubbleRunnable);
                        mHideOverlayBubbleRunnable = null;
                    }

                    mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                    int pos = mRecyclerViewHelper.findFirstVisibleItemPosition();
                    // First visible positions 1 to 4 change nothing. For example, scrolling back
                    // up from 6 to 3 leaves the bubble shown, and reaching 0 hides it.
                    if (pos == 0) {
                        hideOverlayBubble();
                    } else if (pos >= 5){
                        showOverlayBubble();
                    }
                }
            }
        };
    }

    public void showOverlayBubble() {
        // Does nothing unless the parent is a HomepageFragment.
        if (getParentFragment() != null && getParentFragment() instanceof HomepageFragment) {
            ((HomepageFragment) getParentFragment()).showOverlayBubble();
        }
    }

    public void hideOverlayBubble() {
        if (getParentFragment() != null && getParentFragment() instanceof HomepageFragment) {
            ((HomepageFragment) getParentFragment()).hideOverlayBubble();
        }
    }

    /** Adds the FAB, the overlay bubble and the progress view to the Vpon covered views. **/
    @Override
    public ArrayList<View> getVponCoveredViews() {
        // The super call's return value is ignored, and the three views are appended to the
        // inherited mVponCoveredViews list.
        super.getVponCoveredViews();
        // The FAB and the bubble wrapper are looked up in the activity, and the progress container
        // in this fragment's own view.
        if (getLifecycleActivity() != null && getView() != null) {
            mVponCoveredViews.add(getLifecycleActivity().findViewById(R.id.fab));
            mVponCoveredViews.add(getLifecycleActivity().findViewById(R.id.wrapperOverlayBubble));
            mVponCoveredViews.add(getView().findViewById(R.id.progressViewContainer));
        }
        return mVponCoveredViews;
    }

    public String getABTestSessionCode() {
        return mABTestSessionCode;
    }
    public void setABTestSessionCode(String mABTestSessionCode) {
        this.mABTestSessionCode = mABTestSessionCode;
    }

    public abstract void updateFragmentView();

    public void generalLog_ReadStart() {
        ABTestManager.getInstance(getLifecycleActivity())
                .generalLog_ReadStart(getTabType(), null);
    }

    public void generalLog_ReadStop() {
        TUtil.log("general", String.format("onPause() :: generalLog_ReadStop [%s]", getTabType()));

        Bundle params = new Bundle();
        // The tab type is sent both as the log key and as the FID parameter.
        params.putString(AB_GeneralLog.FID, getTabType());
        ABTestManager.getInstance(getLifecycleActivity())
                .generalLog_ReadStop(getTabType(), params);
        // After the stop event, every stored homepage tab log is deleted.
        ABTestManager.getInstance(getLifecycleActivity()).delAllHomepageTabsLog();
    }

    /* 每一則列表上 Thread 都需要上報曝光動作 */
    public void generalLog_DisplayThread(List<? extends TThread> threadList, int viewMode)
    {
        // Nothing is logged without an activity with an application context and a created view.
        if (getLifecycleActivity() == null || getLifecycleActivity().getApplicationContext() == null) { return; }
        if (getView() == null) { return; }

        String sessionCode = TUtil.Null2Str(getABTestSessionCode());
        int lastVisibleListContentPos = getLastVisibleListContentPos();
        // The event is sent only when the last visible position lies inside the list. For example,
        // position 9 with 10 threads sends tr_des "10", while position 10 logs an error.
        if (threadList != null && lastVisibleListContentPos >= 0 && lastVisibleListContentPos < threadList.size()) {
            String trDes = String.valueOf(lastVisibleListContentPos + 1);
            // View mode 1 maps to "g", and every other mode maps to "t".
            String trDes2 = (viewMode == 1) ? "g" : "t";
            Bundle displayListThreadsParams = new Bundle();
            displayListThreadsParams.putString("tr_fid", getTabType());
            displayListThreadsParams.putString("tr_h",
                    TUtil.Null2Str(sessionCode));
            displayListThreadsParams.putString("tr_des", trDes);
            displayListThreadsParams.putString("tr_des2", trDes2);
            ABTestManager.getInstance(getLifecycleActivity()).generalLog_DisplayThreadList(displayListThreadsParams);
        } else {
            TUtil.logError("general", "generalLog_DisplayThread EMPTY LIST! Ignore actions!");
        }

    }

    public String generalLog_getTrRef(String trRef) {
        // The given reference is used only when the revision feature flag is on and the reference
        // is non-null; otherwise the home reference constant is used.
        return (Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION && trRef != null)? trRef : AB_GeneralLog.VALUE_TR_REF_HOME;
    }

    /* Not Festival */
    public void generalLog_ViewThread(TThread thread) {
        // Delegates with no reference, click position -1 and festival index -1.
        generalLog_ViewThread(null, thread, -1, -1);
    }

    /* Not Festival */
    public void generalLog_ViewThread(String trRef, TThread thread, int clickPos) {
        // Delegates with festival index -1, which marks a thread that is not a festival thread.
        generalLog_ViewThread(trRef, thread, clickPos, -1);
    }
    /**
     * @param festivalIndex The index value would be 0, 1, 2 to mark this thread as the 1st, 2nd or 3rd Festival List thread,
     *                      and -1 means the thread is not a Festival thread.
     * @param trRef Source of viewing thread
     * @param thread Passed-in thread
     * @param clickPos Position in list that user hit the thread
     * **/
    public void generalLog_ViewThread(String trRef, TThread thread, int clickPos, int festivalIndex)
    {
        // Returns without logging when there is no activity, view, thread or thread id.
        if (getLifecycleActivity() == null || getLifecycleActivity().getApplicationContext() == null) { return; }
        if (getView() == null) { return; }
        if (thread == null) {
            return;
        }

        if (thread.getTid() == null) {
            return;
        }

        Bundle params = new Bundle();
        ForumHelper.putThreadFid(thread, params, AB_GeneralLog.PARAM_TR_FID);
        params.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(thread.getGid()));
        ForumHelper.putThreadTid(thread, params, AB_GeneralLog.PARAM_TR_TID);
        params.putString(AB_GeneralLog.PARAM_TR_REF, generalLog_getTrRef(trRef));
        params.putString(AB_GeneralLog.PARAM_TR_CP,  AB_GeneralLog.getClickPos(clickPos));

        // The thread's own reference comes from the tab type, not trRef, so with the revision flag
        // off it always gets the home constant.
        thread.setAB_tr_ref(generalLog_getTrRef(getTabType()));
        String trDes = "";

        /** Add the session code into 'des' param. **/
        if (AppUtil.isValidStr(mABTestSessionCode)) {
            trDes = String.format(AB_GeneralLog.VALUE_TR_DES_HP, mABTestSessionCode);
            thread.setAB_sessionCode(mABTestSessionCode);
        }

        // With the revision flag off, trRef is added to the description as "hc_" plus trRef, after
        // a "|" if a session part is present. With the flag on, trRef is sent only through
        // PARAM_TR_REF.
        if (!Feature.ENABLE_AB_TEST_GENERAL_LOG_VIEWTHREAD_REVISION && AppUtil.isValidStr(trRef)) {
            if (trDes.length() > 0) {
                trDes = trDes.concat("|");
            }
            trDes = trDes.concat(String.format("hc_%s", trRef));
        }

        /** 如果是 Uwants APP 且 thread 有 image A/B, 需要加上A/B Test 的參數 **/
        if (AppUtil.isUwantsApp() && thread.getImageAB() != null) {
            String abTestImageABCode = String.format(
                    AB_GeneralLog.VALUE_TR_ABP, thread.getImageAB());
            // The image A/B code is appended directly, with no "|" separator.
            trDes = String.format("%1$s%2$s", trDes, abTestImageABCode);
        }

        if (festivalIndex >= 0) {
            /** Add festival list index. **/
            if (trDes.length() > 0) {
                trDes = trDes.concat("|");
            }
            // The festival index is written one-based, so index 0 becomes 1.
            trDes = trDes.concat(String.format(AB_GeneralLog.VALUE_TR_DES_FESTIVAL, festivalIndex+1));

        }

        // trDes is never null at this point; when no part applies, it stays an empty string.
        params.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(trDes));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(params);
    }

    /**
     * The list's scroll listener of HomeListBaseFragment. The body stays in the anonymous subclass in HomeListBaseFragment; this class holds the outer object
     * for the runnables that the listener posts.
     */
    public abstract static class HomeListOverlayBubbleScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Held so that runnables posted by the listener can reach the fragment.
         */
        public final HomeListBaseFragment homeListBaseFragment;

        public HomeListOverlayBubbleScrollListener(HomeListBaseFragment outer) {
            homeListBaseFragment = outer;
        }
    }
}
