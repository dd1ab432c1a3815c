/*
 * Runs a scripted create-post tutorial on top of PostReactBaseFragment. It locks most real inputs,
 * shows an intro overlay, and then walks the user through picking a forum, then the title, then
 * the content; each text field is auto-typed one character at a time through a shared Handler,
 * with image bubbles and a reminder that blinks every 8 seconds. Checkpoint views record which
 * step passes: checkPostCreateSteps sets their states, checkPass gates submit, and
 * showAlertWithCheckPassFailedRemarks reports failures. Shared flags (title_autoFilled,
 * content_autoFilled, isTitleBubbleShown, isContentBubbleShown, canShowSubmitBubble) decide which
 * step comes next. fireSubmit only shows the completion overlay and logs analytics; tapping that
 * overlay replaces this fragment with the tutorial post-list screen, passing the typed subject and
 * content.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import soldelia.forum.bbcode.BBCodeUtil;
import soldelia.forum.dto.PostDraft;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TTypes;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ClipboardUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.EarnPointsTutorialManager;
import soldelia.forum.util.ForumDetailsManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class EarnPointsTutorial_CreatepostFragment extends PostReactBaseFragment implements ForumDetailsManager.Callbacks, View.OnClickListener, View.OnFocusChangeListener{

    public static final String TAG = EarnPointsTutorial_CreatepostFragment.class.getSimpleName();
    /**
     * Keys under which onSaveInstanceState stores fid_from and fid_to.
     */
    public static final String BUNDLE_KEY_FID_FROM = "BUNDLE_KEY_FID_FROM";
    public static final String BUNDLE_KEY_FID_TO = "BUNDLE_KEY_FID_TO";
    public static final String BUNDLE_KEY_THREAD_CREATED = "BUNDLE_KEY_THREAD_CREATED";

    /**
     * Filled in onEventMainThread when a forum other than the current one is chosen: fid_from
     * holds the previous fid (null on the first pick) and fid_to the new one.
     */
    public String fid_from;
    public String fid_to;

    // Sticker step1
    public View mInputShieldView_Step1;

    // Check Point View
    public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<PostCheckPointView>();
    /**
     * Scratch holder used only inside showAlertWithCheckPassFailedRemarks, for the wrapper of the
     * first Active checkpoint; it is reset to null after scrolling.
     */
    public View mFirstFailedCheckPoint = null;
    /**
     * Starts as an empty non-null list, so in checkPostCreateSteps the trade-type checkpoint
     * passes whenever mTvTradeType exists.
     */
    public ArrayList<TTypes> mTradeTypes = new ArrayList<>();
    /**
     * Set in updateThreadTypeView when the type id is "5" or "189"; together with a secondhand
     * forum it hides the price wrapper.
     */
    public boolean isExchangeOrSeek = false;

    /**
     * No argument bundle is attached, so every field starts from its declared default.
     */
    public static EarnPointsTutorial_CreatepostFragment newInstance() {
        EarnPointsTutorial_CreatepostFragment f = new EarnPointsTutorial_CreatepostFragment();
        return f;
    }

    @Override
    public String getScreenName() {
        // Screen name the base fragment reads, taken from a string resource.
        return getString(R.string.xd_ga_newThreadForm);
    }

    @Override
    public PostDraft loadDraft() {
        return new PostDraft();
    }

    @Override
    public boolean clearDraft() {
        return false;
    }

    @Override
    public void saveDraft() {}

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TUtil.log("EarnPointsTutorial_CreatepostFragment onViewCreated");
        updateForumDetailsManager(this);
        setAppBarTitle(getString(R.string.xd_createPost_title));
        mInputShieldView_Step1 = view.findViewById(R.id.layerInputShieldStep1);
        mInputShieldView_Step1.setVisibility(View.GONE);
        // Polling is not part of the tutorial, so its checkpoint is hidden but still takes its
        // place in the layout.
        cpvPolling.setVisibility(View.INVISIBLE);

        // Only these three checkpoints are read by checkPass and
        // showAlertWithCheckPassFailedRemarks. Polling, price, trade type, thread type and news
        // URL get states in checkPostCreateSteps but never block submit.
        mPostCheckPointViews.add(cpvForumPicker);
        mPostCheckPointViews.add(cpvTitle);
        mPostCheckPointViews.add(cpvContent);

        // Clicked Listener
        mTvForumPicker.setOnClickListener(this);
        mTvThreadType.setOnClickListener(this);
        // Focus on the title goes to onFocusChange, which starts the title auto-typing. Content
        // uses its own listener, which also shows the emoticon keyboard.
        mEtTitle.setOnFocusChangeListener(this);
        mEtContent.setOnFocusChangeListener(contentFocusChangeListener);
        // The notification checkbox keeps the value from clearAll and cannot be toggled.
        mCbNotification.setOnClickListener(null);
        mCbNotification.setClickable(false);

        mWrapperPollingOptions.setVisibility(View.GONE);
        mCbPolling.setClickable(false);

        // Submit starts with no listener. autoTyping attaches this fragment as its listener only
        // after the content has been typed and the submit bubble appears.
        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(null);
        mTvThreadRule.setClickable(false);

        TUtil.log(TAG, "wrapperClear gone");
        // The wrapper is optional in the layout, so it is hidden only if present.
        RelativeLayout rl = (RelativeLayout) getView().findViewById(R.id.wrapperClear);
        if (rl != null) rl.setVisibility(View.GONE);
        // rlRoot is the parent for the reminder overlay and all four bubbles; showReminder returns
        // without doing anything while it is null.
        rlRoot = (RelativeLayout) getView().findViewById(R.id.root);
        RelativeLayout mIntroForumSelection = (RelativeLayout) getView().findViewById(R.id.wrapperForumPicker);
        RelativeLayout mIntroTitle = (RelativeLayout) getView().findViewById(R.id.wrapperTitle);
        RelativeLayout mIntroContent = (RelativeLayout) getView().findViewById(R.id.wrapperContent);

        // Runs after the views are bound, so its null-guarded setText calls write the empty
        // defaults into the real fields.
        clearAll();

        // Strips the attach, camera, emoticon and video-record actions from the keyboard so
        // content can only be produced by auto-typing.
        if (null != keyboardView && keyboardView.getBtnAttach() != null && keyboardView.getBtnAttach() != null) {
            keyboardView.getBtnAttach().setOnClickListener(null);
            keyboardView.getBtnCamera().setOnClickListener(null);
            ImageView btnAddEmoticon = keyboardView.findViewById(R.id.btnAddEmoticon);
            if (btnAddEmoticon != null)btnAddEmoticon.setOnClickListener(null);
            if (null != keyboardView.getBtnVideoRec()) {
                keyboardView.getBtnVideoRec().setVisibility(View.GONE);
                keyboardView.getBtnVideoRec().setOnClickListener(null);
            }
        }

        // Both fields stay unfocusable until a forum is picked; applyForum in onEventMainThread
        // re-enables only the title, and autoTyping re-enables both when it finishes.
        if (mEtTitle != null && mEtContent != null) {
            mEtTitle.clearFocus();
            mEtTitle.setFocusable(false);
            mEtContent.clearFocus();
            mEtContent.setFocusable(false);
        }

        // true selects the intro variant of the overlay; fireSubmit later calls it with false for
        // the completion variant.
        showReminder(true);
    }

    /**
     * Resets forum, thread type, text, attachments, polling and secondhand fields to defaults,
     * copying each into its view when that view exists, then refreshes the views and checkpoints.
     * With no fid, updateAllViews leaves the forum picker Active and every other checkpoint
     * Inactive.
     */
    public void clearAll() {
        TUtil.logError(TAG, "clearAll()");
        // General
        setFid(null);
        setTypeId(null);
        // The forum details manager is dropped before the closing updateForumDetailsManager(this)
        // call, so no details from an earlier forum carry over.
        mForumDetailsManager = null;

        // Content
        TUtil.logError(TAG, "clearContent");
        mAttachmentCameraOutput = null;
        mPostDraft.setSubject("");
        mPostDraft.setContent("");
        mPostDraft.setNotification(true);
        mPostDraft.setUrl("");

        if (null != mEtTitle) mEtTitle.setText(mPostDraft.getSubject());
        if (null != mEtContent) mEtContent.setText(mPostDraft.getContent());
        if (null != mCbNotification) mCbNotification.setChecked(mPostDraft.isNotification());
        if (null != mEtNewsUrl) mEtNewsUrl.setText(mPostDraft.getUrl());

        // Attachment
        TUtil.logError(TAG, "clearAttachment");
        clearAttachments();

        // Polling
        TUtil.logError(TAG, "clearPolling");
        setIsPollingEnabled(false);
        // -1 is the reset value. When multiple choice is checked, checkPostCreateSteps fails any
        // choice count above mMaxPollingOptions.
        mMaxPollingOptions = -1;
        mPostDraft.setPollingVisible(false);
        mPostDraft.setPollingMultiple(false);
        mPostDraft.setPollingExpriyDay(getDefaultPollingExpiryDay());
        // -1 matches the default that NumberUtil.parseInt returns for unparsable input in
        // checkPostCreateSteps, so the reset count reads as "not set".
        mPostDraft.setPollingMultipleChoices(-1);
        if (null != mPollingOptionListAdapter) mPollingOptionListAdapter.clear();

        if (null != mCbPollingMultiple) mCbPollingMultiple.setChecked(mPostDraft.isPollingMultiple());
        if (null != mCbPollingVisible) mCbPollingVisible.setChecked(mPostDraft.isPollingVisible());
        if (null != mEtPollingExpriyDate) mEtPollingExpriyDate.setText(String.valueOf(mPostDraft.getPollingExpriyDay()));
        if (null != mEtPollingMultiple) mEtPollingMultiple.setText(String.valueOf(mPostDraft.getPollingMultipleChoices()));

        // Secondhand
        setTradeTypeId(null);
        mPostDraft.setPrice("");
        mPostDraft.setRemark("");
        // setTradeTypeId(null) runs first, so the draft stores the cleared trade type.
        mPostDraft.setTradeTypeID(getTradeTypeId());

        if (null != mEtPrice) mEtPrice.setText(mPostDraft.getPrice());
        if (null != mEtRemark) mEtRemark.setText(mPostDraft.getRemark());
        updateAllViews();

        // 清除Forum Selection，提供全新Forum的Draft
        updateForumDetailsManager(this);
    }

    /**
     * When true, showReminder builds smaller bubbles (for example 156x56 dp instead of 195x70 dp
     * for the forum bubble) with smaller top margins. It is only set in onConfigurationChanged.
     */
    public boolean isWiredDevice = false;
    /**
     * Set to true at every forum selection just before applyForum runs; applyForum's fallback
     * dialog runs only when it is false.
     */
    public boolean isPostAllowed = false;
    /**
     * Only ever lowered to false, in onEventMainThread, when the chosen forum rejects the
     * attachments already in the draft.
     */
    public boolean isPostAttachmentAllowed = true;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appendLayoutPaddingBottom();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Matches one exact Build.MODEL string, and only on a configuration change, not at
        // startup.
        if ("GEM-702L".equals(Build.MODEL)) isWiredDevice = true;
    }

    /**
     * Walks mPostCheckPointViews in order and stops at the first state that is not Pass, so Active
     * and Inactive both fail. Example: forum Pass and title Active returns false after the second
     * view, and content is never logged.
     */
    public boolean checkPass() {
        boolean isPass = true;
        for (PostCheckPointView cpv : mPostCheckPointViews) {
            if (cpv.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                TUtil.log(TAG, cpv.getId() + "fail");
                isPass = false;
                break;
            } else {
                TUtil.log(TAG, cpv.getId() + "pass");
            }
        }

        return isPass;
    }

    /**
     Check the current post draft satisfies the requirements for creating a post
     */
    @Override
    public void checkPostCreateSteps() {
        // With no fid, only the forum picker is Active and every other step is Inactive. Once a
        // fid exists, each step is judged on its own, and the bubble step hooks fire as steps
        // pass.
        if (getFid() == null) {
            // 如果在start的状况：
            cpvForumPicker.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            cpvTitle.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvThreadType.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvPolling.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvPrice.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvTradeType.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvNewsUrl.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
        } else {
            cpvForumPicker.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            // Runs on every check once a forum is set; the title bubble still pops only once
            // because onOffBubble_ByStep sets isTitleBubbleShown.
            onOffBubble_ByStep("step1");
            // Check Title EditText field
            if (mEtTitle != null && ForumHelper.trimmedTextLength(mEtTitle) > 0) {
                cpvTitle.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
                mTvErrTitle.setVisibility(View.INVISIBLE);
                // A non-blank title hides the title bubble.
                onOffBubble_ByStep("step2");
            } else {
                cpvTitle.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }

            // Check Content EditText field
            if (mEtContent != null && TUtil.Null2Str(mEtContent.getText().toString()).trim().length() > 0) {
                cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
                mTvErrContent.setVisibility(View.INVISIBLE);
                // Non-blank content sets canShowSubmitBubble and re-installs the emoticon keyboard
                // listener in onOffBubble_ByStep.
                onOffBubble_ByStep("step3");

                // Extra checking for news post
                if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("news")) {
                    // In a news-template forum, content that still contains the user-comment
                    // placeholder keeps the content step Active even though it is non-blank.
                    if (!isUserCommentFilled()) cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Active);
                }
            } else {
                cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }

            // Check Poll EditText fields
            if (!isPollingEnabled()) {
                // A poll that is switched off never blocks the form.
                cpvPolling.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            } else {
                cpvPolling.setCheckPointState(PostCheckPointView.CheckPointState.Active);

                boolean isPollingPass = false;

                // A poll passes only with at least two options, every one valid, a parsable
                // multiple-choice count no higher than mMaxPollingOptions when multiple is
                // checked, and an expiry above -1. Example: options A and B, multiple unchecked,
                // expiry "7" pass; an empty expiry parses to -1 and fails.
                ArrayList<String> options = mPollingOptionListAdapter.getPollingOptions();
                if (options != null && options.size() >= 2) {
                    isPollingPass = true;
                    for (String option : options) {
                        if (!AppUtil.isValidStr(option)) {
                            isPollingPass = false;
                            break;
                        }
                    }
                }
                if (isPollingPass && mCbPollingMultiple != null && mCbPollingMultiple.isChecked()) {
                    int choices = NumberUtil.parseInt(mEtPollingMultiple.getText().toString(), -1);
                    // -1 means the count field did not parse.
                    if (choices == -1 || choices > mMaxPollingOptions) isPollingPass = false;
                }
                if (mCbPollingMultiple != null) {
                    int expiryDay = NumberUtil.parseInt(mEtPollingExpriyDate.getText().toString(), -1);
                    // The expiry check runs only while the poll still passes and only when the
                    // multiple-choice checkbox exists.
                    if (isPollingPass) if (expiryDay <= -1) isPollingPass = false;
                }

                if (isPollingPass) {
                    cpvPolling.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
                    mTvErrPollOpt.setVisibility(View.INVISIBLE);
                }
            }

            if (mEtPrice != null) {
                String priceStr = ForumHelper.trimmedText(mEtPrice);
                
                // Price starts as Pass and is set back to Active by any of three patterns. For
                // example, "12." fails (trailing dot), "007" fails (leading double zero), "05.5"
                // fails (dot not at index 1), while "0.5", "05", "0" and an empty price pass.
                cpvPrice.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
                mTvErrPrice.setVisibility(View.INVISIBLE);

                // 如果最后一个是"."
                if ((priceStr.length() > 0 && ".".equals(priceStr.substring(priceStr.length() - 1))) ||

                        // 如果第一个是两个0，属于乱入，就该提示
                        priceStr.startsWith("00") ||

                        // 如果只有一个0，但是后面无紧随"."，就该提示
                        (priceStr.startsWith("0") && priceStr.indexOf(".") > -1 && priceStr.indexOf(".") != 1)) {

                    // 多条件检查
                    cpvPrice.setCheckPointState(PostCheckPointView.CheckPointState.Active);
                }
            }

            // Trade type passes whenever its list and view exist; the selected value is not
            // inspected.
            if (mTradeTypes != null && mTvTradeType != null) cpvTradeType.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            // The URL step defaults to Pass and is only re-checked in url-template forums, where
            // text that ClipboardUtil.isUrl rejects sets it back to Active.
            cpvNewsUrl.setCheckPointState(PostCheckPointView.CheckPointState.Pass);

            if (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("url") && mEtNewsUrl != null) {
                mTvErrUrl.setVisibility(View.INVISIBLE);
                if (!ClipboardUtil.isUrl(mEtNewsUrl.getText().toString())) cpvNewsUrl.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }
            TUtil.logError(TAG, ">>> checkPostCreateSteps() <<<");
        }
    }

    @Override
    public void onClick(View v) {
        // Every click hides the soft keyboard first, including clicks on the input shield.
        TUtil.hideKeyboard(getLifecycleActivity());
        if (v.getId() == R.id.layerInputShieldStep1) {
            // The shield only swallows the click
        } else if (v.getId() == R.id.btnSubmit) {
            // Submit
            setBtnSubmitEnabled(false);
            // Focus is cleared and checkpoints recomputed before checkPass, so the decision uses
            // the current text.
            clearAllViewsFocus();
            checkPostCreateSteps();

            if (checkPass()) {
                // fireSubmit runs only while attached; a failed check instead shows error texts
                // and scrolls to the first failing wrapper.
                if (getLifecycleActivity() != null) fireSubmit();
            } else {
                showAlertWithCheckPassFailedRemarks();
            }
            // Runs after fireSubmit as well, so the button ends enabled on both paths.
            setBtnSubmitEnabled(true);

        } else if (v.getId() == R.id.tvForumPicker) {
            // Click Forum Picker
            if (getFid() == null) {
                // The selection dialog opens only while no forum is chosen; once a fid is set,
                // taps on the picker do nothing beyond hiding the keyboard.
                EarnPointsTutorial_ForumSelectionFragment selectForum = EarnPointsTutorial_ForumSelectionFragment.newInstance(getFid());
                selectForum.show(getFragmentManager(), "dialog");
            }
        }
    }

    public void onEventMainThread(ActionForumSelectedMsg msg) {
        // A null message is ignored.
        if (msg == null) return;
        final TForum forum = msg.forum;
        // A forum other than the current one records the old and new fids and marks the draft as
        // new.
        if (this.getFid() != forum.getFid()) {
            fid_from = this.getFid();
            fid_to = forum.getFid();
            setNewDraft(true);
        }
        TUtil.log(TAG, ForumHelper.newBuilderFromString("onEventMainThread(ActionForumSelectedMsg) fid: ").append(forum.getFid()).toString());
        final String actucalFid = forum.getFid();
        ForumHelper.logTuConcat(">>> Actucal fid: ", actucalFid, TAG);

        // 综合检查，预设值
        isPostAllowed = true;
        // With isPostAllowed set, applyForum stores the fid, records the GA flag, clears the
        // thread type and reruns updateAllViews. That rerun passes the forum step, which pops the
        // title bubble, and makes the title focusable so that tapping it starts the title
        // auto-typing.
        final Runnable applyForum = new Runnable() {
            @Override
            public void run() {
                // 还是原Forum ID，可直接套用
                if (isPostAllowed) {
                    setFid(actucalFid);
                    //GA
                    EarnPointsTutorialManager.getInstance(getLifecycleActivity()).getGaParam().setIsFidSelected("y");
                    setTypeId(null);
                    updateAllViews();
                    if (null != mEtTitle) {
                        mEtTitle.setFocusableInTouchMode(true);
                        mEtTitle.setFocusable(true);
                    }
                } else {
                    // 还不行，请使用者再确认一次原Forum
                    if (getLifecycleActivity() != null) AppUtil.showDlg(getLifecycleActivity(), null);
                }
            }
        };

        // 检查附件
        if (getAttachments() != null && getAttachments().size() > 0) {
            // Attachment rules are checked only when attachments exist; "1" from the forum marks
            // attachments as allowed, and image attachments are checked separately.
            if (!"1".equals(forum.getAllowpostattach())) isPostAttachmentAllowed = false;
            if (isPostAttachmentAllowed && !ForumDetailsManager.checkIfAllowImageAttachment(forum)) {
                isPostAttachmentAllowed = false;
                TUtil.logError(TAG, "onEventMainThread(ActionForumSelectedMsg) Image Attachment is not allowed in this forum!");
            }
        }

        // 检查Poll
        if (isPollingEnabled()) {
            // 還要添加Poll的檢查
            "1".equals(forum.getAllowpostpoll());
        }

        // Runs synchronously on the calling thread, right after the checks.
        applyForum.run();
    }

    /**
     * Maps "step1".."step3" to 0..2; any other string leaves -1 and does nothing. Step 0 swaps the
     * forum bubble for the title bubble, step 1 hides the title bubble, and step 2 hides the
     * content bubble, re-enables scrolling and wires the emoticon keyboard to the submit and
     * content bubbles.
     */
    public final void onOffBubble_ByStep(String currStep) {
        int step_index = -1;

        switch (currStep) {
            case "step1":
                step_index = 0;
                break;
            case "step2":
                step_index = 1;
                break;
            case "step3":
                step_index = 2;
                break;
        }

        switch (step_index) {
            case 0:
                if (null != bubble_forumSelection)
                    bubble_forumSelection.setVisibility(View.GONE);
                // The title bubble pops once, and only if title typing has not started; it also
                // blocks scrolling so the bubble stays in place over the layout.
                if (!isTitleBubbleShown && !title_autoFilled) {
                    if (null != bubble_title) {
                        resetRunnable();
                        EarnPointsTutorialManager.getInstance(getLifecycleActivity()).showByPopupAnim(bubble_title);
                        disableScrolling();
                        isTitleBubbleShown = true;
                    }
                }
                break;
            case 1:
                if (null != bubble_title)
                    bubble_title.setVisibility(View.GONE);
                break;
            case 2:
                canShowSubmitBubble = true;
                if (null != bubble_content) {
                    bubble_content.setVisibility(View.GONE);
                    if (mWrapperInput != null) {
                        // A listener returning false lets touches through again, undoing
                        // disableScrolling. It is installed only when bubble_content exists.
                        mWrapperInput.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return false;
                            }
                        });
                    }
                }

                // Re-registered on every step-3 check. While the emoticon keyboard shows, the
                // header offset and both bubbles are hidden and the reminder loop is cancelled;
                // when it hides, the content or submit bubble pops back depending on progress.
                keyboardView.setEmoKeyboardListener(new EmoKeyboardView.EmoKeyboardListener() {
                    @Override
                    public void onVisibilityChange(boolean isShowing) {
                        TUtil.log(TAG, "EmoKeyboardListener isShowing " + isShowing);
                        if (null != mHeaderOffset) {
                            if (isShowing) {
                                mHeaderOffset.setVisibility(View.GONE);
                                if (null != bubble_submit) bubble_submit.setVisibility(View.GONE);
                                if (null != bubble_content) bubble_content.setVisibility(View.GONE);
                                if (null != handler && null != pendingRunnable) {
                                    handler.removeCallbacks(pendingRunnable);
                                }
                            } else {
                                // The content bubble returns when the title is done but content
                                // typing has not begun and the submit step is not yet reachable.
                                if (title_autoFilled && !canShowSubmitBubble && !content_autoFilled && null != bubble_content) {
                                    resetRunnable();
                                    EarnPointsTutorialManager.getInstance(getLifecycleActivity()).showByPopupAnim(bubble_content);
                                }
                                // The submit bubble returns only once title and content have both
                                // been auto-filled and step 3 has passed.
                                if (canShowSubmitBubble && content_autoFilled && title_autoFilled && null != bubble_submit) {
                                    resetRunnable();
                                    EarnPointsTutorialManager.getInstance(getLifecycleActivity()).showByPopupAnim(bubble_submit);
                                }
                                mHeaderOffset.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
                break;
        }
    }

    public void scrollToStep1() {
        // Posted so the scroll runs after layout, offset by the header dimension.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (getLifecycleActivity() != null && mWrapperInput != null ) {
                    int headerHeight = getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.post_create_clear_layout_height);
                    mWrapperInput.scrollTo(0, headerHeight);
                }
            }
        });
    }

    /**
     * Scrolls sv so that v's top plus the header height reaches the top. Example: top 300 px and
     * header 48 px scroll to 348 px. The activity is checked again inside the runnable because the
     * fragment may detach before it runs.
     */
    public void scrollToView(final ScrollView sv, final View v) {
        if (getLifecycleActivity() == null || sv == null || v == null) return;
        v.post(new Runnable() {
            @Override
            public void run() {
                if (getLifecycleActivity() == null || sv == null) return;
                int headerHeight = getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.post_create_clear_layout_height);
                int scrollTo = v.getTop() + headerHeight;
                sv.scrollTo(0, scrollTo);
                TUtil.log(TAG, "scrollToView() scroll to: " + scrollTo);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only when the base class did not consume the key, and only on the first back-key
        // event (repeat count 0). It returns the base result, so back handling continues normally.
        boolean isConsumed = super.onKeyDown(keyCode, event);
        TUtil.logError(TAG, "onKeyDown isConsumed: " + isConsumed);
        if (!isConsumed) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                checkPostCreateSteps();
                if (getFid() == null) {
                    TUtil.logError(TAG, "backpressed >>> no fid, clear post draft");
                    // In this class clearDraft does nothing and returns false.
                    clearDraft();
                } else {
                    TUtil.logError(TAG, "backpressed >>> save post draft now");
                }
            }
        }
        return isConsumed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both fids are written before the super call.
        outState.putString(BUNDLE_KEY_FID_FROM, fid_from);
        outState.putString(BUNDLE_KEY_FID_TO, fid_to);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        // onViewCreated appends three checkpoints each time a view is created, so the list is
        // emptied here to keep a recreated view from holding stale and duplicate entries.
        mPostCheckPointViews.clear();
        // Stops the reminder loop so it does not keep reposting after the view is gone.
        if (null != handler) handler.removeCallbacks(pendingRunnable);
        super.onDestroyView();
    }

    /**
     * Progress flags read by pendingRunnable, autoTyping and the keyboard listener: title bubble
     * shown, then content bubble shown, then canShowSubmitBubble set by step 3. The two autoFilled
     * flags are set as soon as typing starts, not when it ends.
     */
    public boolean isTitleBubbleShown = false;
    public boolean isContentBubbleShown = false;
    public boolean canShowSubmitBubble = false;
    public boolean title_autoFilled = false;
    public boolean content_autoFilled = false;
    /**
     * Number of leading characters of autoFillStr shown so far; each typing run resets it to 1.
     */
    public int autoType_index = 0;
    /**
     * Shared by title and content typing; which field receives it depends on title_autoFilled and
     * content_autoFilled at each tick.
     */
    public String autoFillStr;
    public RelativeLayout rlRoot;
    public ImageView bubble_submit;
    public ImageView bubble_title;
    public ImageView bubble_content;
    public ImageView bubble_forumSelection;

    /**
     * Lets the first tap on the intro overlay swap in the second animation; the second tap builds
     * the bubbles and closes the overlay.
     */
    public boolean isIntroDismissed = false;

    /**
     * Created with the Looper of the constructing thread; autoTyping and pendingRunnable are
     * posted through it.
     */
    public Handler handler = new Handler();
    /**
     * Shows the emoticon keyboard while content has focus. On the first focus it builds the
     * content text from the member's username, marks content as filled, records GA and starts
     * typing only if the field is empty, then rechecks the steps.
     */
    public View.OnFocusChangeListener contentFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                keyboardView.setVisibility(View.GONE);
            } else {
                keyboardView.setVisibility(View.VISIBLE);
                if (!content_autoFilled) {
                    final TMember currUser = MemberManager.getInstance(getLifecycleActivity()).getMember();
                    autoFillStr = String.format(getString(R.string.xd_earnPoints_userAutofill_content),currUser.getUsername());
                    autoType_index = 1;
                    content_autoFilled = true;
                    //GA
                    EarnPointsTutorialManager.getInstance(getLifecycleActivity()).getGaParam().setIsContentFilled("y");
                    if (mEtContent.getText().toString().isEmpty()) {
                        handler.post(autoTyping);
                    }
                }
                checkPostCreateSteps();
            }
        }
    };

    /**
     * Each tick writes the first autoType_index characters of autoFillStr and reposts itself after
     * 50 ms. For a 5-character string it writes 1 through 5 characters, and the sixth tick
     * finishes, about 250 ms in all. Title and content both stay unfocusable, and submit stays
     * without a listener, until the finish branch runs.
     */
    public Runnable autoTyping = new Runnable() {
        @Override
        public void run() {
            TUtil.log(TAG, "autoTyping runnable");
            if (autoType_index <= autoFillStr.length()) {
                // hide keyboards while typing
                keyboardView.hideAllKeyboards();
                // disable other editText
                if (null != mEtTitle) {
                    mEtTitle.clearFocus();
                    mEtTitle.setFocusable(false);
                    // Title typing runs while only title_autoFilled is set; once
                    // content_autoFilled is also set, the text goes to content instead.
                    if (title_autoFilled && !content_autoFilled) mEtTitle.setText(autoFillStr.substring(0, autoType_index));
                }
                if (null != mEtContent) {
                    mEtContent.clearFocus();
                    mEtContent.setFocusable(false);
                    if (title_autoFilled && content_autoFilled) mEtContent.setText(autoFillStr.substring(0, autoType_index));
                }
                // disable Submit button
                if (null != btnSubmit) btnSubmit.setOnClickListener(null);

                // An empty autoFillStr goes straight to the finish branch on the first tick,
                // because index 1 already exceeds length 0.
                autoType_index++;
                handler.postDelayed(autoTyping, 50);
            } else {
                // Finishing restores focus to both fields. After title typing it pops the content
                // bubble once; after content typing, if step 3 has set canShowSubmitBubble, it
                // attaches the submit listener, pops the submit bubble and marks the tutorial
                // done.
                handler.removeCallbacks(autoTyping);
                if (null != mEtTitle) {
                    mEtTitle.setFocusableInTouchMode(true);
                    mEtTitle.setFocusable(true);
                }
                if (null != mEtContent) {
                    mEtContent.setFocusableInTouchMode(true);
                    mEtContent.setFocusable(true);
                }
                if(title_autoFilled && !content_autoFilled && !isContentBubbleShown && null != bubble_content){
                    resetRunnable();

                    EarnPointsTutorialManager.getInstance(getLifecycleActivity()).showByPopupAnim(bubble_content);
                    disableScrolling();
                    isContentBubbleShown = true;
                }
                if (canShowSubmitBubble && content_autoFilled && title_autoFilled && null != bubble_submit) {
                    btnSubmit.setOnClickListener(EarnPointsTutorial_CreatepostFragment.this);
                    resetRunnable();
                    EarnPointsTutorialManager.getInstance(getLifecycleActivity()).showByPopupAnim(bubble_submit);

                    setAllDone(true);
                }
            }
        }
    };

    public View btnSubmit;
    /**
     * Set when the submit bubble appears; only read by a log line in blinkAnim.
     */
    public boolean isAllDone = false;
    public void setAllDone(boolean done) {
        isAllDone = done;
    }

    /**
     * Every 8000 ms, pops the bubble and blinks the view of the current stage: the forum picker
     * until the title bubble has shown, the title until the content bubble has shown, the content
     * until canShowSubmitBubble is set, then submit. resetRunnable restarts this countdown.
     */
    public Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            // periodically remind the user of the current step
            if (!isTitleBubbleShown) {
                if (null != mTvForumPicker) {
                    if (null != bubble_forumSelection) EarnPointsTutorialManager.getInstance(getLifecycleActivity()).smallPop(bubble_forumSelection);
                    blinkAnim(mTvForumPicker, true, false, false);
                }
            } else if (isTitleBubbleShown && !isContentBubbleShown) {
                if (null != mEtTitle) {
                    if (null != bubble_title) EarnPointsTutorialManager.getInstance(getLifecycleActivity()).smallPop(bubble_title);
                    blinkAnim(mEtTitle, false, true, false);
                }
            } else if (isContentBubbleShown && !canShowSubmitBubble) {
                if (null != mEtContent) {
                    if (null != bubble_content) EarnPointsTutorialManager.getInstance(getLifecycleActivity()).smallPop(bubble_content);
                    blinkAnim(mEtContent, false, false, true);
                }
            } else {
                if (null != btnSubmit) {
                    if (null != bubble_submit) EarnPointsTutorialManager.getInstance(getLifecycleActivity()).smallPop(bubble_submit);
                    blinkAnim(btnSubmit, false, false, false);
                }
            }

            handler.postDelayed(pendingRunnable, 8000);
        }
    };

    /**
     * The flags pick the animation: rounded stroke backgrounds for the forum picker, colour
     * changes for title and content. With all flags false (submit), no animation runs and only the
     * bubble pops. It returns early once detached.
     */
    private void blinkAnim(View view, boolean isForum, boolean isTitle, boolean isContent) {
        TUtil.log(TAG, String.format("blinkAnim isAllDone %s ", isAllDone));
        if (getLifecycleActivity() == null) return;
        TUtil.log(TAG, String.format("blinkAnim isForum %s , isTitle %s , isContent %s ", isForum, isTitle, isContent));
        if (isForum) {
            EarnPointsTutorialManager.getInstance(getLifecycleActivity()).anim(getLifecycleActivity(), view, R.drawable.bg_round_orange_stroke_big, R.drawable.bg_round_highlight_blink_big);
        } else if (isTitle) {
            EarnPointsTutorialManager.getInstance(getLifecycleActivity()).anim(getLifecycleActivity(), view, R.color.white, R.color.earnpoints_blink);
        } else if (isContent) {
            EarnPointsTutorialManager.getInstance(getLifecycleActivity()).anim(getLifecycleActivity(), view, R.color.white, R.color.earnpoints_blink);
        }
    }

    /**
     * Inflates the overlay and adds it on top of rlRoot. The intro variant (true) plays the first
     * animation, hides the success text and blocks scrolling. The completion variant (false) pops
     * the success text with a static image, and its tap moves on to the post-list tutorial.
     */
    public final void showReminder(final boolean beforeTutor) {
        if(rlRoot == null || getLifecycleActivity() == null) return;
        final View rlReminder = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.layout_earn_points_entry_dim_reminder, null);
        final TextView tvSuccess = (TextView) rlReminder.findViewById(R.id.tvSuccess);

        final ImageView imgTips = (ImageView) rlReminder.findViewById(R.id.imgTips);
        if (beforeTutor) {
            Glide.with(getLifecycleActivity())
                    .load(R.drawable.earnpoints_tutorial_entry_01_gif)
                    .asGif()
                    .placeholder(R.drawable.earnpoints_tutorial_dialogue_01)
                    .into(imgTips);
            tvSuccess.setVisibility(View.INVISIBLE);
            disableScrolling();
        }
        else {
            resetRunnable();
            EarnPointsTutorialManager.getInstance(getLifecycleActivity()).showByPopupAnim(tvSuccess);
            if(imgTips != null)
                imgTips.setImageResource(R.drawable.earnpoints_tutorial_dialogue_03);
        }
        rlReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beforeTutor) {
                    // The first intro tap only swaps in the second animation and keeps the overlay
                    // up.
                    if (null != imgTips && !isIntroDismissed) {
                        isIntroDismissed = true;
                        Glide.with(getLifecycleActivity())
                                .load(R.drawable.earnpoints_tutorial_entry_02_gif)
                                .asGif()
                                .placeholder(R.drawable.earnpoints_tutorial_dialogue_02)
                                .into(imgTips);
                        return;
                    }
                    if (getLifecycleActivity() != null) {
                        bubble_forumSelection = new ImageView(getLifecycleActivity());
                        // Forum bubble: 195x70 dp, or 156x56 dp when isWiredDevice, with a left
                        // margin of 20 dp plus half the screen width and a top margin of 140 or
                        // 100 dp.
                        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                                (int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 156 : 195),
                                (int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 56 : 70)
                        );
                        rlLayoutParams.addRule(RelativeLayout.BELOW, R.id.tvForumPicker);
                        rlLayoutParams.setMargins((int) (DeviceUtil.dp2px(getLifecycleActivity(),20) + DeviceUtil.getScreenWidthPx(getLifecycleActivity())/2),
                                (int) DeviceUtil.dp2px(getLifecycleActivity(),isWiredDevice ? 100 : 140),0,0);
                        bubble_forumSelection.setImageResource(R.drawable.earnpoints_tutorial_bubble_01);
                        bubble_forumSelection.setLayoutParams(rlLayoutParams);
                        EarnPointsTutorialManager.getInstance(getLifecycleActivity()).showByPopupAnim(bubble_forumSelection);
                        disableScrolling();
                        rlRoot.addView(bubble_forumSelection);

                        bubble_title = new ImageView(getLifecycleActivity());
                        RelativeLayout.LayoutParams rlLayoutParams2 = new RelativeLayout.LayoutParams((int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 156 : 195), (int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 56 : 70));
                        rlLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rlLayoutParams2.setMargins(0, (int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 110 : 150), 0, 0);
                        bubble_title.setImageResource(R.drawable.earnpoints_tutorial_bubble_04);
                        bubble_title.setLayoutParams(rlLayoutParams2);
                        // Title, content and submit bubbles are added hidden; showByPopupAnim
                        // reveals them when their step comes up.
                        bubble_title.setVisibility(View.GONE);
                        rlRoot.addView(bubble_title);

                        bubble_content = new ImageView(getLifecycleActivity());
                        RelativeLayout.LayoutParams rlLayoutParams3 = new RelativeLayout.LayoutParams((int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 136 : 170), (int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 56 : 70));
                        rlLayoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rlLayoutParams3.setMargins(0, (int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 180 : 220), 0, 0);
                        bubble_content.setImageResource(R.drawable.earnpoints_tutorial_bubble_05);
                        bubble_content.setLayoutParams(rlLayoutParams3);
                        bubble_content.setVisibility(View.GONE);
                        rlRoot.addView(bubble_content);

                        bubble_submit = new ImageView(getLifecycleActivity());
                        RelativeLayout.LayoutParams rlLayoutParams4 = new RelativeLayout.LayoutParams((int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 128 : 160), (int) DeviceUtil.dp2px(getLifecycleActivity(), isWiredDevice ? 64 : 80));
                        rlLayoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        rlLayoutParams4.addRule(RelativeLayout.ALIGN_TOP);
                        rlLayoutParams4.addRule(RelativeLayout.BELOW, R.id.headerOffset);
                        bubble_submit.setImageResource(R.drawable.earnpoints_tutorial_bubble_06);
                        bubble_submit.setLayoutParams(rlLayoutParams4);
                        bubble_submit.setVisibility(View.GONE);
                        rlRoot.addView(bubble_submit);

                        // The reminder loop first fires 8 seconds after the intro closes.
                        handler.postDelayed(pendingRunnable, 8000);
                    }
                    // v is the overlay itself, so the intro disappears after the bubbles are
                    // built.
                    v.setVisibility(View.GONE);
                } else {
                    new PostDraft().setRemoteAttachments(null);
                    BBCodeUtil.saveBBCodeIntoPostDraft(mEtContent.getEditableText(), new PostDraft(), true, true);
                    // The trimmed subject and content are handed to the post-list tutorial through
                    // Tutor_NewPost, which replaces this fragment in the tutorial container with a
                    // fade.
                    String paramSubject = ForumHelper.trimmedText(mEtTitle);
                    String paramContent = TUtil.Null2Str(mEtContent.getText().toString()).trim();
                    TUtil.log(TAG, "paramContent2 " + paramContent);
                    EarnPointsTutorial_PostlistFragment.Tutor_NewPost tutor = new EarnPointsTutorial_PostlistFragment.Tutor_NewPost(paramSubject, paramContent);
                    FragmentTransaction transaction = getLifecycleActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.abc_fade_in,R.anim.abc_fade_out);
                    transaction.replace(R.id.earnPoints_tutorial_container, EarnPointsTutorial_PostlistFragment.newInstance(tutor), EarnPointsTutorial_PostlistFragment.class.getName());
                    transaction.commit();
                }
            }
        });
        rlRoot.addView(rlReminder);
    }

    /**
     * Restarts the 8-second reminder countdown; removing first keeps only one copy pending, so a
     * reminder does not fire right after a bubble appears.
     */
    public final void resetRunnable() {
        if (null != handler && null != pendingRunnable) {
            handler.removeCallbacks(pendingRunnable);
            handler.postDelayed(pendingRunnable, 8000);
        }
    }

    /**
     * A listener that returns true consumes every touch on the input wrapper, which freezes
     * scrolling while a bubble is shown; step 2 of onOffBubble_ByStep installs a pass-through
     * listener instead.
     */
    public final void disableScrolling() {
        if (mWrapperInput != null) {
            mWrapperInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    @Override
    public void onInitDone(boolean success, TForum forum, VolleyError error) {
        TUtil.log(TAG, "ForumDetailsManager::onInitDone() success: " + success);
        AppUtil.closeWaitDialog();

        if (!success) {
            if (getLifecycleActivity() != null) {
                TUtil.logError(TAG, ForumHelper.newBuilderFromString("ForumDetailsManager::onInitDone() error: ").append(VolleyErrorHelper.getMessage(error, getLifecycleActivity())).toString());
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getLifecycleActivity());
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(R.string.xd_general_dataLoadingFail);
                alertDialogBuilder.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getForumDetailsManager() != null) getForumDetailsManager().reload();
                    }
                });
                alertDialogBuilder.show();
            }
        } else {
            updateAllViews();
        }
    }

    /**
     * Does nothing once detached. It hides every error text and all optional sections (thread
     * type, polling, secondhand, news), refreshes the forum picker, then recomputes checkpoints so
     * their states match the refreshed views.
     */
    public final void updateAllViews() {
        TUtil.log(TAG, "updateAllViews");
        if (getLifecycleActivity() == null) return;
        mTvErrForumPicker.setVisibility(View.INVISIBLE);
        mTvErrTitle.setVisibility(View.INVISIBLE);
        mTvErrContent.setVisibility(View.INVISIBLE);
        mTvErrType.setVisibility(View.INVISIBLE);
        mTvErrPollOpt.setVisibility(View.INVISIBLE);
        mTvErrPrice.setVisibility(View.INVISIBLE);
        mTvErrUrl.setVisibility(View.INVISIBLE);

        updateForumPickerView();
        mWrapperThreadType.setVisibility(View.GONE);
        mWrapperPollingOptions.setVisibility(View.GONE);
        mWrapperSecondhand.setVisibility(View.GONE);
        mWrapperNewsSection.setVisibility(View.GONE);

        checkPostCreateSteps();
    }

    /**
     * Forum name lookup order: the local forum tree, then the details manager, then "FID " plus
     * the fid (for example, "FID 123"). The picker is activated only while it shows the
     * choose-forum prompt.
     */
    public void updateForumPickerView() {
        final String fid = getFid();
        if(fid != null) {
            TForum localForum = ForumTreeManager.getWholeForumByFid(getLifecycleActivity(), fid, true);
            TUtil.log(TAG, ForumHelper.newBuilderFromString("updateForumPickerView() ").append(GsonHelper.getGson().toJson(localForum)).toString());
            String forumName = (localForum != null? localForum.getName() : null);
            if (forumName == null)
                forumName = (getForumDetailsManager() != null ? getForumDetailsManager().getForumName() : null);

            if (forumName == null) forumName = ForumHelper.newBuilderFromString("FID ").append(fid).toString();
            mTvForumPicker.setActivated(false);
            mTvForumPicker.setText(forumName);
            mTvErrForumPicker.setVisibility(View.INVISIBLE);
        } else {
            TUtil.log(TAG, "updateForumPickerView() getFid == null");
            mTvForumPicker.setActivated(true);
            mTvForumPicker.setText(getString(R.string.xd_createPost_chooseForum));
        }
    }

    /**
     * Starts with polling hidden and unchecked, then asks the details manager whether polls are
     * allowed. Only an allowed reply restores the checkbox, sets the checkpoint Active and shows
     * the options while polling is enabled.
     */
    public void updatePollingOptionsView() {
        mCbPolling.setChecked(false);
        mWrapperPollingOptions.setVisibility(View.GONE);
        cpvPolling.setVisibility(View.INVISIBLE);
        if (getForumDetailsManager() != null) {
            ForumDetailsManager.PostType[] fetchPostList = {ForumDetailsManager.PostType.Poll};
            getForumDetailsManager().checkIfCreatePostAllowed(fetchPostList, new ForumDetailsManager.OnCreatePostListener() {
                @Override
                public void onCreatePostAllowed(TForum forum, ForumDetailsManager.PostType[] fetchedPostList, boolean isAllow) {
                    if (isAllow) {
                        mCbPolling.setChecked(isPollingEnabled());

                        cpvPolling.setCheckPointState(PostCheckPointView.CheckPointState.Active);
                        if (isPollingEnabled()) {
                            mWrapperPollingOptions.setVisibility(View.VISIBLE);
                            cpvPolling.setVisibility(View.VISIBLE);
                        } else {
                            mWrapperPollingOptions.setVisibility(View.GONE);
                            cpvPolling.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * By default shows polling and hides secondhand, and stops there when no fid is set. In a
     * secondhand forum it swaps them and refills price, trade type and remark from the draft where
     * those values are non-null.
     */
    public void updateSecondHandView() {
        mWrapperSecondhand.setVisibility(View.GONE);
        mWrapperCreatePolling.setVisibility(View.VISIBLE);

        if (getFid() == null) return;

        if (ForumTreeManager.isSecondhandForum(getLifecycleActivity(), getFid())) {
            // Second Hand Listing
            mWrapperCreatePolling.setVisibility(View.GONE);
            mWrapperSecondhand.setVisibility(View.VISIBLE);
            if (mPostDraft.getPrice() != null) mEtPrice.setText(mPostDraft.getPrice());
            if (mPostDraft.getTradeTypeID() != null) setTradeTypeId(mPostDraft.getTradeTypeID());
            if (mPostDraft.getRemark() != null) mEtRemark.setText(mPostDraft.getRemark());

        } else {
            mWrapperCreatePolling.setVisibility(View.VISIBLE);
            mWrapperSecondhand.setVisibility(View.GONE);
        }
    }

    /**
     * The label starts as the choose-type prompt and the wrapper stays hidden unless the forum has
     * thread types. With a type set, its name is shown; with none, a required list ("1") keeps the
     * prompt, and otherwise "no type" is shown. The prompt is grey and any other label black.
     */
    public void updateThreadTypeView() {
        mWrapperThreadType.setVisibility(View.GONE);
        String threadTypeName = getString(R.string.xd_createPost_chooseType);
        mTvThreadType.setText(threadTypeName);

        if (getForumDetailsManager() != null && getForumDetailsManager().getThreadTypeList() != null && getForumDetailsManager().getThreadTypeList().size() > 0) {
            if (getTypeId() != null) {
                // Type ids "5" and "189" in a secondhand forum hide the price wrapper.
                isExchangeOrSeek = ((TUtil.Null2Str(getTypeId()).equals("5") /*換領Exchange*/ || (TUtil.Null2Str(getTypeId()).equals("189") /*意向Seek*/)));
                if (ForumTreeManager.isSecondhandForum(getLifecycleActivity(), getFid()) /*放題與二手Forum*/ && isExchangeOrSeek) {
                    mWrapperPrice.setVisibility(View.GONE);
                } else {
                    mWrapperPrice.setVisibility(View.VISIBLE);
                }
                threadTypeName = getForumDetailsManager().getThreadTypeNameById(getTypeId());

            } else {
                boolean isForceChooseType = "1".equals(getForumDetailsManager().getThreadType().getRequired());
                if (!isForceChooseType) threadTypeName = getString(R.string.xd_createPost_noType);
            }

            mTvThreadType.setText(threadTypeName);
            mWrapperThreadType.setVisibility(View.VISIBLE);
        }
        if (TUtil.Null2Str(threadTypeName).equals(getString(R.string.xd_createPost_chooseType))) {
            mTvThreadType.setTextColor(getResources().getColor(R.color.text_grey));
        } else {
            mTvThreadType.setTextColor(getResources().getColor(R.color.black));
        }
    }

    /**
     * Losing focus rechecks the steps. On the first gain of focus the fixed title text is set, the
     * title marked filled and GA recorded, and typing starts only if the field is empty.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Check Point validation
        if (!hasFocus) {
            TUtil.logError(TAG, "unfocus on EditText");
            checkPostCreateSteps();
        } else {
            if (!title_autoFilled) {
                autoFillStr = getString(R.string.xd_earnPoints_userAutofill_title);
                autoType_index = 1;
                title_autoFilled = true;
                //GA
                EarnPointsTutorialManager.getInstance(getLifecycleActivity()).getGaParam().setIsTitleFilled("y");
                if (mEtTitle.getText().toString().isEmpty()) {
                    handler.post(autoTyping);
                }
            }
        }

        // Show Dollar Sign
        if (v.getId() == R.id.etPrice && mTvDollarSign != null && mEtPrice != null) {
            // The dollar sign shows while the price field has focus or holds text; this applies
            // only to a view with id etPrice that uses this listener.
            mTvDollarSign.setVisibility(hasFocus || mEtPrice.getText().length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when the button is not bound.
     */
    public final void setBtnSubmitEnabled(boolean _isEnabled) {
        if(btnSubmit != null) {
            if (_isEnabled) {
                btnSubmit.setEnabled(true);
            } else {
                btnSubmit.setEnabled(false);
            }
        }
    }

    /**
     * When shown, the shield takes clicks through onClick, whose shield branch does nothing, so
     * taps on what lies beneath are swallowed.
     */
    public void setInputShieldView_Step1(boolean isShown) {
        if (mInputShieldView_Step1 != null) {
            if (isShown) {
                mInputShieldView_Step1.setVisibility(View.VISIBLE);
                mInputShieldView_Step1.setOnClickListener(this);
            } else {
                mInputShieldView_Step1.setVisibility(View.GONE);
                mInputShieldView_Step1.setOnClickListener(null);
            }
        }
    }

    /**
     * For each Active checkpoint, picks the wrapper and error text from its String tag; untagged
     * checkpoints and unknown tags show nothing. Inactive steps are not reported. Example: title
     * and content both Active show both errors and scroll to the title wrapper, the first in list
     * order.
     */
    public void showAlertWithCheckPassFailedRemarks() {
        if (getLifecycleActivity() == null) return;
        mFirstFailedCheckPoint = null;

        for (PostCheckPointView cpv : mPostCheckPointViews) {
            int extraCheckPoint = -1;
            if (cpv.getCheckPointState() == PostCheckPointView.CheckPointState.Active) {
                if (cpv.getTag() != null && cpv.getTag() instanceof String) {
                    String tag = (String) cpv.getTag();
                    switch (tag) {
                        case "ForumPicker":
                            extraCheckPoint = R.id.wrapperForumPicker;
                            mTvErrForumPicker.setText(getString(R.string.xd_createPost_plsSelectForum));
                            mTvErrForumPicker.setVisibility(View.VISIBLE);
                            break;
                        case "ThreadType":
                            extraCheckPoint = R.id.wrapperThreadType;
                            mTvErrType.setText(String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkType)));
                            mTvErrType.setVisibility(View.VISIBLE);
                            break;
                        case "Title":
                            extraCheckPoint = R.id.wrapperTitle;
                            mTvErrTitle.setText(String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkSubject)));
                            mTvErrTitle.setVisibility(View.VISIBLE);
                            break;
                        case "Content":
                            extraCheckPoint = R.id.wrapperContent;

                            // News Section for News Post
                            String errMsg;
                            // A leftover placeholder asks for the user comment; otherwise the
                            // generic prompt to enter the message is shown.
                            if (!isUserCommentFilled()) {
                                errMsg = getString(R.string.xd_createPost_userComment);
                            } else {
                                errMsg = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkMessage));
                            }
                            mTvErrContent.setText(errMsg);
                            mTvErrContent.setVisibility(View.VISIBLE);
                            break;
                        case "Polling":
                            extraCheckPoint = R.id.wrapperCreatePolling;
                            mTvErrPollOpt.setText(String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_remarkVote)));
                            mTvErrPollOpt.setVisibility(View.VISIBLE);
                            break;
                        case "Price":
                            extraCheckPoint = R.id.wrapperSecondhand;
                            String errPriceMsg = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), getString(R.string.xd_createPost_priceRightFormatPls));
                            mTvErrPrice.setText(errPriceMsg);
                            mTvErrPrice.setVisibility(View.VISIBLE);
                            break;
                        case "TradeType":
                            extraCheckPoint = R.id.wrapperSecondhand;
                            break;
                        case "NewsUrl":
                            extraCheckPoint = R.id.wrapperNewsSection;
                            // News Section
                            String newsUrlErr = (getForumDetailsManager() != null && getForumDetailsManager().isTemplateTypeByName("news") ?
                                                                                    getString(R.string.xd_createPost_pasteSrcURL) : getString(R.string.xd_createPost_toolbar_url_link));
                            String errForamt = String.format(getString(R.string.xd_login_pleaseEnterUsernameField), newsUrlErr);
                            mTvErrUrl.setText(errForamt);
                            mTvErrUrl.setVisibility(View.VISIBLE);
                            break;
                    }
                }
                // Only the first checkpoint with a known wrapper is kept, looked up inside
                // mWrapperInput.
                if (mFirstFailedCheckPoint == null && extraCheckPoint != -1) mFirstFailedCheckPoint = mWrapperInput.findViewById(extraCheckPoint);
            }
        }

        if (getLifecycleActivity() != null) {
            if (mFirstFailedCheckPoint != null) scrollToView(mWrapperInput, mFirstFailedCheckPoint);
            // Cleared so the next call starts fresh.
            mFirstFailedCheckPoint = null;
        }
    }

    public boolean isUserCommentFilled() {
        // A missing field or text counts as filled; only text containing the placeholder tag
        // returns false.
        if (mEtContent == null || mEtContent.getText() == null) return true;
        return (!mEtContent.getText().toString().contains("::USER_COMMENT_TAG::"));
    }

    /**
     * Sends nothing to the server: it disables submit, shows the completion overlay (whose tap
     * opens the post-list tutorial) and logs the analytics event. It returns early while
     * mPostDraft is null.
     */
    public void fireSubmit() {
        TUtil.log(TAG, "fireSubmit()");
        if (mPostDraft == null) return;

        setBtnSubmitEnabled(false);
        showReminder(false);

        // 记录GA埋码
        String paramSubject = ForumHelper.trimmedText(mEtTitle);
        String paramContent = TUtil.Null2Str(mEtContent.getText().toString()).trim();
        TMember currUser = MemberManager.getInstance(getLifecycleActivity()).getMember();

        // Each flag is "y" when the submitted text differs from its auto-fill string and "n" when
        // they match.
        boolean isTitleAutoFilled = !getString(R.string.xd_earnPoints_userAutofill_title).equals(paramSubject);
        boolean isContentAutoFilled = !String.format(getString(R.string.xd_earnPoints_userAutofill_content),currUser.getUsername()).equals(paramContent);
        GAHelper.log_click_on_earnpoints_tutorial_createpost_successfully(getLifecycleActivity(),isTitleAutoFilled ? "y" : "n",isContentAutoFilled ? "y" : "n");
    }

    /**
     * Carries the chosen forum to onEventMainThread; the Boolean argument is not stored.
     */
    public static class ActionForumSelectedMsg {
        public TForum forum;

        public ActionForumSelectedMsg(TForum forum, Boolean flag) {
            this.forum = forum;
        }
    }
}
