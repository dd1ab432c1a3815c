/*
 * Click handler for the quick-gen set-password reminder dialog. For a member whose isQuickgen
 * value is "1" and who has saved auto-login data, it opens the change-password screen through
 * NaviManager; on every path the dialog is then dismissed.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import soldelia.forum.app.QuickGenSetPasswordReminderDialogFragment;
import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TMember;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;

public final class QuickGenPasswordReminderClickListener implements View.OnClickListener {
    public final QuickGenSetPasswordReminderDialogFragment dialog;

    public QuickGenPasswordReminderClickListener(QuickGenSetPasswordReminderDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        QuickGenSetPasswordReminderDialogFragment dialog = this.dialog;
        // Each lookup below can come up empty (no activity, context, member or auto-login); any
        // gap skips navigation but not the dismiss.
        if (dialog.getLifecycleActivity() != null) {
            Context applicationContext = dialog.getLifecycleActivity().getApplicationContext();
            if (applicationContext != null) {
                TMember memberInfo = MyInfoManager.getInstance(applicationContext).getMemberInfo();
                if (memberInfo != null && "1".equals(memberInfo.getIsQuickgen())) {
                    AutoLogin login = MemberManager.getInstance(applicationContext).loadAutoLogin(applicationContext);
                    if (login != null) {
                        NaviManager.viewChangePassword(dialog.getLifecycleActivity(), login, true, true, false);
                    }
                }
            }
        }
        dialog.dismiss();
    }
}
