/*
 * Third step of a forgotten-password flow. It collects a new password twice, plus a security
 * question and answer, validates them and submits them through TPhoneService.changePassword. The
 * first password is judged by a debounced asynchronous check: runApiPasswordCheck schedules a
 * PasswordCheckRunnable, and an NWPasswordChecker.Callback writes the outcome into
 * isApiPasswordValid and mApiPasswordErrMsg. The other fields are checked locally. checkSteps
 * turns every check into checkpoint states after each edit or result. On success the fragment
 * keeps the status message across recreation and posts a done message on EventBus once the status
 * toast is handed its Runnable.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.litesuits.android.log.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NWPasswordChecker;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;
import unnamed.PasswordCheckRunnable;

/**
 * Its fields and helper methods are public, and the callback classes write and call them directly.
 */
public class ForgetPasswordStep3Fragment extends BaseFragment implements View.OnClickListener {

    public final String TAG = ForgetPasswordStep3Fragment.class.getSimpleName();
    public static final int ZERO = 0;

    /**
     * Argument keys: newInstance writes them and onActivityCreated reads them.
     */
    private static final String BUNDLE_KEY_AUTOLOGIN = "BUNDLE_KEY_AUTOLOGIN";
    private static final String BUNDLE_KEY_CUSTOM_TITLE = "BUNDLE_KEY_CUSTOM_TITLE";
    /**
     * Saved-state keys: onSaveInstanceState writes them and restoreStates reads each one only when
     * present.
     */
    private static final String SAVED_KEY_IS_PASSWORD_CHANGE_DONE = "SAVED_KEY_IS_PASSWORD_CHANGE_DONE";
    private static final String SAVED_KEY_IS_RELOGIN_NEEDED = "SAVED_KEY_IS_RELOGIN_NEEDED";
    private static final String SAVED_KEY_STATUS_MSG = "SAVED_KEY_STATUS_MSG";

    /**
     * Supplies contact, verification code, login type and username to fireResetPassword; on
     * success it also receives the new password and question, then travels in the done message.
     */
    public AutoLogin mAutoLogin;
    public String mCustomTitle;
    /**
     * Status text from the successful response, saved so a recreated fragment can show the success
     * toast again.
     */
    public String mStatusMsg;

    public TextView mTvHeaderTitle;

    public TextView mTvNewPassword1Error;
    public EditText mEtNewPassword1;
    public PostCheckPointView mCpvNewPassword1;
    public CheckBox mCbPassword1Mask;
    // New Password 2
    public TextView mTvNewPassword2Error;
    public EditText mEtNewPassword2;
    public CheckBox mCbPassword2Mask;
    public PostCheckPointView mCpvNewPassword2;

    // Security Answer
    public View mWrapperSecurityAnswer;
    public TextView mTvSecurityQuestionError;
    public TextView mTvSecurityAnswerError;
    public TextView mTvSecurityQuestion;
    public EditText mEtSecurityAnswer;
    public PostCheckPointView mCpvSecurityQuestion;
    public PostCheckPointView mCpvSecurityAnswer;

    public View mBtnSkip;
    public View mBtnSubmit;

    /**
     * -2 means nothing chosen yet, -1 means keep the old question, and 0 and up is the picked
     * dialog row minus one; for example, row 3 gives 2.
     */
    public int mSecurityQuestionId = -2;
    /**
     * Set true only by the success response; after recreation, onActivityCreated uses it to repeat
     * the success toast.
     */
    public boolean isPasswordChangedDone = false;

    /**
     * In the shown code only restoreStates assigns it; it is forwarded unchanged in
     * ForgetPasswordDoneActionMsg.
     */
    public boolean isReloginNeeded = true;

    /**
     * The AutoLogin must be non-null, because onActivityCreated throws when the argument reads
     * back as null.
     */
    public static ForgetPasswordStep3Fragment newInstance(AutoLogin autoLogin, String customTitle) {
        ForgetPasswordStep3Fragment fragment = new ForgetPasswordStep3Fragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_AUTOLOGIN, autoLogin);
        args.putString(BUNDLE_KEY_CUSTOM_TITLE, customTitle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_forget_password_step3, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            mAutoLogin = (AutoLogin) args.getSerializable(BUNDLE_KEY_AUTOLOGIN);
            // Fails at once rather than later, when fireResetPassword dereferences mAutoLogin.
            if(mAutoLogin == null) throw new IllegalStateException("Invalid data init.");

            mCustomTitle = args.getString(BUNDLE_KEY_CUSTOM_TITLE);
        }
        // Restores the state before the views are wired, so the flags are ready for the success
        // check at the end of this method.
        restoreStates(savedInstanceState);

