/*
 * Receives each logout result started by processLogout. A failure while the activity's retry
 * counter is below MAX_LOGOUT_RETRY increments the counter and calls processLogout again, which
 * creates a fresh callback. Any other result clears local member data and API history if the
 * counter has reached the maximum, reports to the activity's onLogoutFinished, then opens the
 * login page or restarts ContentActivity with a cleared task.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.VolleyError;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.ApiHistoryLogManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;

// Logout callback that retries a failed logout up to MAX_LOGOUT_RETRY times
public class LogoutCallback implements MemberManager.Callbacks {
    private final BaseFragmentActivity activity;
    private final boolean gotoLoginPage;

    public LogoutCallback(
        BaseFragmentActivity activity,
        boolean gotoLoginPage
    ) {
        this.activity = activity;
        this.gotoLoginPage = gotoLoginPage;
    }

    @Override
    public void onLogoutFinished(boolean isSuccess, VolleyError error) {
        AppUtil.closeWaitDialog();
        // With a maximum of 3 there are up to four logout calls: the first plus three retries, the
        // counter going 1, 2, 3.
        if(
            isSuccess == false &&
            this.activity.mLogoutRetried < BaseFragmentActivity.MAX_LOGOUT_RETRY
        ) {
            this.activity.mLogoutRetried++;
            this.activity.processLogout(this.gotoLoginPage);
            return;
        }

        // The counter is 3 whenever the fourth attempt's result arrives, so local data is cleared
        // whether that attempt succeeded or failed.
        if(this.activity.mLogoutRetried >= BaseFragmentActivity.MAX_LOGOUT_RETRY) {
            ApiHistoryLogManager.clearHistory(this.activity.getApplicationContext());
            MemberManager.getInstance(this.activity.getApplicationContext())
                .clearMemberData(this.activity.getApplicationContext());
            TUtil.logError(
                BaseFragmentActivity.TAG,
                String.format(
                    "processLogout() done manually (Retried: %s)",
                    this.activity.mLogoutRetried
                )
            );
        }

        // Must come after the check above, because it resets the shared counter to 0; a failed
        // result also shows an error dialog there.
        this.activity.onLogoutFinished(isSuccess, error);

        if (gotoLoginPage) {
            NaviManager.viewMemberLogin(
                (Activity) this.activity,
                null,
                this.activity.getString(R.string.xd_ga_menu),
                null
            );
        } else {
            Intent intent = new Intent(
                activity,
                ContentActivity.class
            );
            // The flags start ContentActivity as the only activity in a fresh task, and the extra
            // is passed along for that activity to read.
            intent.putExtra("ARGS_RECREATE_ACTIVITY", true);
            intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK
            );
            // Start and clear all task!
            this.activity.startActivity(intent);
        }
    }

    @Override
    public void onLoginFinished(boolean isSuccess, VolleyError error) {
        // Nothing to do
    }

}
