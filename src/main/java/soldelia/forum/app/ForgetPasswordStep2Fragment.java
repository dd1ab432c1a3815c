/*
 * Runs the second recovery step: it takes the AutoLogin built in step 1 from its arguments,
 * collects a verification code, and sends it with the login identifiers through
 * TPhoneService.checkVercode. Each edit goes through mTextWatcher to checkSteps, which updates the
 * single checkpoint marker, and Verify runs checkInputs before sending. Any non-null response
 * received while still attached stores the code in the AutoLogin and posts a
 * ForgetPasswordGoToStep3ActionMsg carrying it and the custom title. Skip ends the whole activity
 * instead of returning to step 1.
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

public class ForgetPasswordStep2Fragment extends BaseFragment implements View.OnClickListener{
    public final String TAG = ForgetPasswordStep2Fragment.class.getSimpleName();

    public TextView mTvHeaderTitle;
    /**
     * Optional header text; the layout's own title stays when AppUtil.isValidStr rejects it.
     */
    public String mCustomTitle;

    /**
     * Holds login type, identifier and email/phone from step 1; the verification code is written
     * into it before it is forwarded.
     */
    public AutoLogin mAutoLogin;
    public TextView    mTvVerCodeError;
    public PostCheckPointView mCpvVerCode;
    public EditText mEtVerCode;
    public View mBtnSkip;
    public View mBtnVerify;

    public ForgetPasswordStep2Fragment() {
        // Required empty constructor
    }

    /**
     * The literal keys used here must match the ones read in onActivityCreated.
     */
    public static ForgetPasswordStep2Fragment newInstance(AutoLogin autoLogin, String customTitle) {
        ForgetPasswordStep2Fragment fragment = new ForgetPasswordStep2Fragment();
        Bundle args = new Bundle();
        args.putSerializable("BUNDLE_KEY_AUTOLOGIN", autoLogin);
        args.putString("BUNDLE_KEY_CUSTOM_TITLE", customTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mAutoLogin = (AutoLogin) args.getSerializable("BUNDLE_KEY_AUTOLOGIN");
            // The step cannot work without the AutoLogin, so a missing one fails here instead of
            // later in fireCheckVercode.
            if (mAutoLogin == null) {
                throw new IllegalStateException("Invalid data init.");
            }
            mCustomTitle = args.getString("BUNDLE_KEY_CUSTOM_TITLE");
        }

        mTvHeaderTitle = (TextView) getView().findViewById(R.id.tvHeaderTitle);
        if (AppUtil.isValidStr(mCustomTitle)) {
            mTvHeaderTitle.setText(mCustomTitle);
        }
        mTvVerCodeError = (TextView) getView().findViewById(R.id.tvVerCodeError);
        mEtVerCode      = (EditText) getView().findViewById(R.id.etVerCode);
        mCpvVerCode     = (PostCheckPointView) getView().findViewById(R.id.cpvVerCode);
        mEtVerCode.addTextChangedListener(mTextWatcher);

        mBtnSkip   = getView().findViewById(R.id.btnSkip);
        mBtnSkip.setOnClickListener(this);

        mBtnVerify = getView().findViewById(R.id.btnVerify);
        mBtnVerify.setOnClickListener(this);

        // Sets the initial marker; the code field starts empty, so it shows Active.
        checkSteps();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password_step2, container, false);
    }

    @Override
    public void onClick(View v) {
        TUtil.hideKeyboard(getLifecycleActivity());

        if (v.getId() == R.id.btnVerify) {
            if (checkInputs()) {
                fireCheckVercode();
            }
        } else if (v.getId() == R.id.btnSkip) {
            if (getLifecycleActivity() != null) {
                // Skip finishes the activity with its exit transition instead of popping back to
                // step 1.
                getLifecycleActivity().supportFinishAfterTransition();
            }
        }
    }

    /**
     * Only non-empty trimmed text passes, so "   " shows the error and blocks sending.
     */
    private boolean checkInputs() {
        Log.d(TAG, "checkInputs()");
        boolean valid = true;

        checkSteps();
        setError(mTvVerCodeError, null);

        if (!checkInputVerCodeValid()) {
            String strUserType  = getString (R.string.xd_forgetpassword_verifycodetooshort);
            setError(mTvVerCodeError, strUserType);
            valid = false;
        }

        return valid;
    }

    public boolean checkInputVerCodeValid() {
        boolean valid = false;
        if (mEtVerCode != null && ForumHelper.trimmedTextLength(mEtVerCode) > 0) {
            valid = true;
        }

        return valid;
    }

    public void checkSteps() {
        Log.d(TAG, "checkSteps()");
        mCpvVerCode.setCheckPointState(checkInputVerCodeValid() ? PostCheckPointView.CheckPointState.Pass : PostCheckPointView.CheckPointState.Active);
    }

    public void setError(TextView tv, String message) {

        if (tv != null) {
            tv.setText(TUtil.Null2Str(message));
        }
    }

    public void fireCheckVercode() {
        TUtil.log(TAG, "fireCheckVercode()");

        // Returns before the wait dialog opens, so a detached fragment sends nothing.
        if (getLifecycleActivity() == null) {
            return;
        }

        String username     = mAutoLogin.getLoginUsername();

        // Mirrors the split in step 1: loginType "uid" sends the identifier as _uid with an empty
        // username; "phone" or "username" sends it as username with an empty _uid.
        boolean isUid       = "uid".equals(mAutoLogin.getLoginType());
        String _uid         = isUid ? username : "";
               username     = isUid ? "" : username;

        String emailPhone   = TUtil.Null2Str(mAutoLogin.getLoginEmailPhone());
        // The code is captured now, so the listener stores the sent value even if the field
        // changes before the response arrives.
        String vercode      = ForumHelper.textValue(mEtVerCode);

        AppUtil.showWaitDialog(getLifecycleActivity());
        // The argument order differs from forgotPassword in step 1: emailPhone and vercode come
        // before username and uid.
        TPhoneService.newInstance(this).checkVercode(
                new Response.Listener<TStatusWrapper>() {
                    @Override
                    public void onResponse(TStatusWrapper responseWrapper) {

                        //@debug
                        TUtil.logError(TAG, "checkVercode response: " + GsonHelper.getGson().toJson(responseWrapper));

                        AppUtil.closeWaitDialog();

                        // Only attachment and a non-null wrapper are checked; the status inside
                        // the response is not inspected before moving to step 3.
                        if (getLifecycleActivity() != null
                            && responseWrapper != null
                        ) {
                            mAutoLogin.setVerCode(vercode);
                            goToStep3(mAutoLogin, mCustomTitle);
                        }
                    }
                }
                , new ToastErrorListener(getLifecycleActivity()) {

                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        // The wait dialog closes on every error path, before the base listener
                        // runs; if the base listener does not handle the error, an error dialog is
                        // shown.
                        AppUtil.closeWaitDialog();
                        if (getLifecycleActivity() == null) {
                            return false;
                        }

                        if (!super.handleErrorResponse(error)) {
                            AppUtil.showSimpleErrorDialog(getLifecycleActivity(), error);
                        }
                        return true;
                    }
                }
                , emailPhone
                , vercode
                , username
                , _uid
        );
    }

    private void goToStep3(AutoLogin autoLogin, String customTitle) {
        // the verification code is kept out of the log
        TUtil.logError(TAG, "Forget Password go to step 3 >>> loginType: " + autoLogin.getLoginType());
        // Hands off to the subscriber of ForgetPasswordGoToStep3ActionMsg on the default EventBus.
        EventBus.getDefault().post(new ForgetPasswordActivity.ForgetPasswordGoToStep3ActionMsg(autoLogin, customTitle));
    }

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
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the fragment stops.
        TUtil.hideKeyboard(getLifecycleActivity());
    }
}
