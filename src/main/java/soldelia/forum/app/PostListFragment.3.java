package soldelia.forum.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import java.util.ArrayList;
import java.util.List;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.bbcode.BBCodeUtil;
import soldelia.forum.dto.PostDraft;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.ui.LlmFastScroller;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.RecyclerViewPositionHelper;
import soldelia.forum.util.TUtil;
import unnamed.ForumHelper;

public class PostListFragment extends PostListBaseFragment
{
    // Basic Android Essentials, or virtual view objects ~ onCreateView
    public LlmFastScroller                 mFastScroller;

    public ViewGroup                       loExtendedReadingSuggestion;
    public View                            mBottomSheetExtendedReadingSuggestion;
    public NeoEditText_SimpleWebView       mEtInputReply;
    public View                            furtherActionView;
    public View                            mProgressView;
    public View                            mFabPageControl;
    public ViewGroup                       mWrapperFooter;
    public LinearLayoutManager             mLayoutManager;
    public RecyclerViewPositionHelper      mRecyclerViewHelper;

    public static final String             TAG = PostListFragment.class.getSimpleName();
    /**
     * A value of -1 means no floor has been selected.
     */
    public int                        mSelectedFloor = -1;

    public boolean        is_generalLog_ExtendedThreadList_done = false;
    /**
     * This holds the last non-null mode passed to generalLog_ExtendedThreadList.
     */
    public       String mBottomSheetERSMode = null;

    // A/B test: Extended Reading
    public ArrayList<TThread> mExtendedReadingList = new ArrayList<>();
    public ArrayList<TThread> mExtendedReadingRelatedList = new ArrayList<>(0);

    // Handlers
    public Handler mHandler = new Handler();

    //Neworld API : REPLY POST
    public void fireSubmitQuickReply()
    {
        if(getLifecycleActivity() != null && mEtInputReply != null)
        {
            TPost quote = null;
            TUtil.log(TAG, "fireSubmitQuickReply()");
            try
            {
                // The forum id is empty when the navigation has no forum.
                String fid = (getNavigation() != null && getNavigation().getForum() != null) ? TUtil.Null2Str(getNavigation().getForum().getFid()) : "";
                String tid = getTid();
                String message = mEtInputReply.getText().toString().trim();
                // Content from the BBCode draft is preferred over the plain text. The plain text
                // is used only when the draft content is empty.
                PostDraft postDraft = BBCodeUtil.saveBBCodeIntoPostDraft(mEtInputReply.getEditableText(), new PostDraft(), true,
                        true);
                message = TUtil.Null2Str(
                        postDraft != null && AppUtil.isValidStr(postDraft.getContent())
                        ? postDraft.getContent()
                        : message);
                quote = mFooterQuickReply.getQuotePost();
                message = message.trim();
                // For a quote, the quote is closed and the wait dialog is shown before the quoted
                // post is fetched. The message travels inside the listener.
                if(quote != null)
                {
                    String pid = quote.getPid();
                    if (mFooterQuickReply != null)
                        mFooterQuickReply.closeQuote();
                    AppUtil.showWaitDialog(getContext());
                    QuotePostListener quoteListener = new QuotePostListener(message, fid, pid, tid, false);
                    TPhoneService.newInstance(TAG)
                            .quotePost( quoteListener, new QuotePostErrorListener(getLifecycleActivity()), tid, pid);
                }
                else
                {
                    fireReplyPostApi(fid, "", tid, message, false);
                }
            }
            catch (Exception e)
            {
                TUtil.printException(e);
            }
        }
    }

    public final synchronized void generalLog_AB_Cover_Photo(TThread thread, String gid, String fid)
    {
        // Cover-photo logging applies only to the Uwants app and only to threads that carry an
        // image variant.
        if(!AppUtil.isUwantsApp()
                || thread == null
                || thread.getImageAB() == null
                || thread.isLoggedAbCover())
            return;
        // The thread is marked before logging, so repeated extended-list logs do not log its cover
        // again.
        thread.setLoggedAbCover(true);
        TUtil.log(String.format("jordan >>>> generalLog_AB_Cover_Photo fid %s , gid %s ", fid, gid));
        Bundle abLog = new Bundle();
        abLog.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_POSTLIST);
        abLog.putString(AB_GeneralLog.PARAM_TR_GID, gid);
        abLog.putString(AB_GeneralLog.PARAM_TR_FID, fid);
        abLog.putString(AB_GeneralLog.PARAM_TR_TID, thread.getTid());
        // The description is the session part followed directly by the image-variant part, with no
        // separator.
        String des = String.format(AB_GeneralLog.VALUE_TR_DES_HP, getABTestExtendedThreadListSessionCode());

