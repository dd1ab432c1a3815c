/*
 * Hosts the password re-check for admin actions. onCreate reads the member from the intent and
 * shows UserInfoUpdateVerifyFragment, which reports success as an EventBus message. The activity
 * is on the bus only between onStart and onStop, so the verified message is handled only while the
 * screen is visible. The handler refreshes the admin session, forwards the waiting action as a
 * sticky event and returns the member to the caller. Bad intent data ends the screen at once with
 * RESULT_CANCELED.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import java.io.Serializable;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.TUtil;

/**
 * Asks a moderator for the password again before an admin action (INTENT_KEY_AUTOLOGIN is the
 * member). Once the password is verified the admin session starts, the action that waited for it
 * ("actionMsg") is posted, and the screen closes with RESULT_OK.
 */
public class AdminPasswordVerifyActivity extends BaseActivity {

    public static final String TAG = AdminPasswordVerifyActivity.class.getSimpleName();

    // The admin actions of the control panel that wait for the password: the panel runs its pending
    // action when one of them comes back verified.
    public static final String ACTION_ADMIN_MARKETING_PUSH = "ACTION_ADMIN_MARKETING_PUSH";
    public static final String ACTION_ADMIN_CACHED_THREAD = "ACTION_ADMIN_CACHED_THREAD";
    public static final String ACTION_ADMIN_MOVE_AWAY_USER = "ACTION_ADMIN_MOVE_AWAY_USER";
    public static final String ACTION_ADMIN_HIGHLIGHT_USER = "ACTION_ADMIN_HIGHLIGHT_USER";
    public static final String ACTION_ADMIN_REMOVE_USER = "ACTION_ADMIN_REMOVE_USER";
    public static final String ACTION_ADMIN_BAN_ID = "ACTION_ADMIN_BAN_ID";
    public static final String ACTION_ADMIN_REMOVE_ALL_AVATAR = "ACTION_ADMIN_REMOVE_ALL_AVATAR";

    public AutoLogin mAutoLogin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);

        // A missing intent or extra leaves mAutoLogin null, and the check below turns that into a
        // cancel.
        mAutoLogin = getIntent() != null ? (AutoLogin) getIntent().getSerializableExtra("INTENT_KEY_AUTOLOGIN") : null;
        // The fragment is added only when the container is empty, so after recreation the restored
        // fragment is kept and not replaced by a new one.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            if (mAutoLogin == null || !AppUtil.isValidStr(mAutoLogin.getLoginUsername())) {
                TUtil.logError(TAG, "Invalid data init.");
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, UserInfoUpdateVerifyFragment.newInstance(mAutoLogin, getString(R.string.xd_admin_function_button)))
                    .commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Guards against registering twice, which EventBus rejects, when onStart runs again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public void onEventMainThread(EventBusMsg.UserInfoUpdateVerifiedDoneActionMsg event) {
        if (event == null) return;
        TUtil.log(TAG, "onEventMainThread(UserInfoUpdateVerifiedDoneActionMsg) admin verified");
        // The session is updated before the action is posted, so whoever handles the action finds
        // the session already refreshed.
        ForumAdminUtil.updateAdminSession();

        Serializable actionMsg = getIntent() != null ? getIntent().getSerializableExtra("actionMsg") : null;
        if (actionMsg != null) {
            // Sticky, so the screen that asked for the action gets it when it is back in front.
            EventBus.getDefault().postSticky(actionMsg);
        }
        Intent data = new Intent();
        // The member is taken from the event, not from mAutoLogin, so the caller gets the object
        // that the verification produced.
        data.putExtra("INTENT_KEY_AUTOLOGIN", event.autoLogin);
        setResult(RESULT_OK, data);
        finish();
    }
}
