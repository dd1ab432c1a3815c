package soldelia.forum.app;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import androidx.fragment.app.Fragment;

import io.codetail.animation.SupportAnimator;
import io.codetail.animation.ViewAnimationUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.ABTest_Discuss;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.dto.TExtendReadingWrapper;
import soldelia.forum.dto.TNavigation;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TTypes;
import soldelia.forum.dto.TUserNameTag;
import soldelia.forum.dto.ThreadsBankViewModel;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.BottomSheet;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.ui.PostPageControlView;
import soldelia.forum.ui.behavior.NeoBottomSheetBehavior;
import soldelia.forum.util.FAHelper;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import unnamed.ReadingSuggestionCollapseRunnable;

import static soldelia.forum.ab_test.ABTest_Discuss.AB_18_C;
import static soldelia.forum.ab_test.ABTest_Discuss.AB_18_D;
import static soldelia.forum.app.PostReactBaseFragment.getNumOfUserTag;
import static soldelia.forum.util.AppUtil.isDiscussApp;
import static soldelia.forum.util.AppUtil.isUwantsApp;
import static soldelia.forum.util.AppUtil.isValidStr;
import static soldelia.forum.util.GAHelper.getGa_from;
import static soldelia.forum.util.GAHelper.log_Post_List_Screen_View;
import static soldelia.forum.util.GAHelper.log_Submit_New_Thread_event;
import static soldelia.forum.util.GAHelper.log_Successfully_Create_New_Thread_event;
import static soldelia.forum.util.GAHelper.log_Unsuccessfully_Create_New_Thread_event;
import static soldelia.forum.util.GAHelper.log_WedPoll_Screen_View;
import static soldelia.forum.util.TUtil.Null2Str;
import static soldelia.forum.util.TUtil.log;
import static soldelia.forum.util.TUtil.logError;
import static unnamed.ForumHelper.appendFormatted;
import static unnamed.ForumHelper.concatIntString;
import static unnamed.ForumHelper.concatStrings;
import static unnamed.ForumHelper.forumFidOrEmpty;
import static unnamed.ForumHelper.groupGidOrEmpty;
import static unnamed.ForumHelper.newStringBuilder;

public class PostListFragment extends PostListBaseFragment {
    public static final String TAG = PostListFragment.class.getSimpleName();
    public NeoEditText_SimpleWebView mEtInputReply;
    public ArrayList<TUserNameTag> userTagList;

    public BottomSheet mBottomSheet;
    public ViewGroup mOverlaySubject;

    public NeoBottomSheetBehavior mBottomSheetBehaviorExtendedReadingSuggestion;
    public long mAdPostListScreenTimeStarted = 0;

    public PostPageControlView mLoPageControl;

    public ArrayList<TThread> mExtendedReadingList = new ArrayList<>();
    public ArrayList<TThread> mExtendedReadingRelatedList = new ArrayList<>(0);

    public String mABTestDiscussExpt18Variant = ABTest_Discuss.AB_18_A;

    public boolean isFirstDataApiCall = true;
    public int mVisivbleHeaderHeight;

    /**
     * Opens a thread picked from an extended-reading list and logs the click. It requires a live
     * activity and a position inside data; anything else is logged and dropped. It also requires a
     * non-null entry at that position, which is dropped silently. The description sent as
     * PARAM_TR_DES has the form "<hash part>|<exo part>[|ssCode][ABP part]".
     */
    public final void handleClicksOnExtendedReading(int position, List<? extends TThread> data, String ssCode) {
        if (getLifecycleActivity() == null || data == null
                || position < 0 || position >= data.size()) {
            TUtil.logError(TAG, "handleClicksOnExtendedReading invalid list data or position, ignore action!");
            return;
        }

        // Any open quote in the quick reply is closed before leaving for another thread.
        if (mFooterQuickReply != null && mFooterQuickReply.getQuotePost() != null) {
            mFooterQuickReply.closeQuote();
        }

        final TThread thread = data.get(position);
        if (thread == null) {
            return;
        }

        // assign AB_sessionCode
        thread.setAB_sessionCode(getABTestExtendedThreadListSessionCode());

        thread.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_POSTLIST);

