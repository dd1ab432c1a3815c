package soldelia.forum.app;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.app.sns.SNS;
import soldelia.forum.app.sns.SocialShareDialog;
import soldelia.forum.app.sns.SocialShareTool;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.dto.TShareAddedWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.ExtendedReadingSuggestionView;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PostListUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import unnamed.ForumHelper;
import unnamed.ShowExtendedReadingRunnable;

public class PostListFragment extends PostListBaseFragment
{
    public static final String TAG = PostListFragment.class.getSimpleName();

    public static long mERSLastShownTime = -1;

    public NeoEditText_SimpleWebView mEtInputReply;
    public LinearLayout mFooterAdContainer;

    public View furtherActionView;

    public ViewGroup mOverlaySubject;

    public int mSelectedFloor = -1;
    public int overlaySubHeight = 0;

    // Extended Reading Suggestion
    public ExtendedReadingSuggestionView mExtendedReadingSuggestionView;
    public boolean hasExtendedReadingSuggestionViewShown = false;
    public boolean pauseERSShowing;
    public int initExtendedReadingSuggestionStartIndex = -1;
    public boolean isEnabledExtendedReadingSuggestionPopup;
    public Boolean isUsingUIExtendedReadingSuggestion;
    public final int mERSTargetFloorTrigger;
    public final long mERSCoolDownTime;
    public int mERSLastScrolledFloor;

    public ViewTreeObserver.OnGlobalLayoutListener mOverlaySubjectOnGlobalLayoutListener;

    public boolean isFavoriteCallInProgress;
    public boolean isUsingPostReplyJump;
    public boolean isUsingQuotedPostJump;

    public int mVisivbleHeaderHeight;

    /**
     * Decides on each scroll check whether to show the extended reading suggestion. The conditions
     * are: feature on, footer not reached, not paused, not shown yet, no keyboard, a target floor
     * reached with the cool down over, and the scroll moving downwards. Synchronized so
     * overlapping checks cannot both pass the shown flag.
     */
    public final synchronized void checkIfExtendedReadingSuggestionViewShouldShow()
    {
        final String FUNC = "checkIfExtendedReadingSuggestionViewShouldShow()";
        if (getLifecycleActivity() == null || lvPost == null || getRecyclerViewHelper() == null) {
            return;
        }

        if (!isEnabledExtendedReadingSuggestionPopup) {
            TUtil.logError(TAG, FUNC + " This feature is not applicable!");
            return;
        }
        RecyclerView.LayoutManager layoutManager = lvPost.getLayoutManager();
        if (layoutManager != null) {
            // The last attached child is the footer with the extended reading section, so any
            // suggestion is dismissed and no new one is considered.
            View lastListItem = layoutManager.getChildAt(layoutManager.getChildCount() - 1);
            if (lastListItem != null && lastListItem == furtherActionView) {
                TUtil.logError(TAG, FUNC + " reach the footer extended reading section, hide the suggestion view!");
                scheduleToDismissExtendedReadingSuggestionViews(true);
                return;
            }
        }
        // Each call while paused clears both jump flags, so a reply or quote jump made during the
        // pause is not carried past it.
        if (pauseERSShowing) {
            TUtil.logError(TAG, FUNC + " PAUSE !!!!");
            isUsingPostReplyJump = false;
            isUsingQuotedPostJump = false;
            return;
        }
        // Once the flag is set below, every later call stops here.
        // isUsingUIExtendedReadingSuggestion is a Boolean and is unboxed here.
        if (hasExtendedReadingSuggestionViewShown || (isUsingUIExtendedReadingSuggestion && mExtendedReadingSuggestionView == null)) {
            return;
        }

        if (mFooterQuickReply != null && (mFooterQuickReply.isAndroidKeyboardShowing() || mFooterQuickReply.isEmoticonKeyboardShowing())) {
            TUtil.logError(TAG, FUNC + " Keyboard is showing! Ignore action!");
            return;
        }

        final int lastListIndex = getRecyclerViewHelper().findLastVisibleItemPosition();
        // Index 0 and any index at or past the post count (rows after the posts) never trigger the
        // popup.
        if (lastListIndex <= 0 || lastListIndex >= getTotalPosts()) {
            return;
        }

        // Check1: target floor reached and cool down over?
        boolean isReadyToShowPopup = false;
        boolean isExtendedReadingSuggestionCoolDownReady = false;
        // currentFloor is 1-based, so list index 9 is floor 10. With a trigger of 5, only floors
        // 5, 10, 15 and so on can pass check 1.
        final int currentFloor = lastListIndex + 1;
        if (currentFloor % mERSTargetFloorTrigger == 0) {
            // mERSLastShownTime is static, so the cool down applies across all instances of this
            // fragment; -1 means no suggestion has been shown yet. Times are in milliseconds: if
            // it was shown at t, it is ready again once now - t >= mERSCoolDownTime.
            isExtendedReadingSuggestionCoolDownReady =
                    mERSLastShownTime == -1 || ((System.currentTimeMillis() - mERSLastShownTime) >= mERSCoolDownTime);
            if (isExtendedReadingSuggestionCoolDownReady) {
                TUtil.logError(TAG, "isExtendedReadingSuggestionCoolDownReady? YES");
            }
            isReadyToShowPopup = isExtendedReadingSuggestionCoolDownReady;
        }

        final int scrolledOffset = -1;
        // Check2: scrolling upwards cancels the popup
        if (currentFloor <= mERSLastScrolledFloor) {
            isReadyToShowPopup = false;

            if (currentFloor != mERSLastScrolledFloor) {
                TUtil.logError(TAG, String.format(FUNC + " scrolling UPWARDS!!!! Cancel to show the popup.... currentFloor[%s] lastScrolledFloor[%s]"
                        , currentFloor, mERSLastScrolledFloor));
            }
        }
        // Updated on every call that gets this far, so the next call compares against the floor
        // seen now.
        mERSLastScrolledFloor = currentFloor;

        TUtil.log(TAG, String.format(FUNC + " initExtendedReadingSuggestionStartIndex[%s], lastListIndex[%s], scrolledOffset[%s], isReadyToShowPopup: %s"
                , initExtendedReadingSuggestionStartIndex, lastListIndex, scrolledOffset, isReadyToShowPopup));
        if (isReadyToShowPopup) {
            // Set before the delayed show, so calls made during the 1000 ms delay return early and
            // do not schedule a second runnable.
            hasExtendedReadingSuggestionViewShown = true;
            initExtendedReadingSuggestionStartIndex = lastListIndex;

            if (isUsingUIExtendedReadingSuggestion) {
                if (mExtendedReadingSuggestionView != null && mExtendedReadingSuggestionView.getVisibility() != View.VISIBLE) {
                    mExtendedReadingSuggestionView.postDelayed(new ShowExtendedReadingRunnable(this), 1000);
                    TUtil.log(TAG, FUNC + " scheduled to show the popup!");
                }
            }
            // The bottom sheet variant shows at once and schedules its own dismissal. The UI
            // variant above waits 1 s and only runs if the view is not already visible.
            if (!isUsingUIExtendedReadingSuggestion) {
                showBottomSheetExtendedReadingSuggestion();
                scheduleToDismissExtendedReadingSuggestionViews(false);
            }
        }
    }

