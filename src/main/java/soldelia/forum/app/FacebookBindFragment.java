/*
 * Shows the pending forum account's avatar and username with the Facebook email to bind, and
 * offers two choices. The data is an AutoLogin read from inside the intent passed through the
 * arguments; onViewCreated throws if a required field is missing. Confirm fills in the login
 * username and posts a go-to-verify message that the host activity turns into the verify screen.
 * The other button asks MemberManager to register a new account instead, and on success it shows a
 * dialog whose button posts the login-done message that closes the activity. Either choice logs a
 * binding analytics event, "y" or "n", when the pending member has a uid.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;

/**
 * A fragment for binding a Facebook login to an existing account.
 */
public class FacebookBindFragment extends BaseFragment implements View.OnClickListener
{
    public static final String TAG = FacebookBindFragment.class.getSimpleName();

    /**
     * Argument key under which newInstance stores the whole launching intent.
     */
    public static final String BUNDLE_KEY_INTENT = "BUNDLE_KEY_INTENT";
    /**
     * Used as an extra key inside that intent, not as an argument key; the AutoLogin must be
     * stored there as a Serializable.
     */
    public static final String BUNDLE_KEY_AUTOLOGIN = "BUNDLE_KEY_AUTOLOGIN";

    /**
     * Set in onViewCreated; the register-new-account branch of onClick does nothing while it is
     * null.
     */
    public Activity mActivity;
    public Intent mIntent;
    public AutoLogin mAutoLogin;
    /**
     * Both are copied from mAutoLogin in onViewCreated and then used for the labels and for the
     * login username set on confirm.
     */
    public String mFbEmail;
    public String mForumUsername;

    // Views
    public ImageView imgAvatar;
    public TextView tvUsername;
    public TextView tvBindEmail;
    public View btnFbReg;
    public View btnConfirm;