        // GA Log
        String fid = thread.getFid();
        String fname = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), thread.getFid());
        String gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), fid);
        String gname = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), fid);
        String tid = thread.getTid();
        String title = thread.getSubject();
        GAHelper.log_click_on_extended_reading_thread(getLifecycleActivity(), fid, fname, gid, gname, tid, title);

        Bundle bundle = new Bundle();
        bundle.putString(AB_GeneralLog.PARAM_TR_GID, gid);
        bundle.putString(AB_GeneralLog.PARAM_TR_FID, fid);
        bundle.putString(AB_GeneralLog.PARAM_TR_TID, tid);
        bundle.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_POSTLIST);
        bundle.putString(AB_GeneralLog.PARAM_TR_CP, AB_GeneralLog.getClickPos(position));
        String hash = null;

        StringBuilder desSb = new StringBuilder();
        String sessionCode = Null2Str(thread.getAB_sessionCode());

        if (isValidStr(sessionCode)) {
            hash = sessionCode;
        }

        if (hash != null) {
            desSb.append(String.format(AB_GeneralLog.VALUE_TR_DES_HP, hash));
        }

        // The separator is added only after a hash part, so an empty session code gives just the
        // exo value with no leading "|".
        if (desSb.toString().length() > 0) {
            desSb.append("|");
        }

        // Only "h", in any case, selects EXOH. Null or any other value falls to EXOM.
        if ("h".equalsIgnoreCase(thread.getAB_exo())) {
            desSb.append(AB_GeneralLog.VALUE_TR_DES_EXOH);
        } else {
            desSb.append(AB_GeneralLog.VALUE_TR_DES_EXOM);
        }

        String existingDesc = desSb.toString();
        String abValueDesForViewThreadFromExtendedReading = existingDesc;

        log("general", String.format("getABValueDesForViewThreadFromExtendedReading retval: %s [H: %s]", abValueDesForViewThreadFromExtendedReading, hash));
        if (isValidStr(ssCode)) {
            abValueDesForViewThreadFromExtendedReading = String.format("%1$s|%2$s", abValueDesForViewThreadFromExtendedReading, ssCode);
        }

        // The image AB part is appended with no "|" separator. Any separator must come from the
        // VALUE_TR_ABP format itself.
        if (isUwantsApp() && thread.getImageAB() != null) {
            abValueDesForViewThreadFromExtendedReading = String.format("%1$s%2$s", abValueDesForViewThreadFromExtendedReading, String.format(AB_GeneralLog.VALUE_TR_ABP, thread.getImageAB()));
        }

        bundle.putString(AB_GeneralLog.PARAM_TR_DES, Null2Str(abValueDesForViewThreadFromExtendedReading));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(bundle);

        // Set extra threads data for swipe.
        if (ThreadsBankViewModel.isFeatureOn(getLifecycleActivity())
                && SettingManager.getInstance(getContext()).isSwipePostListEnabled()
        ) {
            ThreadsBankViewModel.addExtra(getABTestExtendedThreadListSessionCode(), data);
        }

        NaviManager.viewExtendedReadingThreads(getLifecycleActivity(), thread);
    }

    /**
     * Appends to the lists rather than replacing them, so repeated calls accumulate entries and
     * duplicates are kept. The related list is filled only in the Discuss app under experiment 18
     * variants C or D.
     */
    public final void handleExtendingReadingList(final TExtendReadingWrapper extendReadingWrapper) {
        if (extendReadingWrapper == null || getLifecycleActivity() == null) {
            return;
        }

        if (extendReadingWrapper.getListExtendedReading() != null
                && extendReadingWrapper.getListExtendedReading().size() > 0) {
            mExtendedReadingList.addAll(extendReadingWrapper.getListExtendedReading());
            logError(String.format("getListExtendedReading added data size: %s", mExtendedReadingList.size()));
        }

        if (isDiscussApp()
                && (AB_18_C.equals(mABTestDiscussExpt18Variant) || AB_18_D.equals(mABTestDiscussExpt18Variant))
                && extendReadingWrapper.getListRelatedExtendedReading() != null
                && extendReadingWrapper.getListRelatedExtendedReading().size() > 0) {
            mExtendedReadingRelatedList.addAll(extendReadingWrapper.getListRelatedExtendedReading());
            logError(String.format("getListRelatedExtendedReading added data size: %s", mExtendedReadingRelatedList.size()));
        }

        updateExtendedReadingListViews();
        handleABTest_generalLog_Extended_ThreadList();
    }

    public boolean isReadyToShowExitSplashAd() {
        boolean isReady = NWAdManager.getInstance(getLifecycleActivity()).canShowSplashAd()
                && isAdPostListScreenTimeMatched();
        log(TAG, String.format("isReadyToShowExitSplashAd: %s", isReady));
        return isReady;
    }

    /**
     * The configured screen time is in seconds and is turned into milliseconds here. For example,
     * 30 becomes 30000, so with a start of T the ad is ready once now >= T + 30000. A configured
     * time of zero or less always counts as ready.
     */
    public synchronized boolean isAdPostListScreenTimeMatched() {
        long adPostListScreenTime = NWAdManager.getInstance(getLifecycleActivity()).getAdPostListScreenTime() * 1000;
        long timestampNow = System.currentTimeMillis();

        boolean isAdUnitReady = true;
        if (adPostListScreenTime > 0 && timestampNow < mAdPostListScreenTimeStarted + adPostListScreenTime) {
            isAdUnitReady = false;
            Log.w(TAG, String.format("isAdPostListScreenTimeMatched AD will be ready after %s ms", (mAdPostListScreenTimeStarted + adPostListScreenTime - timestampNow)));
        }
        return isAdUnitReady;
    }

    public void handleThreadForBuySaleIfNeeded() {
        if (isUwantsApp()) {
            TUtil.logError(TAG, "handleThreadForBuySaleIfNeeded() This feature is for Discuss only.");
            return;
        }
        PostListUtil.isThreadForBuySale(getThreadInfo());
    }

    public void handleThreadClosedIfNeeded() {
        if (isUwantsApp()) {
            TUtil.logError(TAG, "handleThreadClosedIfNeeded() This feature is for Discuss only.");
            return;
        }
        if (PostListUtil.isThreadClosed(getThreadInfo())
                || PostListUtil.isAutoClosed(getThreadInfo())
                || PostListUtil.isArchived(getThreadInfo())) {
            showAlertForThreadClosedIfApplicable();
        }
    }

    /**
     * Returns true only when a shown sheet was dismissed. The reference is cleared, so a second
     * call returns false.
     */
    public final boolean hideAdminControlPanel() {
        if (mBottomSheet != null && mBottomSheet.isShown()) {
            mBottomSheet.dismiss();
            mBottomSheet = null;
            return true;
        }
        return false;
    }

    public final void hideBottomSheetExtendedReadingSuggestion() {
        if (!isAdded() || getView() == null || mBottomSheetBehaviorExtendedReadingSuggestion == null) {
            return;
        }

        // Posted to the view's queue rather than run directly, so it runs on a later turn of the
        // main thread.
        getView().post(new ReadingSuggestionCollapseRunnable(this));
    }

    public final void hideOverlaySubject() {
        if (mOverlaySubject == null || mOverlaySubject.getVisibility() == View.GONE || getLifecycleActivity() == null) {
            return;
        }
        // Nothing to hide when the overlay is only as tall as the visible header.
        if (mVisivbleHeaderHeight == mOverlaySubject.getHeight()) {
            return;
        }
        Animation anim = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.slide_up);
        mOverlaySubject.startAnimation(anim);

        // GONE is applied 100 ms after the slide starts. The field is checked again because it may
        // have been cleared by then.
        mOverlaySubject.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mOverlaySubject != null) {
                    mOverlaySubject.setVisibility(View.GONE);
                }
            }
        }, 100);
    }

    public final boolean hidePageControl(boolean hideKB, boolean animate) {
        if (mLoPageControl == null) {
            return false;
        }
        if (!mLoPageControl.isShown()) {
            return false;
        }

        // Records the closed state before hiding, in both the animated and the instant case.
        PrefUtil.setBoolean(getLifecycleActivity(), "PREF_POST_PAGE_CONTROL_OPEN", false);

        if (hideKB) {
            TUtil.hideKeyboard(getLifecycleActivity());
        }
        // The reveal shrinks from a radius equal to the width down to 0. For bottom 800 and height
        // 200 the centre y is 800 - 100 = 700.
        int x = 0;
        int y = mLoPageControl.getBottom() - (mLoPageControl.getHeight() / 2);

        if (animate) {
            SupportAnimator cicularAnimator = ViewAnimationUtils.createCircularReveal(
                    mLoPageControl, x, y,
                    mLoPageControl.getWidth(), 0);
            cicularAnimator.addListener(new SupportAnimator.SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd() {
                    super.onAnimationEnd();
                    // The field may be cleared during the 250 ms animation.
                    if (mLoPageControl == null) {
                        return;
                    }
                    mLoPageControl.setVisibility(View.GONE);
                }
            });
            cicularAnimator.setInterpolator(new AccelerateInterpolator());
            cicularAnimator.setDuration(250);
            cicularAnimator.start();
        } else {
            mLoPageControl.setVisibility(View.GONE);
        }

        return true;
    }

    public final void hideQuickReplyAndKeyboard() {
        if (getLifecycleActivity() == null || mFooterQuickReply == null) {
            return;
        }
        TUtil.closeKeyboard(getLifecycleActivity(), mFooterQuickReply);

        mFooterQuickReply.hideAllKeyboards();
    }

    /**
     * Needs a context, a navigation and thread info, or nothing is sent.
     */
    public final void initDmpExtrasForGTM() {
        if (getContext() == null
                || getNavigation() == null
                || mThreadInfo == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        TNavigation navigation = getNavigation();

        /** gid */
        String gname = null;
        /** fid */
        String fname = null;
        /** subfid */
        String subfname = null;
        if (navigation != null) {
            fname = Null2Str(navigation.getForum() != null ? navigation.getForum().getName() : null);
            // With a parent forum, the parent is reported as the forum and the current forum as the sub-forum
            if (navigation.getFup() != null && isValidStr(navigation.getFup().getFid()) && isValidStr(navigation.getFup().getName())) {
                subfname = fname;
                fname = Null2Str(navigation.getFup().getName());
            }

            String gid = Null2Str(navigation.getGroup() != null ? navigation.getGroup().getGid() : null);
            gname = Null2Str(navigation.getGroup() != null ? navigation.getGroup().getName() : null);
            String fid = Null2Str(navigation.getForum() != null ? navigation.getForum().getFid() : null);
            String subfid = Null2Str(navigation.getFup() != null ? navigation.getFup().getFid() : null);
        }
        String types = "";

        // Joins every non-empty type value with commas. For example, "A" and "B" build "A,B,", and
        // the last char is then cut to give "A,B". The single getType() value is used only when
        // the list is null or empty.
        if (mThreadInfo != null) {
            if (mThreadInfo.getTypes() != null && mThreadInfo.getTypes().size() > 0) {
                int size = mThreadInfo.getTypes().size();
                for (int i = 0; i < size; i++) {
                    TTypes type = mThreadInfo.getTypes().get(i);
                    if (type != null && isValidStr(type.getValue())) {
                        StringBuilder builder = newStringBuilder(types);
                        types = appendFormatted("%s,", new Object[]{type.getValue()}, builder);
                    }
                }


                if (types != null && types.length() > 0) {
                    types = types.substring(0, types.length() - 1);
                }
            } else if (mThreadInfo.getType() != null
                    && isValidStr(mThreadInfo.getType().getValue())) {
                types = mThreadInfo.getType().getValue();
            }
        }

        if (isValidStr(gname)) {
            // Removes the ":: " and " ::" decorations around the group name before it is sent.
            map.put("dmp_gid_name", FAHelper.convertBehaviorValueForDmpLotame(gname.replace(":: ", "").replace(" ::", "")));
        }
        if (isValidStr(fname)) {
            map.put("dmp_fid_name", FAHelper.convertBehaviorValueForDmpLotame(fname));
        }
        if (isValidStr(subfname)) {
            map.put("dmp_subfid_name", FAHelper.convertBehaviorValueForDmpLotame(subfname));
        }
        if (isValidStr(types)) {
            map.put("dmp_types", FAHelper.convertBehaviorValueForDmpLotame(types));
        }
        // Sent on every call, unlike the name keys, which are added only when non-empty.
        map.put("dmp_isfirstapicall", this.isFirstDataApiCall ? "1" : "0");
        GAHelper.setPostListDmpExtras(map);
    }

    /**
     * True when the notification_update feature is on and notifications are enabled. It is also
     * true when the power save flag is compiled in and the user has enabled power save mode.
     */
    public final boolean isEnabledSubscriptionChannel() {
        return (FeatureManager.shouldFeatureOn(getContext(), "notification_update")
                && SettingManager.getInstance(getContext()).areNotificationsEnabled())
                || (Feature.ENABLE_POWER_SAVE_MODE
                && SettingManager.getInstance(getLifecycleActivity()).isPowerSaveModeEnabled());
    }

    /**
     * True when the fragment on top of post_container is any PostListFragment, not necessarily
     * this instance.
     */
    public synchronized boolean isPostListFragmentActive() {
        boolean isActive = false;
        Fragment topFrag = null;
        if (getLifecycleActivity() != null && getLifecycleActivity().getSupportFragmentManager() != null) {
            topFrag = getLifecycleActivity().getSupportFragmentManager().findFragmentById(R.id.post_container);
            if (topFrag != null && topFrag instanceof PostListFragment) {
                isActive = true;
            }
        }
        log(TAG, String.format("isPostListFragmentActive: %s [%s]", isActive, topFrag != null ? topFrag.getClass().getSimpleName() : null));
        return isActive;
    }

    public void loadDataByPage(int page) {
        loadDataByPage(page, null, null);
    }

    /**
     * Page -1 means the load is driven by pid instead of a page number.
     */
    public void loadDataByPid(String pid) {
        loadDataByPage(-1, pid, null);
    }

    /**
     * A null tag only restores the cursor, clamped to the text length. Otherwise userTagList must
     * already exist, because the tag is added to it.
     */
    public void loadUserNameTagIntoViews(int position, TUserNameTag tag) {
        setQuickReplyView(true, false);
        if (mEtInputReply == null) {
            return;
        }
        String editTextTrim = mEtInputReply.getEditableText().toString();
        if (tag == null) {
            mEtInputReply.setSelection(position > mEtInputReply.getText().length() ? mEtInputReply.getText().length() : position);
            return;
        }
        StringBuilder stringBuilder = new StringBuilder();
        userTagList.add(tag);
        stringBuilder.append(mEtInputReply.getEditableText().toString());
        int length = editTextTrim.length();
        // Find where the '@' that starts the tag sits
        int tagStart = position;
        if (editTextTrim.charAt(position) != '@') {
            for (int i = position; i < length; i++) {
                log(TAG, String.format("loadUserNameTagIntoViews postStr.charAt(i) %s , i %s",
                        editTextTrim.charAt(i), i));
                if ((editTextTrim.charAt(i) == ' ' || editTextTrim.charAt(i) == '\n')
                        && (i + 1) < length && editTextTrim.charAt(i + 1) == '@') {
                    tagStart = i + 1;
                    break;
                }
            }
        }
        // Drops the '@' and puts the markup in its place. For uid 12 and name "Amy" the insert is
        // "[taguid=12]Amy[/taguid] ", which is 24 chars, so the cursor goes to position + 24.
        stringBuilder.deleteCharAt(tagStart);
        String str = String.format("[taguid=%1$s]%2$s[/taguid] ", tag.getUid(), tag.getName());
        stringBuilder.insert(tagStart, String.format("[taguid=%1$s]%2$s[/taguid] ", tag.getUid(), tag.getName()));
        mEtInputReply.loadData(stringBuilder.toString(), null, null, null, null, userTagList, position + str.length());
    }

    /**
     * With isSubmit, isQuickReplyView takes precedence: it logs a submit event, otherwise success
     * or failure is logged by isLogSuccess. Without isSubmit, a screen view is logged only when
     * the thread navigation has forum, group and parent forum.
     */
    public void logGAScreenAndSubmit(boolean isSubmit, boolean isQuickReplyView, boolean isLogSuccess, String errorMsg, boolean isAdGuard) {
        TNavigation navigation = getNavigation();
        String gid = null;
        String gname = null;
        String fid = null;
        String fname = null;
        if (navigation != null) {
            if (navigation.getGroup() != null) {
                gid = groupGidOrEmpty(navigation);
                gname = Null2Str(navigation.getGroup().getName());
            }
            if (navigation.getForum() != null) {
                fid = forumFidOrEmpty(navigation);
                fname = Null2Str(navigation.getForum().getName());
            }
        }

        int numOfTaggedUser = 0;
        if (mEtInputReply != null && mEtInputReply.getEditableText() != null) {
            numOfTaggedUser = getNumOfUserTag(mEtInputReply.getEditableText().toString());
        }

        if (isSubmit) {
            if (isQuickReplyView) {
                log_Submit_New_Thread_event(getLifecycleActivity(), "quick_reply", "Quick Reply",
                        gid, gname, fid, fname, gid, fid, "0", "n", "n", "n", "n", "n", "n",
                        "0", "0", "0", "0", concatIntString(numOfTaggedUser, ""));
            } else if (isLogSuccess) {
                log_Successfully_Create_New_Thread_event(getLifecycleActivity(), "Submit Reply Success",
                        "quick_reply", gid, gname, fid, fname, "0", "n", "n", "n", "n", "n", "n", "n",
                        "0", "0", "0", "0", concatIntString(numOfTaggedUser, ""));
                FabricHelper.logPostReply(getLifecycleActivity(), concatStrings(gid, gname), fid + fname, isAdGuard);
            } else {
                log_Unsuccessfully_Create_New_Thread_event(getLifecycleActivity(), "quick_reply",
                        gid, gname, fid, fname, "0", errorMsg);
            }
        } else {
            if (getLifecycleActivity() != null && mThreadInfo != null && mThreadInfo.getNavigation() != null && mThreadInfo.getNavigation().getForum() != null
                    && mThreadInfo.getNavigation().getGroup() != null && mThreadInfo.getNavigation().getFup() != null) {
                boolean hasPoll = mThreadInfo.getPoll() != null;
                // A poll thread in the forum whose fid equals xd_ga_webPollFid is logged as a web
                // poll view. A voted value of "1" maps to "y".
                if (hasPoll && getString(R.string.xd_ga_webPollFid).equals(mThreadInfo.getNavigation().getForum().getFid())) {
                    // 這是網投票頁來的
                    String isVote = "1".equals(mThreadInfo.getPoll().getVoted()) ? "y" : "n";
                    log_WedPoll_Screen_View(getLifecycleActivity(), gid, gname, fid, fname, getGa_from(), isVote);
                } else {
                    // This is the selected thread's fid, or null when there is no selection or
                    // thread.
                    String isAdguardTurnOn = mThreadSelection != null ? mThreadSelection.thread != null ? mThreadSelection.thread.getFid() : null : null;
                    log_Post_List_Screen_View(getLifecycleActivity(), gid, gname, fid, fname, getGa_from(), hasPoll, isAdguardTurnOn, null);
                }
            }
        }
    }


}