    public final boolean checkIfReplyAllowed()
    {
        final String FUNC = "checkIfReplyAllowed";
        boolean isAllowedToReply = false;
        if (mFooterQuickReply != null) {
            String msg = msgHint_checkIfPostReplyAllowed();
            View.OnClickListener okListener = AppUtil.isDiscussApp() ? viewOnClickListener_checkIfPostReplyAllowed() : null;
            ForumHelper.logConcat(FUNC + " msg ", msg, TAG);
            isAllowedToReply = mFooterQuickReply.checkIfThisPost_IsAllowedToReply(getLifecycleActivity(), msg, okListener);
        }

        return isAllowedToReply;
    }

    public void checkIfScrollToSelectedFloor()
    {
        checkIfScrollToSelectedFloor(null);
    }


    public void clickOnShareBtn()
    {
        // Without an activity or thread info, no dialog is shown, but the click is still logged
        // and the share still counted.
        if (getLifecycleActivity() == null || mThreadInfo == null) {
            GAHelper.log_click_on_share_btn_event(getLifecycleActivity());
            fireAddShare();
            return;
        }
        final String subject = mThreadInfo.getSubject();
        // Will be replaced by the first post message if possible
        String message = mThreadInfo.getMessage();

        try {
            TPost post = PostListUtil.getPostByPosition(0, mTotalPosts, mDataset);
            if (post != null && AppUtil.isValidStr(post.getContent())) {
                Document doc = Jsoup.parse(post.getContent());
                message = doc.text();

                // 1021 characters plus "..." keeps the shared text at exactly 1024 characters.
                if (message.length() > 1024) {
                    message = String.format("%s...", message.substring(0, 1021));
                }
            }
        } catch (Exception e) {
            TUtil.printException(e);
        }

        String link = ForumHelper.newBuilderFromString("https://www.forum.example/viewthread.php?page=")
                .append(mThreadInfo.getPage())
                .append("&tid=")
                .append(mThreadInfo.getTid())
                .toString()
        ;
        String picUrl = TUtil.Null2Str(mThreadInfo.getCoverimage());
        String postTid = mThreadInfo.getTid();

        final SNS.ShareDataForPost shareDataFormat = new SNS.ShareDataForPost(subject, message, link, picUrl, postTid, mTotalPosts, mThreadInfo.getNavigation());

        SocialShareDialog shareDialog = new SocialShareDialog(getLifecycleActivity(), "MODE_POST_LIST");
        SocialShareTool shareTool = shareDialog.getSocialShareTool();
        shareTool.setShareDataObj("post", shareDataFormat);
        shareTool.setScreenshotView(lvPost);
        shareTool.setScreenShotListener(createShareScreenShotListener());
        // The header height is used once: it becomes the crop height for this screenshot and is
        // reset to 0, so a later share does not crop unless it is set again.
        int tempVisivbleHeaderHeight = mVisivbleHeaderHeight;
        mVisivbleHeaderHeight = 0;
        shareTool.setScreencap_shouldCropHeight(tempVisivbleHeaderHeight);
        shareDialog.show();

        GAHelper.log_click_on_share_btn_event(getLifecycleActivity());
        fireAddShare();
    }

