/*
 * Runs the second step of setting a password: the user enters a verification code, and the
 * fragment sends it to the server for checking. The fragment reads the AutoLogin and an optional
 * title from its arguments, wires the views, and keeps a checkpoint indicator in step with whether
 * the field holds any non-blank text. Verify sends the code through TPhoneService. On success, the
 * code is written into the same AutoLogin object, which is then posted in a
 * SetPasswordGoToStep3ActionMsg on the default EventBus, so whichever subscriber handles that
 * message moves to the next step. Skip finishes the host activity.
 */
package soldelia.forum.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.litesuits.android.log.Log;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class SetPasswordStep2Fragment extends BaseFragment implements View.OnClickListener {
    public final String TAG = SetPasswordStep2Fragment.class.getSimpleName();
    public TextView    mTvHeaderTitle;
    public TextView    mTvVerCodeError;
    public EditText    mEtVerCode;
    public View mBtnSkip;
    public View mBtnVerify;
    public PostCheckPointView mCpvVerCode;

    public AutoLogin mAutoLogin;
    public String    mCustomTitle;

    /**
     * The values go into the arguments bundle rather than fields, so onActivityCreated can read
     * them back when the fragment is recreated.
     */
    public static SetPasswordStep2Fragment newInstance(AutoLogin autoLogin, String customTitle) {
        SetPasswordStep2Fragment fragment = new SetPasswordStep2Fragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        arguments.putString("BUNDLE_KEY_CUSTOM_TITLE", customTitle);

        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle arguments = getArguments();
        // When arguments are present, a missing AutoLogin fails at once. The custom title may be
        // null.
        if( arguments != null ) {
            mAutoLogin = (AutoLogin) arguments.getSerializable("BUNDLE_KEY_AUTOLOGIN");
            if (mAutoLogin == null)
                throw new IllegalStateException("Invalid data init.");
            mCustomTitle = arguments.getString("BUNDLE_KEY_CUSTOM_TITLE");
        }

        mTvHeaderTitle = (TextView) getView().findViewById(R.id.tvHeaderTitle);

        /**
         * Set custom title
         */
        if( AppUtil.isValidStr( mCustomTitle ) ) {
            mTvHeaderTitle.setText(mCustomTitle);
        }

        mTvVerCodeError = (TextView) getView().findViewById(R.id.tvVerCodeError);

        mEtVerCode = (EditText) getView().findViewById(R.id.etVerCode);
        mCpvVerCode = (PostCheckPointView) getView().findViewById(R.id.cpvVerCode);
        // The checkpoint view is looked up before the watcher is attached because checkSteps
        // dereferences it. The call at the end sets the initial state, since no text change has
        // fired yet.
        mEtVerCode.addTextChangedListener(mTextWatcher);

        mBtnSkip = getView().findViewById(R.id.btnSkip);
        mBtnSkip.setOnClickListener(this);

        mBtnVerify = getView().findViewById(R.id.btnVerify);
        mBtnVerify.setOnClickListener(this);

        checkSteps();
    }

    /**
     * Every edit to the code field recomputes the checkpoint state; the before and during hooks
     * are not used.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password_step2, container, false);
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for any clicked view, whether Verify or Skip.
        TUtil.hideKeyboard(getLifecycleActivity());
        if (view.getId() == R.id.btnVerify) {
            Log.d(TAG, "checkInputs()");
            checkSteps();
            boolean isInputValid = true;

            /**  Clean the previous error text */
            setError(mTvVerCodeError, null);

            // The only rule is a non-zero trimmed length: "  " gives 0 and shows the error, while
            // " 12 " gives 2 and passes.
            if (!checkInputVerCodeValid()) {
                setError(mTvVerCodeError, getString(R.string.xd_forgetpassword_verifycodetooshort));
                isInputValid = false;
            }

            if (isInputValid) {
                fireCheckVercode();
            }
        } else if (view.getId() == R.id.btnSkip) {
            // The activity may already be gone if the fragment is detached.
            if( getLifecycleActivity() != null )
                getLifecycleActivity().supportFinishAfterTransition();
        }
    }

    /**
     * A null error is turned into a string by Null2Str before it is shown, and a null view is
     * ignored.
     */
    public void setError(TextView textView, String error) {
        if (textView != null) {
            textView.setText(TUtil.Null2Str(error));
        }
    }

    public boolean checkInputVerCodeValid() {
        return (mEtVerCode != null && ForumHelper.trimmedTextLength(mEtVerCode) > 0);
    }

    /**
     * Pass when the field has non-blank text, Active otherwise.
     */
    public void checkSteps() {
        Log.d(TAG, "checkSteps()");
        PostCheckPointView.CheckPointState
                step1 = checkInputVerCodeValid()
                ? PostCheckPointView.CheckPointState.Pass
                : PostCheckPointView.CheckPointState.Active;

        mCpvVerCode.setCheckPointState(step1);
    }

    /**
     * API Call
     */
    public void fireCheckVercode() {
        TUtil.log(TAG, "fireCheckVercode()");
        // No dialog is shown and no request is made while detached.
        if( getLifecycleActivity() == null ) {
            return;
        }

        // The code is captured once, so the success callback stores exactly the text that was
        // sent, even if the field is edited while the request is in flight.
        final String paramVerCode = ForumHelper.textValue(mEtVerCode);

        AppUtil.showWaitDialog(getLifecycleActivity());
        TPhoneService.newInstance(this).checkSetPasswordVercode(
                // Success
                new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper response) {
                        TUtil.logError(TAG, "checkVercode response: " + GsonHelper.getGson().toJson(response));
                        AppUtil.closeWaitDialog();

                        // The wait dialog is closed before this check, so an early return does not
                        // leave it open.
                        if( getLifecycleActivity() == null || response == null ) {
                            return;
                        }

                        // This mutates the shared AutoLogin instance, which is then carried into
                        // step 3 by the event.
                        mAutoLogin.setVerCode(paramVerCode);

                        TUtil.logError(TAG, "Set Password go to step 3 >>> autoLogin: "+GsonHelper.getGson().toJson(mAutoLogin));
                        EventBus.getDefault().post(new ChangePasswordActivity.SetPasswordGoToStep3ActionMsg(mAutoLogin, mCustomTitle));
                    }
                },
                // Error
                new ToastErrorListener(getLifecycleActivity()) {
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        AppUtil.closeWaitDialog();
                        // When detached, the callback returns false without running the base
                        // handling.
                        if( getLifecycleActivity() == null ) {
                            return false;
                        }
                        // If the base listener reports the error as unhandled, an error dialog is
                        // shown instead. Either way the error counts as handled.
                        boolean isHandled = super.handleErrorResponse(error);
                        if( !isHandled )
                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);

                        return true;
                    }
                },
                paramVerCode
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        TUtil.hideKeyboard(getLifecycleActivity());
    }
}
