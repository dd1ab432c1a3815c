/*
 * Runs a forum login screen that collects a login identifier (username, uid or phone), a password
 * and, when the server asks for it, a security question and answer, then submits them through
 * MemberManager. Every text edit and option change reruns checkPostCreateSteps, which sets four
 * checkpoint views to Pass, Active or Inactive, and the login button submits only when all four
 * read Pass. The result comes back through onLoginFinished, which either reports success to the
 * host activity's Callbacks or shows errors, reveals the security Q&A section, or shows an alert
 * dialog sent by the server. EventBus events, received between onStart and onStop, prefill the
 * identifier and animate the reason text.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TGlobalMessage;
import soldelia.forum.dto.TMemberLoginWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.ui.PostCheckPointView;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;
import unnamed.LoginCancelListener;
import unnamed.LoReConfirmClickListener;
import unnamed.LoReCancelClickListener;

/**
 * The host activity must implement Callbacks, which onAttach enforces. The fragment itself is the
 * text watcher, editor-action handler and click handler for its views, and it is also the
 * MemberManager callback that receives login results.
 */
public class LoReLoginFragment extends BaseFragment implements
        View.OnClickListener,
        TextWatcher, TextView.OnEditorActionListener,
        MemberManager.Callbacks {
    public static final String TAG = LoReLoginFragment.class.getSimpleName();
    public static final String BUNDLE_KEY_REASON = "BUNDLE_KEY_REASON";
    public static final String BUNDLE_KEY_IS_QUICK_REG = "BUNDLE_KEY_IS_QUICK_REG";

    /**
     * The source is stored under "ga_from", which the login tap later sends to analytics, and the
     * message is stored under the reason key. isQuickReg hides the view-as-guest button.
     */
    public static LoReLoginFragment newInstance(String source, String message, boolean isQuickReg) {
        LoReLoginFragment fragment = new LoReLoginFragment();
        Bundle b = ForumHelper.bundleWithTwoStrings("ga_from",
                source,
                "BUNDLE_KEY_REASON",
                message);
        b.putBoolean("BUNDLE_KEY_IS_QUICK_REG", isQuickReg);
        fragment.setArguments(b);
        return fragment;
    }



    public EditText etUsername;
    public EditText etPassword;
    public CheckBox cbPasswordMask;

    public TextView tvReason;
    public TextView tvLoginType;
    public TextView tvUsernameError;
    public TextView tvPasswordError;

    public View wrapperSecurityQna;
    public EditText etSecurityAnswer;
    public TextView tvSecurityQuestion;
    public TextView tvSecurityAnswerError;




    /**
     * There is one checkpoint per input step, and checkPass treats the form as complete only when
     * all four are in the Pass state.
     */
    public PostCheckPointView cpvUsername;
    public PostCheckPointView cpvPassword;
    public PostCheckPointView cpvSecurityQuestion;
    public PostCheckPointView cpvSecurityAnswer;

    public View btnFbLogin;
    public View btnLogin;
    public View btnForgetPassword;
    public View btnViewAsGuest;

    /**
     * The list is filled with the four checkpoints in onViewCreated and emptied in onDestroyView,
     * so a recreated view does not leave views from the old layout in the list that checkPass
     * iterates.
     */
    public ArrayList<PostCheckPointView> mPostCheckPointViews = new ArrayList<>();

    public String mReasonStr;
    public boolean isQuickReg = false;
    /**
     * This is set only when a stored quick-gen username is restored. A successful login under a
     * different username then removes the stored one.
     */
    public String mLastLoginUsername;

    /**
     * This no-op default keeps mCallbacks non-null until onAttach replaces it with the host
     * activity.
     */
    public static Callbacks sDummyCallbacks = new Callbacks() {
        @Override
        public void onLoginDone(boolean isSuccess, VolleyError error) {}
    };
    public Callbacks mCallbacks = sDummyCallbacks;



    /**
     * Holds the login identifier kind as mapped in fireMemberLogin: 1 is uid, 2 is phone, and 0 or
     * any other value is username. It also selects the keyboard and the length limit in
     * updateLoginTypeView.
     */
    public int mLoginTypeId = 0;
    /**
     * This becomes true only when a failed login returns the status code login_secques, and it is
     * reset at the start of every login result.
     */
    public boolean isSecurityQuestionRequired = false;
    /**
     * Holds the index of the chosen security question. While it is 0,
     * checkInputSecurityAnswerValid accepts an empty answer.
     */
    public int mSecurityQuestionId = 0;
    /**
     * Holds the type string of the last submitted login, so that onLoginFinished can log it
     * together with the outcome.
     */
    public String mLoginTypeStr = "";

    @Override
    public String getScreenName() {
        return getString(R.string.xd_ga_login);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lore_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arguments may be absent, in which case no reason is shown and the guest button stays
        // visible.
        Bundle b = getArguments();
        if (null != b) {
            mReasonStr = b.getString("BUNDLE_KEY_REASON");
            isQuickReg = b.getBoolean("BUNDLE_KEY_IS_QUICK_REG");
        }

        // The checkpoints are bound before any text listener is attached, because the setText
        // calls below fire afterTextChanged, and checkPostCreateSteps uses these views without
        // null checks.
        cpvUsername = ((PostCheckPointView)view.findViewById(R.id.cpvUsername));
        cpvPassword = ((PostCheckPointView)view.findViewById(R.id.cpvPassword));
        cpvSecurityQuestion = ((PostCheckPointView)view.findViewById(R.id.cpvSecurityQuestion));
        cpvSecurityAnswer = ((PostCheckPointView)view.findViewById(R.id.cpvSecurityAnswer));
        mPostCheckPointViews.add(cpvUsername);
        mPostCheckPointViews.add(cpvPassword);
        mPostCheckPointViews.add(cpvSecurityQuestion);
        mPostCheckPointViews.add(cpvSecurityAnswer);

        wrapperSecurityQna = view.findViewById(R.id.wrapperSecurityQna);

        etUsername = ((EditText)view.findViewById(R.id.etUsername));
        etUsername.addTextChangedListener(this);

        etPassword = ((EditText)view.findViewById(R.id.etPassword));
        etPassword.addTextChangedListener(this);
        etPassword.setOnEditorActionListener(this);
        AppUtil.disableInputSpaceOnEditText(etPassword);

        etSecurityAnswer = ((EditText)view.findViewById(R.id.etSecurityAnswer));
        etSecurityAnswer.addTextChangedListener(this);
        etSecurityAnswer.setOnEditorActionListener(this);

        tvLoginType = ((TextView)view.findViewById(R.id.tvLoginType));
        tvLoginType.setOnClickListener(this);

        tvSecurityQuestion = ((TextView)view.findViewById(R.id.tvSecurityQuestion));
        tvSecurityQuestion.setOnClickListener(this);

        tvPasswordError = ((TextView)view.findViewById(R.id.tvPasswordError));
        tvUsernameError = ((TextView)view.findViewById(R.id.tvUsernameError));
        tvSecurityAnswerError = ((TextView)view.findViewById(R.id.tvSecurityAnswerError));

        tvReason = ((TextView)view.findViewById(R.id.tvReason));

        btnLogin = view.findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        btnViewAsGuest = view.findViewById(R.id.btnViewAsGuest);
        // Quick registration offers no guest fallback, so the button is removed and left without a
        // click listener.
        if (isQuickReg) {
            btnViewAsGuest.setVisibility(View.GONE);
        } else {
            btnViewAsGuest.setVisibility(View.VISIBLE);
            btnViewAsGuest.setOnClickListener(this);
        }

        btnForgetPassword = view.findViewById(R.id.btnForgetPassword);
        btnForgetPassword.setOnClickListener(this);

        cbPasswordMask = ((CheckBox)view.findViewById(R.id.cbPasswordMask));
        cbPasswordMask.setOnClickListener(this);

        btnFbLogin = view.findViewById(R.id.btnFbLogin);
        btnFbLogin.setOnClickListener(this);


        // The initial checkpoint states are set first, then the labels. updateLoginTypeView,
        // called inside updateAllViews, clears the username field and resets its input type and
        // length filter.
        checkPostCreateSteps();
        updateAllViews();

        if (null == getLifecycleActivity()) {
            return;
        }
        // A stored username is restored only while the quickgen feature is on and the activity is
        // still attached.
        if (!FeatureManager.shouldFeatureOn(getLifecycleActivity(), "quickgen")) {
            return;
        }

        String username = PrefUtil.getString(getLifecycleActivity(), "PREF_KEY_LOGIN_USERNAME");
        // The type is forced to username (0) before setText because updateLoginTypeView empties
        // the field, so reversing the order would wipe the restored name.
        if (AppUtil.isValidAvatar(username)) {
            mLoginTypeId = 0;
            updateLoginTypeView();
            etUsername.setText(username);
            mLastLoginUsername = username;
            TUtil.log(TAG, String.format("restoreQuickGenLoginUsernameIfApplicable done! username: %s", username));
        }
    }


    @Override
    public void onDestroyView() {
        mPostCheckPointViews.clear();
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // registerSticky also delivers the latest sticky events of the handled types right away,
        // so a pending PreloadLoginDataActionMsg is applied on start. onStop unregisters to match.
        EventBus.getDefault().registerSticky(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        // The preload message was already delivered at registration, so it is removed here.
        // Otherwise each later onStart would apply it again and overwrite what the user typed.
        PreloadLoginDataActionMsg stickyEvent = EventBus.getDefault().getStickyEvent(PreloadLoginDataActionMsg.class);
        if (stickyEvent != null) {
            TUtil.log(TAG, "onResume() EventBus StickyEvent found: PreloadLoginDataActionMsg");
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(PreloadLoginDataActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(PreloadLoginDataActionMsg)");
        // Maps the server type string to the local id: uid gives 1 and username gives 0, both
        // using the login username, and phone gives 2 using the email/phone field. An unknown type
        // matches no case, so the id and the field stay as they are.
        AutoLogin predefinedData = msg.autoLogin;
        if (predefinedData != null) {
            String type = predefinedData.getLoginType();
            String username = null;

            if (null != type) {
                switch (type) {
                    case "uid":
                        mLoginTypeId = 1;
                        username = predefinedData.getLoginUsername();
                        break;
                    case "username":
                        mLoginTypeId = 0;
                        username = predefinedData.getLoginUsername();
                        break;
                    case "phone":
                        mLoginTypeId = 2;
                        username = predefinedData.getLoginEmailPhone();
                        break;
                }

                // updateLoginTypeView clears the field and resets its filter, so the prefilled
                // text is set afterwards. For a phone login the new 8-character filter applies to
                // it.
                if (null != username) {
                    updateLoginTypeView();
                    etUsername.setText(username);
                }

                TUtil.log(TAG, "onEventMainThread(PreloadLoginDataActionMsg) data pre-filled");
            }
        }
    }

    public void onEventMainThread(LoginAnimateReasonActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(LoginAnimateReasonActionMsg)");
        // Show the reason with a pop-up animation unless one is still running
        if (tvReason != null && AppUtil.isValidStr(mReasonStr)
                && (tvReason.getAnimation() == null || tvReason.getAnimation().hasEnded())) {
            // When a reason exists, tvReason starts INVISIBLE (see updateReasonView). It becomes
            // visible here, and the pop-up animation begins after a 150 ms offset.
            tvReason.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getLifecycleActivity(), R.anim.overscale_showup);
            animation.setStartOffset(150);
            tvReason.startAnimation(animation);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any edit in the username, password or answer field recomputes all checkpoint states, so
        // the form's pass state follows the text as it is typed.
        checkPostCreateSteps();
    }



    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action on the password or answer field is handled. It runs the same
        // validation and submission as tapping the login button, and returning true consumes the
        // action.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE: {
                // action done
                if (null != btnLogin) {
                    btnLogin.performClick();
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard stays open for taps that open a picker dialog or toggle the password mask,
        // and it is hidden for every other handled view.
        if (v.getId() != R.id.tvSecurityQuestion &&
            v.getId() != R.id.tvLoginType &&
            v.getId() != R.id.cbPasswordMask) {
            TUtil.hideKeyboard(getLifecycleActivity());
        }

        if (v.getId() == R.id.btnLogin) { // login
            // The states are recomputed first so that checkPass reads the current input rather
            // than states left behind by a previous failed login.
            checkPostCreateSteps();

            if (checkPass()) {
                GAHelper.log_login_event(getLifecycleActivity(), getArguments().getString("ga_from"));
                // Error texts from an earlier attempt are cleared before submitting.
                setUsernameError(null);
                setPasswordError(null);
                setSecurityAnswerError(null);
                fireMemberLogin();
            } else {
                // All three errors are cleared first and then set only for the failing fields. For
                // example, an empty password with a valid username shows only the password error.
                setUsernameError(null);
                setPasswordError(null);
                setSecurityAnswerError(null);
                if (!checkInputUsernameValid()) {
                    // The username message includes the current login type's name, such as the
                    // phone type's name when mLoginTypeId is 2.
                    setUsernameError(getString(R.string.xd_login_pleaseEnterUsernameField, MemberManager.getLoginTypeName(getLifecycleActivity(), mLoginTypeId)));
                }
                if (!checkInputPasswordValid()) {
                    setPasswordError(getString(R.string.xd_login_pleaseEnterPassword));
                }
                if (!checkInputSecurityAnswerValid()) {
                    setSecurityAnswerError(getString(R.string.xd_login_securityanswererror));
                }
            }
        } else if (v.getId() == R.id.tvLoginType) {
            showLoginTypeOptions();
        } else if (v.getId() == R.id.tvSecurityQuestion) {
            showSecurityQuestionOptions();
        } else if (v.getId() == R.id.btnViewAsGuest) {
            // Viewing as a guest simply leaves this screen through the activity's back handling.
            if (getLifecycleActivity() != null) {
                getLifecycleActivity().onBackPressed();
            }
        } else if (v.getId() == R.id.btnForgetPassword) {
            NaviManager.viewForgetPassword(getLifecycleActivity(), null);
        } else if (v.getId() == R.id.cbPasswordMask) {
            updatePasswordMaskView();
        } else if (v.getId() == R.id.btnFbLogin) {
            GAHelper.log_click_on_facebook_login(getLifecycleActivity());
            // Facebook login is not performed here. An event carrying this screen's name is posted
            // on the EventBus for its subscriber to handle.
            EventBus.getDefault().post(new LoReMainFragment.FbLoginActionMsg(getScreenName()));
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throwing here makes a missing Callbacks implementation fail at attach time instead of
        // when a login succeeds.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    /**
     * When no security question is required, the question and answer steps are set straight to
     * Pass so they never block checkPass; otherwise all four start Inactive. The username and
     * password steps then become Pass or Active based on their inputs, and when the question is
     * required the answer step does the same.
     */
    public void checkPostCreateSteps() {
        if (!isSecurityQuestionRequired) {
            cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvPassword.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvSecurityQuestion.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            cpvSecurityAnswer.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
        } else {
            cpvUsername.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvPassword.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvSecurityQuestion.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
            cpvSecurityAnswer.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
        }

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

        if (isSecurityQuestionRequired) {
            // The question step passes for any non-negative id, including the default 0.
            if (mSecurityQuestionId >= 0) {
                cpvSecurityQuestion.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            }

            if (checkInputSecurityAnswerValid()) {
                cpvSecurityAnswer.setCheckPointState(PostCheckPointView.CheckPointState.Pass);
            } else {
                cpvSecurityAnswer.setCheckPointState(PostCheckPointView.CheckPointState.Active);
            }
        }
    }


    /**
     * Input is valid when it is non-empty after trimming, and for phone logins (id 2) the trimmed
     * text must also pass AppUtil.isPhoneNumberValid. For example, three spaces trim to length 0
     * and fail for every type.
     */
    public boolean checkInputUsernameValid() {
        if (null != etUsername && 0 < ForumHelper.trimmedTextLength(etUsername)) {
            String input = ForumHelper.trimmedText(etUsername);

            if (mLoginTypeId == 2 && !AppUtil.isPhoneNumberValid(input)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Only checks that some trimmed text exists; no length or character rule is applied here.
     */
    public boolean checkInputPasswordValid() {
        if (null != etPassword && 0 < ForumHelper.trimmedTextLength(etPassword)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Question id 0 needs no answer, so it returns true even with an empty field. Any other id
     * requires non-empty trimmed text.
     */
    public boolean checkInputSecurityAnswerValid() {
        if (mSecurityQuestionId == 0) {
            return true;
        }

        if (null != etSecurityAnswer && 0 < ForumHelper.trimmedTextLength(etSecurityAnswer)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the stored states only, so the result is meaningful right after checkPostCreateSteps.
     * With an empty list it returns true.
     */
    public boolean checkPass() {
        for (PostCheckPointView pcpv : mPostCheckPointViews) {
            if (pcpv.getCheckPointState() != PostCheckPointView.CheckPointState.Pass) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null error clears the shown text through TUtil.Null2Str, and the two setters below behave
     * the same way.
     */
    public void setUsernameError(String error) {
        if (tvUsernameError != null) {
            tvUsernameError.setText(TUtil.Null2Str(error));
        }
    }

    public void setPasswordError(String error) {
        if (tvPasswordError != null) {
            tvPasswordError.setText(TUtil.Null2Str(error));
        }
    }

    public void setSecurityAnswerError(String error) {
        if (tvSecurityAnswerError != null) {
            tvSecurityAnswerError.setText(TUtil.Null2Str(error));
        }
    }

    /**
     * updateLoginTypeView empties the username field, so callers that want a prefilled name must
     * set it after this runs.
     */
    public void updateAllViews() {
        updateSecurityQnaView();
        updateLoginTypeView();
        updateReasonView();
    }

    public void updateSecurityQnaView() {
        if (wrapperSecurityQna != null) {
            // GONE removes the Q&A section from the layout entirely while no security question is
            // required.
            wrapperSecurityQna.setVisibility(isSecurityQuestionRequired ? View.VISIBLE: View.GONE);
        }

        updateSecurityQuestionView();
    }

    public void updateLoginTypeView() {
        if (tvLoginType != null) {
            String loginTypeStr = MemberManager.getLoginTypeName(tvLoginType.getContext(), mLoginTypeId);
            tvLoginType.setText(loginTypeStr);
        }

        if (etUsername != null) {
            // Only username logins get a text keyboard, while uid and phone both get the phone
            // keyboard. Phone input is capped at 8 characters, against 40 for the other types.
            if (mLoginTypeId == 0) {
                etUsername.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                etUsername.setInputType(InputType.TYPE_CLASS_PHONE);
            }

            int maxLength = mLoginTypeId == 2 ? 8 : 40;
            InputFilter.LengthFilter filter = new InputFilter.LengthFilter(maxLength);
            // setFilters replaces the whole filter array, so after each call this length filter is
            // the only filter on the field.
            etUsername.setFilters(new InputFilter[] { filter });
            // Switching the type always empties the field, so text entered for one type is never
            // submitted as another.
            etUsername.setText("");
        }
    }

    public void updateSecurityQuestionView() {
        if (tvSecurityQuestion != null) {
            String questionStr =  MemberManager.getSecurityQuestionName(tvSecurityQuestion.getContext(), mSecurityQuestionId);
            tvSecurityQuestion.setText(questionStr);
        }
    }

    public void updatePasswordMaskView() {
        if (cbPasswordMask != null) {
            // The click has already toggled the checkbox, so its new checked state is passed
            // straight to AppUtil.setPasswordMask.
            boolean isMasked = cbPasswordMask.isChecked();
            AppUtil.setPasswordMask(etPassword, isMasked);
        }
    }



    public void updateReasonView() {
        if (tvReason != null) {
            if (AppUtil.isValidStr(mReasonStr)) {
                tvReason.setText(mReasonStr);
                // INVISIBLE keeps the reason's space in the layout but hides it until
                // LoginAnimateReasonActionMsg reveals it. Without a reason the view is GONE and
                // takes no space.
                tvReason.setVisibility(View.INVISIBLE);
            } else {
                tvReason.setText("");
                tvReason.setVisibility(View.GONE);
            }
        }
    }



    public void showLoginTypeOptions() {
        if (getLifecycleActivity() != null) {
            final String[] options = MemberManager.getLoginTypes(getLifecycleActivity());
            if (options != null && options.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setCancelable(true);
                // The current type is pre-checked, and an index outside the options falls back to
                // 0 (username). After a choice, the username field is cleared, the checkpoints are
                // recomputed and the dialog closes. For example, picking the third option sets id
                // 2, which gives the phone keyboard and the 8-character limit.
                builder.setSingleChoiceItems(options, mLoginTypeId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0 && which < options.length) {
                            mLoginTypeId = which;
                        } else {
                            mLoginTypeId = 0;
                        }

                        updateLoginTypeView();
                        checkPostCreateSteps();
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    public void showSecurityQuestionOptions() {
        if (getLifecycleActivity() != null) {
            final String[] options = MemberManager.getSecurityQuestions(getLifecycleActivity());
            if (options != null && options.length > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setCancelable(true);
                // This follows the login-type picker's pattern: the chosen index becomes the
                // question id, and an out-of-range index falls back to 0. Recomputing the
                // checkpoints makes the answer optional again when 0 is chosen.
                builder.setSingleChoiceItems(options, mSecurityQuestionId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0 && which < options.length) {
                            mSecurityQuestionId = which;
                        } else {
                            mSecurityQuestionId = 0;
                        }
                        updateSecurityQuestionView();
                        checkPostCreateSteps();
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    public void fireMemberLogin() {
        TUtil.log(TAG, "fireMemberLogin()");
        if (getLifecycleActivity() == null) {
            return;
        }

        // All fields are passed to loginByForum even when no security question is required, and
        // the question id is passed as its decimal string, such as "0".
        String username = ForumHelper.textValue(etUsername);
        String password = ForumHelper.textValue(etPassword);
        String securityQuestionId = String.valueOf(mSecurityQuestionId);
        String securityQuestionAnswer = ForumHelper.textValue(etSecurityAnswer);

        String type = "uid";
        switch (mLoginTypeId) {
            case 1:
                type = "uid";
                break;
            case 2:
                type = "phone";
                break;
            default:
                type = "username";
                break;
        }

        // The type is kept for the outcome logging in onLoginFinished.
        mLoginTypeStr = type;


        // The wait dialog opened here is closed at the top of onLoginFinished. This fragment is
        // passed as the callback that receives the result.
        AppUtil.showWaitDialog(getLifecycleActivity());
        MemberManager.getInstance(getLifecycleActivity()).loginByForum(getLifecycleActivity(), type, username, password, securityQuestionId, securityQuestionAnswer, this);
    }

    @Override
    public void onLoginFinished(boolean isSuccess, VolleyError error) {
        String TAG = LoReLoginFragment.TAG;
        AppUtil.closeWaitDialog();

        // The flag is reset before the result is inspected, so only a fresh login_secques status
        // asks for the Q&A section again.
        isSecurityQuestionRequired = false;

        if (!isSuccess) {
            if (getLifecycleActivity() != null) {
                String errorMsg = VolleyErrorHelper.getMessage(error, getLifecycleActivity());

                String errorCode = null;
                String serverMsg = null;

                // Every failure, a network error or timeout too, shows its message under the
                // password.
                setPasswordError(errorMsg);

                // Status errors carry the server's TStatus. The code login_secques means a
                // security question is needed, so the Q&A section is revealed and the checkpoints
                // are recomputed, leaving the answer step Active until it is filled.
                if (error != null && error instanceof NWServiceStatusError) {
                    NWServiceStatusError statusError = (NWServiceStatusError) error;

                    TStatus tstatus = statusError.getTstatus();
                    if (tstatus != null && "login_secques".equals(tstatus.getCode())) {
                        isSecurityQuestionRequired = true;
                        updateSecurityQnaView();
                        checkPostCreateSteps();
                    } else {
                        // For other status failures the password and answer steps are shown as
                        // Inactive, and the next edit or login tap recomputes them.
                        if (cpvPassword != null) {
                            cpvPassword.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
                        }
                        if (cpvSecurityAnswer != null) {
                            cpvSecurityAnswer.setCheckPointState(PostCheckPointView.CheckPointState.Inactive);
                        }
                    }
                    // The code and message are kept only for the failure logging below; non-status
                    // errors leave both null.
                    if (tstatus != null) {
                        errorCode = tstatus.getCode();
                        serverMsg = tstatus.getMessage();
                    }

                    // Show the alert message provided with the login response, if any
                    if (getLifecycleActivity() != null && tstatus != null && statusError.getObject() != null
                            && statusError.getObject() instanceof TMemberLoginWrapper) {
                        // The alert dialog needs both a TStatus and a TMemberLoginWrapper payload
                        // that has an alert message. An empty alert message falls back to the
                        // status message.
                        TMemberLoginWrapper loginWrapper = (TMemberLoginWrapper) statusError.getObject();
                        if (loginWrapper == null) {
                            TUtil.logError(TAG, "showAlertMessageByErrorIfApplicable() No response data, ignore action!");
                        } else {
                            TGlobalMessage alertMessage = loginWrapper.getAlertMessage();
                            if (alertMessage == null) {
                                TUtil.logError(TAG, "showAlertMessageByErrorIfApplicable() No alert message is provided, ignore action!");
                            } else {
                                if (TextUtils.isEmpty(alertMessage.getMessage())) {
                                    alertMessage.setMessage(tstatus.getMessage());
                                }
                                // The dialog can be dismissed only when a cancel button text is
                                // given, and the confirm text defaults to the general confirm
                                // string. For example, no cancel text gives a non-cancelable
                                // dialog with a single confirm button.
                                boolean isCancelable = !TextUtils.isEmpty(alertMessage.getCancelButton());
                                String confirmText = !TextUtils.isEmpty(alertMessage.getConfirmButton())
                                        ? alertMessage.getConfirmButton()
                                        : getLifecycleActivity().getString(R.string.xd_general_confirm);
                                String cancelText = alertMessage.getCancelButton();
                                String title = TUtil.Null2Str(alertMessage.getTitle());

                                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                                builder.setCancelable(isCancelable);
                                if (title.length() > 0) {
                                    builder.setTitle(title);
                                }
                                builder.setMessage(alertMessage.getMessage());
                                // The confirm and cancel listeners receive this fragment and the
                                // alert message, and cancelling the dialog goes to
                                // LoginCancelListener.INSTANCE.
                                builder.setPositiveButton(confirmText, new LoReConfirmClickListener(this, alertMessage));
                                if (isCancelable) {
                                    builder.setNegativeButton(cancelText, new LoReCancelClickListener(this, alertMessage));
                                    builder.setOnCancelListener(LoginCancelListener.INSTANCE);
                                }
                                builder.show();
                            }
                        }
                    }
                }

                // Failures are logged with the login type and, for status errors, the server code
                // and message.
                FabricHelper.logLogin(getLifecycleActivity(),
                        mLoginTypeStr,
                        false,
                        errorCode,
                        serverMsg,
                        null);
            }
        } else {
            FabricHelper.logLogin(getLifecycleActivity(),
                    mLoginTypeStr,
                    true,
                    null,
                    null,
                    null);

            // Compares the submitted username with the one restored at start. For example,
            // restoring abc and then logging in as xyz removes the stored name, while identical
            // names or no restored name keep it.
            String lastLoginUsername = ForumHelper.textValue(etUsername);
            if (AppUtil.isValidStr(lastLoginUsername) &&
                AppUtil.isValidStr(mLastLoginUsername) &&
                !lastLoginUsername.equals(mLastLoginUsername)) {

                // A different user logged in, clear the username stored previously.
                if (getLifecycleActivity() != null) {
                    PrefUtil.remove(getLifecycleActivity(), "PREF_KEY_LOGIN_USERNAME");
                    TUtil.logError(TAG, "clearQuickGenLoginUsername SUCCESS");
                }
            }



            // Only successful logins reach the host activity; failures stay on this screen with
            // their messages.
            if (mCallbacks != null) {
                mCallbacks.onLoginDone(isSuccess, error);
            }
        }
    }

    @Override
    public void onLogoutFinished(boolean isSuccess, VolleyError error) {

    }


    /**
     * A sticky event carrying data that prefills the login form; its type string is mapped in the
     * handler above.
     */
    public static class PreloadLoginDataActionMsg {
        public AutoLogin autoLogin;
        public PreloadLoginDataActionMsg(AutoLogin data) {
            autoLogin = data;
        }
    }

    /**
     * An event with no data that asks this screen to animate its reason text into view.
     */
    public static class LoginAnimateReasonActionMsg {
        public LoginAnimateReasonActionMsg() {

        }
    }


    /**
     * The host activity implements this to learn of a successful login.
     */
    public interface Callbacks {
        public void onLoginDone(boolean isSuccess, VolleyError error);
    }

}
