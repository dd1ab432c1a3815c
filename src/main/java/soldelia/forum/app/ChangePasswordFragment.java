/*
 * Shows a form for setting a new password and, optionally, a new security question and answer,
 * then sends old and new credentials through TPhoneService. The first password field is checked
 * remotely: each edit schedules a debounced PasswordCheckRunnable3, and ApiPasswordCheckCallback
 * writes the verdict back into isApiPasswordValid and mApiPasswordErrMsg. checkSteps reads that
 * flag, the other inputs and mSecurityQuestionId to set the four checkpoint views, and the submit
 * click repeats the same checks to show error labels. After a successful update the fragment
 * stores the outcome and shows a toast, and the toast's runnable posts ChangePasswordDoneActionMsg
 * on EventBus.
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
import unnamed.PasswordCheckRunnable3;

/**
 * Handles clicks for the submit, skip, question picker and both mask checkboxes through one
 * onClick, switching on the view id.
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    public static final int DEFAULT_ZERO = 0;
    public final String TAG = ChangePasswordFragment.class.getSimpleName();

    public TextView mTvHeaderTitle;
    public EditText mEtNewPassword1, mEtNewPassword2;
    public TextView mTvNewPassword1Error, mTvNewPassword2Error;
    public PostCheckPointView mCpvNewPassword1, mCpvNewPassword2;
    public CheckBox mCbPassword1Mask, mCbPassword2Mask;

    public View mBtnSubmit, mBtnSkip;

    public EditText mEtSecurityAnswer;
    public TextView mTvSecurityQuestion, mTvSecurityQuestionError, mTvSecurityAnswerError;
    public View mWrapperSecurityAnswer;
    public PostCheckPointView mCpvSecurityQuestion, mCpvSecurityAnswer;

    // -2: no question chosen, -1: keep the old Q&A, otherwise the chosen question index.
    public int mSecurityQuestionId = -2;
    /**
     * Header text taken from the arguments; it replaces the layout's title only when
     * AppUtil.isValidStr accepts it.
     */
    public String mCustomTitle;

    /**
     * Current credentials from the arguments; they are sent as the "old" values and are
     * overwritten in place with the new ones once the server accepts the change.
     */
    public AutoLogin mAutoLogin;
    /**
     * Set only in the success response and restored from saved state, so a recreated fragment
     * shows the success toast again.
     */
    public boolean isPasswordChangedDone = false;

    /**
     * Server message from the last successful update, kept so it can be shown again after
     * recreation.
     */
    public String mStatusMsg;

    public ChangePasswordFragment() {
    }

    /**
     * Packs the credentials and optional title into the arguments bundle; onActivityCreated reads
     * them back under the same keys.
     */
    public static ChangePasswordFragment newInstance(AutoLogin autoLogin, String customTitle) {
        ChangePasswordFragment fragment = new ChangePasswordFragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        args.putString("BUNDLE_KEY_CUSTOM_TITLE", customTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    /**
     * Reads the arguments, restores saved flags, binds every view and listener, and then runs
     * checkSteps once so the checkpoints match the initial (empty) inputs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mAutoLogin = (AutoLogin) args.getSerializable("BUNDLE_KEY_AUTOLOGIN");
            // An arguments bundle without credentials is rejected at once, because the update
            // request needs the old password.
            if (mAutoLogin == null)
                throw new IllegalStateException("Invalid data init.");
            mCustomTitle = args.getString("BUNDLE_KEY_CUSTOM_TITLE");
        }

        // Runs before the views are bound, but its result is used only at the end of this method,
        // after checkSteps.
        restoreStates(savedInstanceState);

        mTvHeaderTitle = getView().findViewById(R.id.tvHeaderTitle);
        if (AppUtil.isValidStr(mCustomTitle)) {
            mTvHeaderTitle.setText(mCustomTitle);
        }

        // MARK: New Password Settings.
        mTvNewPassword1Error = getView().findViewById(R.id.tvNewPassword1Error);
        mEtNewPassword1 = getView().findViewById(R.id.etNewPassword1);
        mCpvNewPassword1 = getView().findViewById(R.id.cpvNewPassword1);

        mTvNewPassword2Error = getView().findViewById(R.id.tvNewPassword2Error);
        mEtNewPassword2 = getView().findViewById(R.id.etNewPassword2);
        mCpvNewPassword2 = getView().findViewById(R.id.cpvNewPassword2);

        // The hint text comes from the localization settings rather than from string resources.
        String text = ConfigSettingManager.getLocalization(getContext()).xd_change_password_placeholder_password;
        NWPasswordChecker.initPlaceholderPasswordHint(getContext(), mEtNewPassword1, text);

        // The first password goes through the debounced remote check instead of mTextWatcher;
        // fireApiPasswordCheck itself calls checkSteps.
        mEtNewPassword1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // no-op
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // no-op
            }

            @Override
            public void afterTextChanged(Editable s) {
                fireApiPasswordCheck(s.toString());
            }
        });
        // The confirmation field only needs a checkpoint refresh, since its validity is a local
        // comparison with the first field.
        mEtNewPassword2.addTextChangedListener(mTextWatcher);
        // Typed spaces are blocked in both fields, so the trimming in checkInputNewPassword2Valid
        // only matters for pasted or preset text.
        AppUtil.disableInputSpaceOnEditText(mEtNewPassword1);
        AppUtil.disableInputSpaceOnEditText(mEtNewPassword2);

        // MARK: Security Q&A Settings.
        mWrapperSecurityAnswer = getView().findViewById(R.id.wrapperSecurityAnswer);

        mTvSecurityQuestionError = getView().findViewById(R.id.tvSecurityQuestionError);
        mTvSecurityAnswerError = getView().findViewById(R.id.tvSecurityAnswerError);
        mTvSecurityQuestion = getView().findViewById(R.id.tvSecurityQuestion);
        mEtSecurityAnswer = getView().findViewById(R.id.etSecurityAnswer);
        mCpvSecurityQuestion = getView().findViewById(R.id.cpvSecurityQuestion);
        mCpvSecurityAnswer = getView().findViewById(R.id.cpvSecurityAnswer);

        // Answer edits only refresh the checkpoints.
        mEtSecurityAnswer.addTextChangedListener(mTextWatcher);
        mTvSecurityQuestion.setOnClickListener(this);
        // Draws the question label and hides or shows the answer field for the starting
        // mSecurityQuestionId of -2.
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

        // The checkpoints are drawn first; if the saved state says the change already succeeded,
        // the success toast is shown again so its done event still fires.
        checkSteps();
        if (isPasswordChangedDone) {
            showDialogSuccess(mStatusMsg);
        }
    }

    /**
     * Only the done flag and status message are saved; the chosen question and the remote password
     * verdict start from their defaults on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("SAVED_KEY_IS_PASSWORD_CHANGE_DONE", isPasswordChangedDone);
        outState.putString("SAVED_KEY_STATUS_MSG", mStatusMsg);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        TUtil.hideKeyboard(getLifecycleActivity());
    }

    /**
     * Each key is read only if present, so the fields keep their defaults when the saved bundle
     * lacks it.
     */
    public void restoreStates(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;

        if (savedInstanceState.containsKey("SAVED_KEY_IS_PASSWORD_CHANGE_DONE")) {
            isPasswordChangedDone = savedInstanceState.getBoolean("SAVED_KEY_IS_PASSWORD_CHANGE_DONE");
        }
        if (savedInstanceState.containsKey("SAVED_KEY_STATUS_MSG")) {
            mStatusMsg = savedInstanceState.getString("SAVED_KEY_STATUS_MSG");
        }
    }

    /**
     * Recomputes all four checkpoint states from the current inputs; it runs after every relevant
     * edit, question pick and remote check result.
     */
    public void checkSteps() {
        Log.d(TAG, "checkSteps()");

        mCpvNewPassword1.setCheckPointState(checkInputNewPassword1Valid()
                ? PostCheckPointView.CheckPointState.Pass
                : PostCheckPointView.CheckPointState.Active);
        // The confirmation checkpoint can only pass when the first password has also passed the
        // remote check.
        mCpvNewPassword2.setCheckPointState(
                (checkInputNewPassword1Valid() && checkInputNewPassword2Valid())
                        ? PostCheckPointView.CheckPointState.Pass
                        : PostCheckPointView.CheckPointState.Active);
        // The question checkpoint is Inactive, not Active, while no question is chosen (id -2).
        mCpvSecurityQuestion.setCheckPointState(checkInputSecurityQuestionValid()
                ? PostCheckPointView.CheckPointState.Pass
                : PostCheckPointView.CheckPointState.Inactive);
        // With no question chosen the answer checkpoint is Inactive; with -1 or 0 it always
        // passes, since checkInputSecurityAnswerValid accepts an empty answer for those.
        mCpvSecurityAnswer.setCheckPointState(
                (mSecurityQuestionId < -1)
                        ? PostCheckPointView.CheckPointState.Inactive
                        : checkInputSecurityAnswerValid()
                        ? PostCheckPointView.CheckPointState.Pass
                        : PostCheckPointView.CheckPointState.Active);
    }


    /**
     * Shared by the confirmation and answer fields; it re-runs checkSteps after each change.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkSteps();
        }
    };

    @Override
    public void onClick(View v) {
        // The keyboard stays open for the mask toggles and the question picker, and is hidden for
        // the submit and skip buttons.
        if (v.getId() != R.id.cbPassword1Mask
                && v.getId() != R.id.cbPassword2Mask
                && v.getId() != R.id.tvSecurityQuestion) {
            TUtil.hideKeyboard(getLifecycleActivity());
        }

        // Clears all error labels first, then fills in one for each failing input, so a resubmit
        // never shows stale errors.
        if (v.getId() == R.id.btnSubmit) {
            // Verify inputs.
            Log.d(TAG, "checkInputs()");
            checkSteps();
            boolean isPassed = true;
            setError(mTvNewPassword1Error, null);
            setError(mTvNewPassword2Error, null);
            setError(mTvSecurityQuestionError, null);
            setError(mTvSecurityAnswerError, null);
            if (!checkInputNewPassword1Valid()) {
                isPassed = false;
                checkFormErrorPasswordValid();
            }
            // The mismatch error is shown only when the first password is valid, so a failed
            // remote check is not reported twice.
            if (checkInputNewPassword1Valid() && !checkInputNewPassword2Valid()) {
                setError(mTvNewPassword2Error, getString(R.string.xd_forgetpassword_passwordnotthesame));
                isPassed = false;
            }
            if (!checkInputSecurityQuestionValid()) {
                setError(mTvSecurityQuestionError, getString(R.string.xd_forgetpassword_malformSecurityQuestion));
                isPassed = false;
            }
            // An answer is required only once a question has been chosen; id -2 is already
            // reported by the question error above.
            if ((mSecurityQuestionId >= -1) && !checkInputSecurityAnswerValid()) {
                setError(mTvSecurityAnswerError, getString(R.string.xd_forgetpassword_malformsecurityanswer));
                isPassed = false;
            }

            // The request is sent only if every check passed; otherwise the submit button shakes
            // for 100 ms.
            if (isPassed) {
                fireInfoUpdateNewPassword();
            } else {
                AppUtil.uiShake(getLifecycleActivity(), mBtnSubmit, 100);
            }
        } else if (v.getId() == R.id.btnSkip) {
            // Skip just closes the hosting activity; no credentials are changed and no done event
            // is posted.
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().supportFinishAfterTransition();
            }
        } else if (v.getId() == R.id.tvSecurityQuestion) {
            showSecurityQuestionOptions();
        } else if (v.getId() == R.id.cbPassword1Mask) {
            updatePassword1MaskView();
        } else if (v.getId() == R.id.cbPassword2Mask) {
            updatePassword2MaskView();
        }
    }

    // --------------------------------------------------------------------------------
    // MARK: - GUI Related.
    // --------------------------------------------------------------------------------
    public void showSecurityQuestionOptions() {
        // Builds the picker from the stored questions, with a "keep old Q&A" entry put at index 0
        // so list positions are shifted by one from question ids.
        if (getLifecycleActivity() == null) return;

        final String[] secQuestions = MemberManager.getSecurityQuestions(getLifecycleActivity());

        List<String> newSecQuestions = new ArrayList<>();
        newSecQuestions.addAll(Arrays.asList(secQuestions));
        // Because of this prepended entry the list always has at least one option.
        newSecQuestions.add(0, getString(R.string.xd_change_password_keepOldQnaOption));

        final String[] options = newSecQuestions.toArray(new String[newSecQuestions.size()]);

        if ((options != null) && (options.length > 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setCancelable(true);
            // The checked item is id + 1: -1 (keep old) selects row 0, question 2 selects row 3,
            // and -2 gives -1, which leaves no row selected.
            builder.setSingleChoiceItems(options, mSecurityQuestionId + 1,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Maps the row back to an id by subtracting one, for example row 3 to
                            // question 2; a row outside the list resets to -2.
                            if ((which >= 0) && (which < options.length)) {
                                mSecurityQuestionId = which - 1;
                            } else {
                                mSecurityQuestionId = -2;
                            }
                            updateSecurityQuestionView();
                            updateSecurityAnswerView();

                            setError(mTvSecurityQuestionError, null);
                            setError(mTvSecurityAnswerError, null);
                            // The answer field gets focus after a pick, even when
                            // updateSecurityAnswerView has just hidden it.
                            if (mEtSecurityAnswer != null) {
                                mEtSecurityAnswer.requestFocus();
                            }
                            checkSteps();
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Picks the label from mSecurityQuestionId: -1 shows the keep-old text, 0 and above the stored
     * question name, -2 a prompt.
     */
    public void updateSecurityQuestionView() {
        if (mTvSecurityQuestion != null) {
            String securityQuestion;
            if (mSecurityQuestionId >= -1) {
                if (mSecurityQuestionId == -1) {
                    securityQuestion = getString(R.string.xd_change_password_keepOldQnaOption);
                } else {
                    securityQuestion = MemberManager.getSecurityQuestionName(getLifecycleActivity(), mSecurityQuestionId);
                }
            } else {
                securityQuestion = getString(R.string.xd_change_password_setSecurityQuestion);
            }
            mTvSecurityQuestion.setText(securityQuestion);
            // The prompt for "no question chosen" is drawn grey; any real choice uses the primary
            // text colour.
            if (mSecurityQuestionId < -1) {
                mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.text_grey));
            } else {
                mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.primaryText));
            }
        }
    }

    /**
     * Shows the answer field only for ids above 0; ids -2, -1 and 0 hide it and erase any typed
     * answer, which matches the empty answer sent for them.
     */
    public final void updateSecurityAnswerView() {
        if (mWrapperSecurityAnswer != null) {
            if (mSecurityQuestionId > 0) {
                mWrapperSecurityAnswer.setVisibility(View.VISIBLE);
            } else {
                mWrapperSecurityAnswer.setVisibility(View.GONE);
                if (mEtSecurityAnswer != null) {
                    mEtSecurityAnswer.setText("");
                }
            }
        }
    }

    /**
     * Passes the checkbox state to AppUtil.setPasswordMask for the first field; the second field
     * has its own method with the same logic.
     */
    public void updatePassword1MaskView() {
        if (mCbPassword1Mask != null && mEtNewPassword1 != null) {
            AppUtil.setPasswordMask(mEtNewPassword1, mCbPassword1Mask.isChecked());
        }
    }

    public void updatePassword2MaskView() {
        if (mCbPassword2Mask != null && mEtNewPassword2 != null) {
            AppUtil.setPasswordMask(mEtNewPassword2, mCbPassword2Mask.isChecked());
        }
    }

    /**
     * Shows the server message as a toast whose completion runnable posts the done event carrying
     * the updated mAutoLogin.
     */
    public final void showDialogSuccess(final String statusMsg) {
        TUtil.log(TAG, "showDialogSuccess() statusMsg: " + statusMsg);
        if (getLifecycleActivity() == null) return;

        // When the message is null, no toast is shown and no done event is posted.
        if (statusMsg != null) {
            AppUtil.showToastStatusMsg(
                    getLifecycleActivity(),
                    statusMsg, new Runnable() {
                        @Override
                        public void run() {
                            // The runnable runs later, so the fragment may have been detached by
                            // then; in that case the event is not posted.
                            if (getLifecycleActivity() == null) return;

                            TUtil.log(TAG, "Change Password finish");
                            EventBus.getDefault().post(new ChangePasswordActivity.ChangePasswordDoneActionMsg(mAutoLogin));
                        }
                    });
        }
    }

    // --------------------------------------------------------------------------------
    // MARK: - Message Action.
    // --------------------------------------------------------------------------------
    public void fireInfoUpdateNewPassword() {
        TUtil.log(TAG, "fireInfoUpdateNewPassword()");

        if ((getLifecycleActivity() == null)) return;

        // Old values come from mAutoLogin through TUtil.Null2Str; they are captured before the
        // request so the response handler uses the same values that were sent.
        final String paramOldPassword = TUtil.Null2Str(mAutoLogin.getLoginPassword());
        final String paramOldSecurityId = TUtil.Null2Str(mAutoLogin.getLoginSecurityQuestionId());
        final String paramOldSecurityAnswer = TUtil.Null2Str(mAutoLogin.getLoginSecurityAnswer());
        final String paramNewPassword1 = ForumHelper.textValue(mEtNewPassword1);
        // Sent as the raw id: "-1" means keep the old question and answer, and any other value is
        // a question index.
        final String paramNewSecurityQuestionId = String.valueOf(mSecurityQuestionId);
        // The answer is sent trimmed only for ids above 0; for -1 and 0 an empty string is sent.
        final String paramNewSecurityAnswer = ((mSecurityQuestionId > 0)
                ? ForumHelper.trimmedText(mEtSecurityAnswer) : ""
        );

        // The wait dialog opened here is closed first in both the success and the error handler.
        AppUtil.showWaitDialog(getLifecycleActivity());
        TPhoneService.newInstance(this).infoUpdateNewPassword(
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        TStatusWrapper status = (TStatusWrapper) response;
                        TUtil.logError(TAG, "infoUpdateNewPassword response: " + GsonHelper.getGson().toJson(status));
                        // The dialog is closed before the detach check, so it is dismissed even
                        // when the result can no longer be shown.
                        AppUtil.closeWaitDialog();

                        if (getLifecycleActivity() == null || status == null) return;

                        // Falls back to a generic success text when the response has no status
                        // object; a status whose message is null leaves statusMsg null.
                        String statusMsg = getString(R.string.xd_general_success);
                        TStatus status2 = status.getStatus();
                        if (status2 != null) {
                            statusMsg = status2.getMessage();
                        }

                        // Update AutoLogin with the new credentials.
                        mAutoLogin.setLoginPassword(paramNewPassword1);
                        // The question and answer in mAutoLogin change only if a new question was
                        // chosen; "-1" keeps the old pair.
                        if (!String.valueOf(-1).equals(paramNewSecurityQuestionId)) {
                            mAutoLogin.setLoginSecurityQuestionId(String.valueOf(paramNewSecurityQuestionId));
                            mAutoLogin.setLoginSecurityAnswer(paramNewSecurityAnswer);
                        }

                        // Stored before the toast so that onSaveInstanceState can carry the result
                        // across recreation.
                        isPasswordChangedDone = true;
                        mStatusMsg = statusMsg;
                        showDialogSuccess(statusMsg);

                    }
                },
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        // Reports the error as handled even when detached, after closing the wait
                        // dialog.
                        AppUtil.closeWaitDialog();
                        if (getLifecycleActivity() == null) return false;

                        // Shows the toast from ToastErrorListener when it accepts the error, and a
                        // simple error dialog otherwise.
                        if (!super.handleErrorResponse(error)) {
                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                        }
                        return true;
                    }
                },
                paramOldPassword,
                paramOldSecurityId, paramOldSecurityAnswer,
                paramNewPassword1, paramNewSecurityQuestionId, paramNewSecurityAnswer
        );
    }

    // --------------------------------------------------------------------------------
    // MARK: - Password Checker.
    // --------------------------------------------------------------------------------

    public boolean isApiPasswordValid = false;
    /**
     * Last message from the remote check; it may still be null if no result has arrived yet.
     */
    public String mApiPasswordErrMsg = null;

    /**
     * The pending debounced check, kept so the next keystroke can cancel it.
     */
    public Runnable mApiPasswordCheckAction;

    // Debounces the API password check while the user is typing.
    private void fireApiPasswordCheck(String passwordPlainText) {
        // Every change to the first field marks the password invalid at once and refreshes the
        // checkpoints, so submit is refused while a check is pending.
        if (!isAdded() || getContext() == null) return;
        if (mEtNewPassword1 != null) {
            isApiPasswordValid = false;
            checkSteps();

            // Cancels the previous pending check so only the last text is checked once typing
            // pauses for 300 ms; typing "a", "ab", "abc" quickly checks only "abc".
            if (mApiPasswordCheckAction != null) {
                mEtNewPassword1.removeCallbacks(mApiPasswordCheckAction);
            }

            mApiPasswordCheckAction = new PasswordCheckRunnable3(this, passwordPlainText);
            mEtNewPassword1.postDelayed(mApiPasswordCheckAction, 300);
        }
    }

    /**
     * Depends only on the last remote check result, not on the current text of the field.
     */
    public boolean checkInputNewPassword1Valid() {
        return isApiPasswordValid;
    }

    /**
     * Both trimmed texts must be non-empty and equal; a null view counts as invalid.
     */
    public boolean checkInputNewPassword2Valid() {
        if ((mEtNewPassword1 == null) || (mEtNewPassword2 == null)) return false;

        String password1 = ForumHelper.trimmedText(mEtNewPassword1);
        String password2 = ForumHelper.trimmedText(mEtNewPassword2);
        return ((password1.length() > 0) && (password2.length() > 0) && (password2.equals(password1)));
    }

    /**
     * Any choice counts as valid, including "keep old" (-1); only -2 fails.
     */
    public boolean checkInputSecurityQuestionValid() {
        return (mSecurityQuestionId >= -1);
    }

    /**
     * Ids -1 and 0 need no answer; any id above 0 needs a non-blank trimmed answer.
     */
    public boolean checkInputSecurityAnswerValid() {
        if ((mSecurityQuestionId == 0)
                || (mSecurityQuestionId == -1)) {
            return true;    // Allow empty answer.
        }

        return ((mEtSecurityAnswer != null) && (ForumHelper.trimmedTextLength(mEtSecurityAnswer) > 0));
    }

    /**
     * Builds the first-password error: an empty field gets the "please enter password" text,
     * otherwise the remote error is passed to NWPasswordChecker.getWarningSignMessage.
     */
    public final void checkFormErrorPasswordValid() {
        if (!checkInputNewPassword1Valid()) {
            String errorMsg = mApiPasswordErrMsg;
            if (mEtNewPassword1 != null) {
                // The empty-field case returns early so the remote message is not shown over it.
                if (TextUtils.isEmpty(mEtNewPassword1.getText())) {
                    errorMsg = getString(R.string.xd_login_pleaseEnterPassword);
                    setPasswordError(errorMsg);
                    return;
                }
            }

            setPasswordError(NWPasswordChecker.getWarningSignMessage(errorMsg));
        }
    }

    // --------------------------------------------------------------------------------
    // MARK: - Convenient Methods.
    // --------------------------------------------------------------------------------
    public void setError(TextView tv, String str) {
        // A null message is passed through TUtil.Null2Str before it is set on the label.
        if (tv != null) {
            tv.setText(TUtil.Null2Str(str));
        }
    }

    /**
     * Routes to setError for the first password's error label; it does nothing if that label was
     * never bound.
     */
    public void setPasswordError(String errorMsg) {
        if (mTvNewPassword1Error != null) {
            setError(mTvNewPassword1Error, errorMsg);
        }
    }

    /**
     * Receives the remote password verdict and writes it into the fragment it holds, then redraws
     * errors and checkpoints.
     */
    public static class ApiPasswordCheckCallback implements NWPasswordChecker.Callback {
        public final ChangePasswordFragment fragment;

        public ApiPasswordCheckCallback(ChangePasswordFragment parentFragment) {
            this.fragment = parentFragment;
        }

        @Override
        public void onCheckResult(boolean isPassed, String errorMessage) {
            ChangePasswordFragment f = this.fragment;
            // The flag and message are stored before any UI update, because
            // checkFormErrorPasswordValid and checkSteps read them.
            f.isApiPasswordValid = isPassed;
            f.mApiPasswordErrMsg = errorMessage;
            TUtil.log(f.TAG, String.format("\t>> NWPasswordChecker::onCheckResult isPassed: %s, ErrMsg: %s", isPassed, f.mApiPasswordErrMsg));

            // A pass clears all four error labels; a failure only rewrites the first password's
            // error.
            if (isPassed) {
                f.setPasswordError(null);
                f.setError(f.mTvNewPassword2Error, null);
                f.setError(f.mTvSecurityQuestionError, null);
                f.setError(f.mTvSecurityAnswerError, null);
            } else {
                f.checkFormErrorPasswordValid();
            }

            // Runs in both cases so the password checkpoints follow the new verdict.
            f.checkSteps();
        }
    }

    /**
     * The password check's callback that PasswordCheckRunnable3 hands to NWPasswordChecker: the
     * fragment's own ApiPasswordCheckCallback.
     */
    public static class ChangePasswordCheckCallback extends ChangePasswordFragment.ApiPasswordCheckCallback {
        /**
         * Adds no behaviour; it only passes the fragment to the parent constructor.
         */
        public ChangePasswordCheckCallback(ChangePasswordFragment fragment) {
            super(fragment);
        }
    }
}
