/*
 * Hosts the sign-in screen: it places one child fragment (login, multi-user login, register or
 * quick registration) into R.id.wrapperContent based on mActionMode, and keeps the two tab
 * indicators and labels in step with that mode. On creation it reads its arguments, restores saved
 * state, binds views and only then picks the first child, because changeMode and updateTabView use
 * those views. Between onStart and onStop it takes EventBus messages. FbLoginActionMsg runs a
 * Facebook sign-in and a member login, and on two server status codes it goes to account binding
 * or new-account registration instead. SwitchLoginModeActionMsg rebuilds the login child. A global
 * layout listener compares window and content heights to guess whether the soft keyboard is
 * showing and hides or shows the logo area to match.
 */
package soldelia.forum.app;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TMemberLoginWrapper;
import soldelia.forum.dto.TStatus;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.FacebookHelper;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MultiUserAccountManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Implements OnClickListener only for the two tab buttons; onClick turns a tab tap into an action
 * mode.
 */
public class LoReMainFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = LoReMainFragment.class.getSimpleName();

    /**
     * wrapperLogo is resized by uiHandleIfQuickRegFlow and animated by animateLogoView; the ivTab
     * views are the selected-tab indicators toggled by updateTabView; the btnTab views are the
     * click targets.
     */
    public View wrapperLogo, ivTabLogin, ivTabRegister, btnTabLogin, btnTabRegister, viewBackground, tabsBackground;
    public TextView tvLogin, tvRegister;

    /**
     * Values stored in mActionMode and switched on in changeMode; any other value falls into the
     * login branch there.
     */
    public static final int ACTION_MODE_LOGIN = 0;
    public static final int ACTION_MODE_REGISTER = 1;
    public static final int ACTION_MODE_QUICK_REG = 2;

    public static final String BUNDLE_KEY_REASON = "BUNDLE_KEY_REASON";
    public static final String BUNDLE_KEY_QUICK_REG = "BUNDLE_KEY_QUICK_REG";

    public String mReasonStr;
    /**
     * -1 means no child chosen yet, so the first changeMode call never returns early;
     * restoreStates may replace it with the saved mode.
     */
    public int mActionMode = -1;
    /**
     * Set only in quick-registration mode, from the quick-reg bundle, and handed to
     * LoReQuickRegisterFragment.
     */
    public String avatarUrl, genName;
    public Bundle bundleQuickReg;

    /**
     * Written by the global layout listener and read when the delayed logo animation runs, so the
     * animation uses the latest value.
     */
    public boolean isAndroidKeyboardShowing = false;
    /**
     * Set only when the quick-reg bundle has KEY_QUICK_REGISTER_ON true. It changes what the tabs
     * mean: the left tab opens quick registration and the right tab opens login.
     */
    public boolean isQuickReg = false;
    /**
     * Chooses LoReMultiUserLoginFragment over LoReLoginFragment for the login mode; saved in
     * onSaveInstanceState and changed by SwitchLoginModeActionMsg.
     */
    public boolean isMultiUserSwitchEnabled = false;

    /**
     * EventBus message that starts the Facebook flow. from names the mode: it is capitalised for
     * analytics and compared with "register", ignoring case, to choose sign-up or login logging.
     */
    public static class FbLoginActionMsg implements Serializable {
        public String from;

        public FbLoginActionMsg(String from) {
            this.from = from;
        }
    }

    /**
     * EventBus message carrying a new multi-user switch value; the handler rebuilds the login
     * child with it.
     */
    public static class SwitchLoginModeActionMsg implements Serializable {
        public boolean isMultiUserSwitchEnabled;
        public String from;

        public SwitchLoginModeActionMsg(String from, boolean isMultiUserSwitchEnabled) {
            this.from = from;
            this.isMultiUserSwitchEnabled = isMultiUserSwitchEnabled;
        }
    }

    /**
     * Stores from under "ga_from", which changeMode, the analytics calls and
     * startFacebookRegisterForNewAccount read back. The quick-reg bundle may be null, which leaves
     * quick registration off.
     */
    public static LoReMainFragment newInstance(String from, String reasonStr, Bundle bundleQuickReg) {
        LoReMainFragment frag = new LoReMainFragment();
        final Bundle args = ForumHelper.bundleWithTwoStrings("ga_from", from, BUNDLE_KEY_REASON, reasonStr);
        args.putBundle(BUNDLE_KEY_QUICK_REG, bundleQuickReg);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public String getScreenName() {
        return null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Not attached here; the fragment manager attaches the returned view to container.
        return inflater.inflate(R.layout.fragment_lore_main, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TUtil.logError(TAG, "onViewCreated savedInstanceState: " + savedInstanceState);

        // Arguments are read on every view creation, so isQuickReg, avatarUrl and genName come
        // from the arguments and not from saved state.
        final Bundle fragArgs = getArguments();
        if (fragArgs != null) {
            mReasonStr = fragArgs.getString(BUNDLE_KEY_REASON);
            bundleQuickReg = fragArgs.getBundle(BUNDLE_KEY_QUICK_REG);
            // A missing key counts as false, so a bundle without KEY_QUICK_REGISTER_ON leaves the
            // normal login/register flow.
            if (bundleQuickReg != null && bundleQuickReg.getBoolean("KEY_QUICK_REGISTER_ON", false)) {
                isQuickReg = true;
                final String avatarUrl = bundleQuickReg.getString("KEY_QUICK_REGISTER_AVATAR", null);
                final String genName = bundleQuickReg.getString("KEY_QUICK_REGISTER_NAME", null);
                this.avatarUrl = avatarUrl;
                this.genName = genName;
                TUtil.logError(TAG, String.format("onViewCreated quickreg mode is detected! isQuickReg: %s, genName: %s, avatarUrl: %s", isQuickReg, genName, avatarUrl));
            }
        }

        // Order matters: saved mode and switch are restored first, views are bound before
        // listeners are set on them, and setupData runs last because it switches children and
        // touches the bound views.
        restoreStates(savedInstanceState);
        initViews(view);
        setupListeners(view);
        setupData(savedInstanceState);
        MyInfoManager.getInstance(getLifecycleActivity()).updateBadge("0");
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback can run without a host activity; nothing is registered in that case.
        if (getLifecycleActivity() == null) return;
        // Hack for hiding the Logo View when user enters email or password and open the android virtual keyboard
        final View activityRootView = getLifecycleActivity().getWindow().getDecorView().findViewById(R.id.root);
        // The listener's fields persist across layout passes, so the baseline and the last offset
        // carry over from one call to the next.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Smallest height difference seen so far, taken as the keyboard-hidden baseline
            private int initialHeightDiff = 0;
            private int previousHeightOffset = -1;

            @Override
            public void onGlobalLayout() {
                // Example: the window is 1920 px tall and the content is 1800 px, giving 120,
                // which becomes the baseline. When the keyboard opens and the content shrinks to
                // 1000 px, the diff is 920 and the offset is 800.
                final int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                // A baseline of zero is treated as not yet set, so the first measured diff becomes
                // the baseline.
                if (initialHeightDiff == 0 || initialHeightDiff > heightDiff) {
                    initialHeightDiff = heightDiff;
                }
                final int currentHeightDiff = heightDiff - initialHeightDiff;
                // Only reacts when the offset changes, so repeated layout passes with the same
                // height do not queue repeated animations.
                if (previousHeightOffset != currentHeightDiff) {
                    previousHeightOffset = currentHeightDiff;
                    // An offset above 100 px counts as the keyboard being open; smaller changes,
                    // such as bars resizing, count as closed.
                    if (currentHeightDiff > 100) {
                        isAndroidKeyboardShowing = true;
                    } else {
                        isAndroidKeyboardShowing = false;
                    }
                    TUtil.logError(TAG, String.format("detectSoftKeyboardVisibility() detected change! previousHeightOffset: %s", currentHeightDiff));

                    // The animation waits 100 ms in quick registration and 400 ms otherwise. The
                    // Runnable reads the field when it runs, not when it is queued.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animateLogoView(isAndroidKeyboardShowing);
                        }
                    }, isQuickReg ? 100 : 400);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Drops the click listeners so the buttons no longer point at this fragment once its view
        // is gone; the null checks cover a view that never finished binding.
        if (btnTabLogin != null) {
            btnTabLogin.setOnClickListener(null);
        }
        if (btnTabRegister != null) {
            btnTabRegister.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Normal flow: left tab is login and right tab is register. Quick-reg flow: left tab is
        // quick registration and right tab is login.
        if (v.getId() == R.id.btnTabLogin) {
            final int actionMode = isQuickReg ? ACTION_MODE_QUICK_REG : ACTION_MODE_LOGIN;
            changeMode(actionMode, false);
        } else if (v.getId() == R.id.btnTabRegister) {
            final int actionMode = isQuickReg ? ACTION_MODE_LOGIN : ACTION_MODE_REGISTER;
            changeMode(actionMode, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The login and register tabs ask for Facebook's sign-in through FbLoginActionMsg.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Paired with the register in onStart; messages posted while the fragment is stopped are
        // not delivered to it.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TUtil.logError(TAG, "onSaveInstanceState");
        // isQuickReg is not saved because onViewCreated rebuilds it from the arguments.
        outState.putInt("SAVED_KEY_ACTION_MODE", mActionMode);
        outState.putBoolean("SAVED_KEY_MULTI_USER_SWITCH", isMultiUserSwitchEnabled);
        super.onSaveInstanceState(outState);
    }

    protected void initViews(final View view) {
        wrapperLogo = view.findViewById(R.id.wrapperLogo);
        // animateLogoView makes it visible again once the layout listener decides the keyboard is
        // hidden.
        wrapperLogo.setVisibility(View.INVISIBLE); // For Hack Logo issue
        ivTabLogin = view.findViewById(R.id.ivTabLogin);
        ivTabRegister = view.findViewById(R.id.ivTabRegister);
        btnTabLogin = view.findViewById(R.id.btnTabLogin);
        btnTabRegister = view.findViewById(R.id.btnTabRegister);
        tvLogin = (TextView) view.findViewById(R.id.tvLogin);
        tvRegister = (TextView) view.findViewById(R.id.tvRegister);
        viewBackground = view.findViewById(R.id.viewBackground);
        tabsBackground = view.findViewById(R.id.tabsBackground);
    }

    protected void setupListeners(final View view) {
        // Both tabs share this fragment's onClick, which tells them apart by view id.
        btnTabLogin.setOnClickListener(this);
        btnTabRegister.setOnClickListener(this);
    }

    protected void setupData(final Bundle savedInstanceState) {
        // Only on a fresh start. After recreation the child fragment manager brings back the
        // previous child itself, and mActionMode comes from restoreStates, so changeMode is not
        // called.
        if (savedInstanceState == null) {
            // For multi-user feature switch
            isMultiUserSwitchEnabled = MultiUserAccountManager.newInstance(getLifecycleActivity()).isFeatureEnabled();
            // Keeps a mode this instance already holds; otherwise login. Quick registration
            // overrides either one on the next line.
            final int actionMode = mActionMode == -1 ? ACTION_MODE_LOGIN : mActionMode;
            changeMode(isQuickReg ? ACTION_MODE_QUICK_REG : actionMode, false);
        }
        // Runs on both paths, because restyling and tab indicators depend on isQuickReg and
        // mActionMode, not on how the child was chosen.
        uiHandleIfQuickRegFlow();
        updateTabView();
    }

    public void restoreStates(final Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }
        // The key check leaves mActionMode at -1 when no mode was saved.
        if (savedInstanceState.containsKey("SAVED_KEY_ACTION_MODE")) {
            mActionMode = savedInstanceState.getInt("SAVED_KEY_ACTION_MODE");
        }
        // Falls back to the current value when the key is absent.
        isMultiUserSwitchEnabled = savedInstanceState.getBoolean("SAVED_KEY_MULTI_USER_SWITCH", isMultiUserSwitchEnabled);
    }

    /**
     * EventBus calls this on the main thread, so the dialogs and fragment work below may touch the
     * UI directly.
     */
    public void onEventMainThread(final FbLoginActionMsg msg) {
        TUtil.log(TAG, "onEventMainThread(FbLoginActionMsg)");
        if (msg == null)
            return;

        // Closes any open session first so getFbUserInfo starts a fresh sign-in.
        FacebookHelper.closeActiveSession();
        FacebookHelper.getFbUserInfo(getLifecycleActivity(), new FacebookHelper.OnFbUserInfoObtained() {
            @Override
            public void onComplete(final FacebookHelper.FacebookUser activeUser, final String fbAvatarUrl, final String accessToken) {
                TUtil.log(TAG, "Facebook email >>> " + activeUser.getEmail());
                TUtil.log(TAG, "Facebook pic url >>> " + fbAvatarUrl);
                TUtil.log(TAG, "Facebook token >>> " + (accessToken != null ? "[received]" : null));
                // Validations
                if (getLifecycleActivity() == null) return;

                // Without an avatar URL or a token, no login request can be built, so the flow
                // stops here after a dialog.
                if (fbAvatarUrl == null || accessToken == null) {
                    AppUtil.showDlg(getLifecycleActivity(), "[DEBUG] FB get user info fail");
                    return;
                }

                // Example: from "REGISTER" becomes "Register" and "login" becomes "Login"; a null
                // from leaves an empty name, which logs as a login.
                String actionModeName = "";
                if (msg.from != null) actionModeName = msg.from.substring(0, 1).toUpperCase()
                        + msg.from.substring(1).toLowerCase();

                // Ask for the Facebook permissions again until all requested ones are granted
                if (!FacebookHelper.isAllReqPermissionAccepted()) {
                    // Passes this same callback, so onComplete runs again after the new request.
                    // Each denial logs another permission failure and returns.
                    FacebookHelper.getFbUserInfo(getLifecycleActivity(), this);
                    // The "n" and "y" flags record whether all requested permissions were granted.
                    GAHelper.log_allow_facebook_permission(getLifecycleActivity(), actionModeName, "n", msg.from);
                    if (getLifecycleActivity() != null) {
                        if (actionModeName.equalsIgnoreCase("register")) {
                            FabricHelper.logSignUp(getLifecycleActivity(), "facebook", false, null, null, "Facebook Permission");
                        } else {
                            FabricHelper.logLogin(getLifecycleActivity(), "facebook", false, null, null, "Facebook Permission");
                        }
                    }
                    TUtil.logError(TAG, "getFbUserInfo::onComplete() request Facebook permission again!");
                    return;
                } else {
                    GAHelper.log_allow_facebook_permission(getLifecycleActivity(), actionModeName, "y", msg.from);
                }

                final String email = activeUser.getEmail();
                final String name = activeUser.getFullName();
                final String userId = activeUser.getFbId();

                // An account without an email cannot be used for loginByFacebook, so the user is
                // told and a failure is logged.
                if (!AppUtil.isValidStr(email)) {
                    AppUtil.showDlg(getLifecycleActivity(), getString(R.string.xd_facebook_no_email));
                    if (getLifecycleActivity() != null) {
                        if (actionModeName.equalsIgnoreCase("register")) {
                            FabricHelper.logSignUp(getLifecycleActivity(), "facebook", false, null, null, "Facebook Email");
                        } else {
                            FabricHelper.logLogin(getLifecycleActivity(), "facebook", false, null, null, "Facebook Email");
                        }
                    }
                    return;
                }

                // This object carries the Facebook data into whichever branch follows: the bind
                // screen or new-account registration.
                final AutoLogin autoLogin = new AutoLogin();
                autoLogin.setSite_id("F");
                autoLogin.setFbId(userId);
                autoLogin.setFbAvator(fbAvatarUrl);
                autoLogin.setFbEMail(email);
                // Spaces are removed from the name, so "Ann Lee" is sent as "AnnLee".
                autoLogin.setFbFName(name.replace(" ", ""));
                autoLogin.setFbToken(accessToken);

                AppUtil.showWaitDialog(getLifecycleActivity());
                // Final copy of the mode name for use inside the login callback.
                final String from = actionModeName;
                MemberManager memMgr = MemberManager.getInstance(getLifecycleActivity());
                memMgr.loginByFacebook(getLifecycleActivity(), email, accessToken
                        , new MemberManager.Callbacks() {
                            @Override
                            public void onLoginFinished(final boolean isSuccess, final VolleyError err) {
                                // Closed before the activity check, so the wait dialog goes away
                                // even if the fragment has lost its activity.
                                AppUtil.closeWaitDialog();
                                if (getLifecycleActivity() == null) return;
                                if (!isSuccess) {
                                    TUtil.logError(TAG, "loginByFacebook() login FAIL");
                                    boolean isFbRegLoginHandled = false;
                                    // Only an NWServiceStatusError carrying both a status and a
                                    // payload is examined; the payload is cast to
                                    // TMemberLoginWrapper.
                                    if (err != null && err instanceof NWServiceStatusError) {
                                        final NWServiceStatusError nwErr = (NWServiceStatusError) err;
                                        if (nwErr.getTstatus() != null && nwErr.getObject() != null) {
                                            final TStatus tStatus = nwErr.getTstatus();
                                            final TMemberLoginWrapper wrapper = (TMemberLoginWrapper) nwErr.getObject();
                                            // The email matches an existing forum member, so the
                                            // pending ids and that member are attached and the
                                            // user goes to the screen that binds Facebook to the
                                            // account.
                                            if ("fb_email_matched".equals(tStatus.getCode())
                                                    && "1".equals(wrapper.getIsExistingForumMember())) {
                                                isFbRegLoginHandled = true;
                                                TUtil.logError(TAG, "loginByFacebook() login FAIL >>> ERR_CODE_FOR_FACEBOOK_BIND");
                                                autoLogin.setPendingId(wrapper.getPendingId());
                                                autoLogin.setPendingHash(wrapper.getPendingHash());
                                                autoLogin.setPendingMember(wrapper.getMemberLogin());
                                                NaviManager.viewMemberFacebookBind(getLifecycleActivity(), autoLogin);
                                            } else if ("member_nonexistence".equals(tStatus.getCode())
                                                    && !"1".equals(wrapper.getIsExistingForumMember())) {
                                                isFbRegLoginHandled = true;
                                                TUtil.logError(TAG, "loginByFacebook() login FAIL >>> ERR_CODE_FOR_FACEBOOK_REGISTER");
                                                autoLogin.setPendingId(wrapper.getPendingId());
                                                autoLogin.setPendingHash(wrapper.getPendingHash());
                                                startFacebookRegisterForNewAccount(autoLogin);
                                            }
                                        }
                                    }

                                    // Any other failure, including a matched code whose
                                    // existing-member flag does not fit, shows the error. The
                                    // server status code and message are kept only for failure
                                    // logging.
                                    if (!isFbRegLoginHandled) {
                                        AppUtil.showSimpleErrorDialog(getLifecycleActivity(), err);
                                        String apiStatusCode = null, apiStatusDescription = null;
                                        if (err != null && err instanceof NWServiceStatusError) {
                                            NWServiceStatusError serviceError = NWServiceStatusError.class.cast(err);
                                            if (serviceError.getTstatus() != null) {
                                                apiStatusCode = serviceError.getTstatus().getCode();
                                                apiStatusDescription = serviceError.getTstatus().getMessage();
                                            }
                                        }
                                        if (getLifecycleActivity() != null) {
                                            if (from.equalsIgnoreCase("register")) {
                                                FabricHelper.logSignUp(getLifecycleActivity(), "facebook", false, apiStatusCode, apiStatusDescription, null);
                                            } else {
                                                FabricHelper.logLogin(getLifecycleActivity(), "facebook", false, apiStatusCode, apiStatusDescription, null);
                                            }
                                        }
                                    }
                                } else {
                                    TUtil.log(TAG, "loginByFacebook() login SUCCESS");
                                    // LoReMainActivity gets this message; the same message is
                                    // posted after a confirmed new-account registration.
                                    EventBus.getDefault().post(new LoReMainActivity.FacebookLoginDoneActionMsg());
                                    GAHelper.log_login_with_facebook_event(getLifecycleActivity(), getArguments().getString("ga_from"));
                                    if (getLifecycleActivity() != null) {
                                        if (from.equalsIgnoreCase("register")) {
                                            FabricHelper.logSignUp(getLifecycleActivity(), "facebook", true, null, null, null);
                                        } else {
                                            FabricHelper.logLogin(getLifecycleActivity(), "facebook", true, null, null, null);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLogoutFinished(boolean isSuccess, VolleyError err) {

                            }
                        });
            }
        });
    }

    public void changeMode(final int actionMode, final boolean forceToReload) {
        TUtil.log(TAG, "changeMode() actionMode: " + actionMode);
        // forceToReload rebuilds the child even when the mode does not change;
        // SwitchLoginModeActionMsg relies on this to swap login fragment types.
        if (mActionMode == actionMode && !forceToReload) {
            return;
        }

        BaseFragment frag = null;
        final FragmentManager fragmentManager = getChildFragmentManager();
        // Each branch creates a child and sets mActionMode to the mode it built, so unknown values
        // such as -1 end in login.
        switch (actionMode) {
            case ACTION_MODE_REGISTER:
                frag = LoReRegisterFragment.newInstance(getArguments().getString("ga_from"));
                mActionMode = ACTION_MODE_REGISTER;
                break;
            case ACTION_MODE_QUICK_REG:
                frag = LoReQuickRegisterFragment.newInstance(avatarUrl, genName);
                mActionMode = ACTION_MODE_QUICK_REG;
                break;
            case ACTION_MODE_LOGIN:
            default:
                if (isMultiUserSwitchEnabled) {
                    frag = LoReMultiUserLoginFragment.newInstance(getArguments().getString("ga_from"), mReasonStr);
                } else {
                    frag = LoReLoginFragment.newInstance(getArguments().getString("ga_from"), mReasonStr, isQuickReg);
                }
                mActionMode = ACTION_MODE_LOGIN;
                break;
        }

        if (frag != null) {
            // Runs after mActionMode is set, so the indicators show the new mode.
            updateTabView();

            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            fragmentTransaction.replace(R.id.wrapperContent, frag);
            // commit() runs the transaction later on the main thread, so the new child is not yet
            // attached when this returns. The reason animation event is posted 500 ms later
            // instead of now.
            fragmentTransaction.commit();

            if (mActionMode == ACTION_MODE_LOGIN){
                // Only for login, and only when a reason text was given and the view still exists
                // to post on.
                if (getView() != null && AppUtil.isValidStr(mReasonStr)) {
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new LoReLoginFragment.LoginAnimateReasonActionMsg());
                        }
                    }, 500); // Play animation of the reason message
                }
            }
        }
    }

    /**
     * Quick-reg flow: the left indicator shows only in quick-registration mode, and any other mode
     * shows the right one. Normal flow: the right indicator shows only for register, and every
     * other mode, including -1, shows the left. The null check covers calls made before views are
     * bound.
     */
    public void updateTabView() {
        if (ivTabLogin != null && ivTabRegister != null) {
            if (isQuickReg) {
                if (mActionMode == ACTION_MODE_QUICK_REG) {
                    ivTabLogin.setVisibility(View.VISIBLE);
                    ivTabRegister.setVisibility(View.INVISIBLE);
                } else {
                    ivTabLogin.setVisibility(View.INVISIBLE);
                    ivTabRegister.setVisibility(View.VISIBLE);
                }
            } else {
                if (mActionMode == ACTION_MODE_REGISTER) {
                    ivTabLogin.setVisibility(View.INVISIBLE);
                    ivTabRegister.setVisibility(View.VISIBLE);
                } else {
                    ivTabLogin.setVisibility(View.VISIBLE);
                    ivTabRegister.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    public void startFacebookRegisterForNewAccount(@NonNull final AutoLogin autoLogin) {
        // Sends the raw "ga_from" argument, not the capitalised mode name used by the login flow.
        String actionModeName = getArguments().getString("ga_from");

        MemberManager memberMgr = MemberManager.getInstance(getLifecycleActivity());
        memberMgr.fireFacebookRegisterForNewAccount(getLifecycleActivity(), autoLogin, actionModeName, new MemberManager.Callbacks() {
            @Override
            public void onLoginFinished(boolean isSuccess, VolleyError err) {
                // The activity may be gone by the time the server answers; then no dialog is
                // shown.
                if (getLifecycleActivity() == null) return;

                if (isSuccess) {
                    TUtil.log(TAG, "startFacebookRegisterForNewAccount() login SUCCESS");
                    showDialogRegisterSuccess();
                } else {
                    TUtil.logError(TAG, "startFacebookRegisterForNewAccount() login FAIL");
                    AppUtil.showSimpleErrorDialog(getLifecycleActivity(), err);
                }
            }

            @Override
            public void onLogoutFinished(boolean isSuccess, VolleyError err) {

            }
        });
    }

    /**
     * Not cancelable, and only the confirm button posts FacebookLoginDoneActionMsg, so the flow
     * finishes only after the user taps it.
     */
    public void showDialogRegisterSuccess() {
        TUtil.log(TAG, "showDialogRegisterSuccess()");
        if (getLifecycleActivity() == null) return;

        String dialogTxt = getString(R.string.xd_register_fbRegisterSuccess2);
        if (dialogTxt != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            builder.setCancelable(false);
            builder.setMessage(dialogTxt);
            builder.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new LoReMainActivity.FacebookLoginDoneActionMsg());
                }
            });
            builder.show();
        }
    }

    /**
     * Quick-reg flow: the logo area takes half the screen height over a dimmed background, the tab
     * strip is grey and the tabs read quick-gen title and login. Otherwise the logo area is 150 dp
     * over orange with transparent tabs labelled login and register. Returns early if there is no
     * activity or views are not yet bound.
     */
    protected void uiHandleIfQuickRegFlow() {
        if (getLifecycleActivity() == null || tvLogin == null || tvRegister == null || wrapperLogo == null) {
            return;
        }
        // Example: on a 1920 px tall screen, quick registration gives 960 px; the value is
        // truncated to int when the layout params are built.
        final float logoHeightPx = (isQuickReg ? DeviceUtil.getScreenHeightPx(getLifecycleActivity()) / 2.0f
                : DeviceUtil.dp2px(getLifecycleActivity(), 150));
        final int backgroundColor = ContextCompat.getColor(getLifecycleActivity(), (isQuickReg ? R.color.transparent_thirty_percent_dim : R.color.app_orange));
        final int tabsBackgroundColor = ContextCompat.getColor(getLifecycleActivity(), (isQuickReg ? R.color.text_grey : R.color.transparent));
        TUtil.log(TAG, String.format("uiHandleIfQuickRegFlow isQuickReg: %s, logoHeightPx: %s", isQuickReg, logoHeightPx));
        if (isQuickReg) {
            tvLogin.setText(getLifecycleActivity().getResources().getString(R.string.xd_quickgen_title));
            tvRegister.setText(getLifecycleActivity().getResources().getString(R.string.xd_login_login));
        } else {
            tvLogin.setText(getLifecycleActivity().getResources().getString(R.string.xd_login_login));
            tvRegister.setText(getLifecycleActivity().getResources().getString(R.string.xd_register_register));
        }

        // New params replace the old ones: the width comes from a dimension resource and the
        // height from logoHeightPx. The rules only take effect if wrapperLogo sits in a
        // RelativeLayout.
        final RelativeLayout.LayoutParams mBtnLoginLayout = new RelativeLayout.LayoutParams(
                getLifecycleActivity().getResources().getDimensionPixelSize(R.dimen.member_login_layout_width), (int) logoHeightPx);
        mBtnLoginLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE); // Center horizontal
        mBtnLoginLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        wrapperLogo.setLayoutParams(mBtnLoginLayout);
        viewBackground.setBackgroundColor(backgroundColor);
        tabsBackground.setBackgroundColor(tabsBackgroundColor);
    }

    public void animateLogoView(final boolean isShowing) {
        if (wrapperLogo == null || wrapperLogo.getContext() == null) {
            return;
        }
        // Animations are loaded with the application context, taken from the view and not from the
        // fragment.
        final Context context = wrapperLogo.getContext().getApplicationContext();
        if (context == null) {
            return;
        }
        // Keyboard open: start the up_hide animation and set GONE so the content can use the
        // space. Keyboard closed: set VISIBLE first so down_stay plays on a shown view. Both
        // durations are forced to 100 ms.
        if (isShowing) {
            final Animation animUp = AnimationUtils.loadAnimation(context, R.anim.up_hide);
            animUp.setDuration(100);
            wrapperLogo.startAnimation(animUp);
            wrapperLogo.setVisibility(View.GONE);
        } else {
            wrapperLogo.setVisibility(View.VISIBLE);
            final Animation animDown = AnimationUtils.loadAnimation(context, R.anim.down_stay);
            animDown.setDuration(100);
            wrapperLogo.startAnimation(animDown);
        }
    }

    public void onEventMainThread(final SwitchLoginModeActionMsg msg) {
        TUtil.log(TAG, String.format("onEventMainThread(SwitchLoginModeActionMsg) isMultiUserSwitchEnabled: %s", msg.isMultiUserSwitchEnabled));
        isMultiUserSwitchEnabled = msg.isMultiUserSwitchEnabled;
        // Always returns to login mode, even from register, and forces a rebuild so the new switch
        // value picks the other login fragment.
        changeMode(ACTION_MODE_LOGIN, true);
    }
}
