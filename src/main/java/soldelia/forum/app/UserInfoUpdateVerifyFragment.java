/*
 * Asks the user to confirm their identity before a profile change by checking the entered
 * password, and, if the server demands it, a security question and answer, against the server.
 * newInstance packs the login data and a title into the arguments, and onActivityCreated reads
 * them back, binds the views and picks the mode flags from the title. Every text change and
 * question pick runs checkSteps to refresh the checkpoint indicators. Submit runs checkInputs,
 * which calls fireInfoUpdateCheck only when all required fields pass. A server status of
 * login_secques turns on the security section so the user can fill it in and submit again, while
 * success writes the entered values into the login data and posts them on the event bus.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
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

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class UserInfoUpdateVerifyFragment extends BaseFragment implements View.OnClickListener {
    public final String TAG = UserInfoUpdateVerifyFragment.class.getSimpleName();
    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    private final static String BUNDLE_KEY_AUTOLOGIN = "BUNDLE_KEY_AUTOLOGIN";
    private final static String BUNDLE_KEY_CUSTOM_TITLE = "BUNDLE_KEY_CUSTOM_TITLE";

    /**
     * Login data taken from the arguments. After a successful check its password and security
     * fields are overwritten with the entered values before it is posted on the event bus.
     */
    public AutoLogin mAutoLogin;
    /**
     * Header title from the arguments. It is also compared with string resources in
     * onActivityCreated, so it selects which of the mode flags below is set.
     */
    public String mCustomTitle;

    public TextView mTvHeaderTitle;
    public TextView mTvDesc;
    public TextView mTvPasswordError;
    public EditText mEtPassword;
    public CheckBox mCbPasswordMask;
    public PostCheckPointView mCpvPassword;
    public TextView mTvSecurityQuestionError;
    public TextView mTvSecurityAnswerError;
    public View wrapperSecurityQna;
    public View mWrapperSecurityAnswer;
    public TextView mTvSecurityQuestion;
    public EditText mEtSecurityAnswer;
    public PostCheckPointView mCpvSecurityQuestion;
    public PostCheckPointView mCpvSecurityAnswer;
    public View mBtnSkip;
    public View mBtnSubmit;

    /**
     * Index of the picked security question in the options list, with -1 meaning none picked yet.
     * Index 0 is a real pick that needs no answer, so the checks below treat <0, ==0 and >0
     * differently.
     */
    public int mSecurityQuestionId = -1;
    /**
     * Becomes true only when the server replies with status code login_secques. Until then
     * checkSteps marks the question and answer checkpoints as passed and checkInputs skips them.
     */
    public boolean isSecurityQuestionRequired = false;

    public boolean isActionChangePassword = false;
    public boolean isActionAdminPasswordVerify = false;

    /**
     * Builds the fragment with its arguments. onActivityCreated throws if the login data is
     * missing, so callers must pass a non-null value.
     */
    public static UserInfoUpdateVerifyFragment newInstance(final AutoLogin autoLogin,
                                                           final String customTitle){
        UserInfoUpdateVerifyFragment fragment = new UserInfoUpdateVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_KEY_AUTOLOGIN, autoLogin);
        bundle.putString(BUNDLE_KEY_CUSTOM_TITLE, customTitle);
        fragment.setArguments(bundle);
        return fragment;
    }

    public UserInfoUpdateVerifyFragment() {}

    /**
     * Shared by the password and answer fields, so every edit refreshes the checkpoint indicators.
     * checkSteps dereferences the checkpoint views without null checks.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override public void afterTextChanged(Editable s) {
            checkSteps();
        }
    };

    /**
     * Reads the arguments, binds the views, wires the listeners and sets the first checkpoint
     * state. It must finish before any click or text change, because those paths use the fields
     * assigned here.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        if(bundle != null){
            mAutoLogin = (AutoLogin) bundle.getSerializable(BUNDLE_KEY_AUTOLOGIN);
            // Only arguments that are present but lack login data fail here. With no arguments at
            // all, mAutoLogin stays null.
            if(mAutoLogin == null){
                throw new IllegalStateException("Invalid data init.");
            }

            mCustomTitle = bundle.getString(BUNDLE_KEY_CUSTOM_TITLE);
        }

        mTvHeaderTitle = (TextView)getView().findViewById(R.id.tvHeaderTitle);
        // Without a usable custom title the header keeps the text from the layout.
        if(AppUtil.isValidStr(mCustomTitle)) {
            mTvHeaderTitle.setText(mCustomTitle);
        }

        mTvPasswordError = (TextView)getView().findViewById(R.id.tvPasswordError);
        mEtPassword = (EditText)getView().findViewById(R.id.etPassword);
        mCpvPassword = (PostCheckPointView)getView().findViewById(R.id.cpvPassword);
        mEtPassword.addTextChangedListener(mTextWatcher);
        // Spaces cannot be typed into the password, and the typed text is what gets submitted.
        AppUtil.disableInputSpaceOnEditText(mEtPassword);

        wrapperSecurityQna = getView().findViewById(R.id.wrapperSecurityQna);
        mWrapperSecurityAnswer = getView().findViewById(R.id.wrapperSecurityAnswer);
        mTvSecurityQuestionError = (TextView)getView().findViewById(R.id.tvSecurityQuestionError);
        mTvSecurityAnswerError = (TextView)getView().findViewById(R.id.tvSecurityAnswerError);
        mTvSecurityQuestion = (TextView)getView().findViewById(R.id.tvSecurityQuestion);
        mEtSecurityAnswer = (EditText)getView().findViewById(R.id.etSecurityAnswer);
        mCpvSecurityQuestion = (PostCheckPointView)getView().findViewById(R.id.cpvSecurityQuestion);
        mCpvSecurityAnswer = (PostCheckPointView)getView().findViewById(R.id.cpvSecurityAnswer);
        mEtSecurityAnswer.addTextChangedListener(mTextWatcher);
        mTvSecurityQuestion.setOnClickListener(this);
        // With mSecurityQuestionId still -1, this shows the grey placeholder question and hides
        // and clears the answer field.
        updateSecurityQuestionView();
        updateSecurityAnswerView();

        mCbPasswordMask = (CheckBox)getView().findViewById(R.id.cbPasswordMask);
        mCbPasswordMask.setOnClickListener(this);

        mTvDesc = (TextView)getView().findViewById(R.id.tvDesc);
        // Only when the title equals the change-password string do the layout's hint and
        // description stay. Any other title, null included, switches them to the plain login
        // wording.
        isActionChangePassword = getString(R.string.xd_change_password_title).equals(mCustomTitle);
        if(!isActionChangePassword){
            mEtPassword.setHint(R.string.xd_login_password);
            mTvDesc.setText(R.string.xd_login_pleaseEnterPassword);
        }

        // This flag only changes how the profile_passwd_wrong error is reported.
        isActionAdminPasswordVerify = getString(R.string.xd_admin_function_button).equals(mCustomTitle);

        mBtnSkip = getView().findViewById(R.id.btnSkip);
        mBtnSkip.setOnClickListener(this);

        mBtnSubmit = getView().findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);

        // First pass: the password checkpoint is Active while the field is empty, and both
        // security checkpoints are Pass because the section is not yet required.
        checkSteps();
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info_update_verify, container, false);
    }

    /**
     * Called when the server first demands a security question. It shows or hides the whole
     * question-and-answer block, then refreshes the question label.
     */
    public void updateSecurityQnaView(){
        if(wrapperSecurityQna != null){
            wrapperSecurityQna.setVisibility(isSecurityQuestionRequired ? View.VISIBLE : View.GONE);
        }

        updateSecurityQuestionView();
    }

    @Override public void onClick(View v) {
        // The mask toggle and the question picker keep the keyboard open. Every other click hides
        // it first.
        if(v.getId() != R.id.cbPasswordMask
                && v.getId() != R.id.tvSecurityQuestion){
            TUtil.hideKeyboard(this.getLifecycleActivity());
        }

        if(v.getId() == R.id.btnSubmit) {
            checkInputs();

        }else if(v.getId() == R.id.btnSkip){
            // Skip closes the hosting activity without sending anything.
            if(getLifecycleActivity() != null){
                getLifecycleActivity().supportFinishAfterTransition();
            }

        }else if(v.getId() == R.id.tvSecurityQuestion){
            showSecurityQuestionOptions();

        }else if(v.getId() == R.id.cbPasswordMask){
            updatePasswordMaskView();
        }
    }

    /**
     * Shows or hides the password characters to match the checkbox state.
     */
    public void updatePasswordMaskView(){
        if(mCbPasswordMask != null && mEtPassword != null) {
            AppUtil.setPasswordMask(mEtPassword, mCbPasswordMask.isChecked());
        }
    }

    /**
     * Clears all three error labels, then sets one for each failing field, so the user sees every
     * problem at once. Example: a required section with an empty password and no question picked
     * shows the password error and the question error, but no answer error.
     */
    private void checkInputs(){
        Log.d(TAG, "checkInputs()");

        // --- check input one by one [i.e. password > security question > security answer]
        checkSteps();
        setError(mTvPasswordError, null);
        setError(mTvSecurityQuestionError, null);
        setError(mTvSecurityAnswerError, null);

        // --- check password
        boolean isInputValid = true;
        if(!checkInputPasswordValid()) {
            isInputValid = false;
            // The wording depends on the mode: the change-password flow asks for the old password.
            String error = getString(isActionChangePassword
                    ? R.string.xd_change_password_enterOldPassword
                    : R.string.xd_login_pleaseEnterPassword);
            setError(mTvPasswordError, error);
        }

        if(isSecurityQuestionRequired) {
            if(!checkInputSecurityQuestionValid()){
                isInputValid = false;
                setError(mTvSecurityQuestionError, getString(R.string.xd_forgetpassword_malformSecurityQuestion));
            }

            // The answer is checked only after a question is picked, so a missing question does
            // not also raise an answer error.
            if(mSecurityQuestionId >= 0 && !checkInputSecurityAnswerValid()){
                isInputValid = false;
                setError(mTvSecurityAnswerError, getString(R.string.xd_forgetpassword_malformsecurityanswer));
            }
        }

        if(isInputValid) {
            // --- Fire submission
            fireInfoUpdateCheck();
        }

    }

    /**
     * Shows the picked question name in the primary colour, or the placeholder text in grey while
     * nothing is picked.
     */
    public void updateSecurityQuestionView(){
        if(mTvSecurityQuestion != null) {
            String questionName = mSecurityQuestionId >= 0
                    ? MemberManager.getSecurityQuestionName(mTvSecurityQuestion.getContext(), mSecurityQuestionId)
                    : getString(R.string.xd_login_securityQuestion);

            mTvSecurityQuestion.setText(questionName);
            if(mSecurityQuestionId < 0) {
                mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.text_grey));
            } else {
                mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.primaryText));
            }
        }
    }

    /**
     * The answer field appears only for indexes above 0. For 0 or -1 it is hidden and cleared, so
     * no stale answer is submitted with a question that takes none.
     */
    public final void updateSecurityAnswerView(){
        if(mWrapperSecurityAnswer != null){
            if(mSecurityQuestionId > 0){
                mWrapperSecurityAnswer.setVisibility(View.VISIBLE);

            }else{
                mWrapperSecurityAnswer.setVisibility(View.GONE);
                if(mEtSecurityAnswer != null){
                    mEtSecurityAnswer.setText("");
                }
            }
        }
    }

    public boolean checkInputSecurityQuestionValid(){
        return mSecurityQuestionId >= 0;
    }

    // Question id 0 needs no answer
    public boolean checkInputSecurityAnswerValid(){
        return  mSecurityQuestionId == 0
                || (mEtSecurityAnswer != null && ForumHelper.trimmedTextLength(mEtSecurityAnswer) > 0);
    }

    public boolean checkInputPasswordValid(){
        // Whitespace alone does not count as a password, because the length is measured on trimmed
        // text.
        return mEtPassword != null && ForumHelper.trimmedTextLength(mEtPassword) > 0;
    }

    /**
     * Maps the current input to checkpoint states. The password is Pass or Active. The question is
     * Pass or Inactive. The answer is Inactive until a question is picked, then Pass or Active.
     * All of them are Pass when the section is not required.
     */
    public void checkSteps(){
        Log.d(TAG, "checkSteps()");
        // --- password state
        mCpvPassword.setCheckPointState(checkInputPasswordValid()
                ? PostCheckPointView.CheckPointState.Pass
                : PostCheckPointView.CheckPointState.Active);

        // --- security question
        if(isSecurityQuestionRequired){
            mCpvSecurityQuestion.setCheckPointState(checkInputSecurityQuestionValid()
                    ? PostCheckPointView.CheckPointState.Pass
                    : PostCheckPointView.CheckPointState.Inactive);

            // Example: with question 2 picked and an empty answer this gives Active. With question
            // 0 it gives Pass, because that question needs no answer.
            mCpvSecurityAnswer.setCheckPointState(mSecurityQuestionId < 0
                    ? PostCheckPointView.CheckPointState.Inactive
                    : checkInputSecurityAnswerValid()
                        ? PostCheckPointView.CheckPointState.Pass
                        : PostCheckPointView.CheckPointState.Active);

        }else{
            mCpvSecurityQuestion.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            mCpvSecurityAnswer.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        }
    }

    /**
     * A null message becomes an empty string through TUtil.Null2Str, which clears the label.
     */
    public void setError(TextView tv, String error){
        if(tv != null){
            tv.setText(TUtil.Null2Str(error));
        }
    }

    public void showSecurityQuestionOptions(){
        if(getLifecycleActivity() != null){
            // The options array gives both the dialog items and the valid index range for
            // mSecurityQuestionId.
            final String[] options = MemberManager.getSecurityQuestions(getLifecycleActivity());
            if(options != null && options.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setCancelable(true);
                // Passing the current index preselects the earlier pick. -1 leaves every item
                // unchecked.
                builder.setSingleChoiceItems(options, mSecurityQuestionId, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        // An out-of-range index falls back to question 0, which needs no answer.
                        if (which >= 0 && which < options.length) {
                            mSecurityQuestionId = which;

                        } else {
                            mSecurityQuestionId = 0;
                        }

                        // --- update views
                        updateSecurityQuestionView();
                        updateSecurityAnswerView();

                        // --- clear error
                        setError(mTvSecurityQuestionError, null);
                        setError(mTvSecurityAnswerError, null);

                        // --- set focus
                        if(mEtSecurityAnswer != null){
                            // Focus moves to the answer field even when it is hidden for question
                            // 0.
                            mEtSecurityAnswer.requestFocus();
                        }

                        // --- check state
                        checkSteps();

                        // The dialog closes after the first pick, so it works as a one-shot
                        // chooser.
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Sends the entered credentials to the server for checking. It returns early when the fragment
     * is no longer attached, so nothing is sent and no wait dialog is shown.
     */
    public void fireInfoUpdateCheck(){

        TUtil.log(TAG, "fireInfoUpdateCheck()");
        if(getLifecycleActivity() == null){
            return;
        }

        final String paramPassword = ForumHelper.textValue(mEtPassword);
        // An unpicked question (-1) is sent as "0", the same value as the question that needs no
        // answer.
        final String paramSecurityQuestionId = String.valueOf(mSecurityQuestionId < 0 ? 0 : mSecurityQuestionId);
        final String paramSecurityAnswer = ForumHelper.trimmedText(mEtSecurityAnswer);
        // Both callbacks close this wait dialog before they check whether the fragment is still
        // attached.
        AppUtil.showWaitDialog(getLifecycleActivity());
        TPhoneService.newInstance(UserInfoUpdateVerifyFragment.this)
                .infoUpdateCheck(new Response.Listener() {
                    @Override
                    public void onResponse(Object obj) {
                        TStatusWrapper wrapper = (TStatusWrapper)obj;
                        TUtil.log(TAG, ForumHelper.newBuilderFromString("infoUpdateCheck response: ")
                                .append(GsonHelper.getGson().toJson(wrapper))
                                .toString());
                        AppUtil.closeWaitDialog();
                        // Callbacks can arrive after the fragment has detached. Then the result is
                        // dropped and no event is posted.
                        if(getLifecycleActivity() == null){
                            return;
                        }

                        // A null response ends the flow without an event or a message, leaving the
                        // user on this screen.
                        if(wrapper != null) {
                            mAutoLogin.setLoginPassword(paramPassword);
                            mAutoLogin.setLoginSecurityQuestionId(paramSecurityQuestionId);
                            mAutoLogin.setLoginSecurityAnswer(paramSecurityAnswer);
                            TUtil.logError(TAG, "User has been verified");
                            // Subscribers receive the updated login data and the title, which
                            // identifies the action that was verified.
                            EventBus.getDefault().post(new EventBusMsg.UserInfoUpdateVerifiedDoneActionMsg(mAutoLogin, mCustomTitle));

                        }
                    }
                }, new ToastErrorListener(getLifecycleActivity()) {
                    // Returns true in every attached case, so this listener always handles the
                    // error itself.
                    @Override public boolean handleErrorResponse(VolleyError error) {
                        AppUtil.closeWaitDialog();
                        if(getLifecycleActivity() == null){
                            return false;
                        }

                        // Errors that the base listener handles get no further dialog from here.
                        if(!super.handleErrorResponse(error)){
                            String errorMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                            if(error != null && error instanceof NWServiceStatusError){
                                TStatus tstatus = ((NWServiceStatusError)error).getTstatus();
                                if(tstatus != null){
                                    // The server wants a security question. The section is
                                    // revealed and re-checked, and the server's message is shown
                                    // under the question label, so the next submit carries the
                                    // question and answer.
                                    if("login_secques".equals(tstatus.getCode())){
                                        isSecurityQuestionRequired = true;
                                        updateSecurityQnaView();
                                        checkSteps();

                                        // --- show error hint
                                        setError(mTvSecurityQuestionError, errorMsg);

                                        return true;

                                    }else if(isActionAdminPasswordVerify
                                            && "profile_passwd_wrong".equals(tstatus.getCode())){
                                        // A wrong password gets its own admin message only in the
                                        // admin-verify flow. Other flows fall through to the
                                        // generic error dialog.
                                        AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_admin_profile_passwd_wrong));
                                        return true;
                                    }
                                }
                            }

                            // --- other error
                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                        }
                        return true;
                    }
                }, paramPassword, paramSecurityQuestionId, paramSecurityAnswer);
    }

    @Override
    public void onStop() {
        // Hides the keyboard whenever the screen stops, including after Skip or a successful
        // verification.
        super.onStop();
        TUtil.hideKeyboard(getLifecycleActivity());
    }

}
