package soldelia.forum.app;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.appcompat.widget.Toolbar;
import com.onesignal.OneSignal;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.dto.TThread;
import soldelia.forum.keyboard.QuickReplyView;
import soldelia.forum.ui.NeoEditText_SimpleWebView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.MediaContentObserver;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PostListLastReadPositionManager;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VideoHelper;
import unnamed.SyncViewThreadProgressAction;

public class PostListFragment extends PostListBaseFragment {

    public static final String TAG = PostListFragment.class.getSimpleName();
    public static String utm_param = "";

    public String video_url;
    public View mBtnReplySend;
    public ContentObserver mInternalObserver;
    public ContentObserver mExternalObserver;
    public boolean is_generalLog_ExtendedThreadList_done = false;
    public boolean isPendingToShowExitSplashAd;
    public boolean isFragFirstCreated = false;
    public HeaderPostListAdapter mHeaderViewAdpater;

    public NeoEditText_SimpleWebView mEtInputReply;
    public LinearLayout mFooterQuickReplyContainer;
    public View mBtnReplyNew;
    public Toolbar mToolbar;
    public View mMenuFav;
    public View mMenuShare;
    public Runnable mSyncViewThreadProgressActionRunnable;
    public PostListLastReadPositionManager mPostListLastReadPositionManager;
    public int scrolledY = -1;
    public ArrayList<TThread> mExtendedReadingList = new ArrayList<>();
    public ArrayList<TThread> mExtendedReadingRelatedList = new ArrayList<>(0);
    public Handler mHandler = new Handler();
    public final Handler mUiHandler = new Handler(Looper.getMainLooper());
    public long mContentObserverStartTimeMillis;

    public void onPause() {

        // Holds the same lock as the observer setup in onResume, so observers are never torn down
        // while being created. Unregister failures are logged and swallowed so the pause goes on,
        // and both fields are nulled so a second pause skips them.
        synchronized (this) {
            if (mInternalObserver != null) {
                try {
                    getContext().getContentResolver().unregisterContentObserver(mInternalObserver);
                } catch (Exception ex) {
                    TUtil.printException(ex);
                }
                mInternalObserver = null;
            }
            if (mExternalObserver != null) {
                try {
                    getContext().getContentResolver().unregisterContentObserver(mExternalObserver);
                } catch (Exception ex) {
                    TUtil.printException(ex);
                }
                mExternalObserver = null;
            }
            // -1 marks the observers as stopped. onResume sets a real timestamp before registering
            // new ones.
            mContentObserverStartTimeMillis = -1;
            TUtil.logError(TAG, "stopContentObserver screencap STOPPED!");
        }

        // The observers are stopped before super.onPause runs.
        super.onPause();

        // Paired with sendTag in onResume, so the tag names a tid only while this thread is on
        // screen.
        if (isEnabledSubscriptionChannel()){
            OneSignal.deleteTag("current_viewing_tid");
        }
        TUtil.log("general", "onPause() :: " + PostListFragment.class.getSimpleName());

        Bundle pms = new Bundle();
        pms.putString(AB_GeneralLog.GID, getGid());
        pms.putString(AB_GeneralLog.FID, getFid());
        pms.putString(AB_GeneralLog.TID, getTid());
        // Ends the read logged by generalLog_ReadStart in onResume, passing this thread's gid, fid
        // and tid.
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStop(AB_GeneralLog.LOC_POSTLIST, pms);

        // The flag is cleared after showing, so the exit splash ad appears at most once per
        // request.
        if (isPendingToShowExitSplashAd) {
            showExitSplashAdNow();
            isPendingToShowExitSplashAd = false;
            MemberManager.getInstance(getLifecycleActivity()).checkIfShouldShowQuickGenSetPasswordReminderDialog(getLifecycleActivity());
        }

    }

