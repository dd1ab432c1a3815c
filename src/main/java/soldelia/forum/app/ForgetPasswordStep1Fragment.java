/*
 * Runs the first step of password recovery: it collects a username or uid and an email or phone,
 * checks them as the user types, and sends a forgotPassword request through TPhoneService. Every
 * edit goes through mTextWatcher to checkSteps, which sets each PostCheckPointView to Pass or
 * Active; submitting runs checkInputs, which also writes error text under each field. Once a
 * response arrives and the fragment is still attached, it shows the server message if there is
 * one. It then builds an AutoLogin from the inputs and posts a ForgetPasswordGoToStep2ActionMsg on
 * the default EventBus. mUserTypeId, picked from a single-choice dialog, decides whether the first
 * field is sent as username or uid and which keyboard it uses. The view fields are bound in
 * onActivityCreated, and checkSteps uses them without null checks, so it must run only after that
 * call.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class ForgetPasswordStep1Fragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = ForgetPasswordStep1Fragment.class.getSimpleName();

    /**
     * Intent extra key, read with getStringExtra from the Intent passed to newInstance, not from
     * the fragment arguments; its value prefills the first field.
     */
    public static final String BUNDLE_KEY_USERNAME = "BUNDLE_KEY_USERNAME";
    /**
     * Fragment-argument key under which newInstance stores the caller's Intent for
     * onActivityCreated to read back.
     */
    public static final String BUNDLE_KEY_INTENT = "BUNDLE_KEY_INTENT";

    public Toolbar mToolbar;

    /**
     * id: 0=username, 1=uid
     */
    public int     mUserTypeId = 0;

    public String  mDefaultUsername;
    public Intent  mIntent;

    public TextView mTvUsernameUidError;
    public TextView mTvEmailPhoneError;
    public PostCheckPointView mCpvUsernameUid;
    public PostCheckPointView mCpvEmailPhone;
    public EditText mEtUsernameUid;

    public TextView mTvUserType;
    public EditText mEtEmailPhone;
    public View mBtnSubmit;

    /**
     * Set as a side effect of checkInputEmailPhoneValid and read by goToStep2, so it reflects the
     * most recent validation run rather than the current text.
     */
    public boolean isRegisterByPhone = false;

    public ForgetPasswordStep1Fragment() {
    }

    /**
     * The Intent goes into the arguments Bundle, which the framework keeps across fragment
     * recreation, instead of into a field.
     */
    public static ForgetPasswordStep1Fragment newInstance(Intent intent) {
        ForgetPasswordStep1Fragment fragment = new ForgetPasswordStep1Fragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_KEY_INTENT, intent);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Phone is tested before email, so text accepted by both checks counts as phone. The flag is
     * reset on each call while the field exists, so empty text gives false with isRegisterByPhone
     * false.
     */
    public boolean checkInputEmailPhoneValid() {
        boolean valid = false;

        if (mEtEmailPhone != null) {
            String strEmailPhone = ForumHelper.trimmedText(mEtEmailPhone);

            isRegisterByPhone = false;
            if (strEmailPhone.length() > 0) {

                if (AppUtil.isPhoneNumberValid(strEmailPhone)) {
                    isRegisterByPhone = true;
                    valid = true;
                } else if (AppUtil.isValidEmail(strEmailPhone)) {
                    valid = true;
                }

                //@debug
                TUtil.log(TAG, String.format("checkInputEmailPhoneValid() isRegisterByPhone: %s, valid: %s", isRegisterByPhone, valid));
            }
        }

        return valid;
    }

    /**
     * Requires only non-empty trimmed text; neither username nor uid gets a format check.
     */
    public boolean checkInputUsernameValid() {
        boolean usernameValid = false;
        if (mEtUsernameUid != null && ForumHelper.trimmedTextLength(mEtUsernameUid) > 0) {
            usernameValid = true;
        }

        return usernameValid;
    }

    /**
     * Both error labels are cleared first so fixed fields lose stale messages. Both checks always
     * run, so two bad fields show two errors at once.
     */
    public boolean checkInputs() {
        Log.d(TAG, "checkInputs()");
        boolean valid = true;

        checkSteps();
        setError(mTvUsernameUidError, null);
        setError(mTvEmailPhoneError, null);

        if (!checkInputUsernameValid()) {
            // The message names the selected type, for example the entry at index 1 of
            // forgetPasswordUserTypes when uid is chosen.
            String strUserType  = getUserTypeName(getLifecycleActivity(), mUserTypeId);
            String errorMsg     = getString (R.string.xd_forgetpassword_malformUsernameUid, strUserType);
            setError(mTvUsernameUidError, errorMsg);
            valid = false;
        }

        if (!checkInputEmailPhoneValid()) {
            String errorMsg = getString(R.string.xd_forgetpassword_malformemailphone);
            setError(mTvEmailPhoneError, errorMsg);
            valid = false;
        }

        return valid;
    }

    /**
     * Updates only the checkpoint markers, never the error labels, so it can run on every
     * keystroke without showing errors mid-typing.
     */
    public void checkSteps() {
        Log.d(TAG, "checkSteps()");
        mCpvUsernameUid.setCheckPointState(checkInputUsernameValid() ? PostCheckPointView.CheckPointState.Pass : PostCheckPointView.CheckPointState.Active);
        mCpvEmailPhone.setCheckPointState(checkInputEmailPhoneValid() ? PostCheckPointView.CheckPointState.Pass : PostCheckPointView.CheckPointState.Active);
    }

    public void fireSubmit() {
        TUtil.log(TAG, "fireSubmit()");
        // Validation runs again here, so a call from anywhere sends nothing when the inputs fail.
        if (checkInputs()) {
            String username = mEtUsernameUid.getText().toString().trim();
            // The first field goes to exactly one of the two parameters and the other is sent
            // empty: with uid chosen and "12345" typed, uid is "12345" and username is "".
            String uid      = isUid() ? username : "";
                   username = isUid() ? ""       : username;
            String emailPhone = mEtEmailPhone.getText().toString().trim();

            AppUtil.showWaitDialog(getLifecycleActivity());
            TPhoneService.newInstance(this).forgotPassword(

                    new Response.Listener<TStatusWrapper>() {
                        @Override
                        public void onResponse(TStatusWrapper responseWrapper) {
                            AppUtil.closeWaitDialog();

                            // A response that arrives after detaching is ignored apart from
                            // closing the wait dialog, because the code below needs the activity
                            // and the views.
                            if (getLifecycleActivity() != null) {
                                if (responseWrapper != null && responseWrapper.getStatus() != null
                                ) {
                                    String message = responseWrapper.getStatus().getMessage();
                                    if (message != null) {
                                        // show result either success or fail
                                        AppUtil.showDlg(getLifecycleActivity(), message);
                                    }
                                }

                                // Step 2 follows any response, whether its message reports success
                                // or failure, and even when the wrapper or its status is null.
                                goToStep2();
                            }
                        }
                    },

                    new ToastErrorListener(getLifecycleActivity()) {
                        @Override
                        public boolean handleErrorResponse(VolleyError volleyError) {
                            // When the base listener reports the error as handled, nothing more
                            // happens here. Otherwise the wait dialog is closed and the error text
                            // is shown under the email/phone field.
                            if (!super.handleErrorResponse(volleyError)) {
                                AppUtil.closeWaitDialog();
                                if (getLifecycleActivity() == null) {
                                    // Once detached, it reports the error as unhandled and touches
                                    // no views.
                                    return false;
                                }
                                String errorMsg = VolleyErrorHelper.getMessage(volleyError, getLifecycleActivity());
                                setError(mTvEmailPhoneError, errorMsg);
                            }
                            return true;
                        }
                    },

                    username
                    , uid
                    , emailPhone
            );
        }
    }



    /**
     * Index 1 of the user type list means uid; every other value is treated as username.
     */
    public final boolean isUid() {
        return mUserTypeId == 1;
    }

    /**
     * Reads the current field text again rather than reusing the values that were sent. With uid
     * chosen, loginUsername holds the uid and step 2 separates it again by loginType.
     */
    private void goToStep2() {
        AutoLogin autoLogin = new AutoLogin();
        String username     = ForumHelper.trimmedText(mEtUsernameUid);
        String emailPhone   = TUtil.Null2Str(mEtEmailPhone.getText().toString()).trim();

        autoLogin.setSite_id("D");
        // Priority is phone, then uid, then username: uid type with a phone number in the second
        // field yields "phone".
        autoLogin.setLoginType(isRegisterByPhone ? "phone" : isUid() ? "uid" : "username");
        autoLogin.setLoginUsername(username);
        autoLogin.setLoginEmailPhone(emailPhone);

        //@debug
        TUtil.logError(TAG, "Forget Password go to step 2 >>> autoLogin: " + GsonHelper.getGson().toJson(autoLogin));

        EventBus.getDefault().post(new ForgetPasswordActivity.ForgetPasswordGoToStep2ActionMsg(autoLogin));
    }

    /**
     * The toolbar back arrow hands off to the activity's back handling and does nothing when
     * detached.
     */
    public View.OnClickListener
            mNavigationOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().onBackPressed();
            }
        }
    };

    /**
     * Views are bound here because getView() is non-null only after onCreateView has returned.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mIntent         = args.getParcelable(BUNDLE_KEY_INTENT);
            // An empty Intent fallback keeps getStringExtra below valid and leaves
            // mDefaultUsername null.
            if (mIntent == null) {
                mIntent = new Intent();
            }
            mDefaultUsername = mIntent.getStringExtra(BUNDLE_KEY_USERNAME);
        }

        mTvUserType = (TextView) getView().findViewById(R.id.tvUserType);
        mTvUserType.setOnClickListener(this);

        mTvUsernameUidError = (TextView) getView().findViewById(R.id.tvUsernameUidError);
        mTvEmailPhoneError  = (TextView) getView().findViewById(R.id.tvEmailPhoneError);
        mEtUsernameUid      = (EditText) getView().findViewById(R.id.etUsernameUid);
        mEtEmailPhone       = (EditText) getView().findViewById(R.id.etEmailPhone);
        mCpvUsernameUid     = (PostCheckPointView) getView().findViewById(R.id.cpvUsernameUid);
        mCpvEmailPhone      = (PostCheckPointView) getView().findViewById(R.id.cpvEmailPhone);
        // One watcher serves both fields, since checkSteps re-evaluates both each time.
        mEtUsernameUid.addTextChangedListener(mTextWatcher);
        mEtEmailPhone.addTextChangedListener(mTextWatcher);

        mBtnSubmit = getView().findViewById(R.id.btnSubmit);
        mBtnSubmit.setOnClickListener(this);

        mToolbar = getView().findViewById(R.id.toolbar);
        if (getLifecycleActivity() != null) {
            if (mToolbar != null) {
                mToolbar.setNavigationIcon(R.drawable.btn_back);
                mToolbar.setNavigationOnClickListener(mNavigationOnClickListener);
            }
        }

        // updateUserTypeView clears the first field, so it must come before the prefill; swapping
        // the two would erase the default username.
        updateUserTypeView();
        if (mDefaultUsername != null) {
            mEtUsernameUid.setText(mDefaultUsername);
        }
        // Sets the markers when no prefill happened and the watcher never fired.
        checkSteps();
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password_step1, container, false);
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any click is handled, even a click on the type selector.
        TUtil.hideKeyboard(getLifecycleActivity());

        if (v.getId() == R.id.btnSubmit) {
            if (checkInputs()) {
                fireSubmit();
            }
        } else if (v.getId() == R.id.tvUserType) {
            showUserTypeOptions();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the soft keyboard when the fragment stops, so it does not stay open.
        TUtil.hideKeyboard(getLifecycleActivity());
    }

    ///
    /// Forum User Type
    ///
    public void showUserTypeOptions() {
        // Lists the types with the current one checked. Picking one stores its index, empties the
        // first field through updateUserTypeView, refreshes the markers and dismisses the dialog.
        // It returns silently when detached or when the array is empty.
        if (getLifecycleActivity() == null) {
            return;
        }

        final String[] options;
             options = getUserTypes(getLifecycleActivity());
        if (options == null || options.length <= 0 ) {
            return;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
        builder.setCancelable(true);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int idx) {
                // An out-of-range index falls back to 0, the username type.
                if (idx >= 0 && idx < options.length) {
                    mUserTypeId = idx;
                } else {
                    mUserTypeId = 0;
                }

                updateUserTypeView();
                checkSteps();
                dialogInterface.dismiss();
            }
        };

        builder.setSingleChoiceItems(options, mUserTypeId, onClickListener);

        // show it
        builder.show();
    }

    /**
     * The order of forgetPasswordUserTypes defines the ids: index 0 is username and index 1 is
     * uid, as isUid expects.
     */
    public String[] getUserTypes(Context context) {
        return context.getResources().getStringArray(R.array.forgetPasswordUserTypes);
    }

    /**
     * Returns null for an id outside the array, for example 2 with a two-entry array.
     */
    public String getUserTypeName(Context context, int userTypeId) {
        String result = null;
        String[] userTypes = getUserTypes(context);
        if (userTypeId >= 0 && userTypeId < userTypes.length) {
            result = userTypes[userTypeId];
        }
        return result;
    }

    public void updateUserTypeView() {
        if (mTvUserType != null) {
            String userTypeName = getUserTypeName(mTvUserType.getContext(), mUserTypeId);
            mTvUserType.setText(userTypeName);
        }

        if (mEtUsernameUid != null) {
            // Type 0 gets a text keyboard; any other type gets a phone-class keyboard.
            if (mUserTypeId == 0) {
                mEtUsernameUid.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                mEtUsernameUid.setInputType(InputType.TYPE_CLASS_PHONE);
            }

            // Clearing means text typed for one type is not carried over to another; it also fires
            // mTextWatcher, which resets the first marker to Active.
            mEtUsernameUid.setText("");
        }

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

    /**
     * A null message is passed through TUtil.Null2Str before display; checkInputs passes null to
     * clear a label.
     */
    public void setError(TextView tv, String message) {

        if (tv != null) {
            tv.setText(TUtil.Null2Str(message));
        }
    }
}
