/*
 * Turns a finished member-info sync into opening the change-password screen. A successful sync
 * with member data becomes an AutoLogin built from the member's verify method, username and
 * contact. The member's has-password and quick-gen flags are read, and a quick-gen member also
 * gets the saved auto-login password. Everything then goes to NaviManager.viewChangePassword. A
 * failed sync, missing wrapper, missing activity or missing member ends without navigating.
 */
package soldelia.forum.navigation;

import android.app.Activity;

import com.android.volley.VolleyError;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.TUtil;

public final class ChangePasswordSyncCallback implements MyInfoManager.Callbacks {
    private final Activity activity;

    public ChangePasswordSyncCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onSyncDone(boolean isSync, TMemberWrapper tMemberWrapper, VolleyError error) {
        // The error argument is never inspected; only a successful sync with a wrapper goes on.
        if (isSync == false || tMemberWrapper == null) {
            return;
        }

        // The activity is needed both to load the saved login and to navigate.
        if (activity == null) {
            return;
        }

        TMember u = tMemberWrapper.getMember();
        if (u != null) {
            AutoLogin al = new AutoLogin();
            // Only a verify method of "phone", in any case, counts as mobile; any other value,
            // null included, takes the username path.
            boolean isMobile = "phone".equalsIgnoreCase(u.getVerifyMethod());
            String uname = u.getUsername();

            // For example, verify method "Phone" gives login type "phone" with the verify phone,
            // while "email" gives "username" with the verify email.
            String email = isMobile ? u.getVerifyPhone() : u.getVerifyEmail();
            al.setSite_id("D");
            al.setLoginType(isMobile ? "phone" : "username");
            al.setLoginEmailPhone(email);
            al.setLoginUsername(uname);

            // Check if has password
            boolean hasPwd = "1".equals(u.getHasPassword());
            // Both flags are true only for the exact string "1"; null or any other value is false.
            boolean isQuickGenMember = "1".equals(u.getIsQuickgen());

            // Only quick-gen members get a password copied in; if no auto-login is saved, the
            // password stays unset.
            if (isQuickGenMember) {
                AutoLogin autoLogin = MemberManager.getInstance(activity).loadAutoLogin(activity);
                if (autoLogin != null) {
                    al.setLoginPassword(autoLogin.getLoginPassword());
                }
            }
            TUtil.log("NaviManager", String.format("viewChangePasswordByUserInfo >>> [hasPassword: %s, isQuickGenMember: %s]", hasPwd, isQuickGenMember));
            NaviManager.viewChangePassword(activity, al, hasPwd, isQuickGenMember, false); // Go to change password screen
        } else {
            TUtil.logError("NaviManager", "viewChangePasswordByUserInfo no user info found");
        }
    }
}
