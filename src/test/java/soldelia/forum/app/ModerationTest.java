package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.MyInfoManager;

/** Moderation: the admin session that guards the actions, an action's call, the ban screen. The forum server's
 * stand-in answers no moderation action, so an action runs up to its call and the error reaches its listener. */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

    @After
    public void tearDown() {
        ForumAdminUtil.clearAdminSession();
    }

    /** Without a verified admin session the action waits for the admin password; once verified, it may go on. */
    @Test
    public void actionsWaitForTheAdminPasswordUntilTheSessionIsVerified() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "mod");
        AtomicBoolean info = new AtomicBoolean();
        MyInfoManager.getInstance(RuntimeEnvironment.getApplication()).reload(RuntimeEnvironment.getApplication(),
                (ok, member, error) -> info.set(true), "test");
        assertTrue("waited too long for the member's info", Screens.idleUntil(info::get));
        FragmentActivity postList = Robolectric.setupActivity(FragmentActivity.class);

        assertFalse(ForumAdminUtil.checkIfAdminSessionActive(postList, new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("remove")));
        Intent verify = shadowOf(postList).getNextStartedActivity();
        assertEquals(AdminPasswordVerifyActivity.class.getName(), verify.getComponent().getClassName());

        ForumAdminUtil.updateAdminSession();
        assertTrue(ForumAdminUtil.checkIfAdminSessionActive(postList, new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("remove")));
    }

    /** Removing a post: the call goes out, its error closes the wait dialog, and the action's follow-up doesn't run. */
    @Test
    public void removeActionsErrorReachesItsListener() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "mod");
        FragmentActivity postList = Robolectric.setupActivity(FragmentActivity.class);
        AtomicBoolean done = new AtomicBoolean();
        ForumAdminUtil.doRemoveAction(postList, "2", "1", "1", "Spam", () -> done.set(true));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue("waited too long for the call's error", Screens.idleUntil(() -> !wait.isShowing()));
        assertFalse(done.get());
    }

    /** The ban screen opened from a post's menu names the member and gets the periods a ban may take. */
    @Test
    public void banScreenNamesTheMemberAndGetsTheBanPeriods() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "mod");
        Intent ban = new Intent(RuntimeEnvironment.getApplication(), AdminBanMemberReasonActivity.class);
        ban.putExtra("ARGS_USERNAME", "alice");
        ban.putExtra("ARGS_FID", "11");
        AdminBanMemberReasonActivity activity = Robolectric.buildActivity(AdminBanMemberReasonActivity.class, ban).setup().get();
        AdminBanMemberFragment fragment = (AdminBanMemberFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertNotNull(fragment);
        assertEquals(fragment.getString(R.string.xd_admin_username_pattern, "alice"), fragment.mTvSubject.getText().toString());
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue("waited too long for the ban days' call", Screens.idleUntil(() -> !wait.isShowing()));
        assertTrue(shadowOf(wait).hasBeenDismissed());
        assertFalse(fragment.banMemberByFidDays.isEmpty());
    }
}