    /**
     * Sets up the overlay subject header and the subject header inside the given root view,
     * keeping the root's height in line with the measured overlay.
     */
    public final void decoSubjectHeader(ViewGroup rootSubject)
    {
        final String FUNC = "decoSubjectHeader";

        TUtil.log(TAG, String.format(FUNC + " mSelectedFloor: %s, mThreadInfo: %s, rootSubject@%s", mSelectedFloor, mThreadInfo,
                rootSubject != null ? rootSubject.hashCode() : null));

        if (getLifecycleActivity() == null || getView() == null || mThreadInfo == null) {
            return;
        }
        if (mOverlaySubject == null) {
            mOverlaySubject = (ViewGroup) getView().findViewById(R.id.overlaySubject);
        }
        if (mOverlaySubject == null) {
            TUtil.logError(TAG, FUNC + " mOverlaySubject is NULL");
            return;
        } else if (mOverlaySubjectOnGlobalLayoutListener != null) {
            mOverlaySubject.getViewTreeObserver().removeOnGlobalLayoutListener(mOverlaySubjectOnGlobalLayoutListener);
            mOverlaySubjectOnGlobalLayoutListener = null;
        }

        // A listener is only needed while the root height differs from the overlay height.
        // Otherwise the overlay is shown directly.
        if (rootSubject != null 
            && mOverlaySubject != null 
            && mOverlaySubject.getMeasuredHeight() != rootSubject.getLayoutParams().height) {

            mOverlaySubjectOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    if (getLifecycleActivity() == null || getView() == null
                            || mOverlaySubject == null || rootSubject == null) {
                        return;
                    }

                    // Stop listening once the overlay has been measured
                    int overlayMeasuredHeight = mOverlaySubject.getMeasuredHeight();
                    // While the overlay still measures 0, the listener stays attached and the root
                    // height is set to 0 for now. It is removed on the first positive height.
                    if (overlayMeasuredHeight > 0) {
                        mOverlaySubject.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    overlaySubHeight = overlayMeasuredHeight;
                    rootSubject.getLayoutParams().height = overlaySubHeight;

                    PostListFragment.onOverlaySubjectMeasured(PostListFragment.this);

                    if (mOverlaySubject != null
                            && mOverlaySubject.findViewById(R.id.rootPostSubject) != null) {
                        View subjectView = mOverlaySubject.findViewById(R.id.rootPostSubject);
                        setupSubjectView(subjectView);
                    }
                    if (rootSubject != null 
                            && rootSubject.findViewById(R.id.rootPostSubject) != null) {
                        setupSubjectView(rootSubject.findViewById(R.id.rootPostSubject));
                    }
                }
            };

            if (mOverlaySubject != null) {
                mOverlaySubject.getViewTreeObserver().addOnGlobalLayoutListener(mOverlaySubjectOnGlobalLayoutListener);
            }
        } else {
            if (mOverlaySubject != null) {
                mOverlaySubject.setVisibility(View.VISIBLE);
            }
        }

