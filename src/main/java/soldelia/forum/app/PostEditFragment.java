/*
 * Runs the form for editing an existing post. It reuses the create-post base fragment and hides
 * the parts that only apply to new threads. onViewCreated reads tid, pid, action and post number
 * from the arguments and registers for forum details. onInitDone then fetches the post or reuses a
 * restored wrapper, and initPostEditTemplate copies it into the shared PostDraft before
 * updateAllViews renders the quote, type tags, second-hand fields and poll. Edits flow through
 * checkPostCreateSteps, whose checkpoint states checkPass reads before fireSubmit sends the edit
 * and returns a refresh message to the calling activity.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.PostDraft;
import soldelia.forum.dto.TAttachment;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPolloptions;
import soldelia.forum.dto.TPostEdit;
import soldelia.forum.dto.TPostEditOptions;
import soldelia.forum.dto.TPostEditWrapper;
import soldelia.forum.dto.TSecondhandMethod;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TThreadTypes;
import soldelia.forum.dto.TTypes;
import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.FullyLinearLayoutManager;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumThreadTypeManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.PhotoEditManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThemeHelper;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;
import unnamed.RemoveQuoteDialogClickListener;

/**
 * ForumDetailsManager.Callbacks delivers the forum configuration to onInitDone. The fragment is
 * also its own click and focus listener: onClick and onFocusChange branch on the view id, so a new
 * control wired to this needs its own id branch.
 */
public class PostEditFragment extends PostReactBaseFragment implements ForumDetailsManager.Callbacks, View.OnClickListener, View.OnFocusChangeListener{
    public static final String TAG = PostEditFragment.class.getSimpleName();

    /**
     * Identifies the post being edited together with pid. Both must be non-empty or onInitDone
     * shows a dialog that closes the activity with RESULT_CANCELED.
     */
    public String tid;
    public String pid;

    public View btnSubmit;

    public View mWrapperForumPicker;
    public View mWrapperClear;
    public View mWrapperPostReply;
    public View mWrapperEditPolling;
    public PostCheckPointView cpvEditPolling;
    public RecyclerView rvEditPollingOptions;

    public View mWrapperTitle;
    public View mWrapperCreatePolling;
    /**
     * The initial 3 only survives when there are no arguments. onViewCreated overwrites it from
     * BUNDLE_KEY_POST_ACTION, and Bundle.getInt yields 0 if that key is missing.
     */
    public int                 postAction = 3;
    /**
     * Stays false until initPostEditTemplate reads the post's firstPost flag ("1"). While false,
     * the title, thread type and second-hand sections stay hidden and the title checkpoint passes
     * on its own.
     */
    public boolean isFirstPost = false;

    public TPostEdit mPostEdit;
    /**
     * The raw server response. It is what onSaveInstanceState stores, so onInitDone can rebuild
     * mThreadInfo and mPostEdit from it after recreation without another request.
     */
    public TPostEditWrapper mTPostEditWrapper;
    public TThread mThreadInfo;
    /**
     * When false, fireSubmit prepends the post's quote message to the edited content. When true,
     * only the edited content is sent.
     */
    public boolean shouldRemovePostQuoteContent = false; // 用戶自行刪除部份原 post reply 內容
    public View tvThreadSubject;
    public View lineThreadSubject;
    public WebView wvPostQuote = null;
    public View btnRemoveQuote;
    public LinearLayout mWrapperNotification;
    /**
     * Filled in onViewCreated and emptied in onDestroyView. checkPass requires every entry to be
     * Pass; cpvEditPolling is never added.
     */
    public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<>();
    public ForumThreadTypeManager mForumThreadTypeManager; // 處理 主題 Type Tags view 用的物件
    public String postNum;
    /**
     * Held so a repeated back press can dismiss the earlier dialog before building a new one, and
     * so onDestroyView can dismiss it.
     */
    public AlertDialog exitConfirmDialog;

