/*
 * Drives the reply and quote-reply form on top of PostReactBaseFragment. newInstance packs the
 * forum, thread, post, action code, seed message and analytics source into arguments, and
 * onViewCreated reads them back. onViewCreated then hides the new-thread widgets, seeds the shared
 * draft and runs the content check. onActivityCreated loads the thread subject and, for quote
 * actions 2, 4 and 5, fetches the quoted post and renders it in a WebView. The submit button
 * validates the checkpoints and calls fireSubmit, which prepends the fetched quote text to the
 * draft, sends it through TPhoneService and hands the new post location back to the calling
 * activity. mPostDraft, mTQuoteWrapper and mThreadInfo are shared by these steps, and drafts are
 * saved only for action 2 outside the discuss app.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import soldelia.forum.dto.PostDraft;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TQuoteWrapper;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TThread;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.PostDraftManager;
import soldelia.forum.util.QuickReplyPostDraftManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThemeHelper;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class PostReplyFragment extends PostReactBaseFragment implements ForumDetailsManager.Callbacks,  View.OnClickListener {

    public static final String TAG = PostReplyFragment.class.getSimpleName();
    /**
     * Holds a single %s slot, which onActivityCreated fills with the quoted post's HTML. The
     * viewport and word-wrap rules stop long links from widening the page beyond the screen.
     */
    public static final String HTML_TEMPLATE = "<html>\n"
            + "<head>\n"
            + "<meta name=\"viewport\" content=\"width=device-width;"
            + " initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\">\n"
            + "<style> a {word-wrap: break-word; white-space: pre-wrap;} body {word-wrap: break-word;} </style>\n"
            + "</head>\n"
            + "<body>\n"
            + "%s\n"
            + "</body>\n"
            + "</html>";

    public String tid;
    public String ga_from;
    public static final String BUNDLE_KEY_REPLY_MSG = "BUNDLE_KEY_REPLY_MSG";

    /**
     * 共用View
     */
    public View btnSubmit;
    /**
     * 發開新主題
     */
    public View mWrapperCreatePolling;

    /**
     * 引用回覆
     */
    public View mWrapperPostReply;
    public WebView wvPostQuote;
    /**
     * Stays null until the quote request answers. fireSubmit prepends its message only when this
     * is set, so a reply sent before the quote arrives carries no quote text.
     */
    public TQuoteWrapper mTQuoteWrapper;
    public String pid;

    public TextView tvThreadSubject;
    public String mReplyMsg;
    /**
     * Wherever the action is compared, 1 is handled as a plain reply and 2, 4 and 5 as quote
     * variants; onViewStateRestored reads this field directly.
     */
    public int postAction = 1;

    /**
     * checkPass requires every entry to be Pass. onViewCreated adds cpvContent each time the view
     * is built, and onDestroyView clears the list so a rebuilt view does not hold it twice.
     */
    public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<>();

    public TThread mThreadInfo;
    /**
     * Created lazily by getPostDraftManager, keyed by the thread id at its first call.
     */
    public PostDraftManager mPostDraftManager = null;
    public QuickReplyPostDraftManager quickReplyPostDraftManager   = null;

    public LinearLayout mWrapperNotification;

    public View mWrapperForumPicker, mWrapperTitle, mWrapperClear;

    /**
     * @param postAction 回覆、引用回覆
     * @param tid        引用回覆必須
     * @param pid        引用回覆必須
     * @return 回覆／引用回覆的 Fragment
     */
    public static PostReplyFragment newInstance(String fid, int postAction, String tid, String pid, String message,
                                                String from) {
        // The bundle keys written here must match the ones onViewCreated reads back ("pid",
        // BUNDLE_KEY_REPLY_MSG, "BUNDLE_KEY_GA_FROM").
        PostReplyFragment postReplyFragment = new PostReplyFragment();

        Bundle b = ForumHelper.bundleWithTwoStrings("fid", fid, "tid", tid);
        b.putString("pid", pid);
        b.putInt("BUNDLE_KEY_POST_ACTION", postAction);
        b.putString(BUNDLE_KEY_REPLY_MSG, message);
        b.putString("BUNDLE_KEY_GA_FROM", from);
        postReplyFragment.setArguments(b);

        return postReplyFragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These wrappers come from the base layout and may be absent, so they are hidden only if
        // found.
        if (mWrapperSecondhand != null) {
            mWrapperSecondhand.setVisibility(View.GONE);
        }

        if (mWrapperNewsSection != null) {
            mWrapperNewsSection.setVisibility(View.GONE);
        }

        // Without arguments, pid, mReplyMsg and ga_from all stay null.
        if(getArguments() != null) {
            setPid(getArguments().getString("pid"));

            // 引用回覆有機會用到
            mReplyMsg = getArguments().getString(BUNDLE_KEY_REPLY_MSG);
            ga_from = getArguments().getString("BUNDLE_KEY_GA_FROM");
        }

        mPostCheckPointViews.add(cpvContent);
        // Quote actions 2, 4 and 5 get the quote title, and every other action gets the reply
        // title.
        setAppBarTitle(getPostAction() == 2
                || getPostAction() == 4
                || getPostAction() == 5
                ? getString(R.string.xd_postQuote_title) : getString(R.string.xd_postReply_title));

        // 用不到的View設定成 gone
        mWrapperClear = view.findViewById(R.id.wrapperClear);
        // The reply form reuses the new-thread layout, so each widget that belongs only to thread
        // creation is hidden here.
        mWrapperClear.setVisibility(View.GONE);
        mWrapperPostReply = view.findViewById(R.id.wrapperPostReply);
        mWrapperPostReply.setVisibility(View.VISIBLE);
        tvThreadSubject = view.findViewById(R.id.tvThreadSubject);
        wvPostQuote = view.findViewById(R.id.wvPostQuote);
        // Starts hidden and is shown by the WebChromeClient in onActivityCreated once loading
        // passes 70 percent.
        wvPostQuote.setVisibility(View.GONE);
        mWrapperForumPicker = view.findViewById(R.id.wrapperForumPicker);
        mWrapperForumPicker.setVisibility(View.GONE);
        // 新增主題 - Title
        mWrapperTitle = view.findViewById(R.id.wrapperTitle);
        mWrapperTitle.setVisibility(View.GONE);
        // 新增主題 - 主題類別
        mWrapperThreadType.setVisibility(View.GONE);
        // 新增主題 - 主題守則
        mTvThreadRule.setVisibility(View.GONE);

        // 創建投票
        mWrapperCreatePolling = view.findViewById(R.id.wrapperCreatePolling);
        mWrapperCreatePolling.setVisibility(View.GONE);

        // 訂閱
        mWrapperNotification = view.findViewById(R.id.wrapperNotification);
        mWrapperNotification.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mCbNotification.setOnClickListener(this);
        mCbNotification.setChecked(false);
        // Resetting happens only on a fresh start, so after a restore the user's own notification
        // choice is kept.
        if (savedInstanceState == null && getPostDraft() != null) {
            getPostDraft().setNotification(false);
        }

        // 不需要讓用戶手動輸入訊息
        final boolean isUwantsQuote = (AppUtil.isUwantsApp()
                && (getPostAction() == 2
                || getPostAction() == 4
                || getPostAction() == 5));
        // Seeds the draft only on a fresh start, so a restored draft is not overwritten by the
        // original argument.
        if(savedInstanceState == null && !isUwantsQuote && getPostDraft() != null) {
            getPostDraft().setContent(TUtil.Null2Str(mReplyMsg));
        }

        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        // This check runs before forum details arrive, and onInitDone runs it again once they do.
        checkPostCreateSteps();
        updateForumDetailsManager(this);

        EmoKeyboardView.GaKeyboardButton gaKeyboardButton = new EmoKeyboardView.GaKeyboardButton();
        // Action 1 is labelled as the reply form for analytics, and every other action as the
        // quote form.
        gaKeyboardButton.setGa_from(getPostAction() == 1 ? getString(R.string.xd_ga_replyThreadForm)
                :  getString(R.string.xd_ga_quotePostForm));
        gaKeyboardButton.setFid(getFid());
        setGaInfo(gaKeyboardButton);

        PhotoEditManager.getInstance(getLifecycleActivity()).setGaFrom(
                getPostAction() == 1 ? getString(R.string.xd_ga_replyThreadForm)
                :  getString(R.string.xd_ga_quotePostForm));

        // Stays null when there is no forum id, and the screen-view event is then logged without a
        // group.
        String mGid = null;
        if(getFid() != null){
            mGid = ForumTreeManager.getGidByFid(getLifecycleActivity(), getFid());
        }

        if(getPostAction() == 2
                || getPostAction() == 4
                || getPostAction() == 5){
            GAHelper.log_quote_Screen_View(getLifecycleActivity(), mGid, getFid(), ga_from);
        }else{
            GAHelper.log_full_reply_Screen_View(getLifecycleActivity(), mGid, getFid());
        }

        // These calls come last so that the views show the draft content and notification state
        // set above.
        updateUserTagToDraft(getPostDraft().getContent());
        loadPostDraftIntoViews();
    }

    @Override
    public void onInitDone(boolean success, TForum forum, VolleyError e) {
        TUtil.log(TAG, "ForumDetailsManager::onInitDone() success: " + success);
        AppUtil.closeWaitDialog();

        if (!success) {
            if (getLifecycleActivity() != null) {
                TUtil.logError(TAG, "ForumDetailsManager::onInitDone() error: " + VolleyErrorHelper.getMessage(e, getLifecycleActivity()));
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setCancelable(false);
                builder.setMessage(R.string.xd_general_dataLoadingFail);
                builder.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getForumDetailsManager() != null) {
                            getForumDetailsManager().reload();
                        }
                    }
                });
                builder.show();
            }
        } else {
            TUtil.log(TAG, "updateAllViews");
            mCbNotification.setChecked(mPostDraft.isNotification());
            updateThreadRuleView();
            checkPostCreateSteps();
        }
    }


    @Override
    public void appendLayoutPaddingBottom() {
        final Activity activity = getLifecycleActivity();
        if (activity == null || mWrapperForm == null || mHeaderOffset == null) {
            return;
        }

        // measure(0, 0) passes an UNSPECIFIED spec for both dimensions, so the measured height is
        // the form's natural content height.
        mWrapperForm.measure(0, 0);
        final int scrollOffset = 0, rootHeight = mWrapperForm.getMeasuredHeight();
        final int ScreenHeight = DeviceUtil.getScreenHeightPx(getLifecycleActivity());
        int bottomPadding = ScreenHeight / 2;

        if (rootHeight > 0 && ScreenHeight > 0) {
            if (ScreenHeight - rootHeight > 0) {
                bottomPadding = ScreenHeight - rootHeight;
            }
        }

        mWrapperForm.setPadding(0, 0, 0, bottomPadding);
        TUtil.log(TAG, String.format("appendLayoutPaddingBottom() scrollOffset: %s, rootHeight: %s, ScreenHeight: %s, bottomPadding: %s",
                scrollOffset, rootHeight, ScreenHeight, bottomPadding));
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click, including the notification checkbox, before the
        // view id is checked.
        TUtil.hideKeyboard(getLifecycleActivity());
        if (v.getId() == R.id.btnSubmit) {
            final String action = (getPostAction() == 2
                    || getPostAction() == 4
                    || getPostAction() == 5)
                    ? "ACTION_TAG_FULL_QUOTE" : "ACTION_TAG_FULL_REPLY";
            // The action tag passed here is the same tag onEventMainThread listens for; when that
            // event arrives, it re-clicks this button to resume the submit.
            if (Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW
                    && MyInfoManager.getInstance(getLifecycleActivity()).isFbUpdateUsernameNeeded()
                    && MemberManager.getInstance(getLifecycleActivity()).isInactiveUser(getLifecycleActivity(), action)) {
                return;
            }

            // The wait dialog opens before validation. It is closed on the failed-check path below
            // or by the request listeners in fireSubmit.
            AppUtil.showWaitDialog(getLifecycleActivity());
            // The attempt is logged through the new-thread event before the result is known.
            logSubmitGA(true, false, null);
            clearAllViewsFocus();
            // The draft must be refreshed from the views before the check, or checkPostCreateSteps
            // would judge stale content.
            updatePostDraft();
            checkPostCreateSteps();
            if (checkPass()) {
                if (getLifecycleActivity() != null) {
                    fireSubmit();
                }
            } else {
                // The video-not-uploaded text replaces the empty-content text, because either
                // condition leaves cpvContent short of Pass.
                if (cpvContent.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                    mTvErrContent.setVisibility(View.VISIBLE);
                    String message = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkMessage));
                    if ( !isAllVideoAttachmentUploaded()) {
                        message = getString(R.string.xd_createPost_videoNotUploaded);
                    }
                    mTvErrContent.setText(message);
                }
                AppUtil.closeWaitDialog();
            }
        }
    }

    /**
     * Assembles the request from the draft and the fragment arguments and sends it through
     * TPhoneService.replyPost. A FileNotFoundException raised inside the block closes the wait
     * dialog and is shown as an error dialog wrapped in a VolleyError.
     */
    public void fireSubmit(){
        TUtil.log(TAG, "fireSubmit()");
        try {
            if(mPostDraft == null){
                return;
            }

            final String paramTid 	= TUtil.Null2Str(getTid());
            String paramContent		= TUtil.Null2Str(mPostDraft.getContent()).trim();
            final boolean isNotification 	= (mPostDraft.isNotification());
            final String paramFid 	= TUtil.Null2Str(getFid());
            final String paramPid 	= TUtil.Null2Str(getPid());

            // For quote actions the quote text is joined directly in front of the typed text, with
            // nothing between them. Example: quote "Q" and content "hi" give "Qhi".
            if(getPostAction() == 2
                    || getPostAction() == 4
                    || getPostAction() == 5){
                if(mTQuoteWrapper != null) {
                    String quoteMsg = TUtil.Null2Str(mTQuoteWrapper.getMessage());
                    if(quoteMsg.length() > 0){
                        paramContent = quoteMsg + paramContent;
                    }
                }
            }

            // 附件列表
            ArrayList<TAttachment> attachments = null;
            // An empty attachment list is sent as null rather than as an empty list.
            if (mPostDraft.getLocalAttachments() != null && mPostDraft.getLocalAttachments().size() > 0){
                attachments = mPostDraft.getLocalAttachments();
            }

            final String content = paramContent;
            Response.Listener<TReplyPostWrapper> listener = new Response.Listener<TReplyPostWrapper>() {
                @Override
                public void onResponse(TReplyPostWrapper wrapper) {
                    AppUtil.closeWaitDialog();
                    // If the fragment is detached or the body is empty, the dialog is closed and
                    // nothing else happens.
                    if (getLifecycleActivity() == null || wrapper == null) {
                        return;
                    }

                    if(getLifecycleActivity() != null){
                        if (btnSubmit != null) {
                            // The button is disabled at once so that no second reply can be sent
                            // while the activity finishes.
                            btnSubmit.setAlpha(0.5f);
                            btnSubmit.setEnabled(false);
                        }

                        String fid = wrapper.getFid();
                        String tid = wrapper.getTid();
                        String pid = wrapper.getPid();
                        // A page or floor that cannot be parsed becomes -1.
                        int page = NumberUtil.parseInt(wrapper.getPage(), -1);
                        int floor = NumberUtil.parseInt(wrapper.getFloor(), -1);
                        // The message carries the new post's location together with the pid that
                        // was quoted, for the caller's post list to refresh.
                        PostListBaseFragment.RefreshListByPageActionMsg msg = new PostListBaseFragment.RefreshListByPageActionMsg(fid, tid, pid, page, floor, true, getPid());

                        Intent intent = new Intent();
                        intent.putExtra("actionMsg", msg);
                        // The caller receives the message under "actionMsg" in the RESULT_OK
                        // intent.
                        getLifecycleActivity().setResult(Activity.RESULT_OK, intent);
                        getLifecycleActivity().supportFinishAfterTransition();
                    }

                    logSubmitGA(false, true, null);
                    if(getPostAction() == 2
                            || getPostAction() == 4
                            || getPostAction() == 5){
                        // Only quote actions clear a draft here, and clearDraft itself removes
                        // something only for action 2.
                        clearDraft();
                    }
                    if(AppUtil.isDiscussApp()) {
                        if(getContext() == null) { return; }

                        // In the discuss app the quick-reply draft stored for this thread is
                        // dropped as well, and the manager is created on first use.
                        if (quickReplyPostDraftManager == null) {
                            quickReplyPostDraftManager = QuickReplyPostDraftManager.newInstance(getContext());
                        }
                        quickReplyPostDraftManager.remove(PostReplyFragment.this.getContext(), paramTid);
                    }

                    if(getPostAction() == 5) {
                        AppUtil.showToastStatusMsg(getLifecycleActivity(), getString(R.string.xd_earnPoints_submitSuccess), null);
                    }
                }
            };

            // Returns true in every case, so the error counts as handled. If the base class did
            // not handle it, the message is shown in a dialog, and the failure is always logged.
            ToastErrorListener errorListener = new ToastErrorListener(getLifecycleActivity()) {
                @Override
                public boolean handleErrorResponse(VolleyError e) {
                    AppUtil.closeWaitDialog();
                    String msg = VolleyErrorHelper.getMessage(e, getLifecycleActivity());
                    if(!super.handleErrorResponse(e)){
                        if(getLifecycleActivity() != null){
                            AppUtil.showDlg(getLifecycleActivity(), msg);
                        }
                    }
                    logSubmitGA(false, false, msg);
                    return true;
                }
            };

            TPhoneService.newInstance(PostReplyFragment.this).replyPost(listener, errorListener,
                    attachments, paramTid, "", content, isNotification, paramFid, paramPid);
        } catch (FileNotFoundException e) {
            TUtil.printException(e);
            AppUtil.closeWaitDialog();
            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), new VolleyError(e));
        }
    }

    /**
     * Sends the analytics events for the form. isNewThread marks the submit attempt from onClick;
     * otherwise success selects the success event or the failure event with errMsg. The draft,
     * font, alignment, list, image and emoji flags are fixed at "n" here.
     */
    public final void logSubmitGA(boolean isNewThread, boolean success, String errMsg){
        String gid = null;
        String gName = null;
        String fid = getFid();
        String fName = null;
        String attach = null;
        String draft = "n";
        String fontColor = "n";
        String fontfamily = "n";
        String alignment = "n";
        String listFormatting = "n";
        String image = "n";
        String emoji = "n";
        int numOfImgFromCamera = 0, numOfVideoFromCamera = 0, numOfVideoSubmit = 0, numOfTagUser = 0;

        gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), fid);
        gName = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), gid);
        fName = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), fid);

        // Maps the action to a section name. Example: action 4 is neither 2 nor 5, so it reaches
        // the inner test and gives "quote_list_quote"; actions 2 and 5 give "quote", and all
        // others give "full_reply".
        String section = getPostAction() != 2
                && getPostAction() != 5
                ?
                (getPostAction() == 4 ? "quote_list_quote" : "full_reply") : "quote";
        String name = getPostAction() == 1 ?
                "Reply Thread Form" :
                "Quote Post Form";
        if (getPostDraft() != null) {
            if (getPostDraft().getLocalAttachments() != null) {
                // attach is the list size as text ("0" when empty) and stays null when the list
                // itself is null.
                attach = getPostDraft().getLocalAttachments().size() > 0 ? "" + getPostDraft().getLocalAttachments().size() : "0";
                // 看看 Local Attachments 裡面有多少張對上從相機來的圖
                for (int i = 0; i < getPostDraft().getLocalAttachments().size(); i++) {
                    if (getPostDraft().getLocalAttachments().get(i).isFromCamera()) {
                        numOfImgFromCamera++;
                    }
                }
            }

            // 從相機拍攝的 Video 數量
            numOfVideoFromCamera = getNumOfVideoTookFromCamera();

            // 看 Video Attachments 有沒有東西
            if (getPostDraft().getVideoAttachments() != null) {
                numOfVideoSubmit = getPostDraft().getVideoAttachments().size();
            }

            // 這邊拿到 Edittext 裡面是否有包含 User Tag
            numOfTagUser = getNumOfUserTag(mEtContent.getEditableText().toString());
            TUtil.log(TAG, String.format("logGA numOfImgFromCamera: "
                    + "%s, numOfVideoFromCamera: %s, numOfVideoSubmit: %s, numOfAttach: %s, numOfUserTag %s",
                    numOfImgFromCamera, numOfVideoFromCamera, numOfVideoSubmit, attach, numOfTagUser));
        }

        // The attempt event also sends gid and fid a second time, in the later argument slots.
        if(isNewThread){
            GAHelper.log_Submit_New_Thread_event(getLifecycleActivity(),
                    section,
                    name,
                    gid,
                    gName,
                    fid,
                    fName,
                    gid,
                    fid,
                    attach,
                    draft,
                    fontColor,
                    fontfamily,
                    alignment,
                    listFormatting,
                    image,
                    "" + getPostDraft().getImgFromCamera(),
                    ForumHelper.concatIntString(numOfImgFromCamera, ""),
                    ForumHelper.concatIntString(numOfVideoFromCamera, ""),
                    ForumHelper.concatIntString(numOfVideoSubmit, ""),
                    ForumHelper.concatIntString(numOfTagUser, ""));
        }else{
            if(success){
                GAHelper.log_Successfully_Create_New_Thread_event(getLifecycleActivity(),
                        "Submit Reply Success",
                        section,
                        gid,
                        gName,
                        fid,
                        fName,
                        mPostDraft.getLocalAttachments() == null ? "0" : "" + mPostDraft.getLocalAttachments().size(),	// Attachement
                        mPostDraft.isNotification() ? "y" : "n",
                        draft,
                        fontColor,
                        fontfamily,
                        alignment,
                        listFormatting,
                        image,
                        "" + getPostDraft().getImgFromCamera(),
                        ForumHelper.concatIntString(numOfImgFromCamera, ""),
                        ForumHelper.concatIntString(numOfVideoFromCamera, ""),
                        ForumHelper.concatIntString(numOfVideoSubmit, ""),
                        ForumHelper.concatIntString(numOfTagUser, ""));
                // FABRIC

                boolean isPostReply = (getPostAction() != 1);
                // isPostReply is true for every action other than 1, so all quote variants count
                // as post replies.
                FabricHelper.logPostReply(getLifecycleActivity(), ForumHelper.concatStrings(gid, gName), fid + fName, isPostReply);
            }else{
                GAHelper.log_Unsuccessfully_Create_New_Thread_event(getLifecycleActivity(),
                        section,
                        gid,
                        gName,
                        fid,
                        fName,
                        mPostDraft.getLocalAttachments() != null ? "" + mPostDraft.getLocalAttachments().size() : "0",
                        errMsg
                );
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Padding is applied at this point, once the activity exists, because the screen height
        // comes from it.
        appendLayoutPaddingBottom();
        updateThreadSubjectView();

        // 引用回覆需求取得一些資訊
        if (getPostAction() == 2
                || getPostAction() == 4
                || getPostAction() == 5) {
            // The quote is fetched only when both tid and pid are valid strings; otherwise the
            // quote view stays hidden and mTQuoteWrapper stays null.
            if (AppUtil.isValidStr(getTid()) && AppUtil.isValidStr(getPid())) {
                AppUtil.showWaitDialog(getLifecycleActivity());
                Response.Listener<TQuoteWrapper> listener = new Response.Listener<TQuoteWrapper>() {
                    @Override
                    public void onResponse(TQuoteWrapper wrapper) {
                        AppUtil.closeWaitDialog();
                        if (getLifecycleActivity() == null || wrapper == null) {
                            return;
                        }
                        mTQuoteWrapper = wrapper;

                        // The WebView may have been recycled in onDestroyView before the response
                        // arrived, so it is checked for null.
                        if (wvPostQuote != null) {
                            ThemeHelper.applyNightModeForWebview(getContext(), wvPostQuote.getSettings());

                            wvPostQuote.setHorizontalScrollBarEnabled(false);
                            // Returning true keeps link taps inside the quote from navigating the
                            // WebView.
                            wvPostQuote.setWebViewClient(new WebViewClient() {
                                @Override
                                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                    return true;
                                }

                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    TUtil.log(TAG, "Page Loaded!");
                                }
                            });

                            wvPostQuote.setWebChromeClient(new WebChromeClient() {
                                @Override
                                public void onProgressChanged(WebView view, int newProgress) {
                                    super.onProgressChanged(view, newProgress);
                                    TUtil.log(TAG, String.format("Page Loading... %s%%", newProgress));
                                    // The view is revealed at 70 percent rather than at
                                    // completion, so the quote appears before loading fully
                                    // finishes.
                                    if (view != null && newProgress >= 70) {
                                        view.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                            String data = String.format(HTML_TEMPLATE, mTQuoteWrapper.getHtmlMessage());
                            // The asset base URL lets relative references in the quote HTML
                            // resolve against the app's bundled assets.
                            wvPostQuote.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
                        }
                    }
                };

                ToastErrorListener errorListener = new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError e) {
                        AppUtil.closeWaitDialog();
                        if (!super.handleErrorResponse(e)) {
                            if(getLifecycleActivity() != null) {
                                String msg = VolleyErrorHelper.getMessage(e, getLifecycleActivity());
                                AppUtil.showDlg(getLifecycleActivity(), msg);
                            }
                        }

                        return true;
                    }
                };

                TPhoneService.newInstance(PostReplyFragment.this).quotePost(listener, errorListener, getTid(), getPid());
            }
        }
    }

    /**
     * Works in two passes. While mThreadInfo is null, it requests the first page of the thread's
     * post list, stores the thread from the response and calls itself again; the second call then
     * takes the else branch and shows the subject. If the response has no thread, the subject
     * stays unset.
     */
    public void updateThreadSubjectView() {
        if (mThreadInfo == null) {
            Response.Listener<TPostListWrapper> listener = new Response.Listener<TPostListWrapper>() {
                @Override
                public void onResponse(TPostListWrapper wrapper) {
                    AppUtil.closeWaitDialog();
                    if (wrapper != null) {
                        TThread t = wrapper.getThread();
                        if (t != null) {
                            mThreadInfo = t;
                            updateThreadSubjectView();
                        }
                    }
                }
            };

            ToastErrorListener errorListener = new ToastErrorListener(getLifecycleActivity()) {
                @Override
                public boolean handleErrorResponse(final VolleyError e) {
                    AppUtil.closeWaitDialog();
                    boolean handled = super.handleErrorResponse(e);
                    if (getLifecycleActivity() == null) {
                        return handled;
                    }
                    // Only a thread_nonexistence status gets the dialog. Its button cancels the
                    // activity and posts RemovePostFragmentActionMsg so other listeners can drop
                    // this form.
                    if(e instanceof NWServiceStatusError) {
                        TStatus tstatus = ((NWServiceStatusError) e).getTstatus();
                        if(tstatus != null && "thread_nonexistence".equalsIgnoreCase(tstatus.getCode())) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                            builder.setCancelable(false);
                            builder.setMessage(tstatus.getMessage());

                            builder.setPositiveButton(R.string.xd_general_back, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(getLifecycleActivity() != null){
                                        getLifecycleActivity().setResult(Activity.RESULT_CANCELED);
                                        getLifecycleActivity().supportFinishAfterTransition();
                                    }
                                    EventBus.getDefault().post(new ContentActivity.RemovePostFragmentActionMsg(e));
                                }
                            });
                            builder.show();
                        }
                    }
                    return handled;
                }
            };

            if (mThreadInfo == null) {
                AppUtil.showWaitDialog(getLifecycleActivity());
                TPhoneService.newInstance(TAG).getPostList(listener, errorListener, getTid(), "1", "", "1", "", null);
            }
        } else {
            if(tvThreadSubject != null){
                tvThreadSubject.setText(TUtil.Null2Str(mThreadInfo.getSubject()));
            }
        }
    }

    public String getPid() {
        return pid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The base class gets the key first, and this handling runs only if the base did not
        // consume it.
        boolean isConsumed = super.onKeyDown(keyCode, event);
        TUtil.logError(TAG, "onKeyDown isConsumed: " + isConsumed);

        if (!isConsumed) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {

                // When the user-tag picker is in the content frame, the back press is left to it
                // and no exit prompt is shown.
                if (getLifecycleActivity().getSupportFragmentManager() != null &&
                        getLifecycleActivity().getSupportFragmentManager().findFragmentById(R.id.content)
                                instanceof UserNameTagFragment) {
                    return isConsumed;
                }

                checkPostCreateSteps();

                // Only non-empty text triggers the exit confirmation. With empty text the press is
                // not consumed, so the default back handling closes the form without saving.
                if (getLifecycleActivity() != null && mEtContent != null && mEtContent.getText().length() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                    builder.setCancelable(true);
                    builder.setMessage(R.string.xd_general_confirmExit);
                    builder.setPositiveButton(R.string.xd_general_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(getLifecycleActivity() != null){
                                // The finish is requested before the draft is saved; the activity
                                // object is still reachable at that point, so saveDraft can still
                                // read the views.
                                getLifecycleActivity().supportFinishAfterTransition();
                                saveDraft();
                                TUtil.log(TAG, "postreply quit saveDraft");
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.xd_general_no, null);

                    builder.show();
                    return true;
                }
            }
        }

        return isConsumed;
    }

    /**
     * With an empty list the check returns true, because no checkpoint can fail.
     */
    public boolean checkPass(){
        boolean isPass = true;
        for (PostCheckPointView postCheckPointView : mPostCheckPointViews) {
            if(postCheckPointView.getCheckPointState() != PostCheckPointView.CheckPointState.Pass){
                isPass = false;
                break;
            }
        }

        return isPass;
    }

    @Override
    public void checkPostCreateSteps() {
        final String TAG = PostReplyFragment.class.getSimpleName();
        //檢查主題內容
        if(getPostDraft() != null && TUtil.Null2Str(getPostDraft().getContent()).trim().length() > 0){
            cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            mTvErrContent.setVisibility(View.INVISIBLE);
            if (!isAllVideoAttachmentUploaded()) {
                cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }
        }else if(mEtContent != null && TUtil.Null2Str(mEtContent.getText().toString()).trim().length() > 0){
            cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            mTvErrContent.setVisibility(View.INVISIBLE);
            if (!isAllVideoAttachmentUploaded()) {
                cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }
        }else{
            cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }

        TUtil.logError(TAG, ">>> checkPostCreateSteps() <<<");
        for (PostCheckPointView postCheckPointView : mPostCheckPointViews) {
            TUtil.logError(TAG, String.format("- %s: %s", (String)postCheckPointView.getTag(), postCheckPointView.getCheckPointState()));
        }
    }

    @Override
    public  String  getScreenName() {
        return getString(getPostAction() == 1 ?
                R.string.xd_ga_replyThreadForm
                : R.string.xd_ga_quotePostForm);
    }

    @Override
    public PostDraft loadDraft() {
        // The discuss app never restores a reply draft, and outside it only action 2 loads one.
        if(AppUtil.isDiscussApp()){
            return null;
        }

        TUtil.log(TAG, "postreply loadDraft, is post quote? " + (getPostAction() == 2));
        PostDraft postDraft = null;
        if(getPostAction() == 2){
            postDraft = getPostDraftManager().load();
        }
        return postDraft;
    }

    @Override
    public void saveDraft(){
        if(AppUtil.isDiscussApp()){
            return ;
        }

        // Saving applies only to action 2, matching loadDraft and clearDraft; updatePostDraft
        // supplies the draft that is saved.
        TUtil.log(TAG, "postreply saveDraft, is post quote? " + (getPostAction() == 2));
        if(getPostAction() == 2){
            setTid(getTid());
            PostDraft postDraft = updatePostDraft();
            getPostDraftManager().save(postDraft);
        }
    }

    @Override
    public boolean clearDraft(){
        TUtil.log(TAG, "postreply clearDraft, is post quote? " + (getPostAction() == 2));
        if(AppUtil.isDiscussApp()){
            return false;
        }
        boolean result = false;
        if(getPostAction() == 2){
            result = getPostDraftManager().remove();
        }
        return result;
    }

    /**
     * The manager is bound to the thread id at its first call and is reused after that.
     */
    public final PostDraftManager getPostDraftManager() {
        if(mPostDraftManager == null){
            mPostDraftManager = PostDraftManager.newInstance(getLifecycleActivity(), getTid());
        }
        return mPostDraftManager;
    }

    /**
     * greenrobot EventBus delivers this handler on the main thread. The sticky event is removed so
     * it is not delivered again, and performClick reruns the full submit path from onClick.
     */
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)", GsonHelper.getGson().toJson(msg)));
        if (msg != null) {
            if (msg.action.equals("ACTION_TAG_FULL_REPLY")
                    || msg.action.equals("ACTION_TAG_FULL_QUOTE")) {
                EventBus.getDefault().removeStickyEvent(msg);
                if(btnSubmit != null){
                    btnSubmit.performClick();
                }
            }
        }
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Applies only when the postAction field is 1, and focus is moved to the content box after
        // the other views have given it up.
        if(postAction == 1 && getLifecycleActivity() != null && mEtContent != null){
            clearAllViewsFocus();
            mEtContent.requestFocus();

            long delay = 1000L;
            // Make sure keyboard pops up
            mEtContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // After one second, the cursor moves to the end and the keyboard opens, but
                    // only while mCursorStart is still -1 and the fragment is attached.
                    if (getLifecycleActivity() != null && mEtContent != null && mCursorStart == -1) {
                                int postionForEnd = mEtContent.getText().length();
                                mEtContent.requestFocusFromTouch();
                                mEtContent.setSelection(postionForEnd);
                        TUtil.showKeyboard(getLifecycleActivity(), mEtContent);
                    }
                }
            }, delay);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the list stops the next onViewCreated from adding cpvContent twice. Nulling the
        // WebView makes a late quote response skip rendering.
        mPostCheckPointViews.clear();
        if(wvPostQuote != null){
            TUtil.recycleWebView(wvPostQuote);
            wvPostQuote = null;
        }
        super.onDestroyView();
    }
}