        if (mOverlaySubject != null) {


            View subjectView = null;
            TUtil.log(TAG, FUNC + " mOverlaySubject.getChildCount() " + mOverlaySubject.getChildCount());
            // The subject cell is inflated only once per overlay. INVISIBLE rather than GONE keeps
            // it in layout, so it can be measured for the root height without being drawn.
            if (mOverlaySubject.findViewById(R.id.rootPostSubject) == null) {
                mOverlaySubject.removeAllViews();
                mOverlaySubject.setVisibility(View.GONE);
                // With a null parent, the layout params declared at the root of cell_post_subject
                // are not applied.
                subjectView = LayoutInflater.from(getLifecycleActivity())
                        .inflate(R.layout.cell_post_subject
                                , null);
                mOverlaySubject.addView(subjectView);

                // Kept invisible while being created
                mOverlaySubject.setVisibility(View.INVISIBLE);

                setupSubjectView(subjectView);
            } else {
                updateAdminConsoleView(mOverlaySubject.findViewById(R.id.rootPostSubject));
            }
        }

        // The root gets its own copy of the subject cell, separate from the overlay's.
        if (rootSubject != null
                && rootSubject.findViewById(R.id.rootPostSubject) == null) {
            rootSubject.removeAllViews();
            View subjectView = LayoutInflater.from(getLifecycleActivity())
                    .inflate(R.layout.cell_post_subject
                            , null);
            rootSubject.addView(subjectView);
            setupSubjectView(subjectView);

        }
        // The water filter and admin console are refreshed on every call, even when the subject
        // views already existed.
        if (rootSubject != null
                && rootSubject.findViewById(R.id.rootPostSubject) != null) {
            View subjectView = rootSubject.findViewById(R.id.rootPostSubject);
            updateWaterPostFilterView(subjectView);
            updateAdminConsoleView(subjectView);
        }
    }

    public final void destroyFooterAd()
    {
        if (mFooterAdContainer != null) {
            // The ad view is recycled before its views are removed from the container.
            NWAdManager.recycleAdView(mFooterAdContainer);
            mFooterAdContainer.removeAllViews();
            TUtil.logError(TAG, "destroyFooterAd()");
        }
    }

    public final void fireAddFavorite(final boolean subscribeAuthorOnly)
    {
        final String TAG = PostListFragment.TAG;
        final String FUNC = "fireAddFavorite()";
        TUtil.log(TAG, FUNC);
        // Set before the request and cleared in both the success and error callbacks.
        isFavoriteCallInProgress = true;
        try {
            final String tid = getTid();
            // "1" subscribes to the author only, "0" to the whole thread. The same value is stored
            // on the thread info on success.
            final String paramSubscribeAuthorOnly = subscribeAuthorOnly ? "1" : "0";
            TPhoneService.newInstance(TAG)
                    .addMyBookmark(new Response.Listener()
                                   {
                                       @Override
                                       public void onResponse(Object response)
                                       {
                                           TStatusWrapper result = (TStatusWrapper) response;
                                           isFavoriteCallInProgress = false;
                                           if (getLifecycleActivity() != null) {
                                               Toast.makeText(getLifecycleActivity()
                                                       , R.string.xd_bookmark_addSuccess
                                                       , Toast.LENGTH_LONG).show();
                                               mThreadInfo.setIsSubscribeAuthorOnly(paramSubscribeAuthorOnly);
                                               setBtnFavoriteSelected(true, true);
                                               SettingManager.getInstance(getLifecycleActivity())
                                                       .checkIfEnableNotificationSettingNeeded(getLifecycleActivity()
                                                               , "NOTIFICATION_TYPE_FAV"
                                                               , getString(R.string.xd_ga_screen_postlist));
                                               logFabric_SubscribeContent(getLifecycleActivity().getApplicationContext());
                                               EventBus.getDefault().post("UPDATE_BOOKMARK");
                                           }
                                       }
                                   }
                            , new ToastErrorListener(getLifecycleActivity())
                            {
                                @Override
                                public boolean handleErrorResponse(VolleyError error)
                                {
                                    isFavoriteCallInProgress = false;
                                    // On error, the favorite button goes back to unselected and
                                    // the error is shown in a dialog.
                                    setBtnFavoriteSelected(false, true);
                                    AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                                    return true;
                                }
                            }
                            , "thread"
                            , tid
                            , ""
                            , ""
                            , paramSubscribeAuthorOnly
                    );
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    @Override
    public void fireAddShare()
    {
        final TPhoneService service = TPhoneService.newInstance(TAG);
        Response.Listener<TShareAddedWrapper> responseListener = new Response.Listener<TShareAddedWrapper>()
        {
            @Override
            public void onResponse(TShareAddedWrapper response)
            {
                // Share counts are applied only in the Uwants app.
                if (response != null
                    && AppUtil.isUwantsApp()) {
                    String sharesCountString
                            = String.format("%s", response.getData().getShare_count());
                    if (mThreadInfo != null) {
                        mThreadInfo.setNumOfShares(sharesCountString);
                    }

                    // Show the share count on both subject headers
                    boolean hasShares = NumberUtil.parseInt(sharesCountString) > 0;
                    int visibility = hasShares ? View.VISIBLE : View.GONE;
                    if (mOverlaySubject != null && mOverlaySubject.findViewById(R.id.rootPostSubject) != null) {
                        View subjectView = mOverlaySubject.findViewById(R.id.rootPostSubject);
                        View lyShares = subjectView.findViewById(R.id.lyShares);
                        if (lyShares != null) {
                            lyShares.setVisibility(visibility);
                        }
                        View tvShares = subjectView.findViewById(R.id.tvShares);
                        if (tvShares instanceof TextView) {
                            tvShares.setVisibility(visibility);
                            ((TextView) tvShares).setText(sharesCountString);
                        }
                    }
                    View firstCellHeader = getFirstCellHeader_ifVisible();
                    if (firstCellHeader != null) {
                        View lyShares = firstCellHeader.findViewById(R.id.lyShares);
                        if (lyShares != null) {
                            lyShares.setVisibility(visibility);
                        }
                        View tvShares = firstCellHeader.findViewById(R.id.tvShares);
                        if (tvShares instanceof TextView) {
                            tvShares.setVisibility(visibility);
                            ((TextView) tvShares).setText(sharesCountString);
                        }
                    }
                }
            }
        };
        service.calculate_share(responseListener, new ToastErrorListener(getLifecycleActivity()), "thread", getTid(), "");
    }

    public final void fireReplyPostApi(final String tid
                                  , final String paramPid
                                  , final String message
                                  , final String title
                                  , final boolean isSubscribe) throws FileNotFoundException
    {
        final String TAG = PostListFragment.TAG;
        final String FUNC = "fireReplyPostApi";
        // tid, message and title must all be non-empty. An empty paramPid is allowed and marks a
        // reply to the thread rather than to a specific post.
        if (AppUtil.isValidStr(tid) && AppUtil.isValidStr(message) && AppUtil.isValidStr(title)) {
            AppUtil.showWaitDialog(getLifecycleActivity());
            TPhoneService service = TPhoneService.newInstance(TAG);
            Response.Listener<TReplyPostWrapper> response = new Response.Listener<TReplyPostWrapper>()
            {
                @Override
                public void onResponse(TReplyPostWrapper replyResult)
                {
                    if (getLifecycleActivity() != null) {
                        // The wait dialog is closed and the input cleared only while the fragment
                        // is still attached to an activity.
                        AppUtil.closeWaitDialog();

                        hideQuickReplyAndKeyboard();
                        if (mEtInputReply != null) {
                            mEtInputReply.setText("");
                        }
                        if (mFooterQuickReply != null) {
                            mFooterQuickReply.removeDraft();
                            mFooterQuickReply.reCalculateDisplayHeight(true);
                        }

                        // -1 is the fallback when the page or floor is missing or not numeric.
                        int page = NumberUtil.parseInt(replyResult.getPage(), -1);
                        int floor = NumberUtil.parseInt(replyResult.getFloor(), -1);
                        // Reloads the list at the page that holds the new reply.
                        refreshPostListByPage(page, -1);
                        showAlertMsgForPostReply(floor);

                        final boolean isPostReplyToSpecificPost = AppUtil.isValidStr(paramPid);
                        logGAScreenAndSubmit(true, false, true, null, isPostReplyToSpecificPost);
                    }
                }

            };

            Response.ErrorListener errorListener = new ToastErrorListener(getLifecycleActivity())
            {

                /**
                 * Shows the error message in a dialog when the default handling does not take it.
                 */
                @Override
                public boolean handleErrorResponse(VolleyError error)
                {
                    // The wait dialog is closed first, so the error dialog is not hidden behind
                    // it.
                    AppUtil.closeWaitDialog();
                    String errMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());

                    final boolean isPostReplyToSpecificPost = AppUtil.isValidStr(paramPid);
                    logGAScreenAndSubmit(true, false, false, errMsg, isPostReplyToSpecificPost);

                    if (super.handleErrorResponse(error)) {
                        // Handled by the default listener
                    } else if (getLifecycleActivity() != null) {
                        AppUtil.showDlg(getLifecycleActivity(), errMsg);
                    }

                    // Always reports the error as handled: either the default listener took it, or
                    // the message was shown in a dialog here.
                    return true;
                }
            };

            service.replyPost(response, errorListener, null, message, "", title, isSubscribe, tid, paramPid);
        } else {
            TUtil.logError(TAG, FUNC + " empty input!");
        }
    }

}