    // 延遲自動保存草稿
    public int DELAY_TIME_POST_DRAFT_AUTO_SAVE = 500;
    /**
     * Runs callbacks on the thread that built the fragment. saveDraft removes mSaveDraftRunnable
     * and posts it again with DELAY_TIME_POST_DRAFT_AUTO_SAVE, so a burst of calls yields one
     * updatePostDraft 500 ms after the last call.
     */
    public Handler mHandler = new Handler();
    /**
     * Rebuilds and stores the draft when the debounce delay ends. onDestroyView removes it so it
     * cannot run against destroyed views.
     */
    public final Runnable mSaveDraftRunnable = new Runnable() {
        @Override
        public void run() {
            updatePostDraft();
        }
    };

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_editPostForm);
    }

    @Override
    public String getTid() {
        return tid;
    }

    @Override
    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    @Override
    public int getPostAction() {
        return postAction;
    }

    @Override
    public void setPostAction(int postAction) {
        this.postAction = postAction;
    }

    public String getPostNum() {
        return postNum;
    }

    public void setPostNum(String postNum) {
        this.postNum = postNum;
    }

    /**
     * Packs fid and tid through ForumHelper, then adds pid, post number and action. onViewCreated
     * reads tid, pid, action and post number back under the same key strings, so the keys must
     * change together.
     */
    public static PostEditFragment newInstance(String fid, int action, String tid, String pid, String postNum) {
        PostEditFragment fragment = new PostEditFragment();
        Bundle bundle = ForumHelper.bundleWithTwoStrings(
                "fid", fid,
                "tid", tid
        );
        bundle.putString("pid", pid);
        bundle.putString("BUNDLE_KEY_POST_NUM", postNum);
        bundle.putInt("BUNDLE_KEY_POST_ACTION", action);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Argument values replace the fields on every view creation, so setter calls made before
        // the view exists do not persist.
        if(getArguments() != null) {
            setTid(getArguments().getString("tid"));
            setPid(getArguments().getString("pid"));
            setPostAction(getArguments().getInt("BUNDLE_KEY_POST_ACTION"));
            setPostNum(getArguments().getString("BUNDLE_KEY_POST_NUM"));
        }

        // Rebuilt on each view creation because onDestroyView clears the list. Order does not
        // matter to checkPass, which only needs all entries Pass.
        mPostCheckPointViews.add(cpvTitle);
        mPostCheckPointViews.add(cpvThreadType);
        mPostCheckPointViews.add(cpvContent);
        mPostCheckPointViews.add(cpvPrice);
        mPostCheckPointViews.add(cpvTradeType);

        setAppBarTitle(getString(R.string.xd_postEdit_title));
        if(mWrapperNewsSection != null) {
            mWrapperNewsSection.setVisibility(View.GONE);
        }

        // The poll checkpoint is marked Disabled and kept out of mPostCheckPointViews, so poll
        // data never blocks submission.
        cpvEditPolling = view.findViewById(R.id.cpvEditPolling);
        cpvEditPolling.setCheckPointState(PostCheckPointView.CheckPointState.Disabled);

        mWrapperEditPolling = view.findViewById(R.id.wrapperEditPolling);
        mWrapperEditPolling.setVisibility(View.GONE);
        rvEditPollingOptions = view.findViewById(R.id.rvEditPollingOptions); // 編輯民調選項

        // Clear, reply and forum-picker sections start hidden. The reply wrapper is revealed later
        // by the quote WebView's progress callback.
        mWrapperClear = view.findViewById(R.id.wrapperClear);
        mWrapperClear.setVisibility(View.GONE);
        mWrapperPostReply = view.findViewById(R.id.wrapperPostReply);
        mWrapperPostReply.setVisibility(View.GONE);
        mWrapperForumPicker = view.findViewById(R.id.wrapperForumPicker);
        mWrapperForumPicker.setVisibility(View.GONE);

        // 已存在 Thread, 不需處理表單清空的欄位
        mWrapperTitle = view.findViewById(R.id.wrapperTitle);
        mWrapperTitle.setVisibility(View.GONE);
        mWrapperThreadType.setVisibility(View.GONE);
        mTvThreadRule.setVisibility(View.GONE);

        // The subject header, quote WebView and remove-quote button start hidden. updateAllViews
        // loads the quote, and the WebView's progress callback shows the view and its button.
        tvThreadSubject = view.findViewById(R.id.tvThreadSubject);
        lineThreadSubject = view.findViewById(R.id.lineThreadSubject);
        wvPostQuote = view.findViewById(R.id.wvPostQuote);
        btnRemoveQuote = view.findViewById(R.id.btnRemoveQuote);
        tvThreadSubject.setVisibility(View.GONE);
        lineThreadSubject.setVisibility(View.GONE);
        wvPostQuote.setVisibility(View.GONE);
        btnRemoveQuote.setVisibility(View.GONE);

        mWrapperCreatePolling = view.findViewById(R.id.wrapperCreatePolling);
        mWrapperCreatePolling.setVisibility(View.GONE);

        mWrapperNotification = view.findViewById(R.id.wrapperNotification);
        mWrapperNotification.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // The title and price EditTexts share onFocusChange, which re-validates the form when
        // either loses focus.
        mTvThreadType.setOnClickListener(this);
        mEtTitle.setOnFocusChangeListener(this);
        mCbNotification.setOnClickListener(this);

        mTvTradeType.setOnClickListener(this);

        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);


        mEtPrice.setOnFocusChangeListener(this);

        // These run before the post is loaded, while isFirstPost is still false. The type and
        // second-hand sections therefore stay hidden and the title passes; updateAllViews runs
        // them again once data arrives.
        updateThreadTypeView();
        updateSecondHandView();
        checkPostCreateSteps();

        // Registers this fragment as the callback target; the forum details result arrives in
        // onInitDone, which then starts loading the post.
        updateForumDetailsManager(this);

        EmoKeyboardView.GaKeyboardButton gaInfo = new EmoKeyboardView.GaKeyboardButton();
        gaInfo.setGa_from(getString(R.string.xd_ga_editPostForm));
        gaInfo.setFid(getFid());
        setGaInfo(gaInfo);
        PhotoEditManager.getInstance(getLifecycleActivity()).setGaFrom(getString(R.string.xd_ga_editPostForm)); // 為進入相機編輯圖片設定ga來源名稱
        // Logs the screen view only on first creation, so recreation after rotation does not log
        // twice. gid stays null when no fid is known.
        if (savedInstanceState == null) {
            String gid = null;
            if(getFid() != null) {
                gid = ForumTreeManager.getGidByFid(getLifecycleActivity(), getFid());
            }
            GAHelper.log_edit_post_Screen_View(getLifecycleActivity(), gid, getFid());
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The do-while(false) gives a single exit: each break skips to the final log and returns
        // the base result. Only the tag-page check and the shown dialog return early.
        boolean isConsumed = super.onKeyDown(keyCode, event);
        TUtil.logError(TAG, "onKeyDown isConsumed: " + isConsumed);

        do {
            // 防呆
            if (isConsumed) {
                break;
            }

            // 防呆
            if (!isAdded()) {
                break;
            }

            // 防呆
            if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0) {
                break;
            }

            // 用戶標籤頁面開啟時不處理此事件
            if(getLifecycleActivity() != null && getLifecycleActivity().getSupportFragmentManager() != null
                    && getLifecycleActivity().getSupportFragmentManager().findFragmentById(R.id.content) instanceof UserNameTagFragment) {
                return isConsumed;
            }

            checkPostCreateSteps();
            // Dismisses any earlier confirm dialog first, so repeated presses never stack dialogs.
            if (exitConfirmDialog != null) {
                exitConfirmDialog.dismiss();
                exitConfirmDialog = null;
            }

            // 防呆
            if(getLifecycleActivity() == null || !isAdded()) {
                break;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setCancelable(true);
            builder.setMessage(R.string.xd_general_confirmExit);
            // Yes finishes the activity without setting a result. No has no listener and only
            // closes the dialog.
            builder.setPositiveButton(R.string.xd_general_yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if(getLifecycleActivity() != null) {
                        getLifecycleActivity().finish();
                    }
                }
            });
            builder.setNegativeButton(R.string.xd_general_no, null);
            exitConfirmDialog = builder.create();
            if (exitConfirmDialog != null) {
                exitConfirmDialog.show();
            }
            // Marks the event consumed so the activity stays open until the user answers.
            return true;
        } while (false);
        TUtil.logError(TAG, "onKeyDown finally isConsumed: " + isConsumed);

        return isConsumed;
    }

    // 依畫面高度微調 content 的 bottomPadding
    @Override
    public void appendLayoutPaddingBottom() {
        if (getLifecycleActivity() == null || mWrapperForm == null || mHeaderOffset == null) {
            return;
        }

        // Measures the form with UNSPECIFIED specs to get its natural height, then pads the bottom
        // by screen height minus that height. Example: screen 1920 px and form 1200 px give 720
        // px. If either height is not positive, the fallback is half the screen height passed
        // through dip-to-px conversion.
        mWrapperForm.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int rootHeight = mWrapperForm.getMeasuredHeight();
        int screenHeight = DeviceUtil.getScreenHeightPx(getLifecycleActivity());

        int bottomPadding;

        // 防呆
        if (rootHeight > 0 && screenHeight > 0) {
            bottomPadding = screenHeight - rootHeight;
        } else {
            bottomPadding = TUtil.convertDipToPx(getLifecycleActivity(),screenHeight / 2);
        }

        mWrapperForm.setPadding(0, 0, 0, bottomPadding);

        // The logged scrollOffset is always the literal 0.
        String msg = String.format("appendLayoutPaddingBottom() scrollOffset: %s, " +
                        "rootHeight: %s, ScreenHeight: %s, bottomPadding: %s",
                0, rootHeight, screenHeight, bottomPadding);
        TUtil.log(TAG, msg);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here because appendLayoutPaddingBottom returns early without an activity or the
        // form and header views.
        appendLayoutPaddingBottom();
    }

    @Override
    public void restoreStates(Bundle savedInstanceState) {
        super.restoreStates(savedInstanceState);

        // Only the server wrapper is restored here. mThreadInfo and mPostEdit are rebuilt from it
        // when onInitDone calls initPostEditTemplate.
        if (savedInstanceState == null) {
            return;
        }


        if (savedInstanceState.containsKey("BUNDLE_KEY_POST_EDIT_WRAPPER")) {
            mTPostEditWrapper = (TPostEditWrapper) savedInstanceState.getSerializable("BUNDLE_KEY_POST_EDIT_WRAPPER");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The wrapper goes into a separate bundle handed to saveBundleViewModel, not into
        // outState. restoreStates reads it back under the same key.
        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_KEY_POST_EDIT_WRAPPER", mTPostEditWrapper);
        saveBundleViewModel(bundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // Teardown order: release the type chooser, clear checkpoints, cancel a pending draft
        // save, recycle the WebView and dismiss the exit dialog. Only then does the base class
        // destroy its views.
        if(mForumThreadTypeManager != null) {
            mForumThreadTypeManager.destory();
        }
        mForumThreadTypeManager = null;
        mPostCheckPointViews.clear();

        mHandler.removeCallbacks(mSaveDraftRunnable);

        if (wvPostQuote != null) {
            TUtil.recycleWebView(wvPostQuote);
            wvPostQuote = null;
        }

        if (exitConfirmDialog != null) {
            exitConfirmDialog.dismiss();
            exitConfirmDialog = null;
        }

        super.onDestroyView();
    }

    @Override
    public PostDraft loadDraft() {
        // Supplies no stored draft. The form is instead filled from the server post in
        // initPostEditTemplate.
        return null;
    }

    @Override
    public PostDraft updatePostDraft() {
        // The base class builds the draft. The existing post's remote attachments are then set on
        // it, so every save keeps them before it becomes the current draft.
        PostDraft postDraft = super.updatePostDraft();
        if(mPostEdit != null && AppUtil.isValidList(mPostEdit.getAttachments())) {
            postDraft.setRemoteAttachments(mPostEdit.getAttachments()); // 必須把原本存在的遠端圖片夾帶進來
            TUtil.log(TAG, ">>> updatePostDraft() setRemoteAttachments saved! size: " + mPostEdit.getAttachments().size());
        }
        setPostDraft(postDraft);
        return postDraft;
    }

    @Override
    public boolean clearDraft() {
        // Always reports that nothing was cleared.
        return false;
    }

    public void fireSubmit() {
        TUtil.log(TAG, "fireSubmit()");
        try {
            // Sends the draft that onClick rebuilt just before. With no draft, nothing is sent and
            // no wait dialog appears.
            if (mPostDraft == null) {
                return;
            }

            // Null2Str turns missing ids and fields into strings so the request gets no nulls.
            // Subject and content are trimmed.
            String paramFid = TUtil.Null2Str(getFid());
            String paramTid = TUtil.Null2Str(getTid());
            String paramPid = TUtil.Null2Str(getPid());
            String paramTypeId = TUtil.Null2Str(mPostDraft.getTypeId());
            List<String> paramTypeIds = mPostDraft.getTypeIds();
            String paramTitle = TUtil.Null2Str(mPostDraft.getSubject()).trim();
            String paramContent = TUtil.Null2Str(mPostDraft.getContent()).trim();
            boolean paramNotification = mPostDraft.isNotification();

            // 若有原 Post 內容 以及 用戶除舊佈新需求，要手動額外夾帶
            if(mPostEdit != null && !shouldRemovePostQuoteContent) {
                String quoteMessage = TUtil.Null2Str(mPostEdit.getQuoteMessage());
                if (quoteMessage.length() > 0) {
                    paramContent = quoteMessage + paramContent;
                }
            }

            // DEBUG
            TUtil.log(TAG, String.format("fireSubmit() FINAL paramContent:[%s]", paramContent));

            ArrayList<TAttachment> paramLocalAttachments = null;
            // An empty local attachment list is sent as null, the same as a missing one.
            // deleteAids also stay null unless isValidList accepts them.
            if(mPostDraft.getLocalAttachments() != null) {
                paramLocalAttachments = mPostDraft.getLocalAttachments().size() > 0 ? mPostDraft.getLocalAttachments() : null;
            }

            ArrayList<String> paramDeleteAids = null;
            if(AppUtil.isValidList(mPostDraft.getDeleteAids())) {
                paramDeleteAids = mPostDraft.getDeleteAids();
            }

            // When updateThreadTypeView marked the type as exchange or seek, the price is sent
            // empty whatever the draft holds.
            String paramPrice = isExchangeOrSeek? "" : TUtil.Null2Str(mPostDraft.getPrice());
            String paramTradeTypeId = TUtil.Null2Str(mPostDraft.getTradeTypeID());
            String paramRemark = TUtil.Null2Str(mPostDraft.getRemark());

            // Null unless the "location_tag" feature is on. Otherwise it lists aids of remote
            // attachments whose location is hidden.
            ArrayList<String> hiddenLocationAids = null;
            if(FeatureManager.shouldFeatureOn(getLifecycleActivity(), "location_tag")) {
                hiddenLocationAids = getHiddenLocationTag_aids();
            }

            // The wait dialog is shown before the request, and both the success and the error
            // callback close it, as does the catch of a missing attachment file.
            AppUtil.showWaitDialog(getLifecycleActivity());
            TPhoneService.newInstance(this).editPost(
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            // The wait dialog is closed before the activity check, so it also
                            // closes when the fragment has lost its activity.
                            TStatusWrapper statusWrapper = (TStatusWrapper) response;
                            AppUtil.closeWaitDialog();
                            if(getLifecycleActivity() == null || statusWrapper == null) {
                                return;
                            }

                            TStatus status = statusWrapper.getStatus();
                            String message = "";
                            if (status != null && status.getMessage() != null) {
                                message = status.getMessage();
                            }

                            // 回文成功後, 會跳轉到 PostList 頁 並重刷
                            AppUtil.showToastStatusMsg(getLifecycleActivity(), statusWrapper, new Runnable() {
                                @Override
                                public void run() {
                                    if(getLifecycleActivity() == null) {
                                        return;
                                    }

                                    // 回上一頁
                                    String fid = getFid();
                                    String tid = getTid();
                                    String pid = getPid();

                                    // An unparsable or null post number becomes -1, which
                                    // getTargetPageByPostNum maps to page 1.
                                    int targetPostNum = NumberUtil.parseInt(getPostNum(), -1);
                                    int targetPage = getTargetPageByPostNum(targetPostNum);
                                    PostListBaseFragment.RefreshListByPageActionMsg resultData = new PostListBaseFragment.RefreshListByPageActionMsg(fid, tid, pid, targetPage, targetPostNum);
                                    Intent intent = new Intent();
                                    intent.putExtra("actionMsg", resultData);
                                    getLifecycleActivity().setResult(Activity.RESULT_OK, intent);
                                    getLifecycleActivity().finish();

                                }
                            });
                            // Success is logged as soon as the toast is scheduled, before the
                            // runnable finishes the activity.
                            logSubmitGA(false, true, null);
                        }
                    },
                    new ToastErrorListener(getLifecycleActivity()) {
                        @Override
                        public boolean handleErrorResponse(VolleyError volleyError) {
                            AppUtil.closeWaitDialog();
                            String msg = VolleyErrorHelper.getMessage(volleyError, getLifecycleActivity());
                            logSubmitGA(false, false, msg);
                            // If the base ToastErrorListener reports the error unhandled, a dialog
                            // shows the message. Returning true marks the error handled either
                            // way.
                            if (!super.handleErrorResponse(volleyError)) {
                                if(getLifecycleActivity() != null) {
                                    AppUtil.showDlg(getLifecycleActivity(), msg);
                                }
                            }
                            return true;
                        }
                    },
                    paramLocalAttachments, paramFid, paramTid, paramPid, paramTypeId, paramTypeIds, paramTitle, paramContent, paramNotification, paramDeleteAids,
                    paramPrice, paramTradeTypeId, paramRemark, hiddenLocationAids
            );
        } catch (FileNotFoundException e) {
            // A missing local attachment file surfaces from the editPost call. The wait dialog
            // shown just before is closed and the error shown through a simple error dialog.
            TUtil.printException(e);
            AppUtil.closeWaitDialog();
            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), new VolleyError(e));
        }
    }

    // 檢查所有欄位,發文成功後, 才去計算之前的 Checkpoint 狀態(從 View 取)
    @Override
    public void checkPostCreateSteps() {

        // Each checkpoint is set only to Pass or Active, and Active keeps checkPass false. Only
        // the first post has an editable title, so for replies the title always passes and its
        // error stays hidden.
        if(isFirstPost) {
            if(mEtTitle != null && ForumHelper.trimmedTextLength(mEtTitle) > 0) {
                cpvTitle.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
                mTvErrTitle.setVisibility(View.INVISIBLE);
            } else {
                cpvTitle.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }
        } else {
            cpvTitle.setCheckPointState(PostCheckPointView.CheckPointState.Pass); // 回文不需檢查此欄位
            mTvErrTitle.setVisibility(View.INVISIBLE);
        }

        if (getForumDetailsManager() != null) {
            TThreadTypes threadType = getForumDetailsManager().getThreadType(); // 此看板的主題類型標籤設定值 (必選, 單選, 多選)
            // Passes when a type id is chosen, or when the forum's thread type config has required
            // other than "1". Without a forum details manager, the checkpoint keeps its previous
            // state.
            if (getTypeId() != null || (threadType != null && !"1".equals(threadType.getRequired()))) { // 如果有 TypeId, 或者有允許"沒有標籤"則此 checkPoint 現在是 Pass 的
                cpvThreadType.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
                mTvErrType.setVisibility(View.INVISIBLE);
            } else { // 根據是否必選更新 checkpoint state
                cpvThreadType.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }
        }

        PostDraft postDraft = getPostDraft();
        // Content passes if either the draft or the content EditText holds non-blank text. In both
        // branches it drops back to Active while any video attachment has not finished uploading.
        if (postDraft == null || TUtil.Null2Str(postDraft.getContent()).trim().length() <= 0) { // 內容長度 (已經含編輯過的內容) 也要在判斷一次
            if (mEtContent == null || TUtil.Null2Str(mEtContent.getText().toString()).trim().length() <= 0) {
                cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            } else { // 確保編輯文字的內容也有效
                cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
                mTvErrContent.setVisibility(View.INVISIBLE);
                // 額外檢查影片是否已上傳完成
                if (!isAllVideoAttachmentUploaded()) {
                    cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Active);
                }
            }
        } else { // 有內容預設是打勾
            cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            mTvErrContent.setVisibility(View.INVISIBLE);
            // 額外檢查影片是否已上傳完成
            if (!isAllVideoAttachmentUploaded()) {
                cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }
        }

        // Price starts as Pass and turns Active on a format error. "12." (ends with a dot), "007"
        // (starts with "00") and "05.5" (leading 0, dot not at index 1) fail. "0", "05", "0.5" and
        // an empty field pass.
        if (mEtPrice != null) {
            String etPriceString = ForumHelper.trimmedText(mEtPrice);
            cpvPrice.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            mTvErrPrice.setVisibility(View.INVISIBLE);

            // 價錢格式檢查: 不可以小數點結尾
            if ((etPriceString.length() > 0 && ".".equals(etPriceString.substring(etPriceString.length() - 1)))
                    || etPriceString.startsWith("00") // 不可以 00 做開頭
                    || (etPriceString.startsWith("0") && etPriceString.indexOf(".") > -1 && etPriceString.indexOf(".") != 1) // 非零點開頭, 不可使用小數點
                    ) {
                cpvPrice.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }
        }

        // Trade type never blocks submission; it passes whenever the view exists.
        if(mTvTradeType != null) {
            cpvTradeType.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        }

        TUtil.logError(TAG, ">>> checkPostCreateSteps() <<<");
    }

    public boolean checkPass() {
        // Returns true for an empty list, for example after onDestroyView cleared it.
        for (PostCheckPointView checkPointView : mPostCheckPointViews) {
            if (checkPointView.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onInitDone(boolean success, TForum forum, VolleyError volleyError) {
        TUtil.log(TAG, "ForumDetailsManager::onInitDone() success: " + success);

        AppUtil.closeWaitDialog();
        // A load failure shows a non-cancelable dialog whose confirm reloads forum details, which
        // calls this method again. On success, missing ids cancel the screen; otherwise the post
        // is reused or fetched.
        if (!success) {
            if(getLifecycleActivity() != null) {
                TUtil.logError(TAG, "ForumDetailsManager::onInitDone() error: " + VolleyErrorHelper.getMessage(volleyError, getLifecycleActivity()));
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
            // 應確保有 tid/ pid, 否則就是非正常呼叫
            if (!AppUtil.isValidStr(getTid()) || !AppUtil.isValidStr(getPid())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setCancelable(false);
                builder.setMessage(R.string.xd_general_dataLoadingFail);
                builder.setPositiveButton(R.string.xd_general_back, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(getLifecycleActivity() != null) {
                            getLifecycleActivity().setResult(Activity.RESULT_CANCELED);
                            getLifecycleActivity().finish();
                        }
                    }
                });
                builder.show();
            } else {

                // 已有 PostEdit?
                if (mTPostEditWrapper != null) { // 若 TPostEdit 已有資料,則不需重新召喚
                    initPostEditTemplate();
                } else {
                    AppUtil.showWaitDialog(getLifecycleActivity());
                    TPhoneService.newInstance(this).getPostForEdit(new Response.Listener() {
                                @Override
                                public void onResponse(Object response) {
                                    TPostEditWrapper tPostEditWrapper = (TPostEditWrapper) response;
                                    AppUtil.closeWaitDialog();
                                    // A null response, or one arriving after the activity is gone,
                                    // is dropped once the wait dialog is closed.
                                    if(getLifecycleActivity() == null || tPostEditWrapper == null) {
                                        return;
                                    }


                                    mTPostEditWrapper = tPostEditWrapper;
                                    initPostEditTemplate();

                                }
                            },
                            new ToastErrorListener(getLifecycleActivity()) {
                                @Override
                                public boolean handleErrorResponse(VolleyError volleyError) {
                                    AppUtil.closeWaitDialog();
                                    // The base listener's result is returned unchanged. The extra
                                    // dialog is added only for an NWServiceStatusError that
                                    // carries a status, showing the server's message.
                                    boolean isProcessioned = super.handleErrorResponse(volleyError);
                                    if (getLifecycleActivity() == null) {
                                        return isProcessioned;
                                    }
                                    // 處理非預期 status
                                    if (volleyError instanceof NWServiceStatusError) {
                                        TStatus tstatus = ((NWServiceStatusError) volleyError).getTstatus();
                                        if(tstatus != null) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                                            builder.setCancelable(false);
                                            builder.setMessage(tstatus.getMessage());
                                            builder.setPositiveButton(R.string.xd_general_back, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                        // Back cancels and finishes the activity. It then
                                                        // posts RemovePostFragmentActionMsg with the error
                                                        // on the default EventBus, even when the activity is
                                                        // already gone.
                                                        if(getLifecycleActivity() != null) {
                                                        getLifecycleActivity().setResult(Activity.RESULT_CANCELED);
                                                        getLifecycleActivity().finish();
                                                    }
                                                    EventBus.getDefault().post(new ContentActivity.RemovePostFragmentActionMsg(volleyError));
                                                }
                                            });
                                            builder.show();
                                        }
                                    }
                                    return isProcessioned;
                                }
                            }, getTid(), getPid()
                    );
                }
            }
        }
    }

    public void initPostEditTemplate() {
        // The post is applied only when thread and post are both present; updateAllViews runs
        // either way. Draft fields are copied from the server only while empty, so a restored
        // draft keeps the user's edits.
        if (mTPostEditWrapper != null && mTPostEditWrapper.getThread() != null && mTPostEditWrapper.getPost() != null) {
            mThreadInfo = mTPostEditWrapper.getThread();
            mPostEdit = mTPostEditWrapper.getPost();
            // Only the exact string "1" marks the first post; any other value, including null,
            // means a reply.
            isFirstPost = "1".equals(mPostEdit.getFirstPost());

            // 首篇且 typeid 為 0 時不設定
            if (!("0".equals(mThreadInfo.getTypeid()) && isFirstPost)) {
                setTypeId(mThreadInfo.getTypeid());
            }

            if(mThreadInfo.getTypeids() != null && mThreadInfo.getTypeids().size() > 0) { // 多選
                setTypeIds(mThreadInfo.getTypeids());
            }

            if(getPostDraft() != null) {
                if (!AppUtil.isValidStr(getPostDraft().getSubject())) {
                    getPostDraft().setSubject(mPostEdit.getSubject());
                }
                if (!AppUtil.isValidStr(getPostDraft().getContent())) {
                    getPostDraft().setContent(mPostEdit.getMessage());
                    // Notification is copied only together with content, so a draft that already
                    // has content keeps its own notification flag.
                    getPostDraft().setNotification("1".equals(mThreadInfo.getEmailNotify()));
                }

                // Unlike the other fields, remote attachments are replaced from the server on
                // every call whenever the list is valid.
                if (AppUtil.isValidList(mPostEdit.getAttachments())) {
                    getPostDraft().setRemoteAttachments(mPostEdit.getAttachments());
                }
                if (!AppUtil.isValidStr(getPostDraft().getPrice())) {
                    getPostDraft().setPrice(mPostEdit.getPrice());
                }
                if (!AppUtil.isValidStr(getPostDraft().getTradeTypeID())) {
                    getPostDraft().setTradeTypeID(mPostEdit.getMethod());
                }
                if (!AppUtil.isValidStr(getPostDraft().getRemark())) {
                    getPostDraft().setRemark(mPostEdit.getMethodDetail());
                }
            }

            // Passed to the base class whenever the list is non-null, even if it is empty.
            if (mPostEdit.getAttachments() != null) {
                setRemoteAttachments(mPostEdit.getAttachments());
            }

        }
        updateAllViews();
    }


    /**
     * Rebuilds every section from isFirstPost, the forum details and the draft. It ends with a
     * checkpoint refresh so states match the loaded data.
     */
    private void updateAllViews() {
        TUtil.log(TAG, "updateAllViews");

        // 首篇才可編輯主題
        if (isFirstPost) {
            mWrapperTitle.setVisibility(View.VISIBLE);
            mEtTitle.setEnabled(true);
            if(getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("news")) {
                mEtTitle.setEnabled(false);
                TUtil.logError(TAG, "The input box of the subject has been set as disabled!");
            }
        }

        updateThreadTypeView();
        updateSecondHandView();

        if (getContext() != null) {
            // 設定原回覆內容
            if (wvPostQuote != null &&
                    mTPostEditWrapper != null && mTPostEditWrapper.getPost() != null
                    && AppUtil.isValidStr(mTPostEditWrapper.getPost().getHtmlMessage())) {
                ThemeHelper.applyNightModeForWebview(getContext(), wvPostQuote.getSettings());
                wvPostQuote.setHorizontalScrollBarEnabled(false);
                wvPostQuote.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        TUtil.log(TAG, "Page Loaded!");
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return true;
                    }
                });
                wvPostQuote.setWebChromeClient(new PostEditQuoteChromeClient(PostEditFragment.this) {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        TUtil.log(TAG, String.format("Page Loading... %s%%", newProgress));

                        // At 70% progress or more, the quote, its remove button and the reply
                        // wrapper are revealed. Later progress calls repeat this and attach a
                        // fresh remove listener each time.
                        if (view != null && newProgress >= 70) {
                            view.setVisibility(View.VISIBLE);
                            // 刪除回覆內容
                            if (btnRemoveQuote != null) {
                                btnRemoveQuote.setVisibility(View.VISIBLE);
                                btnRemoveQuote.setOnClickListener(new RemoveQuoteDialogClickListener(this));
                            }
                            // 讓用戶容易找到填寫回復內容
                            if (mWrapperPostReply != null ) {
                                mWrapperPostReply.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                // The format string supplies head and body; the next line prepends "<html>\n" and
                // fills the %s inside body with the message. The viewport meta turns off zoom, and
                // the CSS wraps long words and links.
                String PADDING_CONTENT = "<head>\n<meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\">\n<style> a {word-wrap: break-word; white-space: pre-wrap;} body {word-wrap: break-word;} </style>\n</head>\n<body>\n%s\n</body>\n</html>";
                String htmlMessage = "<html>\n" + String.format(PADDING_CONTENT, mTPostEditWrapper.getPost().getHtmlMessage());
                // Relative resource paths in the HTML resolve against the app's assets folder; the
                // content is passed as UTF-8 text/html data.
                wvPostQuote.loadDataWithBaseURL("file:///android_asset/", htmlMessage, "text/html", "utf-8", null);
            }
        }

        // 校正 Notification 狀態
        if (mCbNotification != null && getPostDraft() != null) {
            mCbNotification.setChecked(getPostDraft().isNotification());
        }
        // 設定民調
        setupEditPollingOptionView();

        // 加入tag
        updateUserTagToDraft(getPostDraft().getContent());

        // The draft is pushed into the views only while the content field is empty, so text
        // already typed is not overwritten.
        if(!AppUtil.isValidStr(mEtContent.getText().toString())){
            loadPostDraftIntoViews();
        }

        checkPostCreateSteps();
    }

    // 編輯民調選項
    public void setupEditPollingOptionView() {
        TUtil.log(TAG, "setupEditPollingOptionView()");
        // Hides the poll section first. It is shown again only when the post has at least one poll
        // option; the options appear as read-only text rows.
        if (getLifecycleActivity() == null || mWrapperEditPolling == null) { return; }

        mWrapperEditPolling.setVisibility(View.GONE);
        // 資料與顯示 藉由 RecyclerView Adapter 管理
        if (rvEditPollingOptions == null || mPostEdit == null) { return; }

        TPostEditOptions options = mPostEdit.getOptions();
        ArrayList<TPolloptions> pollingOptions = mPostEdit.getPollOptions();
        if (pollingOptions != null && pollingOptions.size() > 0) {
            // The old adapter and layout manager are detached before new ones are attached, so a
            // repeat call starts from a fresh list.
            rvEditPollingOptions.setAdapter(null);
            rvEditPollingOptions.setLayoutManager(null);

            rvEditPollingOptions.setAdapter(new EditPollingOptionListAdapter(getLifecycleActivity(), pollingOptions));
            rvEditPollingOptions.setLayoutManager(new FullyLinearLayoutManager(getLifecycleActivity()));

            if (options != null)  {
                String expiryDate = options.getExpiration();
                String visible = options.getVisible();
                String multiple = options.getMultiple();
                String maxChoices = options.getMaxChoices();

                // Values come from mPostEdit's poll options and null values show as empty text.
                // The expiry title embeds ConfigSettingManager.THREAD_POLL_EXPIRY_DAYS_MAX.
                TextView tvEditPollingExpriyDate = getView().findViewById(R.id.tvEditPollingExpriyDate);
                tvEditPollingExpriyDate.setText(getString(R.string.xd_createPost_pollingOptionsVoteDaysTitleEntry, ConfigSettingManager.THREAD_POLL_EXPIRY_DAYS_MAX));
                TextView tvEditPollingExpriyDateValue = getView().findViewById(R.id.tvEditPollingExpriyDateValue);
                String expiryText = TUtil.Null2Str(expiryDate);
                tvEditPollingExpriyDateValue.setText(expiryText);

                CheckBox cbEditPollingMultiple = getView().findViewById(R.id.cbEditPollingMultiple);
                cbEditPollingMultiple.setChecked("1".equals(multiple));
                TextView tvEditPollingMultipleValue = getView().findViewById(R.id.tvEditPollingMultipleValue);
                tvEditPollingMultipleValue.setText(TUtil.Null2Str(maxChoices));


                CheckBox cbEditPollingVisible = getView().findViewById(R.id.cbEditPollingVisible);
                // Checked whenever visible is anything but "1": "0" or null gives checked, "1"
                // gives unchecked.
                boolean isReverseHidden = !"1".equals(visible); // 取反意
                cbEditPollingVisible.setChecked(isReverseHidden);

            }

            mWrapperEditPolling.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void saveDraft() {
        // Any call within 500 ms of the previous one restarts the wait, so only the last call in a
        // burst saves.
        mHandler.removeCallbacks(mSaveDraftRunnable);
        mHandler.postDelayed(mSaveDraftRunnable, DELAY_TIME_POST_DRAFT_AUTO_SAVE);
    }

    /**
     * Recomputed in updateThreadTypeView from typeId "5" or "189". While true, fireSubmit sends an
     * empty price.
     */
    public boolean isExchangeOrSeek = false; // 二手區 交換/求購 都不需加入售價
    public void updateSecondHandView() {
        // Hidden by default and shown only for a secondhand forum on a first post. Trade type,
        // remark and price are then filled from the draft where non-null. The trade type label is
        // refreshed in every case.
        mWrapperSecondhand.setVisibility(View.GONE);

        // 二手區域需要顯示額外欄位
        if (getFid() != null && ForumTreeManager.isSecondhandForum(getLifecycleActivity(), getFid())) {
            if (isFirstPost) {
                mWrapperSecondhand.setVisibility(View.VISIBLE);

                if (mPostDraft.getTradeTypeID() != null) {
                    setTradeTypeId(mPostDraft.getTradeTypeID());
                }
                if (mPostDraft.getRemark() != null) {
                    mEtRemark.setText(mPostDraft.getRemark());
                }
                if (mPostDraft.getPrice() != null) {
                    mEtPrice.setText(mPostDraft.getPrice());
                }
            } else {
                mWrapperSecondhand.setVisibility(View.GONE);
            }
        }

        updateTradeTypeView();

    }

    public void updateThreadTypeTagView() {
        // Does nothing unless the feature flag is on, the tag wrapper exists and the forum has
        // thread types. Otherwise the row is rebuilt: one removable tag per multi-select id, one
        // tag for a single id, or a fixed no-type tag when types are optional.
        if (!Feature.ENABLE_MULTIPLE_THREAD_TYPE) {
            TUtil.logError(TAG, "updateThreadTypeTagView, this feature is not supported yet!");
            return;
        }

        if(mWrapperThreadTypeTag == null) { return; }
        if (getForumDetailsManager() == null || getForumDetailsManager().getThreadTypeList() == null
                || getForumDetailsManager().getThreadTypeList().size() <= 0 ) {
            return;
        }

        mWrapperThreadTypeTag.setVisibility(View.GONE);
        mWrapperThreadTypeTag.removeAllViews();
        // 判斷多選 還是 單選 標籤
        if((getTypeIds() != null && getTypeIds().size() > 0)) { // 多選
            List<String> ids = getTypeIds();
            for (final String typeid : ids) {
                if (typeid == null) {
                    continue;
                }
                final TTypes typeInfo = getForumDetailsManager().getThreadTypeById(typeid);
                if (typeInfo != null) {
                    View tagView = createThreadTypeTag(typeInfo, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Delete this tag
                            if (getTypeIds() != null) {
                                // Example: typeIds [a, b, c] and tapping a leaves [b, c] with
                                // typeId b. Removing the last id sets typeId to null, which can
                                // turn the type checkpoint Active.
                                getTypeIds().remove(typeid);
                                TUtil.logError(TAG, String.format("createThreadTypeTag() deleted item [typeid: %s], updated list size: %s", typeid, getTypeIds().size()));

                                if (getTypeIds().size() > 0) {
                                    setTypeId(getTypeIds().get(0)); // 保險, 如果有多選狀態, 確保 typeid 保存第一位值,其他的作為 typeids 集合
                                } else {
                                    setTypeId(null); // 保險, typeid 保存第一位值
                                }
                                updateThreadTypeView();
                                checkPostCreateSteps();
                            }
                        }
                    });

                    if (tagView != null) {
                        mWrapperThreadTypeTag.addView(tagView);
                    }

                }
            }
            mWrapperThreadTypeTag.setVisibility(View.VISIBLE);
        } else if(getTypeId() != null) { // 單選
            final TTypes typeInfo = getForumDetailsManager().getThreadTypeById(getTypeId());
            View tagView = createThreadTypeTag(typeInfo, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete this tag
                    final String typeId = typeInfo.getId();
                    // Clears both the single id and the multi-select list, then recomputes the
                    // label, tags and checkpoints.
                    setTypeId(null);
                    getTypeIds().clear();
                    TUtil.logError(TAG, String.format("createThreadTypeTag() deleted single item [typeid: %s]", typeId));
                    updateThreadTypeView();
                    checkPostCreateSteps();
                }
            });
            if (tagView != null) {
                mWrapperThreadTypeTag.addView(tagView);
            }
            mWrapperThreadTypeTag.setVisibility(View.VISIBLE);
        } else if(!"1".equals(getForumDetailsManager().getThreadType().getRequired())) { // 無標籤
            // A placeholder tag with an empty id and no click listener, so it cannot be removed.
            TTypes typeInfo = new TTypes();
            typeInfo.setId("");
            typeInfo.setValue(getString(R.string.xd_createPost_noType));
            View tagView = createThreadTypeTag(typeInfo, null);
            mWrapperThreadTypeTag.addView(tagView);
            mWrapperThreadTypeTag.setVisibility(View.VISIBLE);
        }
    }

    public void updateThreadTypeView() {
        // Returns early without an activity or for replies, leaving the section hidden. The label
        // becomes "多選" for several ids, the type name for one id, or the no-type text when types
        // are optional; otherwise it keeps the choose prompt.
        if(getLifecycleActivity() == null) { return; }
        mWrapperThreadType.setVisibility(View.GONE);

        // 只有首篇可操作 TypeId (選擇主題分類)
        if (!isFirstPost) {
            return;
        }

        String typeString = getString(R.string.xd_createPost_chooseType);
        mTvThreadType.setText(typeString);
        if (getForumDetailsManager() != null && getForumDetailsManager().getThreadTypeList() != null
                && getForumDetailsManager().getThreadTypeList().size() > 0 ) {

            if(getTypeIds() != null && getTypeIds().size() > 0) { // 已選擇多標籤
                typeString = "多選";
            } else if (getTypeId() != null) {
                typeString = getForumDetailsManager().getThreadTypeNameById(getTypeId());
            } else if(!"1".equals(getForumDetailsManager().getThreadType().getRequired())) {
                typeString = getString(R.string.xd_createPost_noType);
            }

            mTvThreadType.setText(typeString);
            mWrapperThreadType.setVisibility(View.VISIBLE);

            // The price field is hidden only in a secondhand forum with an exchange or seek type;
            // any other chosen type makes it visible.
            if (getTypeId() != null) {
                // typeId=5 交易方式: 交換
                // typeId=189 求購
                isExchangeOrSeek = TUtil.Null2Str(getTypeId()).equals("5") || (TUtil.Null2Str(getTypeId()).equals("189"));
                // 二手區如選「交換」及「求購」需移除售價欄位
                if(ForumTreeManager.isSecondhandForum(getLifecycleActivity(), getFid()) && isExchangeOrSeek) {
                    mWrapperPrice.setVisibility(View.GONE);
                } else {
                    mWrapperPrice.setVisibility(View.VISIBLE);
                }
            }
        }

        // Grey marks the choose prompt; any chosen or no-type label is black. The tag row is then
        // rebuilt to match.
        if (TUtil.Null2Str(typeString).equals(getString(R.string.xd_createPost_chooseType))) {
            mTvThreadType.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grey));
        } else {
            mTvThreadType.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }

        // 更新 checkbox 產生的 subject tag
        updateThreadTypeTagView();
    }

    // 在交易類型 dialog 選擇
    public void updateTradeTypeView() {
        // Shows the trade type prompt unless the forum has trade types and a valid id is set; then
        // it shows the name looked up by that id. The color rule matches the thread type label.
        String typeString = getString(R.string.xd_createPost_tradeType);
        mTvTradeType.setText(typeString);
        if (getForumDetailsManager() != null && getForumDetailsManager().getTradeTypeList() != null
                && getForumDetailsManager().getTradeTypeList().size() > 0 ) {
            if (getTradeTypeId() != null && AppUtil.isValidStr(getTradeTypeId())) {
                typeString = getForumDetailsManager().getTradeTypeNameById(getTradeTypeId());
            }
            mTvTradeType.setText(typeString);
        }

        if (TUtil.Null2Str(typeString).equals(getString(R.string.xd_createPost_tradeType))) {
            mTvTradeType.setTextColor(getResources().getColor(R.color.text_grey));
        } else {
            mTvTradeType.setTextColor(getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden for every click before the branch on view id.
        TUtil.hideKeyboard(getLifecycleActivity());

        if (v.getId() == R.id.btnSubmit) {
            // Submit logs the attempt, clears focus and builds a fresh draft, then re-checks every
            // field. It sends only when checkPass finds all five checkpoints Pass.
            logSubmitGA(true, false, null);
            clearAllViewsFocus();
            updatePostDraft();

            checkPostCreateSteps();

            if (checkPass()) {
                fireSubmit();
            } else {
                String errMessage;
                // Error text exists only for title, content and thread type. The content message
                // switches to the video notice while an upload is unfinished.
                if (cpvTitle.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                    mTvErrTitle.setVisibility(View.VISIBLE);
                    errMessage = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkSubject));
                    mTvErrTitle.setText(errMessage);
                }

                if (cpvContent.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                    mTvErrContent.setVisibility(View.VISIBLE);
                    errMessage = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkMessage));

                    // 額外檢查影片是否已上傳完成
                    if (!isAllVideoAttachmentUploaded()) {
                        errMessage = getString(R.string.xd_createPost_videoNotUploaded);
                    }
                    mTvErrContent.setText(errMessage);
                }

                if (cpvThreadType.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                    mTvErrType.setVisibility(View.VISIBLE);
                    errMessage = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkType));
                    mTvErrType.setText(errMessage);
                }
            }
        } else if (v.getId() == R.id.tvThreadType) {
            // Show Thread Type Options
            showThreadTypeOptions();
        } else if (v.getId() == R.id.tvTradeType) {
            // Names follow the order of getTradeType(). currIdx marks the current choice, or stays
            // -1 when no value matches the set trade type id.
            ArrayList<TSecondhandMethod> tradeTypes = getForumDetailsManager().getTradeType();
            int currIdx = -1;
            String[] options = null;
            if(tradeTypes != null && tradeTypes.size() > 0) {
                ArrayList<String> tmpOptions = new ArrayList<>();
                int total = tradeTypes.size();
                for(int i = 0; i < total; ++i) {
                    tmpOptions.add(tradeTypes.get(i).getName());
                    if(getTradeTypeId() != null && getTradeTypeId().equals(tradeTypes.get(i).getValue())) {
                        currIdx = i;
                    }
                }
                options = tmpOptions.toArray(new String[0]);
            }

            if (getLifecycleActivity() != null && options != null && options.length > 0) {
                final String[] finalOptionArray = options;
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setTitle(R.string.xd_createPost_chooseType);
                OptionAdapter adapter = new OptionAdapter(getLifecycleActivity(), -1, options);
                adapter.setSelection(currIdx);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String nextTradeId = null;
                        // The chosen index is resolved through getTradeTypeByIndex. An empty value
                        // or out-of-range index sets the id to null; then the label, checkpoints
                        // and debounced save update.
                        if (which < finalOptionArray.length) {
                            TSecondhandMethod selectedTradeType = getForumDetailsManager().getTradeTypeByIndex(which);
                            if (selectedTradeType != null) {
                                nextTradeId = AppUtil.isValidStr(selectedTradeType.getValue()) ? selectedTradeType.getValue() : null;
                            }
                        }
                        setTradeTypeId(nextTradeId);
                        updateTradeTypeView();
                        checkPostCreateSteps();
                        saveDraft();
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    private void showThreadTypeOptions() {
        if (getForumDetailsManager() != null && getForumDetailsManager().getThreadType() != null) {
            // Created once on first use and reused; onDestroyView releases it.
            if (mForumThreadTypeManager == null) {
                mForumThreadTypeManager = new ForumThreadTypeManager(getLifecycleActivity(), getForumDetailsManager().getThreadType());
            }

            ArrayList<String> selectedTypeIds = new ArrayList<>(0);
            // Single select preselects only the current typeId, found by scanning the forum's type
            // list.
            if (!getForumDetailsManager().isThreadTypeAllowMultiple()) { // 單選
                int total = getForumDetailsManager().getThreadTypeList().size();
                for (int i = 0; i < total; i++) {
                    TTypes typeInfo = (TTypes) getForumDetailsManager().getThreadType().getTypes().get(i);
                    if (getTypeId() != null && getTypeId().equals(typeInfo.getId())) {
                        selectedTypeIds.add(typeInfo.getId());
                        break;
                    }
                }
            } else { // 多選
                // Multi select: when nothing is chosen yet, the single typeId (unless "0") seeds
                // typeIds so it shows as selected.
                if (!"0".equals(getTypeId()) && getTypeIds() != null && getTypeIds().size() == 0) {
                    getTypeIds().add(getTypeId());
                }
                if (getTypeIds() != null && getTypeIds().size() > 0) {
                    selectedTypeIds.addAll(getTypeIds());
                }
            }

            mForumThreadTypeManager.showDialogChooser(selectedTypeIds, new ForumThreadTypeManager.ForumThreadTypeListener() {
                @Override
                public void onSelectOptions(List<TTypes> selectedTypes) {
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    // Applies the chosen ids, refreshes the type and second-hand views (the price
                    // field depends on the type), re-checks and schedules a draft save.
                    if (selectedTypes.size() >= 0) {
                        updateTypeIdsAfterSelected(selectedTypes);
                        updateThreadTypeView();
                        updateSecondHandView();
                        checkPostCreateSteps();
                        saveDraft();
                    }
                }
            });
        } else {
            TUtil.logError(TAG, "showThreadTypeOptions EMPTY Thread Types!");
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus on the title or price field re-runs validation.
        if (!hasFocus) {
            TUtil.logError(TAG, "unfocus on EditText");
            checkPostCreateSteps();
        }

        if (v.getId() == R.id.etPrice) {
            if (mTvDollarSign != null && mEtPrice != null) {
                // The dollar sign is hidden only while the price field is unfocused and empty.
                mTvDollarSign.setVisibility(!hasFocus && mEtPrice.getText().length() <= 0 ? View.GONE: View.VISIBLE);
            }
        }
    }

    public int getTargetPageByPostNum(int postNum) {
        // Integer division maps a post number to a 1-based page. With 20 posts per page, 45 gives
        // 45/20 + 1 = 3 and -1 gives 0 + 1 = 1. Any result of 0 or less becomes 1.
        int pageNum = postNum / PostListBaseFragment.NUM_POSTS_PER_PAGE + 1;
        return pageNum > 0? pageNum : 1;
    }

    public final ArrayList<String> getHiddenLocationTag_aids() {
        // Never returns null. It is empty when the draft or its remote attachments are missing;
        // otherwise it holds aids whose attachments have showLocation off.
        ArrayList<String> hiddenLocationAids = new ArrayList<>();
        if(getPostDraft() != null && AppUtil.isValidList(getPostDraft().getRemoteAttachments())) {
            for(TAttachment remoteAttachment : getPostDraft().getRemoteAttachments()) {
                if(remoteAttachment != null && !remoteAttachment.isShowLocation()) {
                    hiddenLocationAids.add(remoteAttachment.getAid());
                }
            }
        }
        return hiddenLocationAids;
    }

    // 計算已在快取影片清單中的影片附件數量
    public int getNumOfNewVideoAttachment() {
        // Counts draft video attachments whose video path equals some cached file's URL. The break
        // counts each attachment at most once, and attachments without a path are skipped.
        // Example: three videos with two matches give 2.
        int numOfNewVideo = 0;
        if (getPostDraft() != null) {
            ArrayList<TAttachment> videoAttachments = getPostDraft().getVideoAttachments();
            ArrayList<TVideoFileInfo> cachedVideoFileInfos = getPostDraft().getCachedVideoFileInfos();
            if (videoAttachments != null) {
                for (TAttachment videoAttachment : videoAttachments) {
                    if (cachedVideoFileInfos != null && videoAttachment != null
                            && AppUtil.isValidStr(videoAttachment.getVideoAttachVideoPath())) {
                        int total = cachedVideoFileInfos.size();
                        for (int i = 0; i < total; i++) {
                            TVideoFileInfo videoFileInfo = cachedVideoFileInfos.get(i);
                            if (videoFileInfo != null && videoAttachment.getVideoAttachVideoPath().equals(videoFileInfo.getFileURL())) {
                                numOfNewVideo++;
                                break;
                            }
                        }
                    }
                }
            }
        }
        TUtil.log(TAG, String.format("getNumOfNewVideoAttachment: %s", numOfNewVideo));
        return numOfNewVideo;
    }

    /**
     * Shared counters feed three events. isShowSubmitGA logs the submit tap; otherwise isSuccess
     * chooses the success event or the failure event carrying errMessage.
     */
    public final void logSubmitGA(boolean isShowSubmitGA, boolean isSuccess, String errMessage) {
        String paramFid = getFid();
        String paramGid = ForumTreeManager.getGidByFid(getLifecycleActivity(), paramFid);
        String paramGname = ForumTreeManager.getGroupNameByGidOrFid(getLifecycleActivity(), paramGid);
        String paramFname = ForumTreeManager.getForumNameByFid(getLifecycleActivity(), paramFid);

        int numOfImgFromCamera = 0;
        int numOfVideoFromCamera = 0;
        int numOfVideoSubmit = 0;
        int numOfAttach = 0;
        int numOfUserTag = 0;

        PostDraft postDraft = getPostDraft();
        if(postDraft != null) {
            TUtil.log(String.format("post edit fragment %b %b %b", getPostDraft().getLocalAttachments() != null, getPostDraft().getRemoteAttachments() != null, getPostDraft().getDeleteAids() != null));
            if(getPostDraft().getLocalAttachments() != null) {
                // numOfAttach sums local, remote and deleted counts. Example: 2 local, 3 remote
                // and 1 deleted give 6. Camera images count local attachments flagged
                // isFromCamera.
                numOfAttach += getPostDraft().getLocalAttachments().size() > 0? getPostDraft().getLocalAttachments().size() : 0;
                for (int i = 0; i < getPostDraft().getLocalAttachments().size(); ++i) {
                    if (getPostDraft().getLocalAttachments().get(i).isFromCamera()) {
                        ++numOfImgFromCamera;
                    }
                }
            }
            if(getPostDraft().getRemoteAttachments() != null) {
                numOfAttach += getPostDraft().getRemoteAttachments().size() > 0? getPostDraft().getRemoteAttachments().size() : 0;
            }
            if(getPostDraft().getDeleteAids() != null) {
                numOfAttach += getPostDraft().getDeleteAids().size() > 0? getPostDraft().getDeleteAids().size() : 0;
            }
            // 來自相機的影片數量
            numOfVideoFromCamera = getNumOfVideoTookFromCamera();
            // 提交影片數量
            numOfVideoSubmit = getNumOfNewVideoAttachment();
            // User tags are counted from the live content field, not from the draft.
            numOfUserTag = getNumOfUserTag(mEtContent.getEditableText().toString());

            TUtil.log(TAG, String.format("logGA numOfImgFromCamera: %s, numOfVideoFromCamera: %s, numOfVideoSubmit: %s, numOfAttach: %s. numOfUserTag %s",
                    numOfImgFromCamera, numOfVideoFromCamera, numOfVideoSubmit, numOfAttach, numOfUserTag));
        }

        // Price and remark flags are "y" when their fields hold non-blank text. The trade type
        // flag is "n" while the label still shows the prompt.
        String paramPriceDisplay = mEtPrice.getText().toString().trim().length() > 0 ? "y" : "n";
        String paramTradeType = mTvTradeType.getText().toString().equals(getString(R.string.xd_createPost_tradeType))? "n" : "y";
        String paramRemarkDisplay = mEtRemark.getText().toString().trim().length() > 0 ? "y" : "n";

        if(isShowSubmitGA){
            String paramFrom = "edit";
            // 點按發表後
            GAHelper.log_Submit_New_Thread_event(getLifecycleActivity(), paramFrom, "Edit Post Form", paramGid, paramGname, paramFid, paramFname,
                    paramGid, paramFid, ForumHelper.concatIntString(numOfAttach, ""), "n", mPostEdit.getPollOptions() == null? "n" : "y", "n",
                    paramPriceDisplay, paramTradeType, paramRemarkDisplay,
                    "" + getPostDraft().getImgFromCamera(), ForumHelper.concatIntString(numOfImgFromCamera, ""), ForumHelper.concatIntString(numOfVideoFromCamera, ""),
                    ForumHelper.concatIntString(numOfVideoSubmit, ""), ForumHelper.concatIntString(numOfUserTag, ""));
        } else {
            if(isSuccess){
                String paramFrom = "edit";
                // The local attachment count is sent as a string, "0" when the list is null.
                GAHelper.log_Successfully_Create_New_Thread_event(getLifecycleActivity(), "Submit Thread Success", paramFrom, paramGid, paramGname, paramFid, paramFname,
                        mPostDraft.getLocalAttachments() == null ? "0" : "" + mPostDraft.getLocalAttachments().size(), mPostDraft.isNotification() ? "y" : "n", "n",
                        mPostEdit.getPollOptions() == null ? "n" : "y", "n", paramPriceDisplay, paramTradeType, paramRemarkDisplay,
                        "" + getPostDraft().getImgFromCamera(), ForumHelper.concatIntString(numOfImgFromCamera, ""),
                        ForumHelper.concatIntString(numOfVideoFromCamera, ""), ForumHelper.concatIntString(numOfVideoSubmit, ""), ForumHelper.concatIntString(numOfUserTag, ""));
            } else {
                String paramFrom = "edit";
                GAHelper.log_Unsuccessfully_Create_New_Thread_event(getLifecycleActivity(), paramFrom, paramGid, paramGname, paramFid, paramFname,
                        mPostDraft.getLocalAttachments() == null ? "0" : "" + mPostDraft.getLocalAttachments().size(), errMessage);
            }
        }
    }

    /**
     * Read-only list of the post's poll option values. A null list becomes empty, so getItemCount
     * returns 0.
     */
    public class EditPollingOptionListAdapter extends RecyclerView.Adapter<EditPollingOptionListAdapter.ItemViewHolder> {
        public ArrayList<TPolloptions> mPollingOptions;

        public EditPollingOptionListAdapter(Context context, ArrayList<TPolloptions> pollingOptions) {
            this.mPollingOptions = pollingOptions == null? new ArrayList<TPolloptions>() : pollingOptions;
        }

        public TPolloptions getItem(int position) {
            return mPollingOptions.get(position);
        }

        @Override
        public int getItemCount() {
            return mPollingOptions.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            TPolloptions item = getItem(position);
            // A null option value is shown as empty text.
            holder.tvPollingOption.setText(TUtil.Null2Str(item.getPollOptionValue()));
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated from cell_post_edit_polling_option without attaching it to the
            // parent, leaving that to RecyclerView.
            View cell = ForumHelper.inflateView(parent, R.layout.cell_post_edit_polling_option, parent, false);
            return new ItemViewHolder(cell);
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            public final TextView tvPollingOption;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.tvPollingOption = itemView.findViewById(R.id.tvPollingOption);
            }
        }
    }
}