    /**
     * The caller's intent is kept as a Parcelable, so its extras, including the AutoLogin, travel
     * with the fragment's arguments.
     */
    public static FacebookBindFragment newInstance(Intent intent)
    {
        FacebookBindFragment f = new FacebookBindFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_KEY_INTENT, intent);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onClick(View v)
    {
        // Runs for every click, before the handler dispatches on view id.
        TUtil.hideKeyboard(getLifecycleActivity());
        if (v.getId() == R.id.btnConfirm)
        {
            TUtil.logError(TAG,
                      "gotoFacebookBindVerify() >>> " +
                              "autoLogin: " + GsonHelper.getGson().toJson(mAutoLogin));
            // The username is set after the log call, so the logged JSON shows the AutoLogin
            // before the login username is filled in.
            mAutoLogin.setLoginUsername(mForumUsername);
            EventBus.getDefault().post(
                    new FacebookBindActivity.FacebookBindGoToVerifyActionMsg(mAutoLogin));
            if (mAutoLogin.getPendingMember().getUid() != null)
            {
                GAHelper.log_facebook_account_binding(getLifecycleActivity(),
                                                      "y",
                                                      mAutoLogin.getPendingMember().getUid());
            }
        }
        else if (v.getId() == R.id.btnFbReg)
        {
            // "n" records declining to bind to the existing account, and "y" in the confirm branch
            // records accepting.
            if (mAutoLogin.getPendingMember().getUid() != null)
            {
                GAHelper.log_facebook_account_binding(getLifecycleActivity(),
                                                      "n",
                                                      mAutoLogin.getPendingMember().getUid());
            }
            if (mActivity != null)
            {
                MemberManager.getInstance(getLifecycleActivity())
                        .fireFacebookRegisterForNewAccount(
                                getLifecycleActivity(),
                                mAutoLogin, null,
                                new MemberManager.Callbacks()
                                {
                                    @Override
                                    public void onLoginFinished(boolean success,
                                                                VolleyError error)
                                    {
                                        // The callback can arrive after the fragment has left its
                                        // activity; returning early avoids building a dialog with
                                        // no context.
                                        if (getLifecycleActivity() == null)
                                            return;
                                        if (success)
                                        {
                                            TUtil.log(TAG,
                                                      "Facebook Register for New Account, login SUCCESS");
                                            showDialogRegisterSuccess();
                                        }
                                        else
                                        {
                                            TUtil.logError(TAG,
                                                           "Facebook Register for New Account, login FAIL");
                                            AppUtil.showSimpleErrorDialog(
                                                    getLifecycleActivity(),
                                                    error);
                                        }
                                    }

                                    @Override
                                    public void onLogoutFinished(boolean success,
                                                                 VolleyError error)
                                    {
                                        // Do nothing.
                                    }
                                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_facebook_bind, container, false);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        TUtil.log(TAG, "onViewCreated savedInstanceState: " + savedInstanceState);
        mActivity = getLifecycleActivity();

        // Prepare Data Initialization.
        Bundle args = getArguments();
        if (args != null)
        {

            // A missing intent becomes an empty one, so the check below fails with the
            // IllegalStateException rather than a NullPointerException.
            mIntent = args.getParcelable(BUNDLE_KEY_INTENT);
            if (mIntent == null)
                mIntent = new Intent();

            mAutoLogin = (AutoLogin) mIntent.getSerializableExtra(BUNDLE_KEY_AUTOLOGIN);

            // Fails fast unless the pending id, pending hash and Facebook email pass
            // AppUtil.isValidStr and a pending member is present. The later code reads all of
            // these without further checks.
            if (mAutoLogin == null ||
                    !AppUtil.isValidStr(mAutoLogin.getPendingId()) ||
                    !AppUtil.isValidStr(mAutoLogin.getPendingHash()) ||
                    mAutoLogin.getPendingMember() == null ||
                    !AppUtil.isValidStr(mAutoLogin.getFbEMail()))
            {
                throw new IllegalStateException("Invalid data init.");
            }
            mForumUsername = mAutoLogin.getPendingMember().getUsername();
            mFbEmail = mAutoLogin.getFbEMail();
        }

        // Views
        imgAvatar = (ImageView) view.findViewById(R.id.imgAvatar);
        tvUsername = (TextView) view.findViewById(R.id.tvUsername);
        tvBindEmail = (TextView) view.findViewById(R.id.tvBindEmail);
        btnFbReg = view.findViewById(R.id.btnFbReg);
        // Both buttons share this fragment as listener; onClick tells them apart by view id.
        btnFbReg.setOnClickListener(this);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
        if (mAutoLogin != null && tvUsername != null)
        {
            // The username is substituted into a format string resource rather than shown bare.
            tvUsername.setText(getString(R.string.xd_register_fbBindUsername, mForumUsername));
        }
        if (mAutoLogin != null && tvBindEmail != null)
        {
            tvBindEmail.setText(getString(R.string.xd_register_fbBindEmail, mFbEmail));
        }
        if (imgAvatar != null)
        {
            // Falls back to the noavatar_circle drawable as the placeholder image.
            ImageUtil.loadImageUrl(imgAvatar, mAutoLogin.getPendingMember().getAvatar(),
                                   true, R.drawable.noavatar_circle);
        }
    }

    public void showDialogRegisterSuccess()
    {
        TUtil.log(TAG, "showDialogRegisterSuccess()");
        // Guards calls made after the fragment has detached, since the builder needs the activity
        // as its context.
        if (getLifecycleActivity() == null)
        {
            return;
        }
        String msg = getString(R.string.xd_register_fbRegisterSuccess2);
        if (msg != null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
            // Not cancelable, so the only way out is the confirm button. Its login-done message
            // makes FacebookBindActivity finish with RESULT_OK.
            builder.setCancelable(false);
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    EventBus.getDefault().post(new LoReMainActivity.FacebookLoginDoneActionMsg());
                }
            });
            builder.show();
        }
    }

    @Override
    public String getScreenName()
    {
        return "facebook_bind";
    }
}