        mTvHeaderTitle = getView().findViewById(R.id.tvHeaderTitle);
        if(AppUtil.isValidStr(mCustomTitle)) mTvHeaderTitle.setText(mCustomTitle);

        mTvNewPassword1Error = getView().findViewById(R.id.tvNewPassword1Error);
        mEtNewPassword1 = getView().findViewById(R.id.etNewPassword1);
        mCpvNewPassword1 = getView().findViewById(R.id.cpvNewPassword1);

        mTvNewPassword2Error = getView().findViewById(R.id.tvNewPassword2Error);
        mEtNewPassword2 = getView().findViewById(R.id.etNewPassword2);
        mCpvNewPassword2 = getView().findViewById(R.id.cpvNewPassword2);
        NWPasswordChecker.initPlaceholderPasswordHint(
            getContext(),
            mEtNewPassword1,
            ConfigSettingManager.getLocalization(getContext()).xd_change_password_placeholder_password
        );
        // The first password gets its own watcher, which starts the debounced server check;
        // runApiPasswordCheck also calls checkSteps itself.
        mEtNewPassword1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                runApiPasswordCheck(editable.toString());
            }
        });
        // The second password and the answer share mTextWatcher, which only re-runs the local
        // checkpoint evaluation.
        mEtNewPassword2.addTextChangedListener(mTextWatcher);
        AppUtil.disableInputSpaceOnEditText(mEtNewPassword1);
        AppUtil.disableInputSpaceOnEditText(mEtNewPassword2);

        mWrapperSecurityAnswer = getView().findViewById(R.id.wrapperSecurityAnswer);
        mTvSecurityQuestionError = getView().findViewById(R.id.tvSecurityQuestionError);
        mTvSecurityAnswerError = getView().findViewById(R.id.tvSecurityAnswerError);
        mTvSecurityQuestion = getView().findViewById(R.id.tvSecurityQuestion);
        mEtSecurityAnswer = getView().findViewById(R.id.etSecurityAnswer);
        mCpvSecurityQuestion = getView().findViewById(R.id.cpvSecurityQuestion);
        mCpvSecurityAnswer = getView().findViewById(R.id.cpvSecurityAnswer);
        mEtSecurityAnswer.addTextChangedListener(mTextWatcher);
        mTvSecurityQuestion.setOnClickListener(this);

        // Renders the label and answer visibility for the current mSecurityQuestionId, which
        // starts at -2 and is not saved in the instance state.
        updateSecurityQuestionView();
        updateSecurityAnswerView();

        mCbPassword1Mask = getView().findViewById(R.id.cbPassword1Mask);
        mCbPassword1Mask.setOnClickListener(this);
        mCbPassword2Mask = getView().findViewById(R.id.cbPassword2Mask);
        mCbPassword2Mask.setOnClickListener(this);
        mBtnSkip = getView().findViewById(R.id.btnSkip);
        mBtnSkip.setOnClickListener(this);
        mBtnSubmit = getView().findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);

        // Sets the first checkpoint states; with isApiPasswordValid still false, both password
        // checkpoints start Active and the question checkpoint starts Inactive.
        checkSteps();
        // After recreation following a successful change, this shows the toast again and re-posts
        // the done message using the saved mStatusMsg.
        if(isPasswordChangedDone) showDialogSuccess(mStatusMsg);
    }

    /**
     * Shows the new password error when the password is not valid.
     */
    public final void checkFormErrorPasswordValid() {
        if(!checkInputNewPassword1Valid()) {
            String tips = mApiPasswordErrMsg;
            // Empty text gets the fixed "please enter password" string. Any other failing text
            // shows the server message wrapped by getWarningSignMessage.
            if(mEtNewPassword1 != null && TextUtils.isEmpty(mEtNewPassword1.getText())) {
                tips = getString(R.string.xd_login_pleaseEnterPassword);
                setPasswordError(tips);
            }else {
                tips = NWPasswordChecker.getWarningSignMessage(tips);
                setPasswordError(tips);
            }
        }
    }

    /**
     * Reflects the server-side check of the current text only. It is false until that result
     * arrives.
     */
    public boolean checkInputNewPassword1Valid() {
        // Reset to false on every keystroke by runApiPasswordCheck.
        return isApiPasswordValid;
    }

    /**
     * True only when both trimmed values are non-empty and equal. Note that fireResetPassword
     * sends the untrimmed textValue of each field.
     */
    public boolean checkInputNewPassword2Valid() {
        if(mEtNewPassword1 == null || mEtNewPassword2 == null) return false;

        String value1 = ForumHelper.trimmedText(mEtNewPassword1);
        String value2 = ForumHelper.trimmedText(mEtNewPassword2);

        if(value1.length() <= 0 || value2.length() <= 0) return false;
        else {
            Boolean match = value2.equals(value1);
            return match;
        }
    }

    /**
     * Fails only for -2; choosing "keep old" (-1) counts as a valid choice.
     */
    public boolean checkInputSecurityQuestionValid() {
        return (mSecurityQuestionId >= -1);
    }

    public boolean checkInputSecurityAnswerValid() {
        // Ids -1 and 0 need no answer, which matches updateSecurityAnswerView hiding the answer
        // for ids of 0 or less. For -2 the method falls through, but onClick and checkSteps never
        // consult it in that case.
        if(mSecurityQuestionId == -1 || mSecurityQuestionId == 0) return true;
        if (mEtSecurityAnswer != null) {
            return ForumHelper.trimmedTextLength(mEtSecurityAnswer) > 0;
        }

        return false;
    }

    /**
     * Reads the four checkpoint views without null checks, so it may run only after
     * onActivityCreated has found them. Both callbacks and both watchers rely on this.
     */
    public void checkSteps() {
        Log.d(TAG, "checkSteps()");

        PostCheckPointView cpv = mCpvNewPassword1;
        boolean isPassed = checkInputNewPassword1Valid();
        if(isPassed) {
            cpv.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        }else {
            cpv.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }

        cpv = mCpvNewPassword2;
        // The confirmation cannot pass until the server has accepted the first password, even when
        // the two texts already match.
        isPassed = checkInputNewPassword1Valid() && checkInputNewPassword2Valid();
        if(isPassed) {
            cpv.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        }else {
            cpv.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }

        cpv = mCpvSecurityQuestion;
        isPassed = checkInputSecurityQuestionValid();
        if(isPassed) {
            cpv.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        }else {
            cpv.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
        }

        cpv = mCpvSecurityAnswer;
        // Before any question is picked the answer checkpoint stays Inactive, whatever text the
        // field holds.
        if(mSecurityQuestionId < -1) {
            cpv.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
        }else if(checkInputSecurityAnswerValid()) {
            cpv.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        }else {
            cpv.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }
    }

    public void updateSecurityQuestionView() {
        if(mTvSecurityQuestion != null) {
            String strSecurityQuestion = getString(R.string.xd_change_password_setSecurityQuestion);
            // For -2 the grey "set security question" prompt stays; -1 shows the keep-old label; 0
            // and up asks MemberManager for the name.
            if(mSecurityQuestionId >= -1) { // -1, 0, 1, ...
                if(mSecurityQuestionId == -1) strSecurityQuestion = getString(R.string.xd_change_password_keepOldQnaOption);
                else strSecurityQuestion = MemberManager.getSecurityQuestionName(getLifecycleActivity(), mSecurityQuestionId);
            }
            mTvSecurityQuestion.setText(strSecurityQuestion);
            if(mSecurityQuestionId >= -1) {
                mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.primaryText));
            }else mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.text_grey));
        }
    }

    /**
     * The checkbox state decides masking; it is applied only on a click, not at setup.
     */
    public void updatePassword1MaskView() {
        if(mCbPassword1Mask != null && mEtNewPassword1 != null) AppUtil.setPasswordMask(mEtNewPassword1, mCbPassword1Mask.isChecked());
    }

    public void updatePassword2MaskView() {
        if(mCbPassword2Mask != null && mEtNewPassword2 != null) AppUtil.setPasswordMask(mEtNewPassword2, mCbPassword2Mask.isChecked());
    }

    public final void updateSecurityAnswerView() {
        if(mWrapperSecurityAnswer != null) {
            // Hides the answer for -1, 0 and -2 and empties it. The setText fires mTextWatcher, so
            // checkSteps runs, and the checkpoint views must already exist, as they do by this
            // call in onActivityCreated.
            if(mSecurityQuestionId <=0 ) {
                mWrapperSecurityAnswer.setVisibility(View.GONE);
                if (mEtSecurityAnswer != null) {
                    mEtSecurityAnswer.setText("");
                }
            }else {
                mWrapperSecurityAnswer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the keyboard for every click except the two mask toggles and the question picker.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() != R.id.cbPassword1Mask
                && v.getId() != R.id.cbPassword2Mask
                && v.getId() != R.id.tvSecurityQuestion) {
            TUtil.hideKeyboard(getLifecycleActivity());
        }

        // Clears all four error texts first, then sets one for each failing field, so stale
        // messages from an earlier attempt do not remain.
        if(v.getId() == R.id.btnSubmit) {
            Log.d(TAG, "checkInputs()");
            boolean isValid = true;
            checkSteps();
            setError(mTvNewPassword1Error, null);
            setError(mTvNewPassword2Error, null);
            setError(mTvSecurityQuestionError, null);
            setError(mTvSecurityAnswerError, null);
            if(!checkInputNewPassword1Valid()) {
                isValid = false;
                checkFormErrorPasswordValid();
            }
            // A mismatch is reported only once the first password has passed; otherwise only the
            // first field shows an error.
            if(checkInputNewPassword1Valid() && !checkInputNewPassword2Valid()) {
                isValid = false;
                setError(mTvNewPassword2Error, getString(R.string.xd_forgetpassword_passwordnotthesame));
            }
            if(!checkInputSecurityQuestionValid()) {
                isValid = false;
                setError(mTvSecurityQuestionError, getString(R.string.xd_forgetpassword_malformSecurityQuestion));
            }
            // The answer is checked only once a question choice exists; id -2 is already reported
            // by the question check above.
            if((mSecurityQuestionId >= -1) && !checkInputSecurityAnswerValid()) {
                isValid = false;
                setError(mTvSecurityAnswerError, getString(R.string.xd_forgetpassword_malformsecurityanswer));
            }
            // Only a fully valid form reaches the network call; otherwise the submit button shakes
            // for the given 100 duration.
            if(isValid) fireResetPassword();
            else AppUtil.uiShake(getLifecycleActivity(), mBtnSubmit, 100);

        }else if(v.getId() == R.id.btnSkip) {
            if(getLifecycleActivity() != null) getLifecycleActivity().supportFinishAfterTransition();
        }else if(v.getId() == R.id.tvSecurityQuestion) {
            showSecurityQuestionOptions();
        }else if(v.getId() == R.id.cbPassword1Mask) {
            updatePassword1MaskView();
        }else if(v.getId() == R.id.cbPassword2Mask) {
            updatePassword2MaskView();
        }
    }

    /**
     * Adds the keep-old label at index 0, so dialog row = mSecurityQuestionId + 1. For example, a
     * server list of [A, B, C] becomes [Keep, A, B, C], and choosing B (row 2) stores id 1.
     */
    public void showSecurityQuestionOptions() {
        if(getLifecycleActivity() == null) return;
        String[] optionsRaw = MemberManager.getSecurityQuestions(getLifecycleActivity());
        List<String> appendOptions = new ArrayList<>();
        appendOptions.addAll(Arrays.asList(optionsRaw));
        appendOptions.add(0, getString(R.string.xd_change_password_keepOldQnaOption));
        final String[] options = appendOptions.toArray(new String[appendOptions.size()]);

        if(options == null || options.length <= 0) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setCancelable(true);
        // With id -2 the checked item is -1, which AlertDialog treats as no preselected row.
        builder.setSingleChoiceItems(options, (mSecurityQuestionId + 1) , new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An out-of-range index falls back to -2, "nothing chosen".
                if(which < 0 || which >= options.length) mSecurityQuestionId = -2;
                else {
                    mSecurityQuestionId = which - 1;
                }
                updateSecurityQuestionView();
                updateSecurityAnswerView();

                // reset error.
                setError(mTvSecurityQuestionError, null);
                setError(mTvSecurityAnswerError, null);

                // updateSecurityAnswerView runs first and may already have emptied the answer, so
                // checkSteps sees the final text.
                if(mEtSecurityAnswer != null) mEtSecurityAnswer.requestFocus();
                checkSteps();

                dialog.dismiss();
            }
        });
        builder.show();

    }

    /**
     * The message passes through TUtil.Null2Str before setText, so null is never handed to the
     * view.
     */
    public void setError(TextView tv, String errMessage) {
        if(tv != null) tv.setText(TUtil.Null2Str(errMessage));
    }

    /**
     * @param errorMessage a {@link String}. If null, the error message will be hidden.
     * */
    public void setPasswordError(String errorMessage) {
        // Only the first password's error view is touched.
        if (mTvNewPassword1Error != null) {
            setError(mTvNewPassword1Error, errorMessage);
        }
    }


    /**
     * Action: call api
     * */
    public void fireResetPassword() {
        // Reads every parameter before the request, so later edits cannot change what this call
        // sends.
        TUtil.log(TAG, "fireResetPassword()");
        if(getLifecycleActivity() == null) return;
        final String autoLoginContact = TUtil.Null2Str(mAutoLogin.getLoginEmailPhone());
        final String autoLoginVersion = TUtil.Null2Str(mAutoLogin.getVerCode());
        final String paramNewPassword1 = ForumHelper.textValue(mEtNewPassword1);
        final String paramNewPassword2 = ForumHelper.textValue(mEtNewPassword2);
        final String paramSecurityQuestionId = String.valueOf(mSecurityQuestionId);
        final String paramSecurityAnswer = ForumHelper.trimmedText(mEtSecurityAnswer);
        final String tmpUsernameInfo = mAutoLogin.getLoginUsername();
        // For login type "uid" the stored username value is sent as the uid with an empty
        // username; any other type sends it as the username with an empty uid.
        String paramUsername = "uid".equals(mAutoLogin.getLoginType()) ? "" : tmpUsernameInfo;
        String paramUid = "uid".equals(mAutoLogin.getLoginType()) ? tmpUsernameInfo : "";
        // Both the response listener and the error listener close this wait dialog.
        AppUtil.showWaitDialog(getLifecycleActivity());
        TPhoneService mTPhoneService = TPhoneService.newInstance(this);

        mTPhoneService.changePassword(
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        TStatusWrapper tStatusWrapper = (TStatusWrapper) response;
                        TUtil.logError(TAG, "changePassword response: " + GsonHelper.getGson().toJson(tStatusWrapper));
                        AppUtil.closeWaitDialog();
                        // The dialog is closed before this return, so a detached fragment or a
                        // null response ends without leaving it open.
                        if(getLifecycleActivity() == null || tStatusWrapper == null) return;

                        // Falls back to the generic success text only when the status is absent. A
                        // status with a null message makes showDialogSuccess return without
                        // posting.
                        String statusMsg = getString(R.string.xd_general_success);
                        TStatus status = tStatusWrapper.getStatus();
                        if(status != null) statusMsg = status.getMessage();

                        mAutoLogin.setLoginPassword(paramNewPassword1);
                        // With "keep old" (-1) the stored question and answer stay untouched; any
                        // other id replaces both.
                        if(!String.valueOf(-1).equals(paramSecurityQuestionId)) {
                            mAutoLogin.setLoginSecurityQuestionId(String.valueOf(paramSecurityQuestionId));
                            mAutoLogin.setLoginSecurityAnswer(paramSecurityAnswer);
                        }else{
                            TUtil.log(TAG, "fireResetPassword() SECURITY_QUESTION_REMAIN_CHANGE");
                        }

                        // Sets the fields before the toast, so a rotation after this point still
                        // restores and repeats the success.
                        isPasswordChangedDone = true;
                        mStatusMsg = statusMsg;
                        showDialogSuccess(mStatusMsg);
                    }
                },
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        AppUtil.closeWaitDialog();
                        // When detached it returns false without showing anything; otherwise it
                        // always returns true, falling back to a simple error dialog when the
                        // superclass did not handle the error.
                        if(getLifecycleActivity() == null) return false;

                        boolean isHandled = super.handleErrorResponse(error);
                        if(!isHandled) {
                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                        }
                        return true;
                    }
                },
                autoLoginContact, autoLoginVersion,
                paramNewPassword1, paramNewPassword2,
                paramSecurityQuestionId, paramSecurityAnswer,
                paramUsername, paramUid
        );
    }

    /**
     * Does nothing for a null message. Otherwise it hands AppUtil a Runnable that posts
     * ForgetPasswordDoneActionMsg with the updated AutoLogin, skipping the post if the fragment
     * has detached by then.
     */
    public final void showDialogSuccess(String statusMsg){
        TUtil.log(TAG, "showDialogSuccess() statusMsg: " + statusMsg);
        if(getLifecycleActivity() == null || statusMsg == null) return;
        AppUtil.showToastStatusMsg(getLifecycleActivity(), statusMsg, new Runnable() {
            @Override
            public void run() {
                if(getLifecycleActivity() == null) return;
                TUtil.logError(TAG, "Forget Password finish >>> isReLoginNeeded: " + isReloginNeeded);
                EventBus.getDefault().post(new ForgetPasswordActivity.ForgetPasswordDoneActionMsg(mAutoLogin, isReloginNeeded));
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Saves only the completion flags and message; the typed text relies on the views' own
        // state, and mSecurityQuestionId is not saved.
        savedState.putBoolean(SAVED_KEY_IS_PASSWORD_CHANGE_DONE, isPasswordChangedDone);
        savedState.putString(SAVED_KEY_STATUS_MSG, mStatusMsg);
        savedState.putBoolean(SAVED_KEY_IS_RELOGIN_NEEDED, isReloginNeeded);
        super.onSaveInstanceState(savedState);
    }

    public void restoreStates(Bundle savedInstanceState) {
        if(savedInstanceState == null) return;
        // Each key is read only when present, so missing keys keep the field defaults.
        if(savedInstanceState.containsKey(SAVED_KEY_IS_PASSWORD_CHANGE_DONE)) isPasswordChangedDone = savedInstanceState.getBoolean(SAVED_KEY_IS_PASSWORD_CHANGE_DONE);
        if(savedInstanceState.containsKey(SAVED_KEY_STATUS_MSG)) mStatusMsg = savedInstanceState.getString(SAVED_KEY_STATUS_MSG);
        if(savedInstanceState.containsKey(SAVED_KEY_IS_RELOGIN_NEEDED)) isReloginNeeded = savedInstanceState.getBoolean(SAVED_KEY_IS_RELOGIN_NEEDED);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the fragment stops, whichever way it leaves.
        TUtil.hideKeyboard(getLifecycleActivity());
    }

    /**
     * Declared as a field initializer, so it already exists when onActivityCreated attaches it to
     * two fields.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            checkSteps();
        }
    };

    /**
     * False until a check passes, and set back to false on every edit of the first password.
     */
    public boolean isApiPasswordValid = false;
    /**
     * The server's failure text, which checkFormErrorPasswordValid wraps for display.
     */
    public String mApiPasswordErrMsg = null;
    /**
     * The latest pending check, kept so the next keystroke can cancel it.
     */
    public Runnable mApiPasswordCheckAction;

    // Debounces the password check while the user is typing.
    private void runApiPasswordCheck(final String passwordValue) {
        // Skips the check when the fragment is detached or its views are not yet created.
        if (!isAdded() || getContext() == null) {
            return;
        }
        if (mEtNewPassword1 == null) {
            return;
        }

        // Invalidates at once and refreshes the checkpoints, so a pass for earlier text cannot
        // count while the new check waits.
        isApiPasswordValid = false;
        checkSteps();

        // Cancels a check that has not started yet. For example, typing "a" then "b" within 300 ms
        // leaves only the runnable for "ab" to run.
        if (mApiPasswordCheckAction != null) {
            mEtNewPassword1.removeCallbacks(mApiPasswordCheckAction);
        }
        mApiPasswordCheckAction = new PasswordCheckRunnable(this, passwordValue);
        // Posts on the field's handler, so the check starts on the UI thread 300 ms after the last
        // edit.
        mEtNewPassword1.postDelayed(mApiPasswordCheckAction, 300);
    }

    /**
     * Receives the asynchronous password check. The result is written into the fragment first
     * because checkFormErrorPasswordValid and checkSteps read those fields. A pass clears every error
     * text; a failure sets only the password error.
     */
    public static class ForgetPasswordCheckCallback implements NWPasswordChecker.Callback {
        public final ForgetPasswordStep3Fragment fragment;

        public ForgetPasswordCheckCallback(ForgetPasswordStep3Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckResult(boolean isPassed, String errorMessage) {
            fragment.isApiPasswordValid = isPassed;
            fragment.mApiPasswordErrMsg = errorMessage;
            TUtil.log("ForgetPasswordStep3Fragment", String.format("\t>> NWPasswordChecker::onCheckResult isPassed: %s, ErrMsg: %s", isPassed, errorMessage));

            if (isPassed) {
                fragment.setPasswordError(null);
                fragment.setError(fragment.mTvNewPassword2Error, null);
                fragment.setError(fragment.mTvSecurityQuestionError, null);
                fragment.setError(fragment.mTvSecurityAnswerError, null);
            } else {
                fragment.checkFormErrorPasswordValid();
            }
            // Runs on both outcomes, so the checkpoints match the stored result.
            fragment.checkSteps();
        }
    }
}