    public void onResume() {

        super.onResume();

        // ==== ContentObserver ====
        synchronized (this) {
            // The start time is recorded before the observers are registered.
            mContentObserverStartTimeMillis = System.currentTimeMillis();
            mInternalObserver = new MediaContentObserver(getLifecycleActivity(), MediaStore.Images.Media.INTERNAL_CONTENT_URI, mUiHandler, new MediaContentObserver.ScreenCapObserverCallBack() {
                @Override
                public void onScreenCapture() {
                    // Tags the share with the ids, e.g. gid 1, fid 2, tid 3 give
                    // "screencap_1_2_3".
                    String logUtmSource = String.format("screencap_%s_%s_%s", getGid(), getFid(), getTid());
                    shareContent(getLifecycleActivity(), MemberManager.isPressingV2Magic(),"", getGid(), getFid(), getTid(), null, null, SHARE_TYPE.APP_SHARE_AS_NORMAL_SCREENCAP, logUtmSource);
                }
            });
            mExternalObserver = new MediaContentObserver(getLifecycleActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mUiHandler, new MediaContentObserver.ScreenCapObserverCallBack() {
                @Override
                public void onScreenCapture() {
                    String logUtmSource = String.format("screencap_%s_%s_%s", getGid(), getFid(), getTid());
                    shareContent(getLifecycleActivity(), MemberManager.isPressingV2Magic(),"", getGid(), getFid(), getTid(), null, null, SHARE_TYPE.APP_SHARE_AS_NORMAL_SCREENCAP, logUtmSource);
                }
            });
            // false means only these exact URIs notify, not their descendants.
            getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, false, mInternalObserver);
            getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mExternalObserver);
            TUtil.logError(TAG, "setupContentObserver screencap STARTED!");
        }

        if (isEnabledSubscriptionChannel()){
            OneSignal.sendTag("current_viewing_tid", getTid());
        }

        TUtil.log(TAG, "setupQuickReplyViews "); {

            // Restore from ViewCache
            if (mFooterQuickReplyContainer != null) {
                // A cached QuickReplyView may still sit in an old container. Android allows a view
                // only one parent, so it is detached before reuse and given the current activity.
                mFooterQuickReply = (QuickReplyView) getViewCache().get("footer_quick_reply");
                if (mFooterQuickReply != null) {
                    AppUtil.detachParent(mFooterQuickReply);
                    TUtil.log(TAG, String.format("\t>>> ViewCache found! [%s]", "footer_quick_reply"));
                    mFooterQuickReply.setActivity(getLifecycleActivity());
                } else {
                    mFooterQuickReply = new QuickReplyView(getLifecycleActivity());
                    mFooterQuickReply.setId(R.id.footerQuickReply);
                    addViewCache("footer_quick_reply", mFooterQuickReply);
                }

                if (mFooterQuickReply != null) {
                    // ==== Find Ids ====
                    mEtInputReply = mFooterQuickReply.getInput();
                    mBtnReplyNew = mFooterQuickReply.getBtnReplyNew();
                    mBtnReplySend = mFooterQuickReply.getBtnReplySend();

                    LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);


                    // The container may still hold the view from an earlier resume, so it is added
                    // only when the container is empty. This avoids adding it twice.
                    if (mFooterQuickReplyContainer.getChildCount() < 1) {
                        mFooterQuickReplyContainer.addView(mFooterQuickReply, llParams);
                    }

                    mFooterQuickReply.detectSoftKeyboardVisibility();
                    mFooterQuickReply.hideForumRuleReminderBar();

                    mFooterQuickReply.setCustomEditTextInputOnTouchListener(new QuickReplyView.CustomEditTextInputOnTouchListener() {
                        @Override
                        public void onTouch(View v) {
                            // e.g. gid 1, tid 3 give "smartreply_turnOnEmotion_1_3".
                            String logUtmSource = String.format("smartreply_turnOnEmotion_%s_%s", getGid(), getTid());
                            // mLockedReason is set under the shared locker while the emotion
                            // dialog is open, and it goes back to NONE only through the dialog's
                            // onDismiss.
                            synchronized (PostViewModel.CONST_REASON_LOCKER){
                                mLockedReason = PostViewModel.CONST_REASON_REPLY;
                                showEmotionListDialog(PostViewModel.CONST_REASON_REPLY, false, new EmotionListDialogListener() {
                                    @Override
                                    public void onImageSelected(int position, String imageCode) {
                                        // Wraps the chosen code as a tag, e.g. "x" becomes
                                        // "[img]x[/img]", and inserts it into the reply input.
                                        String code = String.format("[img]%s[/img]", imageCode);
                                        mEtInputReply.insertHtml(code);
                                    }

                                    @Override
                                    public void onDismiss() {
                                        mLockedReason = PostViewModel.CONST_REASON_NONE;
                                    }
                                }, logUtmSource);
                            }
                        }
                    });

                    mFooterQuickReply.setFeatureGifKeyboardEnabled(FeatureManager.shouldFeatureOn(getContext(), "gif_keyboard"));
                }
            }
        }

        // The quick reply is shown again on every resume.
        setQuickReplyView(true, true);

        // Click and dismiss listeners are wired only when every view they touch exists.
        if (mBtnReplyNew != null && mBtnReplySend != null && lvPost != null && mFooterQuickReply != null) {
            mBtnReplyNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setQuickReplyView(!mFooterQuickReply.isShow(), true);
                }
            });
            mBtnReplySend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the quick reply is hidden, the first tap on send only opens it. A
                    // second tap sends.
                    if (!mFooterQuickReply.isShow()) {
                        setQuickReplyView(true, true);
                        return;
                    }
                    // Cancels the pending draft save so a draft is not written for text that is
                    // being sent.
                    if (popImplRunnable != null) {
                        isPendingToSaveQuickReplyDraft = false;
                        handler.removeCallbacks(popImplRunnable);
                    }
                    TUtil.log(TAG, "mBtnReplySend.click => doReply");
                    doReply();
                }
            });

            // Any touch on the post list hides the quick reply. Returning false leaves the touch
            // unconsumed, so the list still scrolls.
            lvPost.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setQuickReplyView(false, true);
                    return false;
                }
            });

            mFooterQuickReply.setOnViewDismissListener(new QuickReplyView.OnViewDismissListener() {
                @Override
                public boolean onDismiss(QuickReplyView quickReplyView, DismissReasonEnum dismissReason) {

                    // Only pressingCloseBtn is acted on. Every other reason falls through and
                    // returns true.
                    switch (dismissReason) {
                        case switchAnimation:
                            break;
                        case softKeyboardDown:
                            break;
                        case pressingBackKey:
                            break;
                        case pressingSendBtn:
                            break;
                        case pressingReplyBtn:
                            break;
                        case pressingCloseBtn:

                            if (mFooterQuickReply != null && mFooterQuickReply.isShow()) {
                                long delay = 200;
                                // Non-empty input gets a confirm dialog before it is discarded.
                                // Empty input closes straight away.
                                if (AppUtil.isValidStr(mFooterQuickReply.getInputText())) {
                                    new CustomDialogBuilder(getLifecycleActivity())
                                            .setTitle(R.string.promptInfo)
                                            .setMessage(R.string.dialog_clear_before_close_quick_reply_message)
                                            .setPositiveButton(R.string.dialog_discard, new CustomDialogBuilder.OnClickListener() {
                                                public void onClickListener(DialogInterface dialog, int which) {

                                                    mFooterQuickReply.close();
                                                    if (popImplRunnable != null) {
                                                        isPendingToSaveQuickReplyDraft = false;
                                                        handler.removeCallbacks(popImplRunnable);
                                                    }

                                                    if (isFragFirstCreated
                                                            && isEnabledViewToDismiss() && getLifecycleActivity() != null) {
                                                        if (getLifecycleActivity() instanceof BaseACA && ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension() != null) {
                                                            // interceptPressingBackKey is set before closePane,
                                                            // and the panel calls run on the UI thread.
                                                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension().interceptPressingBackKey = true;
                                                                    ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension().closePane();
                                                                    MemberManager.getInstance(getLifecycleActivity()).checkIfShouldShowQuickGenSetPasswordReminderDialog(getLifecycleActivity());
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                            })
                                            .setNegativeButton(R.string.dialog_cancel, null)
                                            .show();
                                } else {
                                    mFooterQuickReply.close();
                                    if (popImplRunnable != null) {
                                        isPendingToSaveQuickReplyDraft = false;
                                        handler.removeCallbacks(popImplRunnable);
                                    }

                                    if (isFragFirstCreated
                                            && isEnabledViewToDismiss() && getLifecycleActivity() != null) {
                                        if (getLifecycleActivity() instanceof BaseACA && ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension() != null) {
                                            getLifecycleActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension().interceptPressingBackKey = true;
                                                    ((BaseACA) getLifecycleActivity()).getSlideDotPanelLayoutExtension().closePane();
                                                    MemberManager.getInstance(getLifecycleActivity()).checkIfShouldShowQuickGenSetPasswordReminderDialog(getLifecycleActivity());
                                                }
                                            });
                                        }
                                    }
                                }
                                // Returns true whether the view closes now or waits for the
                                // dialog.
                                return true;
                            }
                            break;
                    }
                    return true;
                }
            });

            mFooterQuickReply.setOnQuickReplyViewStateListener(new QuickReplyView.OnQuickReplyViewStateListener() {
                @Override
                public void onShow(QuickReplyView quickReplyView) {
                }

                @Override
                public void onHide(QuickReplyView quickReplyView) {
                }

                @Override
                public void onLoading(QuickReplyView quickReplyView) {
                }

                @Override
                public void onLoadingDone(QuickReplyView quickReplyView) {
                }
            });
        }

        checkIfReplyAllowed();

        if (mToolbar != null) {
            MenuItem btnFav = mToolbar.getMenu().findItem(R.id.action_favorite);
            if (btnFav != null) {
                // The menu item's id is looked up among the toolbar's views to get its on-screen
                // view. Fields keep their old value when the item or view is not found.
                View v = mToolbar.findViewById(btnFav.getItemId());
                if (v != null) {
                    mMenuFav = v;
                }
            }

            MenuItem btnShare = mToolbar.getMenu().findItem(R.id.action_more);
            if (btnShare != null) {
                View v = mToolbar.findViewById(btnShare.getItemId());
                if (v != null) {
                    mMenuShare = v;
                }
            }
        }

        // A sticky refresh event is consumed only when it targets this thread's tid. Events for
        // other threads stay sticky for their own fragments.
        RefreshListByPageActionMsg refreshListByPageActionMsg = EventBus.getDefault().getStickyEvent(RefreshListByPageActionMsg.class);
        if (refreshListByPageActionMsg != null) {
            if (refreshListByPageActionMsg.tid != null && refreshListByPageActionMsg.tid.equals(getTid())) {
                TUtil.log(TAG, "onResume() EventBus StickyEvent found: RefreshListByPageActionMsg");
                EventBus.getDefault().removeStickyEvent(refreshListByPageActionMsg);
            }
        }

        // The adapters are refreshed only on later resumes, after the first stop has cleared
        // isFragFirstCreated.
        if (!isFragFirstCreated && mListAdapter != null) { mListAdapter.notifyDataSetChanged(); }
        if (!isFragFirstCreated && mHeaderViewAdpater != null) { mHeaderViewAdpater.notifyDataSetChanged(); }

        VideoHelper.getInstance().refresh_videoView(getLifecycleActivity(), getView(), video_url);
        scheduleToUpdatePostPopularView();
        TUtil.log("general", "onResume() :: " + PostListFragment.class.getSimpleName());
        ABTestManager.getInstance(getLifecycleActivity()).generalLog_ReadStart(AB_GeneralLog.LOC_POSTLIST, null);

        updateBannedUserUI();

    }

    public void onSaveInstanceState(Bundle outState) {
        Bundle m = new Bundle();
        // These values go to saveBundleViewModel. outState receives only what the superclass
        // writes.
        m.putInt("KEY_SCROLLED_Y", scrolledY);
        m.putString("KEY_VIDEO_URL", video_url);
        m.putString("KEY_UTM_PARAM", utm_param);
        m.putSerializable("KEY_EXTENDED_TOPICS", mExtendedReadingList);
        m.putBoolean("KEY_AB_LOG_EXTENDED_TOPICS_DONE", is_generalLog_ExtendedThreadList_done);
        m.putSerializable("KEY_EXTENDED_TOPICS_RELATED", mExtendedReadingRelatedList);
        saveBundleViewModel(m);
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        super.onStart();

        initDmpExtrasForGTM();
        // registerSticky delivers any current sticky events to this fragment at once.
        EventBus.getDefault().registerSticky(this);
        // greenrobot EventBus throws when the same subscriber registers twice, so registration on
        // the text-size bus is guarded.
        if (!SettingManager.getTextSizeEventBus().isRegistered(this)) { SettingManager.getTextSizeEventBus().register(this); }
        updateLastVisitedSession();

        // A restart inside the 5 s window cancels the sync posted by onStop and clears the field,
        // so a quick leave-and-return sends no progress.
        if (mHandler != null && mSyncViewThreadProgressActionRunnable != null) {
            mHandler.removeCallbacks(mSyncViewThreadProgressActionRunnable);
            mSyncViewThreadProgressActionRunnable = null;
            TUtil.logError(TAG, "scheduleToSyncViewThreadProgress pending action has been canceled!");
        }
    }

    public void onStop() {
        cancelScheduleToUpdatePostPopularView();
        // The scroll position is saved only for an unfiltered list, but when the feature flag is
        // on, a filtered list still schedules the progress sync below.
        if ((!AppUtil.isValidStr(mFilterUserId) || Feature.ENABLE_DISCUSS_CONTROL_PANEL_AUTHOR_ONLY)
                && mPostListLastReadPositionManager != null) {
            if (lvPost != null && lvPost.getLayoutManager() != null) {

                int lastReadPos = getRecyclerViewHelper().findFirstVisibleItemPosition();
                if (!AppUtil.isValidStr(mFilterUserId)) {
                    mPostListLastReadPositionManager.save(getTid(), lastReadPos);

                    // Stores the pixel top of the first visible child, which can be negative when
                    // that row is partly scrolled off. It falls back to 0 when no child is found.
                    View firstVisibleView = getRecyclerViewHelper().findOneVisibleChild(0, lvPost.getAdapter().getItemCount(), false, true);
                    if (firstVisibleView != null) {
                        int top = firstVisibleView.getTop();
                        mPostListLastReadPositionManager.saveScrolledY(getTid(), top);
                    } else {
                        mPostListLastReadPositionManager.saveScrolledY(getTid(), 0);
                    }
                }

                // Any sync scheduled by an earlier stop is cancelled before a new one is posted,
                // so at most one SyncViewThreadProgressAction is pending. It runs after 5 s
                // (TimeUnit gives 5000 ms) unless onStart removes it first, so progress syncs only
                // when the fragment stays stopped for the whole delay.
                synchronized (this) {
                    if (mSyncViewThreadProgressActionRunnable != null && mHandler != null) {
                        mHandler.removeCallbacks(mSyncViewThreadProgressActionRunnable);
                    }
                    mSyncViewThreadProgressActionRunnable = new SyncViewThreadProgressAction(this, lastReadPos);
                    if (mHandler != null) {
                        mHandler.postDelayed(mSyncViewThreadProgressActionRunnable, TimeUnit.SECONDS.toMillis(5));
                    }
                    TUtil.log(TAG, String.format("scheduleToSyncViewThreadProgress for TID:[%s]@#%s scheduled after %s ms...", getTid(), lastReadPos, TimeUnit.SECONDS.toMillis(5)));
                }

                TUtil.logError(TAG, "onStop lastReadPos: " + lastReadPos);
            }
        }

        super.onStop();

        // Cleared only after the first stop, so it is true from creation until then. onResume
        // refreshes the adapters only when it is false, and the close handlers close the slide
        // panel only while it is still true.
        isFragFirstCreated = false;
    }


}