        String showcasePriority = String.format(AB_GeneralLog.VALUE_TR_ABP, thread.getImageAB());
        des = des + showcasePriority;
        TUtil.log(String.format("jordan >>>> generalLog_AB_Cover_Photo extend reading des %s ", des));
        abLog.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_CoverPhoto(abLog);
    }

    /**
     * A/B testing: logs the extended reading thread list once (or every time when a bottom sheet mode is given).
     */
    public final synchronized void generalLog_ExtendedThreadList(String mode)
    {
        // With a null mode, the log is sent at most once per fragment. A non-null mode logs every
        // time and records that mode.
        if ((mode == null && is_generalLog_ExtendedThreadList_done)
                || getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null)
            return;
        String h = getABTestExtendedThreadListSessionCode();
        List<TThread> list = mExtendedReadingList;
        if (h == null
                || list == null
                || list.isEmpty())
        {
            TUtil.logError("general", "generalLog_ExtendedThreadList EMPTY LIST! Ignore actions!");
            return;
        }
        // The done flag is set only after the list is checked, so an empty list lets a later call
        // try again.
        if(mode == null)
            is_generalLog_ExtendedThreadList_done = true;

        if(mode != null)
            mBottomSheetERSMode = mode;

        String gid = "";
        String fid = "";
        if (mNavigation != null)
        {
            gid = mNavigation.getGroup() != null ? TUtil.Null2Str(mNavigation.getGroup().getGid()) : "";
            fid = mNavigation.getForum() != null ? TUtil.Null2Str(mNavigation.getForum().getFid()) : "";
        }

        Bundle abLog = new Bundle();
        abLog.putString("tr_gid", TUtil.Null2Str(gid));
        abLog.putString("tr_fid", TUtil.Null2Str(fid));
        abLog.putString("tr_tid", TUtil.Null2Str(getTid()));
        abLog.putString("tr_h", TUtil.Null2Str(h));

        StringBuilder sb = new StringBuilder();
        int countMedium = 0;
        int countHigh = 0;
        for (TThread t : list)
        {
            if ("h".equalsIgnoreCase(t.getAB_exo()))
                countHigh++;
            else if ("m".equalsIgnoreCase(t.getAB_exo()))
                countMedium++;
        }

        if (mExtendedReadingRelatedList != null && mExtendedReadingRelatedList.size() > 0)
        {
            for (TThread t : mExtendedReadingRelatedList)
            {
                if ("h".equalsIgnoreCase(t.getAB_exo()))
                    countHigh++;
                else if ("m".equalsIgnoreCase(t.getAB_exo()))
                    countMedium++;
            }
        }
        // The counts from both lists are combined into the description. With medium 2, high 1 and
        // mode "x", it reads medium part | high part | x. With only medium counts, the separator
        // is still appended before the mode.
        if (countMedium > 0)
            sb.append(String.format(AB_GeneralLog.VALUE_TR_DES_EXNM, countMedium));
        if (sb.length() > 0)
            sb.append("|");
        if (countHigh > 0)
            sb.append(String.format(AB_GeneralLog.VALUE_TR_DES_EXNH, countHigh));

        if(AppUtil.isValidStr(mode))
            sb.append(String.format("%s%s", "|", TUtil.Null2Str(mode)));

        abLog.putString("tr_des", sb.toString());
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ExtendedThreadList(abLog);


        // Cover-photo logging covers only the main list, not the related list. Each thread is
        // logged at most once because of its own flag.
        for ( TThread t : list)
        {
            generalLog_AB_Cover_Photo(t , gid, fid);
        }
    }

    /**
     * A/B testing: logs a thread viewed by swiping to it from the post list.
     */
    public void generalLog_ViewThread_by_swiping(TThread t)
    {
        if(getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null
                || t == null
                || t.getTid() == null)
            return;
        Bundle abLog = new Bundle();
        ForumHelper.putThreadFid(t, abLog, AB_GeneralLog.PARAM_TR_FID);
        abLog.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(t.getGid()));
        ForumHelper.putThreadTid(t, abLog, AB_GeneralLog.PARAM_TR_TID);
        abLog.putString(AB_GeneralLog.PARAM_TR_REF, AB_GeneralLog.VALUE_TR_REF_POSTLIST_SWIPE);
        if(getThreadsBankViewModel() != null)
        {
            // The click position comes from the thread's index in the threads bank. It is omitted
            // when there is no view model.
            int index = getThreadsBankViewModel().getPosition(t.getTid());
            abLog.putString(AB_GeneralLog.PARAM_TR_CP, AB_GeneralLog.getClickPos(index));
        }
        // The swipe referrer is stored on the thread as well as in this log.
        t.setAB_tr_ref(AB_GeneralLog.VALUE_TR_REF_POSTLIST_SWIPE);

        // The session part is omitted when the thread has no session code. The image-variant part
        // is added only in the Uwants app.
        String des = AppUtil.isValidStr(t.getAB_sessionCode()) ? String.format(AB_GeneralLog.VALUE_TR_DES_HP, t.getAB_sessionCode()) : "";
        if(AppUtil.isUwantsApp() && t.getImageAB() != null)
        {
            des = des + String.format(AB_GeneralLog.VALUE_TR_ABP, t.getImageAB());
        }
        abLog.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ViewThread(abLog);
    }

    public void generalLog_WaterPostButtonClick(boolean turnOn)
    {
        if(getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null
                || getThreadInfo() == null
                || getTid() == null)
            return;

        String fid = "";
        String gid = "";
        if (mNavigation != null)
        {
            gid = mNavigation.getGroup() != null ? ForumHelper.groupGidOrEmpty(mNavigation) : "";
            fid = mNavigation.getForum() != null ? ForumHelper.forumFidOrEmpty(mNavigation) : "";
        }

        Bundle abLog = new Bundle();
        abLog.putString(AB_GeneralLog.PARAM_TR_FID, TUtil.Null2Str(fid));
        abLog.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gid));
        abLog.putString(AB_GeneralLog.PARAM_TR_TID, TUtil.Null2Str(getTid()));
        abLog.putString(AB_GeneralLog.PARAM_TR_REF, TUtil.Null2Str(mAB_tr_ref));
        // The on or off action reflects the button's new state as passed in.
        String action = (turnOn) ? AB_GeneralLog.VALUE_TR_ACTION_WBON : AB_GeneralLog.VALUE_TR_ACTION_WBOFF;
        abLog.putString(AB_GeneralLog.PARAM_TR_ACTION, TUtil.Null2Str(action));

        String des = AppUtil.isValidStr(mAB_hp_session_code) ? String.format(AB_GeneralLog.VALUE_TR_DES_HP, mAB_hp_session_code) : "";
        abLog.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_WaterPostButtonClick(abLog);
    }

    public void generalLog_WaterPostTotal()
    {
        if(getLifecycleActivity() == null
                || getLifecycleActivity().getApplicationContext() == null
                || getView() == null
                || getThreadInfo() == null
                || getTid() == null)
            return;

        String fid = "";
        String gid = "";
        if (mNavigation != null)
        {
            gid = mNavigation.getGroup() != null ? ForumHelper.groupGidOrEmpty(mNavigation) : "";
            fid = mNavigation.getForum() != null ? ForumHelper.forumFidOrEmpty(mNavigation) : "";
        }

        Bundle abLog = new Bundle();
        abLog.putString(AB_GeneralLog.PARAM_TR_FID, TUtil.Null2Str(fid));
        abLog.putString(AB_GeneralLog.PARAM_TR_GID, TUtil.Null2Str(gid));
        abLog.putString(AB_GeneralLog.PARAM_TR_TID, TUtil.Null2Str(getTid()));
        abLog.putString(AB_GeneralLog.PARAM_TR_REF, TUtil.Null2Str(mAB_tr_ref));

        String abs = AppUtil.isValidStr(mAB_hp_session_code) ? String.format(AB_GeneralLog.VALUE_TR_DES_HP, mAB_hp_session_code) : "";
        // When a session part exists, "|" follows it before the water-post total. Otherwise the
        // total stands alone.
        StringBuilder sb  = ForumHelper.newBuilderFromString(abs.length() > 0 ? ForumHelper.concatStrings(abs, "|") : abs);
        String des = ForumHelper.formatWithParts(AB_GeneralLog.VALUE_TR_DES_WATER, new Object[]{NumberUtil.parseInt(getThreadInfo().getWaterPostTotal())},
                sb);

        abLog.putString(AB_GeneralLog.PARAM_TR_DES, TUtil.Null2Str(des));
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_WaterPostTotal(abLog);

    }

    public final int getCurrentPage()
    {
        // The last visible position is clamped to the last post index, or to 0 when there are no
        // posts. The result is zero-based: positions 0 to NUM_POSTS_PER_PAGE-1 give page 0.
        int lastVisibleFloorPosition = Math.min(getRecyclerViewHelper().findLastVisibleItemPosition(), Math.max(getTotalPosts()-1, 0));
        return lastVisibleFloorPosition / NUM_POSTS_PER_PAGE;
    }

    /**
     *
     * @return the header view if it is the first item and it is visible, "null" value for else-cases
     */
    public final @Nullable View getFirstCellHeader_ifVisible()
    {
        View outView = null;
        View rootView;
        // The view is returned only when item 0 is the first visible item and its rootSubject view
        // is visible.
        if (mRecyclerViewHelper != null
                && mRecyclerViewHelper.findFirstVisibleItemPosition() == 0
                && mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true) != null
                && (rootView = mRecyclerViewHelper.findOneVisibleChild(0, 1, false, true).findViewById(R.id.rootSubject)) != null
                && rootView.getVisibility() == View.VISIBLE)
        {
            outView = rootView;
        }
        return outView;
    }

    public final View getListFooterViewRefresh()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getLifecycleActivity());
        View view = layoutInflater.inflate(R.layout.view_post_list_footer_refresh, lvPost, false);

        View btnFooterRefresh = view.findViewById(R.id.btnFooterRefresh);
        if (btnFooterRefresh != null)
        {
            btnFooterRefresh.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (getLifecycleActivity() != null)
                    {
                        mProgressView.setVisibility(View.VISIBLE);
                        // The extended-reading lists are replaced with empty ones so they reload
                        // with the refreshed page.
                        mExtendedReadingList = new ArrayList<>();
                        mExtendedReadingRelatedList = new ArrayList<>();
                        // The page holding the last post is reloaded, never lower than page 1.
                        int targetPage = PostListUtil.getTargetPageByPosition(getTotalPosts() - 1);
                        refreshPostListByPage(targetPage > 0 ? targetPage : 1, -1);
                        TUtil.log(TAG, "getListFooterViewRefresh() btnFooterRefresh onClicked!!! targetPage: " + targetPage);
                    }
                }
            });
        }

        return view;
    }

    public final TThread getNextThread()
    {
        TThread nextThreadInfo = null;
        // Returns null when there is no threads bank view model.
        if(getThreadsBankViewModel() != null)
            nextThreadInfo = getThreadsBankViewModel().getNextThread(getTid());
        return nextThreadInfo;
    }

    public final TThread getPrevThread()
    {
        TThread prevThreadInfo = null;
        if(getThreadsBankViewModel() != null)
            prevThreadInfo = getThreadsBankViewModel().getPreviousThread(getTid());
        return prevThreadInfo;
    }

    /**
     * Intervals come in seconds from the thread info; they are used in turn, then the last one repeats.
     * Falls back to 15 seconds when none are given.
     */
    public long getNextUpdatePostPopularIntervalTime()
    {
        // Default of 15 seconds, used when the thread info has no intervals.
        long ret = 15000L;

        String[] intervalArray = null;
        if (getThreadInfo() != null
                && getThreadInfo().getPostPopularIntervals() != null)
        {
            intervalArray = getThreadInfo().getPostPopularIntervals().toArray(new String[0]);
        }

        if (intervalArray != null && intervalArray.length > 0)
        {
            // The counter only advances while it is below the array length, so the intervals are
            // used once each in order and then the last one repeats. For example, ["5","10","30"]
            // gives 5000, 10000, 30000, 30000 ms and so on.
            if(mNextUpdatePostPopularDelayTimeCount >= intervalArray.length)
            {
                ret = NumberUtil.parseInt(intervalArray[intervalArray.length - 1])* 1000L;
            }
            else
            {
                int pos = mNextUpdatePostPopularDelayTimeCount % intervalArray.length;
                ret = NumberUtil.parseInt(intervalArray[pos]) * 1000L; //譯 ms 單位
                mNextUpdatePostPopularDelayTimeCount = mNextUpdatePostPopularDelayTimeCount + 1;

            }
        }

        return ret;
    }

    public final synchronized RecyclerViewPositionHelper getRecyclerViewHelper()
    {
        // The helper is created on first use. getFirstCellHeader_ifVisible reads the field
        // directly, so it may see null there.
        if (mRecyclerViewHelper == null)
        {
            mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(lvPost);
        }
        return mRecyclerViewHelper;
    }

    public int mNextUpdatePostPopularDelayTimeCount;

    public ArrayList<View> mVponCoveredViews;
    @Override
    public ArrayList<View> getVponCoveredViews()
    {
        // Returns null once the view is gone or the fragment is detached. Entries can be null when
        // an id is not found or a field is unset.
        if (getView() == null || !isAdded())
            return null;
        if(mVponCoveredViews == null)
            mVponCoveredViews = new ArrayList<View>(0);
        mVponCoveredViews.add(getLifecycleActivity().findViewById(R.id.post_container_overlay));
        mVponCoveredViews.add(getLifecycleActivity().findViewById(R.id.consent_message_container));
        mVponCoveredViews.add(getView().findViewById(R.id.overlaySubject));
        mVponCoveredViews.add(getView().findViewById(R.id.wrapperPopularView));
        mVponCoveredViews.add(mFastScroller);
        mVponCoveredViews.add(mProgressView);
        mVponCoveredViews.add(mFabPageControl);
        mVponCoveredViews.add(mWrapperFooter);
        mVponCoveredViews.add(loExtendedReadingSuggestion);
        mVponCoveredViews.add(mBottomSheetExtendedReadingSuggestion);
        return mVponCoveredViews;
    }

    public final void gotoPage(int targetPage)
    {
        if (mListAdapter != null && mLayoutManager != null)
        {
            // This is one past the first post of the target page. For example, with 20 posts per
            // page and targetPage 2, dataSize is 41, so position 40 is scrolled to if at least 41
            // posts exist. Otherwise the last post is used.
            int dataSize = NUM_POSTS_PER_PAGE * targetPage + 1;
            int lastFloor = Math.min(getTotalPosts(), dataSize);
            int floorToScroll = -1;
            // With no posts, nothing scrolls and floorToScroll stays -1. The page then falls back
            // to 1 below.
            if(lastFloor > 0)
            {
                floorToScroll = lastFloor - 1;
                mLayoutManager.scrollToPositionWithOffset(floorToScroll, /* offset= */0);
            }
            targetPage = PostListUtil.getTargetPageByPosition(floorToScroll);
            targetPage = (targetPage > 0) ? targetPage : 1;
            // The floor is remembered only for pages not yet loaded. It is stored as a count
            // (lastFloor), not as the zero-based position scrolled to.
            if(!retrievedPages.contains(targetPage))
            {
                if(lastFloor > 0)
                {
                    mSelectedFloor = lastFloor;
                    TUtil.log(TAG, String.format("gotoPage() retrievedPages(%s) not found, set selected floor: %s)", targetPage, mSelectedFloor));
                }
            }
            // Load Data by page.
            loadDataByPage(targetPage);
            TUtil.log(TAG, String.format("gotoPage() scroll to floor: %s (data size: %s, total posts: %s, targetPage: %s)",
                    floorToScroll, dataSize, getTotalPosts(), targetPage));

            // This runs after half a second so the scroll and page load can settle before the
            // suggestion view is checked.
            mHandler.postDelayed(this::checkIfExtendedReadingSuggestionViewShouldShow, 500);
        }
    }

    /**
     * A/B test: logs the extended reading thread list once its view is attached to the window.
     */
    public final synchronized void handleABTest_generalLog_Extended_ThreadList()
    {
        // This only ever passes a null mode, so it shares the once-only flag. It also waits until
        // furtherActionView is attached to the window.
        if(  is_generalLog_ExtendedThreadList_done
                || getLifecycleActivity() == null
                || getView() == null
                || furtherActionView == null)
            return;
        if(!ViewCompat.isAttachedToWindow(furtherActionView))
            return;
        generalLog_ExtendedThreadList(null);

    }

}
