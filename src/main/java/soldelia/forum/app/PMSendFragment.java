/*
 * Lets the user compose and send a private message, either to a username typed in the recipient
 * field or to a list of chosen buddies, optionally as a reply or forward of an existing message.
 * Three checkpoint views track recipient, title and content, and checkPostCreateSteps re-evaluates
 * them whenever input changes. Submitting runs updatePostDraft, then checkPostCreateSteps and
 * checkPass, then either an IM activation check or fireSubmit, which sends through
 * TPhoneService.sendPm. Chosen buddies arrive as sticky EventBus ActionAddBuddyMsg events,
 * received only between onStart and onStop. The buddy limit comes from the member's PM quota, and
 * reply/forward data comes from getPmPrepare; both are fetched from onActivityCreated.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.PostDraft;
import soldelia.forum.dto.TBuddy;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TPm;
import soldelia.forum.dto.TPmPrepareWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.keyboard.EmoKeyboardView;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NeardIMUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.ThemeHelper;
import soldelia.forum.util.VolleyErrorHelper;
import soldelia.ui.FlowLayout;

import unnamed.ForumHelper;
import unnamed.PMSendImStatusCallback;

public class PMSendFragment extends EditorReactBaseFragment implements View.OnClickListener, View.OnFocusChangeListener {
    public static final String TAG = PMSendFragment.class.getSimpleName();

    /**
     * setMaxMsgToBuddys divides the member's PM quota by this value to get how many buddies may be
     * picked.
     */
    public static final int DIVISOR_MAX_BUDDYS = 10;
    /**
     * Starting limit, so the add-buddy button only logs until member info has loaded and replaced
     * it.
     */
    public static final int MAX_MSG_TO_BUDDYS = 0;
    public static final String BUNDLE_KEY_INTENT = "BUNDLE_KEY_INTENT";
    public static final String BUNDLE_KEY_SEND_TO_BUDDY = "sendtoBuddy";
    public static final String BUNDLE_KEY_PM_PREPARE = "BUNDLE_KEY_PM_PREPARE";
    public static final String BUNDLE_KEY_MEMBER_INFO = "BUNDLE_KEY_MEMBER_INFO";
    public static final String BUNDLE_KEY_PM_ACTION = "do";
    public static final String BUNDLE_KEY_PMID = "pmid";

    public TMember mMemberInfo;
    public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<>();

    public EditText mEtSendTo;
    public View btnSubmit;
    public PostCheckPointView cpvSendTo;
    public PostCheckPointView cpvTitle;
    public PostCheckPointView cpvContent;
    public ArrayList<TBuddy> mMsgToBuddys;
    /**
     * Zero means the buddy picker cannot be opened; see the btnPmAdd branch of onClick.
     */
    public int mMaxMsgToBuddys = MAX_MSG_TO_BUDDYS;
    public FlowLayout wrapperMsgToBuddys;
    public WebView wvPmQuote;
    public View btnPmAdd;
    public TBuddy mSendtoBuddy;
    public TPm mPmPrepare;
    public String mPmAction;

    public String mPmid;
    public Intent mIntent;
    /**
     * Keeps the typed recipient and the add-buddy button exclusive: typing any non-blank text
     * hides the button, and clearing the field shows it again. Each edit also re-evaluates the
     * checkpoints.
     */
    public TextWatcher mSendToTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.toString().trim().length() > 0) {
                if (btnPmAdd != null) {
                    btnPmAdd.setVisibility(View.GONE);
                }
            } else {
                if (btnPmAdd != null) {
                    btnPmAdd.setVisibility(View.VISIBLE);
                }
            }
            checkPostCreateSteps();
        }
    };

    /**
     * The intent is kept as a fragment argument, so onViewCreated can read its extras after the
     * fragment is recreated.
     */
    public static PMSendFragment newInstance(Intent intent) {
        PMSendFragment f = new PMSendFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_INTENT, intent);
        f.setArguments(args);
        return f;
    }

    /**
     * Returns true only when every registered checkpoint is in Pass state; it returns true for an
     * empty list, so it must run after onViewCreated has registered the three views.
     */
    public boolean checkPass() {
        for (PostCheckPointView cpv : mPostCheckPointViews) {
            if (cpv.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                return false;
            }
        }

        return true;
    }

    /**
     * Recomputes the three checkpoint states from the current fields and draft. The recipient step
     * is set Active first and then raised to Pass when buddies are chosen or the recipient field
     * has non-blank text. Content passes if either the saved draft or the live content field has
     * non-blank text, so it still passes after updatePostDraft even if the field is later cleared.
     */
    @Override
    public void checkPostCreateSteps() {
        // StepSENDTO
        cpvSendTo.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        if (mMsgToBuddys != null && mMsgToBuddys.size() > 0) {
            cpvSendTo.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        } else if (mEtSendTo != null && ForumHelper.trimmedTextLength(mEtSendTo) > 0) {
            cpvSendTo.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        }

        // StepTITLE
        if (mEtTitle != null && ForumHelper.trimmedTextLength(mEtTitle) > 0) {
            cpvTitle.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        } else {
            cpvTitle.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }

        // StepCONTENT
        if (getPostDraft() != null && TUtil.Null2Str(getPostDraft().getContent()).trim().length() > 0) {
            cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        } else if (mEtContent != null && TUtil.Null2Str(mEtContent.getText().toString()).trim().length() > 0) {
            cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        } else {
            cpvContent.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }

        // Log Event States
        TUtil.logError(TAG, ">>> checkPostCreateSteps() <<<");
        for (PostCheckPointView cpv : mPostCheckPointViews) {
            TUtil.logError(TAG, String.format("- %s: %s", (String) cpv.getTag(), cpv.getCheckPointState()));
        }
    }

    /**
     * Builds the send request from the saved draft, not from the views, so updatePostDraft must
     * run first. If the draft has buddies, sendto becomes an empty string and their uids are sent
     * as a list; otherwise the typed username is sent and the list stays null. Buddies with a null
     * uid are skipped. The forum and thread ids come from the buddy passed in the intent and are
     * null when there is none.
     */
    public void fireSubmit() {
        TUtil.log(TAG, "fireSubmit()");
        if (mPostDraft == null) {
            return;
        }

        final TBuddy sendtoBuddy = mSendtoBuddy;
        String sendto = ForumHelper.trimmedText(mEtSendTo);
        final String from_fid;
        final String from_tid;
        final String subject = TUtil.Null2Str(mPostDraft.getSubject()).trim();
        String message = TUtil.Null2Str(mPostDraft.getContent()).trim();
        ArrayList<String> sendtoBuddys = null;


        if (sendtoBuddy != null) {
            from_fid = sendtoBuddy.getFromFid();
            from_tid = sendtoBuddy.getFromTid();
        } else {
            from_fid = null;
            from_tid = null;
        }
        ArrayList<TBuddy> msgToBuddysCollection = mPostDraft.getMsgToBuddys();
        if (msgToBuddysCollection != null && msgToBuddysCollection.size() > 0) {
            sendtoBuddys = new ArrayList<>();
            sendto = "";

            for (TBuddy buddy : msgToBuddysCollection) {
                if (buddy != null && buddy.getUid() != null) {
                    sendtoBuddys.add(buddy.getUid());
                }
            }
        }

        // For a reply, the template message is put before the user's text, separated by a blank
        // line: template "Hi" and text "Thanks" give "Hi\n\nThanks". Forward does not reach this
        // branch, because updatePmPrepareTemplate already copied its message into the draft
        // content.
        if (mPmAction != null && mPmPrepare != null &&
                "reply".equals(mPmAction)) {
            String templateMsg = TUtil.Null2Str(mPmPrepare.getMessage());
            if (templateMsg.length() > 0) {
                message = templateMsg + "\n\n" + message;
                TUtil.log(TAG, "fireSubmit() insert PM Reply template into content");
            }
        }

        AppUtil.showWaitDialog(getLifecycleActivity());
        TPhoneService.newInstance(this).sendPm(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The wait dialog is closed before the activity check, so it does not stay open
                // when the fragment has already detached.
                final TStatusWrapper statusWrapper = (TStatusWrapper) response;
                AppUtil.closeWaitDialog();
                if (getLifecycleActivity() == null) {
                    return;
                }

                if (statusWrapper != null) {
                    String msg = "";
                    TStatus status = statusWrapper.getStatus();
                    if (status != null && status.getMessage() != null) {
                        msg = status.getMessage();
                    }
                    // The runnable runs after the status message and closes the screen with
                    // RESULT_OK only if the fragment is still attached.
                    AppUtil.showToastStatusMsg(getLifecycleActivity(), statusWrapper, new Runnable() {
                        @Override
                        public void run() {

                            if (getLifecycleActivity() != null) {
                                Intent intent = new Intent();
                                getLifecycleActivity().setResult(Activity.RESULT_OK, intent);
                                getLifecycleActivity().supportFinishAfterTransition();
                            }
                        }
                    });

                    FabricHelper.logSendPM(getLifecycleActivity());
                }
            }
        }, new ToastErrorListener(getLifecycleActivity()) {
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                AppUtil.closeWaitDialog();
                // When the base listener's handleErrorResponse returns false, a dialog with the
                // error text is shown; returning true in all cases reports the error as handled.
                if (!super.handleErrorResponse(error)) {
                    if (getLifecycleActivity() == null) {
                        return true;
                    }
                    final String message = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                    AppUtil.showDlg(getLifecycleActivity(), message);
                }

                return true;
            }
        }, sendto, sendtoBuddys, subject, message, "0", from_fid, from_tid);
    }

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_newPmForm);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appendLayoutPaddingBottom();
        updateMemberMyInfo();
        updatePmPrepareTemplate();
        TUtil.log(TAG, "updateAllViews");
        updateSendToView();
        updatePmQuoteView();
        checkPostCreateSteps();
    }

    @Override
    public void appendLayoutPaddingBottom() {
        if (getLifecycleActivity() == null || mWrapperForm == null || mHeaderOffset == null) {
            return;
        }

        mWrapperForm.measure(0, 0);
        int rootHeight = mWrapperForm.getMeasuredHeight();
        int scrollOffset = 0;
        int screenHeight = DeviceUtil.getScreenHeightPx(getLifecycleActivity());
        int bottomPadding = (rootHeight > 0 && screenHeight > 0) ? (screenHeight - rootHeight) : TUtil.convertDipToPx(getLifecycleActivity(), screenHeight / 2);

        mWrapperForm.setPadding(0, scrollOffset, 0, bottomPadding);
        TUtil.log(TAG, String.format("appendLayoutPaddingBottom() scrollOffset: %s, rootHeight: %s, ScreenHeight: %s, bottomPadding: %s",
                scrollOffset, rootHeight, screenHeight, bottomPadding));
    }

    @Override
    public void onClick(View v) {
        TUtil.hideKeyboard(getLifecycleActivity());
        // The inactive-user check tags the action "ACTION_TAG_SEND_PM"; the
        // RequestLoginDoneActionMsg handler looks for the same tag to press submit again.
        if (v.getId() == R.id.btnSubmit) {

            if (Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW
                    && MemberManager.getInstance(getLifecycleActivity()).isInactiveUser(getLifecycleActivity(), "ACTION_TAG_SEND_PM")) {
                return;
            }
            // The draft is refreshed before the checks because checkPostCreateSteps and fireSubmit
            // both read content and buddies from it.
            clearAllViewsFocus();
            updatePostDraft();
            checkPostCreateSteps();
            if (checkPass()) {
                if (getLifecycleActivity() != null) {
                    // With the IM feature on, the recipient for the activation check is the first
                    // chosen buddy's username if it has one, otherwise the typed text.
                    // PMSendImStatusCallback receives the result instead of fireSubmit being
                    // called here.
                    if (NeardIMUtil.isFeatureOn(getLifecycleActivity())) {
                        String sendto = ForumHelper.trimmedText(mEtSendTo);
                        ArrayList<TBuddy> msgToBuddysCollection = mPostDraft.getMsgToBuddys();
                        if (msgToBuddysCollection != null
                                && msgToBuddysCollection.size() > 0
                                && !TextUtils.isEmpty(msgToBuddysCollection.get(0).getUsername())) {
                            sendto = msgToBuddysCollection.get(0).getUsername();
                        }
                        AppUtil.showWaitDialog(getLifecycleActivity());
                        NeardIMUtil.checkImActivationStatusByUsername(getLifecycleActivity(), sendto, new PMSendImStatusCallback(this));
                    } else {
                        fireSubmit();
                    }
                }
            } else {
                AppUtil.showDlg(getLifecycleActivity(),
                        getString(R.string.xd_createPost_notCompleteError));
            }
        } else if (v.getId() == R.id.btnPmAdd) {
            // The picker gets the limit and the current selection. Because the activity starts it,
            // request code 551 is delivered to the activity's onActivityResult, not this
            // fragment's.
            if (mMaxMsgToBuddys > 0) {
                Intent intent = new Intent(getLifecycleActivity(), PMBuddyListActivity.class);
                intent.putExtra("ARGS_MAX_SELECTION", mMaxMsgToBuddys);
                intent.putExtra("ARGS_PRE_SELECTION", mMsgToBuddys);
                getLifecycleActivity().startActivityForResult(intent, 551);
            } else {
                TUtil.logError(TAG, "gotoAddBuddyPage(): mMaxMsgToBuddys: " + mMaxMsgToBuddys);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pm_send, container, false);
    }

    /**
     * onViewCreated adds the three checkpoint views again for every new view, so the list is
     * cleared here to avoid stale views and duplicates. The quote WebView is recycled and the
     * field nulled so later quote updates skip it.
     */
    @Override
    public void onDestroyView() {
        mPostCheckPointViews.clear();
        if (wvPmQuote != null) {
            TUtil.recycleWebView(wvPmQuote);
            wvPmQuote = null;
        }
        super.onDestroyView();
    }

    /**
     * The list is copied, so removing a tag in updateBubbyListViews does not change the list held
     * by the event.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ActionAddBuddyMsg eventMsg) {
        TUtil.log(TAG, String.format("onEventMainThread() ActionAddBuddyMsg"));

        if (eventMsg != null && eventMsg.buddyList != null) {
            mMsgToBuddys = new ArrayList<>(eventMsg.buddyList);
            TUtil.logError(TAG, "onEventMainThread() ActionAddBuddyMsg buddyList: " + GsonHelper.getGson().toJson(mMsgToBuddys));
            updateBubbyListViews();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            TUtil.logError(TAG, "unfocus on EditText");
            checkPostCreateSteps();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isConsumed = super.onKeyDown(keyCode, event);
        TUtil.logError(TAG, "onKeyDown isConsumed: " + isConsumed);
        // Only when the base class did not consume the key: an initial back press (repeat count 0)
        // closes the screen with RESULT_CANCELED, so a held key does not trigger it again.
        if (!isConsumed && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            checkPostCreateSteps();
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().setResult(Activity.RESULT_CANCELED);
                getLifecycleActivity().supportFinishAfterTransition();
            }
        }
        return isConsumed;
    }

    /**
     * registerSticky in onStart has already delivered any sticky ActionAddBuddyMsg, so it is
     * removed here and not delivered again on the next start.
     */
    @Override
    public void onResume() {
        super.onResume();

        PMSendFragment.ActionAddBuddyMsg eventMsg = EventBus.getDefault().getStickyEvent(PMSendFragment.ActionAddBuddyMsg.class);
        if (eventMsg != null) {
            TUtil.log(TAG, "onResume() EventBus StickyEvent found: ActionAddBuddyMsg");
            EventBus.getDefault().removeStickyEvent(eventMsg);
        }
    }

    /**
     * Saving these lets restoreStates bring them back, so updateMemberMyInfo and
     * updatePmPrepareTemplate skip their network requests after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(BUNDLE_KEY_MEMBER_INFO, mMemberInfo);
        outState.putSerializable(BUNDLE_KEY_PM_PREPARE, mPmPrepare);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Intent extras are read before the base onViewCreated runs. A missing intent becomes an empty
     * one, so later getExtra calls return null instead of failing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mIntent = bundle.getParcelable(BUNDLE_KEY_INTENT);
            if (mIntent == null) {
                mIntent = new Intent();
            }
            mSendtoBuddy = (TBuddy) mIntent.getSerializableExtra(BUNDLE_KEY_SEND_TO_BUDDY);
            mPmAction = mIntent.getStringExtra(BUNDLE_KEY_PM_ACTION);
            mPmid = mIntent.getStringExtra(BUNDLE_KEY_PMID);

            // pmType is an analytics label picked from the buddy's ga_from value; unknown values
            // and "pm_list" keep the "PM List" label.
            String pmType = "PM List";
            String ga_from = getString(R.string.xd_ga_pmList);
            if (mSendtoBuddy != null) {
                ga_from = mSendtoBuddy.getGa_from();
                switch (ga_from) {
                    case "pm_content":
                        pmType = "PM Content";
                        break;
                    case "pm_outbox_list":
                        pmType = "PM Outbox List";
                        break;
                    case "pm_inbox_list":
                        pmType = "PM Inbox List";
                        break;
                    case "member_info":
                        pmType = "Member Info";
                        break;
                    case "post_list":
                        pmType = "Post List";
                        break;
                    case "pm_list":
                    default:
                        break;
                }
            }
            // The analytics event follows the action extra: "reply" and "forward" have their own
            // events, and anything else, including no action, counts as a new PM.
            switch (TUtil.Null2Str(mPmAction)) {
                case "reply":
                    GAHelper.log_click_on_reply_pm_event(getLifecycleActivity(), pmType, ga_from);
                    break;
                case "forward":
                    GAHelper.log_click_on_forward_pm_event(getLifecycleActivity(), pmType, ga_from);
                    break;

                default:
                    GAHelper.log_click_on_create_pm_event(getLifecycleActivity(), pmType, ga_from);
                    break;
            }
        }

        super.onViewCreated(view, savedInstanceState);

        // A list restored from a draft is kept; otherwise it starts empty, so later size checks in
        // updatePostDraft have a list to read.
        if (mMsgToBuddys == null) {
            mMsgToBuddys = new ArrayList();
        }

        setAppBarTitle(getString(R.string.xd_pm_sendPM));

        cpvSendTo = (PostCheckPointView) view.findViewById(R.id.cpvSendTo);
        cpvTitle = (PostCheckPointView) view.findViewById(R.id.cpvTitle);
        cpvContent = (PostCheckPointView) view.findViewById(R.id.cpvContent);
        // The order here sets the order used by checkPass and the state log.
        mPostCheckPointViews.add(cpvSendTo);
        mPostCheckPointViews.add(cpvTitle);
        mPostCheckPointViews.add(cpvContent);
        mEtSendTo = (EditText) view.findViewById(R.id.etSendTo);
        mEtSendTo.setOnFocusChangeListener(this);
        mEtSendTo.addTextChangedListener(mSendToTextWatcher);
        // mEtTitle is not assigned in this class but is used after the base onViewCreated call.
        mEtTitle.setOnFocusChangeListener(this);

        wrapperMsgToBuddys = (FlowLayout) view.findViewById(R.id.wrapperMsgToBuddys);
        wvPmQuote = (WebView) view.findViewById(R.id.wvPmQuote);
        // Hidden until onPageFinished in updatePmQuoteView shows it, so an empty quote box is not
        // shown while loading.
        wvPmQuote.setVisibility(View.GONE);
        ThemeHelper.applyNightModeForWebview(getContext(), wvPmQuote.getSettings());
        btnPmAdd = view.findViewById(R.id.btnPmAdd);
        btnPmAdd.setOnClickListener(this);

        btnSubmit = view.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        checkPostCreateSteps();
        EmoKeyboardView.GaKeyboardButton gaKeyboardButton = new EmoKeyboardView.GaKeyboardButton();
        gaKeyboardButton.setGa_from(getScreenName());
        gaKeyboardButton.setFid("pm");
        setGaInfo(gaKeyboardButton);
    }

    /**
     * PM drafts are not stored: nothing is cleared or saved, and loadDraft returns null.
     */
    @Override
    public boolean clearDraft() {
        return false;
    }

    @Override
    public PostDraft loadDraft() {
        return null;
    }

    @Override
    public void saveDraft() {

    }

    /**
     * After the base class restores the draft, its buddy list becomes the fragment's list. Both
     * refer to the same list object.
     */
    @Override
    public void restorePostDraftContent(PostDraft result) {
        super.restorePostDraftContent(result);

        if (getPostDraft() != null && getPostDraft().getMsgToBuddys() != null) {
            mMsgToBuddys = getPostDraft().getMsgToBuddys();
        }
    }

    @Override
    public void restoreStates(Bundle savedInstanceState) {
        // Without saved state nothing is restored, and the base restoreStates is not called
        // either.
        if (savedInstanceState == null) {
            return;
        }

        super.restoreStates(savedInstanceState);

        if (savedInstanceState.containsKey(BUNDLE_KEY_MEMBER_INFO)) {
            mMemberInfo = (TMember) savedInstanceState.getSerializable(BUNDLE_KEY_MEMBER_INFO);
        }

        if (savedInstanceState.containsKey(BUNDLE_KEY_PM_PREPARE)) {
            mPmPrepare = (TPm) savedInstanceState.getSerializable(BUNDLE_KEY_PM_PREPARE);
        }
    }

    /**
     * Converts the member's PM quota string to a buddy limit. A quota of "35" gives 35 / 10 = 3
     * buddies; with the IM feature on, any positive limit becomes 1. A quota of "7" gives 0, so
     * the picker stays closed. When member is null the current limit is kept.
     */
    public void setMaxMsgToBuddys(TMember member) {
        if (member != null) {
            mMaxMsgToBuddys = NumberUtil.parseInt(member.getPmMax(), 0);
            mMaxMsgToBuddys = mMaxMsgToBuddys / DIVISOR_MAX_BUDDYS;

            if (NeardIMUtil.isFeatureOn(getContext())) {
                if (mMaxMsgToBuddys > 0) {
                    mMaxMsgToBuddys = 1;
                }
            }
        }
    }

    /**
     * Rebuilds one removable tag per chosen buddy, after locking or unlocking the recipient field.
     * Each tag's delete button removes that buddy and rebuilds the whole list, which also
     * recomputes the checkpoints. Null buddies get no tag.
     */
    public void updateBubbyListViews() {
        if (wrapperMsgToBuddys != null) {
            updateSendToViewState();
            wrapperMsgToBuddys.removeAllViews();
            if (mMsgToBuddys != null && mMsgToBuddys.size() > 0) {
                for (final TBuddy buddy : mMsgToBuddys) {
                    if (buddy != null) {
                        View v = LayoutInflater.from(getLifecycleActivity()).inflate(R.layout.view_buddy_tag, null);
                        ((TextView) v.findViewById(R.id.tvTag)).setText(TUtil.Null2Str(buddy.getUsername()));
                        v.findViewById(R.id.btnTagDelete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (mMsgToBuddys != null) {
                                    mMsgToBuddys.remove(buddy);
                                    updateBubbyListViews();
                                    TUtil.logError(TAG, "createBuddyTag() deleted item, updated mMsgToBuddys size: " + mMsgToBuddys.size());
                                }

                            }
                        });
                        wrapperMsgToBuddys.addView(v);
                    }
                }
            }
        }
        checkPostCreateSteps();
    }

    /**
     * Stored member info is used directly; otherwise it is reloaded only when the user is logged
     * in. On failure, the limit keeps its previous value.
     */
    public void updateMemberMyInfo() {
        if (mMemberInfo != null) {
            setMaxMsgToBuddys(mMemberInfo);
        } else {
            if (getLifecycleActivity() != null && MemberManager.getInstance(getLifecycleActivity()).isLogin()) {
                AppUtil.showWaitDialog(getLifecycleActivity());
                MyInfoManager.getInstance(getLifecycleActivity()).reload(getLifecycleActivity(), new MyInfoManager.Callbacks() {
                    @Override
                    public void onSyncDone(boolean isSucceed, TMemberWrapper memberWrapper, VolleyError error) {
                        AppUtil.closeWaitDialog();
                        if (getLifecycleActivity() == null) {
                            return;
                        }

                        if (isSucceed) {
                            mMemberInfo = memberWrapper.getMember();
                            setMaxMsgToBuddys(mMemberInfo);
                            TUtil.log(TAG, "fireMemberMyInfo() mMaxMsgToBuddys: " + mMaxMsgToBuddys);
                        } else {
                            final String message = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                        }
                    }
                }, TAG);
            }
        }
    }

    /**
     * Fetches reply/forward data only when both action and PM id are non-empty and none is held
     * yet, so a value restored from saved state is not fetched again. Both actions prefill the
     * title with the original subject. Only forward copies the original message into the draft
     * content; reply keeps it in mPmPrepare for fireSubmit to put before the text.
     */
    public void updatePmPrepareTemplate() {
        if (mPmAction != null && mPmid != null && mPmPrepare == null) {
            if (AppUtil.isValidStr(mPmAction) && AppUtil.isValidStr(mPmid)) {

                AppUtil.showWaitDialog(getLifecycleActivity());
                TPhoneService.newInstance(this).getPmPrepare(new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        final TPmPrepareWrapper wrapper = (TPmPrepareWrapper) response;
                        AppUtil.closeWaitDialog();
                        if (getLifecycleActivity() == null) {
                            return;
                        }

                        if (wrapper != null) {
                            mPmPrepare = wrapper.getPmPrepare();
                            if (mPmPrepare != null) {
                                String title = TUtil.Null2Str(mPmPrepare.getSubject());

                                getPostDraft().setSubject(title);
                                mEtTitle.setText(title);
                                if ("forward".equals(mPmAction)) {
                                    getPostDraft().setContent(mPmPrepare.getMessage());
                                    loadPostDraftIntoViews();
                                    TUtil.log(TAG, "firePmPrepareTemplate() PM FORWARD load post draft into views!");
                                }

                                updatePmQuoteView();
                            }
                        }
                    }
                }, new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        AppUtil.closeWaitDialog();
                        if (!super.handleErrorResponse(error)) {
                            if (getLifecycleActivity() == null) {
                                return true;
                            }
                            final String message = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                            AppUtil.showDlg(getLifecycleActivity(), message);
                        }

                        return true;
                    }
                }, mPmid, mPmAction);
            }
        }
    }

    /**
     * Shows the original message's HTML in the quote WebView. Returning true from
     * shouldOverrideUrlLoading keeps links from loading inside it. The asset base URL lets
     * relative references in the HTML resolve against app assets. The view becomes visible only
     * after the page finishes loading.
     */
    public final void updatePmQuoteView() {
        if (mPmAction != null && mPmPrepare != null && wvPmQuote != null) {
            wvPmQuote.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    TUtil.log("Page Loaded!");
                    if (getLifecycleActivity() == null) {
                        return;
                    }
                    wvPmQuote.setVisibility(View.VISIBLE);
                }
            });

            String md = "text/html";
            String encoding = "utf-8";
            String url = "file:///android_asset/";
            String history = null;

            String content = mPmPrepare.getMessageHtml();
            wvPmQuote.loadDataWithBaseURL(url, content, md, encoding, history);
        }
    }

    @Override
    public PostDraft updatePostDraft() {
        final PostDraft draft = super.updatePostDraft();
        draft.setMsgToBuddys(mMsgToBuddys);

        TUtil.log(TAG, ">>> updatePostDraft() setMsgToBuddys saved! size: " + mMsgToBuddys.size());

        setPostDraft(draft);

        return draft;
    }

    /**
     * Buddies take precedence over the typed field. The intent's buddy username is filled in only
     * when the field is blank, so text already there is not overwritten.
     */
    public void updateSendToView() {

        if (mMsgToBuddys != null && mMsgToBuddys.size() > 0) {
            updateBubbyListViews();
        } else if (mEtSendTo != null && TUtil.Null2Str(mEtSendTo.getText().toString().trim()).length() < 1) {
            if (mSendtoBuddy != null) {
                mEtSendTo.setText(mSendtoBuddy.getUsername());
            }
        }
    }

    /**
     * When buddies are chosen, the typed recipient is cleared and the field disabled, so
     * fireSubmit never gets both forms; clearing the text also shows the add button again through
     * the TextWatcher.
     */
    public void updateSendToViewState() {
        if (mEtSendTo != null) {
            if (mMsgToBuddys != null && mMsgToBuddys.size() > 0) {
                mEtSendTo.clearFocus();
                mEtSendTo.setText("");
                mEtSendTo.setEnabled(false);
            } else {
                mEtSendTo.setEnabled(true);
            }
        }
    }

    /**
     * After a login flow started by the send action, the sticky event is removed and submit is
     * clicked again, so the user's send continues without another tap.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(MemberManager.RequestLoginDoneActionMsg eventMsg) {
        TUtil.log(TAG, String.format("onEventMainThread(RequestLoginDoneActionMsg) msg: %s)",
                GsonHelper.getGson().toJson(eventMsg)));

        if (eventMsg != null
                && eventMsg.action.equals("ACTION_TAG_SEND_PM")) {
            EventBus.getDefault().removeStickyEvent(eventMsg);
            if (btnSubmit != null) {
                btnSubmit.performClick();
            }
        }
    }

    /**
     * EventBus payload carrying the chosen buddies to onEventMainThread.
     */
    public static class ActionAddBuddyMsg {
        public List<TBuddy> buddyList;

        public ActionAddBuddyMsg(List<TBuddy> buddyList) {
            this.buddyList = buddyList;
        }
    }
}
