/*
 * Verifies an existing forum account before attaching a pending Facebook identity to it. The
 * AutoLogin passed in the arguments supplies the username that is shown, plus the pending id and
 * hash. The user types a password, picks a security question and, unless question 0 is chosen, an
 * answer. Confirm validates the inputs and logs in by forum when no member is logged in; on
 * success it calls the bind API with the member uid and the pending id and hash. A successful bind
 * sets isBindingDone, which is saved with instance state, and shows a non-cancellable dialog whose
 * button posts FacebookBindDoneActionMsg on the EventBus.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.ui.PostCheckPointView.CheckPointState;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Use the {@link FacebookBindVerifyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FacebookBindVerifyFragment extends BaseFragment
        implements View.OnClickListener, MemberManager.Callbacks
{
    public static final String TAG = FacebookBindVerifyFragment.class.getSimpleName();
    /**
     * Argument key under which newInstance stores the AutoLogin; onActivityCreated reads it back
     * and validates it.
     */
    public static final String BUNDLE_KEY_AUTOLOGIN = "BUNDLE_KEY_AUTOLOGIN";
    /**
     * Instance-state key for isBindingDone.
     */
    private static final String SAVED_KEY_IS_BINDING_DONE = "SAVED_KEY_IS_BINDING_DONE";

    /**
     * Index of the chosen security question within MemberManager.getSecurityQuestions. It starts
     * at 0, and 0 is the only value for which no answer is required. A negative value is treated
     * as no selection by the checks and views below.
     */
    public int mSecurityQuestionId = 0;
    /**
     * Host activity captured in onActivityCreated. The click, navigation and API callbacks check
     * it for null before using it.
     */
    public Activity mActivity;
    public EditText mEtPassword;
    public EditText mEtSecurityAnswer;
    public TextView mTvUsername;
    public TextView mTvPasswordError;
    public TextView mTvSecurityQuestionError;
    public TextView mTvSecurityQuestion;
    public TextView mTvSecurityAnswerError;
    public Toolbar mToolbar;
    public View mBtnConfirm;
    public View mBtnForgetPassword;
    public PostCheckPointView mCpvUsername;
    public PostCheckPointView mCpvPassword;
    public PostCheckPointView mCpvSecurityQuestion;
    public PostCheckPointView mCpvSecurityAnswer;
    /**
     * Pending Facebook login data from the arguments. Its pending id and hash go to the bind API,
     * and its login username is used for login and display.
     */
    public AutoLogin mAutoLogin;
    /**
     * Set once the bind API answers with a status. It is saved in instance state so a recreated
     * fragment reopens the success dialog.
     */
    public boolean isBindingDone = false;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FacebookBindVerifyFragment.
     */
    public static FacebookBindVerifyFragment newInstance(AutoLogin autoLogin) {
        // The AutoLogin travels as a Serializable argument so the framework can restore it when it
        // recreates the fragment.
        FacebookBindVerifyFragment fragment = new FacebookBindVerifyFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_KEY_AUTOLOGIN, autoLogin);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The toolbar back arrow hands over to the activity's own back handling.
     */
    public View.OnClickListener mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mActivity != null)
                mActivity.onBackPressed();
        }
    };

    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each edit of the password or answer field re-evaluates the checkpoint states, so the
            // indicators follow typing without changing the error texts.
            checkSteps();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_facebook_bind_verify, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mActivity = getLifecycleActivity();

        // Handle import params
        Bundle args = getArguments();
        if (args != null)
        {
            mAutoLogin = (AutoLogin) args.getSerializable(BUNDLE_KEY_AUTOLOGIN);
            // If the pending member, pending id, pending hash or login username is missing, the
            // fragment fails at creation, since the bind call and the username view depend on
            // them.
            if ( mAutoLogin == null
                    || mAutoLogin.getPendingMember() == null
                    || !AppUtil.isValidStr(mAutoLogin.getPendingId())
                    || !AppUtil.isValidStr(mAutoLogin.getPendingHash())
                    || !AppUtil.isValidStr(mAutoLogin.getLoginUsername()))
            {
                throw new IllegalStateException("Invalid data init.");
            }
        }
        // Runs before the view setup so the isBindingDone check at the end of this method sees the
        // saved value.
        restoreStates(savedInstanceState);

        // Init views
        mTvPasswordError = (TextView) getView().findViewById(R.id.tvPasswordError);
        mTvSecurityQuestionError = (TextView) getView().findViewById(R.id.tvSecurityQuestionError);
        mTvSecurityAnswerError = (TextView) getView().findViewById(R.id.tvSecurityAnswerError);
        mTvUsername = (TextView) getView().findViewById(R.id.tvUsername);
        mEtPassword = (EditText) getView().findViewById(R.id.etPassword);
        mTvSecurityQuestion = (TextView) getView().findViewById(R.id.tvSecurityQuestion);
        mEtSecurityAnswer = (EditText) getView().findViewById(R.id.etSecurityAnswer);

        mCpvUsername = (PostCheckPointView) getView().findViewById(R.id.cpvUsername);
        mCpvPassword = (PostCheckPointView) getView().findViewById(R.id.cpvPassword);
        mCpvSecurityQuestion = (PostCheckPointView) getView().findViewById(R.id.cpvSecurityQuestion);
        mCpvSecurityAnswer = (PostCheckPointView) getView().findViewById(R.id.cpvSecurityAnswer);

        // Only the two editable fields are watched; the question is picked through a dialog that
        // calls checkSteps itself.
        mEtPassword.addTextChangedListener(mTextWatcher);
        mEtSecurityAnswer.addTextChangedListener(mTextWatcher);
        mTvSecurityQuestion.setOnClickListener(this);

        mBtnConfirm = getView().findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        mBtnForgetPassword = getView().findViewById(R.id.btnForgetPassword);
        mBtnForgetPassword.setOnClickListener(this);

        // Init Toolbar/ActionBar
        mToolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        if (mActivity != null && mToolbar != null)
        {
            mToolbar.setNavigationIcon(R.drawable.btn_back);
            mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
        }

        updateSecurityQuestionView();

        if (mTvUsername != null)
        {
            mTvUsername.setText(mAutoLogin.getLoginUsername());
        }

        // Sets the initial checkpoint states. With the defaults, an empty password leaves its step
        // Active, while question 0 passes both the question step and the answer step.
        checkSteps();

        // A bind completed before recreation reopens the success dialog; null is passed because
        // the server message is not kept.
        if (isBindingDone)
            showDialogBindSuccess(null);
    }

    @Override
    public void onClick(View v) {
        // A tap on the question line leaves the keyboard as it is; any other clicked view hides it
        // first.
        if (v.getId() != R.id.tvSecurityQuestion)
            TUtil.hideKeyboard(mActivity);

        if (v.getId() == R.id.btnConfirm)
        {
            // The login starts only when checkInputs passes, and that check also fills in the
            // error line of each failed step.
            if (checkInputs()) {
                fireMemberLogin();
            }
        }
        else if (v.getId() == R.id.btnForgetPassword)
        {
            if (mActivity != null)
            {
                // The forget-password screen gets the known username, or null when there is no
                // AutoLogin.
                String username = null;
                if (mAutoLogin != null)
                {
                    username = mAutoLogin.getLoginUsername();
                }
                NaviManager.viewForgetPassword(mActivity, username);
            }
        }
        else if (v.getId() == R.id.tvSecurityQuestion)
        {
            showSecurityQuestionOptions();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TUtil.hideKeyboard(mActivity);
    }

    @Override
    public void onLoginFinished(boolean success, VolleyError error)
    {
        TUtil.log(TAG, "onLoginFinished success: " + success);

        // On failure, the progress dialog opened in fireMemberLogin is closed here. On success it
        // stays open across the bind call, whose callbacks close it.
        if (!success)
        {
            AppUtil.closeProgressDialog();
            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
        }
        else
        {
            fireFacebookBind();
        }
    }

    @Override
    public void onLogoutFinished(boolean success, VolleyError error)
    {

    }

    /**
     * Re-runs the input check and opens a progress dialog. It then either logs in with username,
     * password, question index and answer, reporting back through onLoginFinished, or goes
     * straight to binding when a member is already logged in.
     */
    public void fireMemberLogin()
    {
        TUtil.log(TAG, "fireMemberLogin()");

        if (mActivity == null)
            return;

        if (checkInputs())
        {
            AppUtil.showProgressDialog(mActivity, getString(R.string.xd_login_fbBindPending), false);
            if (!MemberManager.getInstance(getLifecycleActivity()).isLogin())
            {
                TUtil.log(TAG, "fireMemberLogin() not logged in, login to verify user now");

                String username = TUtil.Null2Str(mAutoLogin.getLoginUsername());
                String password = ForumHelper.trimmedText(mEtPassword);
                // The question index is sent as a decimal string, for example index 3 becomes "3".
                String securityQuestionId = String.valueOf(mSecurityQuestionId);
                String securityAnswer = ForumHelper.trimmedText(mEtSecurityAnswer);

                MemberManager.getInstance(mActivity).loginByForum(mActivity, "username", username, password, securityQuestionId, securityAnswer, this);
            }
            else
            {
                // Go to fb binding if already logged in
                TUtil.logError(TAG, "fireMemberLogin() already logged in, go to facebook binding now");
                fireFacebookBind();
            }
        }
    }

    /**
     * Binds the pending Facebook identity to the logged-in member by sending pid, h and uid, in
     * that order, to memberFacebookBind. When no member is logged in, the host activity is
     * finished instead.
     */
    public void fireFacebookBind()
    {
        TUtil.log(TAG, "fireFacebookBind()");

        if (MemberManager.getInstance(getLifecycleActivity()).isLogin())
        {
            // Bind fb
            String uid = MemberManager.getInstance(getLifecycleActivity()).getMember().getUid();
            String pid = TUtil.Null2Str(mAutoLogin.getPendingId());
            String h = TUtil.Null2Str(mAutoLogin.getPendingHash());

            TUtil.log(TAG, String.format("fireFacebookBind() fire API, uid: %s, pid: %s, h: %s", uid, pid, h));

            TPhoneService.newInstance(this).memberFacebookBind(
                new Response.Listener<TStatusWrapper>()
                {
                    @Override
                    public void onResponse(TStatusWrapper response)
                    {
                        AppUtil.closeProgressDialog();
                        // Binding counts as done only when the response carries a status;
                        // otherwise the progress dialog is just closed.
                        if (mActivity != null && response != null && response.getStatus() != null)
                        {
                            isBindingDone = true;

                            String statusMsg = response.getStatus().getMessage();
                            // The server status message is passed along, but showDialogBindSuccess
                            // only writes it to the log.
                            showDialogBindSuccess(statusMsg);
                        }
                    }
                },
                new ToastErrorListener(mActivity) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        AppUtil.closeProgressDialog();
                        // When the fragment has no activity, returning false leaves the error
                        // unhandled here.
                        if (mActivity == null)
                            return false;

                        // When the base listener reports the error as not handled, a dialog shows
                        // it instead. In both cases the error is then reported as handled.
                        if (!super.handleErrorResponse(error))
                            AppUtil.showSimpleErrorDialog(mActivity, error);
                        return true;
                    }
                },
                pid, h, uid);
        }
        else
        {
            // Exit when the member is not logged in
            TUtil.logError(TAG, "fireFacebookBind() member is not logged in.");

            // Finishes only while the fragment is still attached to an activity.
            if(getLifecycleActivity() != null) {
                getLifecycleActivity().supportFinishAfterTransition();
            }
        }
    }

    /**
     * Updates the four checkpoint indicators from the current inputs without touching the error
     * texts. The username always passes and the password stays Active until it is non-empty. The
     * question is Inactive when the index is negative, and the answer is Inactive with no
     * question, otherwise Active until valid. Example: question 2 with a blank answer leaves the
     * answer step Active.
     */
    public void checkSteps()
    {
        TUtil.log(TAG, "checkSteps()");

        mCpvUsername.setCheckPointState(CheckPointState.Pass);

        CheckPointState newState;

        newState = checkInputPasswordValid() ? CheckPointState.Pass : CheckPointState.Active;
        mCpvPassword.setCheckPointState(newState);

        newState = checkInputSecurityQuestionValid() ? CheckPointState.Pass : CheckPointState.Inactive;
        mCpvSecurityQuestion.setCheckPointState(newState);

        newState = (mSecurityQuestionId < 0) ? CheckPointState.Inactive : (checkInputSecurityAnswerValid() ? CheckPointState.Pass : CheckPointState.Active);
        mCpvSecurityAnswer.setCheckPointState(newState);
    }

    /**
     * Refreshes the checkpoints, clears all three error lines and then sets one error per failing
     * step, so no stale message remains. Each step is checked even after an earlier one fails, so
     * all errors show together. The answer step is skipped when the index is negative.
     */
    public boolean checkInputs()
    {
        TUtil.log(TAG, "checkInputs()");

        boolean isInputValid = true;

        checkSteps();

        // reset
        setError(mTvPasswordError, null);
        setError(mTvSecurityQuestionError, null);
        setError(mTvSecurityAnswerError, null);

        // Step: Password
        if (!checkInputPasswordValid())
        {
            String message = getString(R.string.xd_login_pleaseEnterPassword);
            setError(mTvPasswordError, message);
            isInputValid = false;
        }

        // Step: Security question
        if (!checkInputSecurityQuestionValid())
        {
            String message = getString(R.string.xd_forgetpassword_malformSecurityQuestion);
            setError(mTvSecurityQuestionError, message);
            isInputValid = false;
        }

        // Step: Security answer
        if (mSecurityQuestionId >= 0) {
            if (!checkInputSecurityAnswerValid())
            {
                String message = getString(R.string.xd_forgetpassword_malformsecurityanswer);
                setError(mTvSecurityAnswerError, message);
                isInputValid = false;
            }
        }

        return isInputValid;
    }

    /**
     * Ignores a missing error view; checkInputs passes null here to clear a line.
     */
    public void setError(TextView tvError, String message)
    {
        if (tvError != null)
            tvError.setText(TUtil.Null2Str(message));
    }

    public boolean checkInputPasswordValid()
    {
        return (mEtPassword != null) && (ForumHelper.trimmedTextLength(mEtPassword) > 0);
    }

    public boolean checkInputSecurityQuestionValid()
    {
        return (mSecurityQuestionId >= 0);
    }

    /**
     * Question index 0 accepts any answer, even an empty one; any other index needs a non-zero
     * trimmedTextLength. Example: index 0 with a blank field returns true, and index 1 with the
     * same field returns false.
     */
    public boolean checkInputSecurityAnswerValid()
    {
        boolean result;
        if (mSecurityQuestionId == 0)
            result = true;
        else
            result = ((mEtSecurityAnswer != null) && (ForumHelper.trimmedTextLength(mEtSecurityAnswer) > 0));
        return result;
    }

    /**
     * Shows the chosen question's name in black, or the placeholder prompt in grey when the index
     * is negative.
     */
    public void updateSecurityQuestionView()
    {
        if (mTvSecurityQuestion != null)
        {
            String questionName;
            if (mSecurityQuestionId >= 0)
            {
                questionName = MemberManager.getSecurityQuestionName(mTvSecurityQuestion.getContext(), mSecurityQuestionId);
            }
            else
            {
                questionName = getString(R.string.xd_login_securityQuestion);
            }

            mTvSecurityQuestion.setText(questionName);
            if (mSecurityQuestionId < 0)
                mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.text_grey));
            else
                mTvSecurityQuestion.setTextColor(getResources().getColor(R.color.black));
        }
    }

    public void showSecurityQuestionOptions()
    {
        if (mActivity != null)
        {
            final String[] options = MemberManager.getSecurityQuestions(mActivity);
            if (options != null && options.length > 0)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(true);

                // The current index pre-checks the matching option in the list.
                builder.setSingleChoiceItems(
                        options,
                        mSecurityQuestionId,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // An index outside the option range falls back to 0, the question
                                // that needs no answer.
                                if (which >= 0 && which < options.length)
                                {
                                    mSecurityQuestionId = which;
                                }
                                else
                                {
                                    mSecurityQuestionId = 0;
                                }
                                updateSecurityQuestionView();
                                // Call after mSecurityQuestion is updated
                                checkSteps();
                                dialog.dismiss();
                            }
                        }
                );
                builder.show();
            }
        }
    }

    /**
     * Only isBindingDone is restored. The question index is not saved, so a recreated fragment
     * starts again at 0.
     */
    public void restoreStates(Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
            return;

        if (savedInstanceState.containsKey(SAVED_KEY_IS_BINDING_DONE))
            isBindingDone = savedInstanceState.getBoolean(SAVED_KEY_IS_BINDING_DONE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SAVED_KEY_IS_BINDING_DONE, isBindingDone);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the fixed bind-success message in a dialog that cannot be cancelled, so the confirm
     * button is the only way on; that button posts FacebookBindDoneActionMsg for a subscriber to
     * end the flow. statusMsg is only logged.
     */
    public final void showDialogBindSuccess(String statusMsg)
    {
        TUtil.log(TAG, "showDialogBindSuccess() statusMsg: " + statusMsg);

        if (getLifecycleActivity() == null)
            return;

        String message = getString(R.string.xd_register_fbBindSuccess2);

        if (message != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setCancelable(false);
            builder.setMessage(message);
            builder.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Post event once fb bind is done
                    EventBus.getDefault().post(new FacebookBindActivity.FacebookBindDoneActionMsg());
                }
            });
            builder.show();
        }
    }
}
