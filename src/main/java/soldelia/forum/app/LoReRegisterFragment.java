/*
 * Drives a registration form with username, password and email-or-phone fields, each shown as a
 * PostCheckPointView whose state checkPostCreateSteps recomputes from the current input and from
 * flags set by server replies. Username acceptance comes from an existence request fired when the
 * username field loses focus. Password validity comes from a check posted 300 ms after the last
 * keystroke, whose result lands in isApiPasswordValid and mApiPasswordErrMsg. The Next button
 * recomputes all check points and requires every one to pass plus the terms checkbox. It then
 * optionally obtains a reCAPTCHA token, sends the register request and reports the outcome to the
 * host activity through Callbacks, while server errors are routed by status code to the matching
 * field's error text.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.api.ApiException;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TChecktUsernameExistanceWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.dto.TSuggestUsernameWrapper;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.NWPasswordChecker;
import soldelia.forum.util.ReCaptchaUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;
import unnamed.PasswordCheckRunnable2;

public class LoReRegisterFragment extends BaseFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {
    public static final String TAG = LoReRegisterFragment.class.getSimpleName();
    /**
     * Starts as the no-op sDummyCallbacks and is replaced in onAttach, so register results can be
     * delivered without a null check.
     */
    public LoReRegisterFragment.Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Captured in onViewCreated and read later by the terms link click handler, which checks it
     * for null before use.
     */
    public Activity mActivity;

    public EditText etUsername, etPassword, etRegisterBy;
    public TextView tvRandomUsername, tvUsernameError, tvPasswordError, tvRegisterByError, tvTnc, mTvErrPollOpt;
    public CheckBox cbPasswordMask;
    public View btnNext, btnFbRegister, btnViewAsGuest;
    public PostCheckPointView cpvUsername, cpvPassword, cpvRegisterBy;
    /**
     * Filled in username, password, register-by order in onViewCreated and emptied in
     * onDestroyView; checkPass and the debug logging in checkPostCreateSteps walk it.
     */
    public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<>();
    public CheckBox cbTnc;
    /**
     * Recomputed by every checkInputRegisterByValid call and read by fireMemberRegister to pick
     * the login type and the analytics label.
     */
    public boolean isRegisterByPhone = false;
    /**
     * Written only by the username existence request's success and error handlers;
     * checkInputUsernameValid requires it together with non-blank text.
     */
    public boolean isUsernameAccepted = false;
    /**
     * Holds the pending debounced password check so the next edit can remove it from etPassword's
     * queue before posting a new one.
     */
    public Runnable mApiPasswordCheckAction;

    /**
     * Hides the terms error as soon as the box is ticked; unticking leaves it hidden until
     * checkPass shows it again.
     */
    public CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked)
                mTvErrPollOpt.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Register failures with one of these three codes are routed to the username field by the
     * status-code checks in fireMemberRegister.
     */
    public static final String ERR_CODE_PROFILE_USERNAME_DUPLICATE = "profile_username_duplicate";
    public static final String ERR_CODE_PROFILE_USERNAME_TOOSHORT = "profile_username_tooshort";
    public static final String ERR_CODE_PROFILE_USERNAME_TOOLONG = "profile_username_toolong";

    /**
     * Set true only by PasswordCheckCallback and reset on each edit, so it holds the result for
     * the current text once its check has finished.
     */
    public boolean isApiPasswordValid = false;
    /**
     * Message from the last password check result; checkFormErrorPasswordValid turns it into the
     * shown password error when the field isn't empty.
     */
    public String mApiPasswordErrMsg = null;
    /**
     * Set from a successful reCAPTCHA response and sent with the register request; when the
     * captcha feature is off it keeps whatever value it last had, initially null.
     */
    public String recaptchaToken = null;

    public static LoReRegisterFragment newInstance() {
        return new LoReRegisterFragment();
    }

    /**
     * Stores the analytics origin under "ga_from"; onClick and the register success handler read
     * it back, passing null when the fragment has no arguments.
     */
    public static LoReRegisterFragment newInstance(String gaFrom) {
        LoReRegisterFragment f = new LoReRegisterFragment();
        Bundle b = new Bundle();
        b.putString("ga_from", gaFrom);
        f.setArguments(b);
        return f;
    }

    public LoReRegisterFragment() {
    }

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified when the
     * registration is done.
     */
    public interface Callbacks {

        /**
         * Called when the registration request finishes
         *
         * @param isRegisterSuccessful whether the registration succeeded
         * @param loginInfo            the login info used for the registration
         * @param error                the error of a failed registration, otherwise null
         */
        void onRegisterDone(boolean isRegisterSuccessful, AutoLogin loginInfo, VolleyError error);
    }

    /**
     * A dummy implementation of the {@link LoReRegisterFragment.Callbacks} interface that
     * does nothing. Used only when this fragment is not attached to an activity.
     */
    public static LoReRegisterFragment.Callbacks sDummyCallbacks = new LoReRegisterFragment.Callbacks() {
        @Override
        public void onRegisterDone(boolean isRegisterSuccessful, AutoLogin loginInfo, VolleyError error) {
        }
    };

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_register);
    }

    /**
     * Replaces the dummy callbacks with the host activity, throwing IllegalStateException if the
     * activity doesn't implement Callbacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
        mCallbacks = (Callbacks) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lore_register, container, false);
        return rootView;
    }

    /**
     * Binds every view and listener, then runs checkPostCreateSteps once so all three check points
     * start as Active or Pass. Username and register-by edits recompute check points directly,
     * while password edits go through the debounced check.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActivity = getLifecycleActivity();
        //Terms and Conditions
        mTvErrPollOpt = (TextView) view.findViewById(R.id.tvErrPollOpt);
        cpvUsername = (PostCheckPointView) view.findViewById(R.id.cpvUsername);
        cpvPassword = (PostCheckPointView) view.findViewById(R.id.cpvPassword);
        cpvRegisterBy = (PostCheckPointView) view.findViewById(R.id.cpvRegisterBy);
        // Added to the list for later usage
        mPostCheckPointViews.add(cpvUsername);
        mPostCheckPointViews.add(cpvPassword);
        mPostCheckPointViews.add(cpvRegisterBy);

        etUsername = (EditText) view.findViewById(R.id.etUsername);
        etUsername.addTextChangedListener(this);
        // Leaving the username field is what triggers the server existence check; typing alone
        // only recomputes check points.
        etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus)
                    fireCheckUsernameExistance();
            }
        });
        etPassword = (EditText) view.findViewById(R.id.etPassword);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editText) {
                // Password edits clear the last result and go through the debounce; the password
                // check point passes only when PasswordCheckCallback reports.
                updateApiPasswordCheckState(editText.toString());
            }
        });
        AppUtil.disableInputSpaceOnEditText(etPassword);
        NWPasswordChecker.initPlaceholderPasswordHint(
                getContext(),
                etPassword,
                ConfigSettingManager.getLocalization(getContext()).xd_register_placeholder_password);

        etRegisterBy = (EditText) view.findViewById(R.id.etRegisterBy);
        etRegisterBy.addTextChangedListener(this);
        // Only the register-by field handles the IME action, so Done on that field submits through
        // onEditorAction.
        etRegisterBy.setOnEditorActionListener(this);


        tvUsernameError = (TextView) view.findViewById(R.id.tvUsernameError);
        tvPasswordError = (TextView) view.findViewById(R.id.tvPasswordError);
        tvRegisterByError = (TextView) view.findViewById(R.id.tvRegisterByError);
        tvRandomUsername = (TextView) view.findViewById(R.id.tvRandomUsername);
        tvRandomUsername.setOnClickListener(this);
        cbPasswordMask = (CheckBox) view.findViewById(R.id.cbPasswordMask);
        cbPasswordMask.setOnClickListener(this);
        cbTnc = (CheckBox) view.findViewById(R.id.cbTnc);
        cbTnc.setOnCheckedChangeListener(onCheckedChangeListener);
        tvTnc = (TextView) view.findViewById(R.id.tvTnc);

        btnNext = view.findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnViewAsGuest = view.findViewById(R.id.btnViewAsGuest);
        btnViewAsGuest.setOnClickListener(this);

        btnFbRegister = view.findViewById(R.id.btnFbRegister);
        btnFbRegister.setOnClickListener(this);

        checkPostCreateSteps();
    }

    /**
     * Applies the initial mask state, then turns the terms tag inside the agreement label into a
     * colored clickable link.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updatePasswordMaskView();

        if (null != tvTnc) {
            String label = getString(R.string.xd_register_agreeTerms);
            String labelToClick = getString(R.string.xd_register_tnctag);
            // The tag string must occur in the label: if indexOf returns -1, setSpan receives a
            // negative start and throws IndexOutOfBoundsException.
            int start = label.indexOf(labelToClick);
            SpannableString spannableString = new SpannableString(label);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (null != mActivity) {
                        TUtil.closeKeyboard(mActivity, widget);
                        NaviManager.viewInAppBrowser(mActivity, "https://www.board.example/legal.html");
                    }
                }
            };
            spannableString.setSpan(clickableSpan, start, start + labelToClick.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foreground = new ForegroundColorSpan(getResources().getColor(R.color.bgTopBar));
            spannableString.setSpan(foreground, start, start + labelToClick.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            tvTnc.setText(spannableString);
            // Without LinkMovementMethod the TextView would not dispatch touches to the
            // ClickableSpan, so the link would do nothing.
            tvTnc.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Empties the check point list so a recreated view doesn't append a second set of views in
     * onViewCreated.
     */
    @Override
    public void onDestroyView() {
        mPostCheckPointViews.clear();
        super.onDestroyView();
    }

    /**
     * Each setter accepts null, so passing null blanks all three error labels.
     */
    public final void clearFormErrors() {
        setUsernameError(null);
        setPasswordError(null);
        setRegisterByError(null);
    }

    // Debounces the password check: only the last input within 300 ms is checked
    private void updateApiPasswordCheckState(String password) {
        // Edits arriving while the fragment isn't added or has no context are ignored and schedule
        // no check.
        if (!isAdded() || getContext() == null) {
            return;
        }

        if (null != etPassword) {
            // Marks the password invalid at once, so the password check point drops to Active and
            // Next is blocked until a result for the new text arrives.
            isApiPasswordValid = false;
            checkPostCreateSteps();

            // Example: typing "ab" then "abc" within 300 ms removes the "ab" runnable before it
            // runs, so only "abc" is checked.
            if (mApiPasswordCheckAction != null) {
                etPassword.removeCallbacks(mApiPasswordCheckAction);
            }
            // The runnable captures this fragment and the text as it was at this edit.
            mApiPasswordCheckAction = new PasswordCheckRunnable2(LoReRegisterFragment.this, password);
            etPassword.postDelayed(mApiPasswordCheckAction, 300);
        }
    }

    /**
     * Passes only when every listed check point is in Pass and the terms box is ticked. The terms
     * error is shown only after all check points pass, so field problems are reported first; with
     * an empty list the loop passes and only the checkbox decides.
     */
    public boolean checkPass() {
        boolean isCheckPass = true;
        for (PostCheckPointView view : mPostCheckPointViews) {
            if (view.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                isCheckPass = false;
                break;
            }
        }
        if (isCheckPass && !cbTnc.isChecked()) {
            mTvErrPollOpt.setVisibility(View.VISIBLE);
            mTvErrPollOpt.setText(getString(R.string.xd_register_not_accepted_tnc));
            isCheckPass = false;
        }
        return isCheckPass;
    }

    /**
     * Recomputes the three check points from the current input: each is reset to Inactive, then
     * set to Pass if its validator accepts, otherwise Active. It dereferences the check point
     * fields without null checks, so it must run after onViewCreated has bound them. Calling
     * checkInputRegisterByValid here also refreshes isRegisterByPhone.
     */
    public void checkPostCreateSteps() {
        // Set the initial state for all postCheckPointView to inactive
        cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
        cpvPassword.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
        cpvRegisterBy.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);

        if (checkInputUsernameValid()) {
            cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        } else {
            cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }

        if (checkInputPasswordValid()) {
            cpvPassword.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        } else {
            cpvPassword.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }

        if (checkInputRegisterByValid()) {
            cpvRegisterBy.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        } else {
            cpvRegisterBy.setCheckPointState(PostCheckPointView.CheckPointState.Active);
        }
        TUtil.logError(TAG, ">>> checkPostCreateSteps() <<<");
        // The cast requires each check point's tag to be a String or null; any other tag type
        // throws ClassCastException.
        for (PostCheckPointView cpv : mPostCheckPointViews) {
            TUtil.logError(TAG, String.format("- %s: %s", (String) cpv.getTag(), cpv.getCheckPointState()));
        }
    }

    /**
     * Reflects the check of the current text; false during the 300 ms debounce and the request.
     */
    public boolean checkInputPasswordValid() {
        return isApiPasswordValid;
    }

    /**
     * Shows the password error if the password hasn't passed the password check.
     */
    public final void checkFormErrorPasswordValid() {
        // An empty field gets the enter-password prompt; otherwise a rejected or still-pending
        // check shows the warning built from the last check message.
        if (!checkInputPasswordValid()) {
            if (null != etPassword && TextUtils.isEmpty(etPassword.getText())) {
                setPasswordError(getString(R.string.xd_login_pleaseEnterPassword));
            } else {
                setPasswordError(NWPasswordChecker.getWarningSignMessage(mApiPasswordErrMsg));
            }
        }
    }

    /**
     * Trimmed input is tried as a phone number first and then as an email, so text accepted by
     * both counts as phone. Empty input is invalid and leaves isRegisterByPhone false, since the
     * flag is reset before the length test.
     */
    public boolean checkInputRegisterByValid() {
        boolean isValid = false;
        if (null != etRegisterBy) {
            String inputStr = ForumHelper.trimmedText(etRegisterBy);
            isRegisterByPhone = false;
            if (inputStr.length() > 0) {
                if (AppUtil.isPhoneNumberValid(inputStr)) {
                    isValid = true;
                    isRegisterByPhone = true;
                } else {
                    if (AppUtil.isValidEmail(inputStr))
                        isValid = true;
                }
                TUtil.log(TAG, String.format("checkInputRegisterByValid() isRegisterByPhone: %s, valid: %s", isRegisterByPhone, isValid));
            }
        }
        return isValid;
    }

    /**
     * Needs both the server's acceptance and non-blank trimmed text; whitespace-only input fails
     * even while acceptance is still set.
     */
    public boolean checkInputUsernameValid() {
        return isUsernameAccepted && null != etUsername && ForumHelper.trimmedTextLength(etUsername) > 0;
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving after the fragment has lost its activity are ignored.
        if (getLifecycleActivity() == null) {
            return;
        }

        // Every click except the mask checkbox and the suggestion link hides the keyboard.
        if (view.getId() != R.id.cbPasswordMask &&
                view.getId() != R.id.tvRandomUsername) {
            TUtil.hideKeyboard(getLifecycleActivity());
        }

        if (view.getId() == R.id.btnNext) {
            // Recomputing first makes checkPass judge the current input rather than states left by
            // an earlier edit or response.
            checkPostCreateSteps();
            if (checkPass()) {
                GAHelper.log_register_event(getLifecycleActivity(), getArguments() != null ? getArguments().getString("ga_from") : null);
                clearFormErrors();

                // With the captcha feature on, registration is sent only from the reCAPTCHA
                // success callback and only with a valid token; otherwise it is sent directly.
                if (FeatureManager.shouldFeatureOn(getContext(), "captcha_for_register")) {
                    if (getLifecycleActivity() != null) {
                        ReCaptchaUtil.verifyWithRecaptcha(getLifecycleActivity(), "member_register", new ReCaptchaUtil.Callback() {
                            @Override
                            public void OnSuccess(String tokenResponse) {
                                if (AppUtil.isValidStr(tokenResponse)) {
                                    TUtil.log(TAG, "verifyWithRecaptcha() SUCCESS");
                                    recaptchaToken = tokenResponse;
                                    fireMemberRegister();
                                }
                            }

                            @Override
                            public void OnFailure(String token, Exception e) {
                                // Failures with no exception, or with a Google or Huawei
                                // ApiException, show no toast; other exceptions are toasted with
                                // their message. In every failure case no register request is
                                // sent.
                                if (null != e &&
                                        !(e instanceof ApiException) &&
                                        !(e instanceof com.huawei.hms.common.ApiException)
                                ) {
                                    AppUtil.showToastStatusMsg(getLifecycleActivity(), String.format("Error: %s", e.getMessage()) , null);
                                }
                            }
                        });
                    }
                } else {
                    fireMemberRegister();
                }
            } else {
                // Shows an error for each failing field and shakes Next; the terms error is set by
                // checkPass itself.
                clearFormErrors();
                if (!checkInputUsernameValid())
                    setUsernameError(getString(R.string.xd_register_pleaseEnterUsername));
                checkFormErrorPasswordValid();
                if (!checkInputRegisterByValid())
                    setRegisterByError(getString(R.string.xd_register_pleaseEnterCorrectEmailPhone));

                AppUtil.uiShake(getLifecycleActivity(), btnNext, 100);
            }
        } else if (view.getId() == R.id.cbPasswordMask) {
            updatePasswordMaskView();
        } else if (view.getId() == R.id.btnViewAsGuest) {
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().onBackPressed();
            }
        } else if (view.getId() == R.id.btnFbRegister) {
            GAHelper.log_click_on_facebook_register(getLifecycleActivity());
            // Facebook registration is handed off over EventBus as an FbLoginActionMsg tagged with
            // this screen's name.
            EventBus.getDefault().post(new LoReMainFragment.FbLoginActionMsg(getScreenName()));
        } else if (view.getId() == R.id.tvRandomUsername) {
            fireUsernameSuggestion();
        }
    }

    /**
     * Suggest a username that isn't being occupied currently.
     */
    public void fireUsernameSuggestion() {
        // On success the suggested name is filled in by mSuggestUsernameSuccessResponse; failures
        // go to a toasting error listener.
        TPhoneService.newInstance(LoReRegisterFragment.this).memberSuggestUsername(mSuggestUsernameSuccessResponse, new ToastErrorListener(getLifecycleActivity()));
    }

    /**
     * Asks the server whether the typed username can be used; strings that AppUtil.isValidStr
     * rejects send nothing and leave isUsernameAccepted unchanged.
     */
    public void fireCheckUsernameExistance() {
        String username = etUsername.getText().toString();
        if(AppUtil.isValidStr(username)) {
            TPhoneService.newInstance(LoReRegisterFragment.this).memberCheckUsernameExistance(new Response.Listener<TChecktUsernameExistanceWrapper>() {
                @Override
                public void onResponse(final TChecktUsernameExistanceWrapper response) {
                    // Any non-null reply counts as acceptance; the wrapper's contents aren't
                    // inspected.
                    if (response != null) {
                        isUsernameAccepted = true;
                        setUsernameError(null);
                        checkPostCreateSteps();
                    }
                }
            }, new ToastErrorListener(getLifecycleActivity()) {
                @Override
                public boolean handleErrorResponse(VolleyError error) {
                    if (getLifecycleActivity() != null) {
                        // The message is resolved before the base listener runs. When the base
                        // listener leaves the error unhandled, the username is marked rejected,
                        // its check point recomputed, the message shown, and the cursor put at the
                        // end of the focused field.
                        String errorMessage = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                        if (!super.handleErrorResponse(error)) {
                            isUsernameAccepted = false;
                            checkPostCreateSteps();
                            setUsernameError(errorMessage);
                            if (null != etUsername) {
                                etUsername.setSelection(etUsername.getText().length());
                                etUsername.requestFocus();
                            }
                        }

                    }
                    // Always reports the error as handled, whether or not the fragment still has
                    // an activity.
                    return true;
                }
            }, username);
        }
    }

    /**
     * This is used for suggesting a username that isn't being occupied currently.
     */
    private Response.Listener<TSuggestUsernameWrapper> mSuggestUsernameSuccessResponse = new Response.Listener<TSuggestUsernameWrapper>() {
        @Override
        public void onResponse(TSuggestUsernameWrapper response) {
            // Fills the suggested name, moves the cursor to its end and focuses the field. setText
            // fires afterTextChanged, but isUsernameAccepted isn't changed here, so the username
            // check point follows the last existence check result.
            if (null != response && null != response.getSuggestUsernameList()) {
                if (null != etUsername) {
                    etUsername.setText(response.getSuggestUsernameList().getUsername());
                    etUsername.setSelection(etUsername.getText().length());
                    etUsername.requestFocus();
                }
                GAHelper.log_clicks_on_suggest_username(getLifecycleActivity(), getString(R.string.xd_ga_register));
                setUsernameError(null);
                checkPostCreateSteps();
            }
        }
    };

    /**
     * Each setter skips a view that isn't bound yet and passes the message through TUtil.Null2Str,
     * so null is accepted.
     */
    public void setUsernameError(String errorMsg) {
        if (null != tvUsernameError) {
            tvUsernameError.setText(TUtil.Null2Str(errorMsg));
        }
    }

    public void setPasswordError(String errorMsg) {
        if (null != tvPasswordError) {
            tvPasswordError.setText(TUtil.Null2Str(errorMsg));
        }
    }

    public void setRegisterByError(String errorMsg) {
        if (null != tvRegisterByError) {
            tvRegisterByError.setText(TUtil.Null2Str(errorMsg));
        }
    }

    /**
     * Only IME_ACTION_DONE is consumed, by clicking Next when it exists; other actions return
     * false so default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (null != btnNext) {
                btnNext.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * Applies the checkbox state to the password field's masking; called on mask clicks and once
     * from onActivityCreated.
     */
    public void updatePasswordMaskView() {
        if (null != cbPasswordMask) {
            AppUtil.setPasswordMask(etPassword, cbPasswordMask.isChecked());
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shared by the username and register-by fields, so every edit in either recomputes all three
     * check points.
     */
    @Override
    public void afterTextChanged(Editable s) {
        checkPostCreateSteps();
    }

    /**
     * Stops reCAPTCHA user detection while paused; onResume starts it again, keeping the two calls
     * paired.
     */
    @Override
    public void onPause() {
        ReCaptchaUtil.stopUserDetect(getLifecycleActivity());
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ReCaptchaUtil.startUserDetect(getLifecycleActivity());
    }

    /**
     * Builds an AutoLogin from the three fields and sends the register request with the stored
     * reCAPTCHA token. A wait dialog is shown before the request and closed first in both the
     * success and the error handler. isRegisterByPhone must already be current, which the Next
     * path ensures by calling checkPostCreateSteps.
     */
    public void fireMemberRegister() {
        TUtil.log(TAG, ForumHelper.newBuilderFromString("fireMemberRegister() isRegisterByPhone: ").append(isRegisterByPhone).toString());
        if(getLifecycleActivity() != null) {
            String username = ForumHelper.textValue(etUsername);
            String password = ForumHelper.textValue(etPassword);
            String regValue = ForumHelper.textValue(etRegisterBy);

            // Phone registrations use "phone" for both values; email registrations set login type
            // "username" and report "email" to analytics.
            String regType = isRegisterByPhone ? "phone" : "username";
            String regBy = isRegisterByPhone ? "phone" : "email";

            final AutoLogin autoLogin = new AutoLogin();
            autoLogin.setSite_id("D");
            autoLogin.setLoginType(regType);
            autoLogin.setLoginUsername(username);
            autoLogin.setLoginPassword(password);
            autoLogin.setLoginEmailPhone(regValue);

            AppUtil.showWaitDialog(getLifecycleActivity());
            TPhoneService.newInstance(LoReRegisterFragment.this).memberRegister(
                    new Response.Listener<TStatusWrapper>() {
                        @Override
                        public void onResponse(TStatusWrapper wrapper) {
                            AppUtil.closeWaitDialog();

                            // The host receives success only when the reply carries a status,
                            // whose message is stored on the AutoLogin first; analytics still log
                            // when the status is missing.
                            if (getLifecycleActivity() != null && null != wrapper) {
                                TStatus tStatus = wrapper.getStatus();
                                if (null != tStatus) {
                                    String statusMessage = tStatus.getMessage();
                                    autoLogin.setStatusMessage(statusMessage);
                                    mCallbacks.onRegisterDone(true, autoLogin, null);
                                }

                                // --------------------------------------------------------------------------------
                                // Below is the google analytics tracing code
                                // --------------------------------------------------------------------------------
                                GAHelper.log_register_successfully_event(getLifecycleActivity(), getArguments() != null ? getArguments().getString("ga_from") : null);
                                FabricHelper.logSignUp(getLifecycleActivity(), regBy,true, null, null, null);
                            }
                        }
                    },
                    new ToastErrorListener(getLifecycleActivity()) {
                        @Override
                        public boolean handleErrorResponse(VolleyError error) {
                            AppUtil.closeWaitDialog();

                            if (getLifecycleActivity() != null) {
                                String errorMessage = VolleyErrorHelper.getMessage(error, getLifecycleActivity());
                                String stringCode   = null;
                                String statusMessage = null;
                                // Field routing happens only when the base listener leaves the
                                // error unhandled and it is an NWServiceStatusError.
                                if (!super.handleErrorResponse(error)) {
                                    if(error != null) {
                                        if(error instanceof NWServiceStatusError) {
                                            final NWServiceStatusError serviceError = (NWServiceStatusError) error;
                                            final TStatus tStatus = serviceError.getTstatus();
                                            if(tStatus != null) {
                                                stringCode = tStatus.getCode();
                                                statusMessage = tStatus.getMessage();
                                                // The three username codes mark the username check
                                                // point Inactive and show the message there. A code
                                                // containing "email" or "phone" goes to the
                                                // register-by field, one containing "passwd" goes to
                                                // the password field, and anything else goes to the
                                                // username field. The tests run in that order, so a
                                                // code containing both "email" and "passwd" lands on
                                                // the register-by field.
                                                if (ERR_CODE_PROFILE_USERNAME_DUPLICATE.equals(tStatus.getCode()) ||
                                                        ERR_CODE_PROFILE_USERNAME_TOOSHORT.equals(tStatus.getCode()) ||
                                                        ERR_CODE_PROFILE_USERNAME_TOOLONG.equals(tStatus.getCode())) {
                                                    if (cpvUsername != null)
                                                        cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
                                                    setUsernameError(errorMessage);
                                                } else if (TUtil.Null2Str(tStatus.getCode()).contains("email") || TUtil.Null2Str(tStatus.getCode()).contains("phone")) {
                                                    if (cpvRegisterBy != null)
                                                        cpvRegisterBy.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
                                                    setRegisterByError(errorMessage);
                                                } else if (TUtil.Null2Str(tStatus.getCode()).contains("passwd")) {
                                                    if (cpvPassword != null)
                                                        cpvPassword.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
                                                    setPasswordError(errorMessage);
                                                } else {
                                                    setUsernameError(errorMessage);
                                                }
                                            } else {
                                                // A service error without a status still shows its
                                                // message under the username.
                                                setUsernameError(errorMessage);
                                            }
                                        }
                                    }
                                }

                                // Logs the failure with whatever code and message were extracted,
                                // each null when none was.
                                FabricHelper.logSignUp(getLifecycleActivity(), regBy, false, stringCode, statusMessage, null);
                            }

                            // The failure callback fires even when the fragment has lost its
                            // activity, unlike the success path.
                            mCallbacks.onRegisterDone(false, autoLogin, error);
                            return true;
                        }
                    }, username, password, regValue, recaptchaToken);
        }
    }

    /**
     * Receives the asynchronous password check of the register form. The result is written into the
     * fragment first because checkFormErrorPasswordValid and checkPostCreateSteps read those fields.
     */
    public static class RegisterPasswordCheckCallback implements NWPasswordChecker.Callback {
        public final LoReRegisterFragment fragment;

        public RegisterPasswordCheckCallback(LoReRegisterFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * A pass clears only the password error, and a failure shows it; check points are
         * recomputed last so the password one reflects isPassed.
         */
        @Override
        public void onCheckResult(boolean isPassed, String errorMessage) {
            fragment.isApiPasswordValid = isPassed;
            fragment.mApiPasswordErrMsg = errorMessage;
            TUtil.log(LoReRegisterFragment.TAG, String.format("\t>> NWPasswordChecker::onCheckResult isPassed: %s, ErrMsg: %s", isPassed, errorMessage));

            if (isPassed) {
                fragment.setPasswordError(null);
            } else {
                fragment.checkFormErrorPasswordValid();
            }
            fragment.checkPostCreateSteps();
        }
    }
}
