/*
 * Lets the user enter a new email address and submits it together with the password, security
 * question ID and answer taken from the AutoLogin passed in the arguments. onActivityCreated reads
 * the arguments and any saved state, binds the views and runs checkSteps. checkSteps runs again
 * after every text change and on Submit, and sets the check-point view to Pass or Active. A
 * successful response writes the new address into the AutoLogin and records isEmailChangeDone and
 * the status message, which survive recreation. It then shows a toast whose Runnable posts
 * ChangeEmailActivity.ChangeEmailDoneActionMsg on the EventBus; a duplicate-email error is shown
 * inline under the field.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.litesuits.android.log.Log;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class ChangeEmailNewFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener {

    public final String TAG = ChangeEmailNewFragment.class.getSimpleName();
    /**
     * Shows Pass while the field holds an address that AppUtil.isValidEmail accepts, and Active
     * otherwise.
     */
    public PostCheckPointView mCpvNewEmail;

    public View mBtnSkip, mBtnSubmit;

    public TextView mTvHeaderTitle;
    public TextView mTvNewEmailError;
    public EditText mEtNewEmail;

    /* Data */
    public AutoLogin mAutoLogin;
    public String mCustomTitle;
    /**
     * This flag and mStatusMsg are written to the saved state, so after recreation the success
     * toast and the done message are repeated.
     */
    public boolean isEmailChangeDone = false;
    public String mStatusMsg;

    public ChangeEmailNewFragment() {}

    /**
     * Both values travel in the argument bundle so they are still there after recreation; a null
     * AutoLogin makes onActivityCreated throw.
     */
    public static ChangeEmailNewFragment newInstance(AutoLogin autoLogin, String customTitle) {
        ChangeEmailNewFragment fragment = new ChangeEmailNewFragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        args.putString("BUNDLE_KEY_CUSTOM_TITLE", customTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_email_new, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAutoLogin = (AutoLogin) bundle.getSerializable("BUNDLE_KEY_AUTOLOGIN");
            // Submit reads its credentials from this AutoLogin, so the fragment refuses to start
            // without one.
            if (mAutoLogin == null) {
                throw new IllegalStateException("Invalid data init.");
            }
            mCustomTitle = bundle.getString("BUNDLE_KEY_CUSTOM_TITLE");
        }
        // Must run before the isEmailChangeDone check at the end of this method, because that
        // check depends on the restored flag.
        restoreStates(savedInstanceState);

        /* Views */
        mTvHeaderTitle = (TextView) getView().findViewById(R.id.tvHeaderTitle);
        // The layout's own title stays unless AppUtil.isValidStr accepts the custom title.
        if (AppUtil.isValidStr(mCustomTitle)) mTvHeaderTitle.setText(mCustomTitle);
        mTvNewEmailError = (TextView) getView().findViewById(R.id.tvNewEmailError);
        mEtNewEmail = (EditText) getView().findViewById(R.id.etNewEmail);
        mCpvNewEmail = (PostCheckPointView) getView().findViewById(R.id.cpvNewEmail);

        mEtNewEmail.setOnEditorActionListener(this);
        // Every edit reruns checkSteps, so the check-point follows the input as it is typed.
        mEtNewEmail.addTextChangedListener(mTextWatcher);

        /* SKIP */
        mBtnSkip = getView().findViewById(R.id.btnSkip);
        mBtnSkip.setOnClickListener(this);

        /* SUBMIT */
        mBtnSubmit = getView().findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);

        // Sets the starting check-point state from whatever text the field already holds, for
        // example text restored by the view system.
        checkSteps();

        // Show the success message again after a restore
        if (isEmailChangeDone) {
            showDialogSuccess(mStatusMsg);
        }
    }

    /**
     * Only afterTextChanged does any work; the other two callbacks are required by the interface
     * and left empty.
     */
    public TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void afterTextChanged(Editable editable) {
            checkSteps();
        }
    };


    @Override
    public void onClick(View v) {
        /* Hide keyboard */
        TUtil.hideKeyboard(getLifecycleActivity());
        if (v.getId() == R.id.btnSubmit) {
            Log.d(TAG, "checkInputs()");

            boolean isAllValidData = true;
            // Refreshes the check-point before validation so that it matches the text being
            // submitted.
            checkSteps();

            // Reset error
            setError(mTvNewEmailError, null);

            if (!checkInputNewEmailValid()) {
                isAllValidData = false;
                setError(mTvNewEmailError, getString(R.string.xd_change_email_err_email_format));
            }

            // Only one field is validated, so this flag simply mirrors the email check above.
            if (isAllValidData) {
                fireInfoUpdateNewEmail();
            }
        } else if (v.getId() == R.id.btnSkip) {
            // Skip closes the host activity without sending anything and without posting the done
            // message.
            if (getLifecycleActivity() != null) { getLifecycleActivity().supportFinishAfterTransition(); }
        }
    }

    public boolean checkInputNewEmailValid() {
        // Returns false before the views are bound, because mEtNewEmail is still null then.
        return (mEtNewEmail != null && AppUtil.isValidEmail(mEtNewEmail.getText().toString()));
    }

    public void checkSteps() {
        Log.d(TAG, "checkSteps()");

        boolean inputCheckMobile = checkInputNewEmailValid();
        mCpvNewEmail.setCheckPointState((inputCheckMobile) ? PostCheckPointView.CheckPointState.Pass : PostCheckPointView.CheckPointState.Active);
    }

    public void setError(TextView targetView, String message) {
        // setError(view, null) is how the error text is reset; TUtil.Null2Str handles the null
        // message.
        if (targetView != null) { targetView.setText(TUtil.Null2Str(message)); }
    }

    public void fireInfoUpdateNewEmail() {
        TUtil.log(TAG, "fireInfoUpdateNewEmail()");
        // The wait dialog and the service both need the activity, so nothing is sent while the
        // fragment is detached.
        if (getLifecycleActivity() == null) return;

        String paramPassword = TUtil.Null2Str(mAutoLogin.getLoginPassword());
        String paramSecurityQuestionID = TUtil.Null2Str(mAutoLogin.getLoginSecurityQuestionId());
        String paramSecurityAnswer = TUtil.Null2Str(mAutoLogin.getLoginSecurityAnswer());
        // The address is read once here and captured by the success callback, so edits made while
        // the request runs do not change what gets stored.
        String paramNewEmail = ForumHelper.textValue(mEtNewEmail);

        // Both callbacks close this wait dialog, on success and on error.
        AppUtil.showWaitDialog(getLifecycleActivity());
        // The listeners come first, followed by the new email, password, question ID and answer,
        // in that order.
        TPhoneService.newInstance(ChangeEmailNewFragment.this).changeEmail(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                TStatusWrapper tstatusWrapper = (TStatusWrapper) response;
                AppUtil.closeWaitDialog();
                // A null wrapper only closes the wait dialog; the change is not marked done and no
                // toast appears.
                if (tstatusWrapper != null) {
                    // This local shadows the field. It starts as the generic success string, is
                    // replaced by the server's message when a status is present, and is copied to
                    // the field two lines later.
                    String mStatusMsg = getString(R.string.xd_general_success);
                    TStatus tStatus = tstatusWrapper.getStatus();
                    if (tStatus != null) { mStatusMsg = tStatus.getMessage(); }

                    // The updated AutoLogin is the one sent out in the done message, so receivers
                    // see the new address.
                    mAutoLogin.setLoginEmailPhone(paramNewEmail);
                    isEmailChangeDone = true;
                    ChangeEmailNewFragment.this.mStatusMsg = mStatusMsg;
                    showDialogSuccess(mStatusMsg);
                }
            }
        }, new ToastErrorListener(getLifecycleActivity()) {
            @Override
            public boolean handleErrorResponse(VolleyError volleyError) {
                AppUtil.closeWaitDialog();
                if (getLifecycleActivity() == null) return false;
                // The base ToastErrorListener gets the error first; the fragment handles it only
                // when that call returns false.
                if (!super.handleErrorResponse(volleyError)) {
                    String strErrorMsg =  VolleyErrorHelper.getMessage(volleyError, getLifecycleActivity());
                    if (volleyError != null && volleyError instanceof NWServiceStatusError) {
                        NWServiceStatusError nwServiceStatusError = (NWServiceStatusError) volleyError;
                        TStatus tStatus = nwServiceStatusError.getTstatus();
                        // A status code of "profile_email_duplicate" shows the message next to the
                        // field instead of in a dialog, so the user can correct the address.
                        if (tStatus != null && "profile_email_duplicate".equals(tStatus.getCode())) {
                            setError(mTvNewEmailError, strErrorMsg);
                            return true;
                        }
                    }

                    AppUtil.showSimpleErrorDialog(getLifecycleActivity(), volleyError);
                }
                // Every path that gets past the detach check reports the error as handled.
                return true;
            }
        }, paramNewEmail, paramPassword, paramSecurityQuestionID, paramSecurityAnswer);
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        // The Done key acts like tapping Submit and goes through the same validation; returning
        // true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (mBtnSubmit != null) {
                mBtnSubmit.performClick();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // restoreStates reads these two keys back.
        savedInstanceState.putBoolean("SAVED_KEY_IS_EMAIL_CHANGE_DONE", isEmailChangeDone);
        savedInstanceState.putString("SAVED_KEY_STATUS_MSG", mStatusMsg);
        super.onSaveInstanceState(savedInstanceState);
    }

    public void restoreStates(Bundle savedInstanceState) {
        if (savedInstanceState == null) return;
        // The containsKey checks keep the field defaults when a key is absent.
        if (savedInstanceState.containsKey("SAVED_KEY_IS_EMAIL_CHANGE_DONE")) {
            isEmailChangeDone = savedInstanceState.getBoolean("SAVED_KEY_IS_EMAIL_CHANGE_DONE");
        }
        if (savedInstanceState.containsKey("SAVED_KEY_STATUS_MSG")) {
            mStatusMsg = savedInstanceState.getString("SAVED_KEY_STATUS_MSG");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TUtil.hideKeyboard(getLifecycleActivity());
    }

    public final void showDialogSuccess(final String statusMsg) {
        TUtil.log(TAG, "showDialogSuccess() statusMsg: " + statusMsg);
        if (getLifecycleActivity() == null) return;
        // A null message shows nothing, even when a restored state says the change is done.
        if (statusMsg == null) return;
        // The done message is posted from the Runnable given to AppUtil.showToastStatusMsg, not
        // directly here.
        AppUtil.showToastStatusMsg(getLifecycleActivity(), statusMsg, new Runnable() {
            @Override
            public void run() {
                // Checks attachment again inside the Runnable, and logs and posts only while an
                // activity is still present.
                if (getLifecycleActivity() == null) return;
                TUtil.log(TAG, "Change Email finish >>> username: " + (mAutoLogin != null ? mAutoLogin.getLoginUsername() : null));
                EventBus.getDefault().post(new ChangeEmailActivity.ChangeEmailDoneActionMsg(mAutoLogin));
            }
        });
    }
}
