/*
 * Drives step 3 of setting a new password, with two password fields, a security question picker
 * and its answer, and skip and submit buttons. Editing the first password clears
 * isApiPasswordValid and schedules a delayed check, and the check callbacks store the verdict and
 * message in public fields. checkSteps recomputes the four checkpoint indicators after each edit,
 * choice or verdict. Submit re-validates everything, and fireSetPassword sends the request; on
 * success it records the credentials in mAutoLogin, marks the change done and shows a toast whose
 * action posts a SetPasswordDoneActionMsg. Views are bound in onActivityCreated, and checkSteps
 * reads the indicators unguarded, so it needs that binding first.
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
import unnamed.Step3PasswordCheckRunnable;

public class SetPasswordStep3Fragment extends BaseFragment implements View.OnClickListener {
    public static final int DEFAULT_VALUE = 0;

    public final String TAG = SetPasswordStep3Fragment.class.getSimpleName();

    public AutoLogin mAutoLogin;
    public String mCustomTitle;
    /**
     * Values of 0 and up come from the picker; for the answer rules 0 behaves like keep-old and
     * needs no answer.
     */
    public int mSecurityQuestionId = -2; //Default: Not chosen (-2), Keep old QnA (-1)
    /**
     * Set once the server accepts the change; saved and restored so that a recreated fragment
     * shows the success toast again.
     */
    public boolean isPasswordChangedDone = false;
    /**
     * Message shown in that toast, also saved across recreation.
     */
    public String mStatusMsg;
    /**
     * Sent in the done event; in this code only restoreStates changes it.
     */
    public boolean isReloginNeeded = true;

    public TextView mTvHeaderTitle;

    public TextView mTvNewPassword1Error;
    public EditText mEtNewPassword1;
    public CheckBox mCbPassword1Mask;
    public PostCheckPointView mCpvNewPassword1;

    public TextView mTvNewPassword2Error;
    public EditText mEtNewPassword2;
    public CheckBox mCbPassword2Mask;
    public PostCheckPointView mCpvNewPassword2;

    public View mWrapperSecurityAnswer;
    public TextView mTvSecurityQuestionError, mTvSecurityAnswerError;
    public TextView mTvSecurityQuestion;
    public EditText mEtSecurityAnswer;
    public PostCheckPointView mCpvSecurityQuestion, mCpvSecurityAnswer;

    public View mBtnSkip, mBtnSubmit;

    /**
     * Packs the AutoLogin, as a Serializable, and the optional title under the keys that
     * onActivityCreated reads back.
     */
    public static SetPasswordStep3Fragment newInstance(AutoLogin autoLogin, String customTitle) {
        SetPasswordStep3Fragment fragment = new SetPasswordStep3Fragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        args.putString("BUNDLE_KEY_CUSTOM_TITLE", customTitle);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shared by the confirm-password and answer fields: an edit only refreshes the checkpoints,
     * unlike the first password field, whose own watcher also restarts the server check.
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
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        // Only inflates here; view lookup and listeners are set up in onActivityCreated.
        View rootView = inflater.inflate(R.layout.fragment_forget_password_step3, container, false);
        return rootView;
    }

    /**
     * Set true only by PasswordCheckResultCallback and reset on each edit. It stays false until a
     * check for the current text has finished.
     */
    public boolean isApiPasswordValid = false;
    /**
     * Message from the last finished check; null until the first result, and not reset when a new
     * check is scheduled.
     */
    public String mApiPasswordErrMsg = null;
    /**
     * The pending delayed check, kept so that the next edit can cancel it.
     */
    public Runnable mApiPasswordCheckAction;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing arguments bundle is let through, but a bundle without an AutoLogin fails at
        // once, because fireSetPassword and the done event dereference mAutoLogin.
        Bundle args = getArguments();
        if (args != null) {
            mAutoLogin = (AutoLogin) args.getSerializable("BUNDLE_KEY_AUTOLOGIN");
            if (mAutoLogin == null) {
                throw new IllegalStateException("Invalid data init.");
            }

            mCustomTitle = args.getString("BUNDLE_KEY_CUSTOM_TITLE");
        }

        // Restored before any view work so that the check at the end of this method sees
        // isPasswordChangedDone.
        restoreStates(savedInstanceState);

        mTvHeaderTitle = (TextView) getView().findViewById(R.id.tvHeaderTitle);
        // When isValidStr rejects the title, the header keeps the text from the layout.
        if (AppUtil.isValidStr(mCustomTitle)) {
            mTvHeaderTitle.setText(mCustomTitle);
        }

        mTvNewPassword1Error = (TextView) getView().findViewById(R.id.tvNewPassword1Error);
        mEtNewPassword1 = (EditText) getView().findViewById(R.id.etNewPassword1);
        mCpvNewPassword1 = (PostCheckPointView) getView().findViewById(R.id.cpvNewPassword1);

        mTvNewPassword2Error = (TextView) getView().findViewById(R.id.tvNewPassword2Error);
        mEtNewPassword2 = (EditText) getView().findViewById(R.id.etNewPassword2);
        mCpvNewPassword2 = (PostCheckPointView) getView().findViewById(R.id.cpvNewPassword2);

        // Editing this field clears the last result and schedules the server check. Its error
        // updates when the result comes back.
        NWPasswordChecker.initPlaceholderPasswordHint(this.getContext(), mEtNewPassword1,
                ConfigSettingManager.getLocalization(getContext()).xd_change_password_placeholder_password);
        mEtNewPassword1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                runStep3CheckPasswordValid(s.toString());
            }
        });
        mEtNewPassword2.addTextChangedListener(mTextWatcher);

        AppUtil.disableInputSpaceOnEditText(mEtNewPassword1);
        AppUtil.disableInputSpaceOnEditText(mEtNewPassword2);

        mWrapperSecurityAnswer = getView().findViewById(R.id.wrapperSecurityAnswer);
        mTvSecurityQuestionError = (TextView) getView().findViewById(R.id.tvSecurityQuestionError);
        mTvSecurityAnswerError = (TextView) getView().findViewById(R.id.tvSecurityAnswerError);
        mTvSecurityQuestion = (TextView) getView().findViewById(R.id.tvSecurityQuestion);
        mEtSecurityAnswer = (EditText) getView().findViewById(R.id.etSecurityAnswer);
        mCpvSecurityQuestion = (PostCheckPointView) getView().findViewById(R.id
                .cpvSecurityQuestion);
        mCpvSecurityAnswer = (PostCheckPointView) getView().findViewById(R.id.cpvSecurityAnswer);
        mEtSecurityAnswer.addTextChangedListener(mTextWatcher);

        mTvSecurityQuestion.setOnClickListener(this);
        // Draws the question label and answer visibility from mSecurityQuestionId, which is -2 on
        // a fresh start.
        updateSecurityQuestionView();
        updateSecurityAnswerView();

        mCbPassword1Mask = (CheckBox) getView().findViewById(R.id.cbPassword1Mask);
        mCbPassword1Mask.setOnClickListener(this);
        mCbPassword2Mask = (CheckBox) getView().findViewById(R.id.cbPassword2Mask);
        mCbPassword2Mask.setOnClickListener(this);

        mBtnSkip = getView().findViewById(R.id.btnSkip);
        mBtnSkip.setOnClickListener(this);
        mBtnSubmit = getView().findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);

        // Sets the initial indicators: the password checkpoints start Active, and with no question
        // chosen the question and answer ones start Inactive.
        checkSteps();

        // After recreation that follows a successful change, the toast is shown again so the done
        // event still gets posted.
        if (isPasswordChangedDone) {
            showDialogSuccess(mStatusMsg);
        }
    }

    @Override
    public void onClick(View v) {
        // The mask toggles and the question label keep the keyboard open; every other click hides
        // it first.
        if (!(v.getId() == R.id.cbPassword1Mask || v.getId() == R.id.cbPassword2Mask || v.getId()
                == R.id.tvSecurityQuestion)) {
            TUtil.hideKeyboard(getLifecycleActivity());
        }

        if (v.getId() == R.id.btnSubmit) {
            Log.d(TAG, "checkInputs()");
            // Refreshes the indicators, then clears all four error texts so that only failures
            // found in this pass are shown.
            checkSteps();
            boolean isValid = true;

            setError(mTvNewPassword1Error, null);
            setError(mTvNewPassword2Error, null);
            setError(mTvSecurityQuestionError, null);
            setError(mTvSecurityAnswerError, null);

            // Passes only when the latest server check passed; otherwise the password error is
            // built from the stored message.
            if (!checkInputNewPassword1Valid()) {
                isValid = false;
                checkFormErrorPasswordValid();
            }

            // The mismatch error is held back while the first password is invalid, so only the
            // first field's error shows for that pair.
            if (checkInputNewPassword1Valid() && !checkInputNewPassword2Valid()) {
                isValid = false;
                setError(mTvNewPassword2Error, getString(R.string
                        .xd_forgetpassword_passwordnotthesame));
            }

            // Fails only for -2, when no choice has been made.
            if (!checkInputSecurityQuestionValid()) {
                isValid = false;
                setError(mTvSecurityQuestionError, getString(R.string
                        .xd_forgetpassword_malformSecurityQuestion));
            }

            // Judged only once a question or keep-old is chosen, so a missing choice yields just
            // the question error.
            if (mSecurityQuestionId >= -1 && !checkInputSecurityAnswerValid()) {
                isValid = false;
                setError(mTvSecurityAnswerError, getString(R.string
                        .xd_forgetpassword_malformsecurityanswer));
            }

            // Any failure shakes the submit button and sends nothing.
            if (isValid) {
                fireSetPassword();
            } else {
                AppUtil.uiShake(getLifecycleActivity(), mBtnSubmit, 100);
            }
        } else if (v.getId() == R.id.btnSkip) {
            // Skip finishes the host activity without sending anything, and does nothing when
            // detached.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys match the ones restoreStates reads.
        outState.putBoolean("SAVED_KEY_IS_PASSWORD_CHANGE_DONE",
                isPasswordChangedDone);
        outState.putString("SAVED_KEY_STATUS_MSG", mStatusMsg);
        outState.putBoolean("SAVED_KEY_IS_RELOGIN_NEEDED", isReloginNeeded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
        TUtil.hideKeyboard(getLifecycleActivity());
    }

    public void restoreStates(@Nullable Bundle savedInstanceState) {
        // Null on first creation, which leaves the field defaults; each key is read only if
        // present, so a missing key keeps its default.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("SAVED_KEY_IS_PASSWORD_CHANGE_DONE")) {
                isPasswordChangedDone = savedInstanceState.getBoolean(
                        "SAVED_KEY_IS_PASSWORD_CHANGE_DONE");
            }

            if (savedInstanceState.containsKey("SAVED_KEY_STATUS_MSG")) {
                mStatusMsg = savedInstanceState.getString("SAVED_KEY_STATUS_MSG");
            }

            if (savedInstanceState.containsKey("SAVED_KEY_IS_RELOGIN_NEEDED")) {
                isReloginNeeded = savedInstanceState.getBoolean("SAVED_KEY_IS_RELOGIN_NEEDED");
            }
        }
    }

    public void updatePassword1MaskView() {
        // Applies the checkbox state to the field through setPasswordMask; the null checks make
        // this a no-op before binding.
        if (mCbPassword1Mask != null && mEtNewPassword1 != null) {
            AppUtil.setPasswordMask(mEtNewPassword1, mCbPassword1Mask.isChecked());
        }
    }

    public void updatePassword2MaskView() {
        if (mCbPassword2Mask != null && mEtNewPassword2 != null) {
            AppUtil.setPasswordMask(mEtNewPassword2, mCbPassword2Mask.isChecked());
        }
    }

    public void updateSecurityQuestionView() {
        if (mTvSecurityQuestion != null) {
            String secQuestName;
            // -1 shows the keep-old text and 0 or more shows the question name from MemberManager;
            // -2 shows the prompt to pick a question, in grey.
            if (mSecurityQuestionId >= -1) {
                if (mSecurityQuestionId == -1) {
                    secQuestName = getString(R.string.xd_change_password_keepOldQnaOption);
                } else {
                    secQuestName = MemberManager.getSecurityQuestionName(getLifecycleActivity(),
                            mSecurityQuestionId);
                }
            } else {
                secQuestName = getString(R.string.xd_change_password_setSecurityQuestion);
            }
            mTvSecurityQuestion.setText(secQuestName);

            if (mSecurityQuestionId < -1) {
                mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.text_grey));
            } else {
                mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.primaryText));
            }
        }
    }

    public final void updateSecurityAnswerView() {
        if (mWrapperSecurityAnswer != null) {
            // Only ids above 0 show the answer field. For -2, -1 and 0 the field is hidden and
            // emptied, so fireSetPassword sends an empty answer rather than one typed earlier.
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

    public boolean checkInputNewPassword1Valid() {
        // True only after a check for the current text has passed; false while a check is pending.
        return isApiPasswordValid;
    }

    public final void checkFormErrorPasswordValid() {
        // Does nothing when the check passed. An empty field gets the enter-password prompt in
        // place of the server message; otherwise the stored message goes through
        // getWarningSignMessage. While a check is still pending, this shows the message from the
        // previous result.
        if (!checkInputNewPassword1Valid()) {
            String errMsg = mApiPasswordErrMsg;
            if (mEtNewPassword1 != null) {
                if (TextUtils.isEmpty(mEtNewPassword1.getText())) {
                    setPasswordError(getString(R.string.xd_login_pleaseEnterPassword));
                    return;
                }
            }

            errMsg = NWPasswordChecker.getWarningSignMessage(errMsg);
            setPasswordError(errMsg);
        }
    }

    public boolean checkInputNewPassword2Valid() {
        // Both trimmed texts must be non-empty and equal, so two empty fields fail rather than
        // match.
        if (mEtNewPassword1 != null && mEtNewPassword2 != null) {
            String pw1 = ForumHelper.trimmedText(mEtNewPassword1);
            String pw2 = ForumHelper.trimmedText(mEtNewPassword2);
            return pw1.length() > 0 && pw2.length() > 0 && pw2.equals(pw1);
        }
        return false;
    }

    public boolean checkInputSecurityQuestionValid() {
        // -1 (keep old) and any picked id pass; only -2 fails.
        return mSecurityQuestionId >= -1;
    }

    public boolean checkInputSecurityAnswerValid() {
        // -1 and 0 need no answer, and an id above 0 needs a non-empty trimmed answer. Callers
        // test mSecurityQuestionId >= -1 first, so -2 is not judged here.
        return mSecurityQuestionId == -1 || mSecurityQuestionId == 0 || (mEtSecurityAnswer
                != null && ForumHelper.trimmedTextLength(mEtSecurityAnswer) > 0);
    }

    public void checkSteps() {
        Log.d(TAG, "checkSteps()");
        // The second checkpoint passes only when the first one also passes, so a matching confirm
        // stays Active while the server check is pending.
        mCpvNewPassword1.setCheckPointState(checkInputNewPassword1Valid() ? PostCheckPointView
                .CheckPointState.Pass : PostCheckPointView.CheckPointState.Active);
        mCpvNewPassword2.setCheckPointState(checkInputNewPassword1Valid() &&
                checkInputNewPassword2Valid() ?
                PostCheckPointView.CheckPointState.Pass : PostCheckPointView.CheckPointState
                .Active);
        // Question and answer checkpoints show Inactive, not Active, while nothing is chosen; the
        // answer one goes to Pass for -1, 0 or a non-empty answer and stays Active otherwise.
        mCpvSecurityQuestion.setCheckPointState(checkInputSecurityQuestionValid() ? PostCheckPointView
                .CheckPointState.Pass : PostCheckPointView
                .CheckPointState.Inactive);
        mCpvSecurityAnswer.setCheckPointState(mSecurityQuestionId < -1 ? PostCheckPointView
                .CheckPointState.Inactive : checkInputSecurityAnswerValid() ? PostCheckPointView.CheckPointState.Pass : PostCheckPointView
                .CheckPointState.Active);
    }

    public void fireSetPassword() {
        TUtil.log(TAG, "fireSetPassword()");
        // Returns before the wait dialog is shown when detached.
        if (getLifecycleActivity() == null) {
            return;
        }
        // All values are captured now, so the response handler stores exactly what was sent, even
        // if the fields change while the request runs.
        final String paramVerCode = TUtil.Null2Str(mAutoLogin.getVerCode());
        final String paramNewPassword1 = ForumHelper.textValue(mEtNewPassword1);
        final String paramNewPassword2 = ForumHelper.textValue(mEtNewPassword2);
        // Sent as a decimal string, so keep-old goes out as "-1", the same string the response
        // handler compares against.
        final String paramSecurityQuestionId = String.valueOf(mSecurityQuestionId);
        final String paramSecurityAnswer = ForumHelper.trimmedText(mEtSecurityAnswer);

        // The wait dialog is closed in both the response handler and the error handler.
        AppUtil.showWaitDialog(getLifecycleActivity());
        TPhoneService.newInstance(this).updateSetPassword(new Response.Listener() {
                                                              @Override
                                                              public void onResponse(Object response) {
                                                                  TStatusWrapper tStatus = (TStatusWrapper)
                                                                          response;
                                                                  TUtil.logError(TAG, ForumHelper.newBuilderFromString
                                                                          ("updateSetPassword response: ").append(GsonHelper
                                                                          .getGson().toJson(tStatus)).toString());
                                                                  AppUtil.closeWaitDialog();

                                                                  // If the fragment has detached or the body is null,
                                                                  // nothing is stored and no toast appears, though the
                                                                  // wait dialog is already closed.
                                                                  if (getLifecycleActivity() != null && tStatus
                                                                          != null) {
                                                                      // Default text for a reply with no status; a status
                                                                      // replaces it with its own message.
                                                                      String statusMsg = getString(R.string
                                                                              .xd_general_success);
                                                                      TStatus status = tStatus
                                                                              .getStatus();
                                                                      if (status != null) {
                                                                          statusMsg = status.getMessage();
                                                                      }

                                                                      // mAutoLogin is updated in place, and that same
                                                                      // object travels in the done event.
                                                                      mAutoLogin.setLoginPassword(paramNewPassword1);
                                                                      // Keep-old (-1) leaves the stored question and
                                                                      // answer alone; any other id stores the id and
                                                                      // answer that were sent.
                                                                      if (!String.valueOf(-1)
                                                                              .equals(paramSecurityQuestionId)) {
                                                                          mAutoLogin
                                                                                  .setLoginSecurityQuestionId(String
                                                                                          .valueOf
                                                                                                  (paramSecurityQuestionId));
                                                                          mAutoLogin.setLoginSecurityAnswer
                                                                                  (paramSecurityAnswer);
                                                                      } else {
                                                                          TUtil.log(TAG, "fireSetPassword() " +
                                                                                  "SECURITY_QUESTION_REMAIN_CHANGE");
                                                                      }

                                                                      // Set before the toast so that a state save during
                                                                      // it keeps the done flag and message.
                                                                      isPasswordChangedDone = true;
                                                                      mStatusMsg = statusMsg;
                                                                      showDialogSuccess(statusMsg);
                                                                  }
                                                              }
                                                          }, new ToastErrorListener(
                getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        // Closes the wait dialog first, even when detached.
                        AppUtil.closeWaitDialog();
                        if (getLifecycleActivity() == null) {
                            return false;
                        }

                        // Falls back to a plain error dialog when ToastErrorListener's own
                        // handling returns false; either way true is returned while attached.
                        if (!super.handleErrorResponse(error)) {
                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                        }

                        return true;
                    }
                },
                paramVerCode, paramNewPassword1, paramNewPassword2,
                paramSecurityQuestionId, paramSecurityAnswer);
    }

    public final void showDialogSuccess(String msg) {
        TUtil.log(TAG, "showDialogSuccess() statusMsg: " + msg);
        // A null message or a detached fragment skips both the toast and the done event.
        if (getLifecycleActivity() == null || msg == null) {
            return;
        }

        // The done event carrying mAutoLogin and isReloginNeeded is posted from the Runnable
        // handed to showToastStatusMsg, and only if the fragment is attached when that runs.
        AppUtil.showToastStatusMsg(getLifecycleActivity(), msg, new Runnable() {
            @Override
            public void run() {
                if (getLifecycleActivity() != null) {
                    TUtil.logError(TAG, ForumHelper.newBuilderFromString("Set Password finish >>> " +
                            "isReLoginNeeded: ").append(isReloginNeeded).toString());
                    EventBus.getDefault().post(new ChangePasswordActivity
                            .SetPasswordDoneActionMsg(mAutoLogin, isReloginNeeded));
                }
            }
        });
    }

    public void showSecurityQuestionOptions() {
        if (getLifecycleActivity() != null) {
            String[] originQuestions = MemberManager.getSecurityQuestions(getLifecycleActivity());
            final List<String> questions = new ArrayList<>();
            // Copied into a list so that keep-old can sit at index 0, which makes each option
            // index equal to mSecurityQuestionId + 1.
            questions.addAll(Arrays.asList(originQuestions));
            questions.add(0, getString(R.string.xd_change_password_keepOldQnaOption));
            final String[] options = questions.toArray(new String[questions.size()]);

            if (options != null && options.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setCancelable(true);
                // Preselects by the same offset: -2 gives -1, so nothing is checked; -1 checks
                // keep-old at index 0; id 3 checks index 4.
                builder.setSingleChoiceItems(options, mSecurityQuestionId + 1, new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps back the other way: index 0 gives -1 (keep old) and index 2 gives
                        // id 1, while an index out of range resets to not chosen.
                        if (which >= 0 && which < options.length) {
                            mSecurityQuestionId = which - 1;
                        } else {
                            mSecurityQuestionId = -2;
                        }
                        updateSecurityQuestionView();
                        updateSecurityAnswerView();

                        // The old question and answer errors no longer apply to the new choice, so
                        // both are cleared before the indicators refresh.
                        setError(mTvSecurityQuestionError, null);
                        setError(mTvSecurityAnswerError, null);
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
    }

    public void setError(TextView pTextView, String errMsg) {
        if (pTextView != null) {
            // Null goes through TUtil.Null2Str; callers pass null after a passing check or before
            // re-validating.
            pTextView.setText(TUtil.Null2Str(errMsg));
        }
    }

    public void setPasswordError(String errMsg) {
        if (this.mTvNewPassword1Error != null) {
            setError(this.mTvNewPassword1Error, errMsg);
        }
    }

    // Debounces the server-side password check while the user is typing
    private void runStep3CheckPasswordValid(String password) {
        // Skips edits that arrive while detached or before the field is bound.
        if (!this.isAdded() || this.getContext() == null || this.mEtNewPassword1 == null) {
            return;
        }

        // Drops the old verdict at once, so the password checkpoints go back to Active during the
        // wait.
        this.isApiPasswordValid = false;
        checkSteps();

        // Cancels the check scheduled by the previous keystroke. For example, typing a, b and c
        // 100 ms apart leaves only the runnable for "abc", which runs 300 ms after the last key.
        if (this.mApiPasswordCheckAction != null) {
            this.mEtNewPassword1.removeCallbacks(this.mApiPasswordCheckAction);
        }

        this.mApiPasswordCheckAction = new Step3PasswordCheckRunnable(this, password);
        // Posted and removed through the same view, so the next call's removeCallbacks finds it;
        // the runnable gets this fragment and the text from this edit.
        this.mEtNewPassword1.postDelayed(this.mApiPasswordCheckAction, 300);
    }

    /**
     * Receives the asynchronous password check. The result is written into the fragment first
     * because checkFormErrorPasswordValid and checkSteps read those fields. A pass clears every error
     * text; a failure sets only the password error.
     */
    public static class SetPasswordCheckCallback implements NWPasswordChecker.Callback {
        public final SetPasswordStep3Fragment fragment;

        public SetPasswordCheckCallback(SetPasswordStep3Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckResult(boolean isPassed, String errorMessage) {
            fragment.isApiPasswordValid = isPassed;
            fragment.mApiPasswordErrMsg = errorMessage;
            TUtil.log("SetPasswordStep3Fragment", String.format("\t>> NWPasswordChecker::onCheckResult isPassed: %s, ErrMsg: %s", isPassed, errorMessage));

            if (isPassed) {
                fragment.setPasswordError(null);
                fragment.setError(fragment.mTvNewPassword2Error, null);
                fragment.setError(fragment.mTvSecurityQuestionError, null);
                fragment.setError(fragment.mTvSecurityAnswerError, null);
            } else {
                fragment.checkFormErrorPasswordValid();
            }
            // Runs on both branches so that the indicators follow the new verdict.
            fragment.checkSteps();
        }
    }
}
