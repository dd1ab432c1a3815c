/*
 * Drives the account screens end to end under Robolectric, with answers arriving from a server
 * asynchronously. Each test makes or logs in a member and opens a screen through the app's own
 * navigation. It then types into fields, clicks, and polls with waitFor until the answer surfaces
 * as dialog text, an added fragment, a finishing activity or a reloaded member record. Activities
 * started by a click are not launched; the test reads the intent from the launching activity's
 * shadow and builds that activity itself, so that step must come after the click.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soldelia.forum.app.MemberScreens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;

/** A forgotten password (from the login screen), a password set, a changed email address. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() throws Exception {
        // Several tests log in as their own member, so each one starts logged out; otherwise a
        // login from an earlier test could carry into the next.
        MemberScreens.loggedOut();
    }

    @Test
    public void forgottenPasswordAsksForTheCodeOnceNameAndEmailMatch() throws Exception {
        // The second submit below succeeds with name + "@mail.example", so that is the address
        // this member is known by.
        String name = MemberScreens.newMember();
        LoReMainActivity login = LoginTest.openLoginScreen();
        login.findViewById(R.id.btnForgetPassword).performClick();
        // Robolectric records the requested start instead of performing it, so the next screen is
        // built here from the recorded intent.
        Intent intent = shadowOf(login).getNextStartedActivity();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, intent).setup().get();

        ((EditText) forget.findViewById(R.id.etUsernameUid)).setText(name);
        ((EditText) forget.findViewById(R.id.etEmailPhone)).setText("someone@mail.example");
        forget.findViewById(R.id.btnSubmit).performClick();
        // The server's refusal reaches the error dialog.
        waitFor(() -> MemberScreens.dialogText().contains("No member has that name"), MemberScreens::dialogText);
        // A refused request must not move on, so the step-two fragment is still absent at this
        // point.
        assertNull(forget.getSupportFragmentManager().findFragmentByTag(ForgetPasswordStep2Fragment.class.getName()));

        ((EditText) forget.findViewById(R.id.etEmailPhone)).setText(name + "@mail.example");
        forget.findViewById(R.id.btnSubmit).performClick();
        // Only the email differs from the refused attempt, so reaching step two shows that the
        // name and email must match as a pair.
        waitFor(() -> forget.getSupportFragmentManager().findFragmentByTag(ForgetPasswordStep2Fragment.class.getName()) != null);
    }

    @Test
    public void memberChangesTheEmailFromTheProfileAfterGivingThePassword() throws Exception {
        String name = MemberScreens.newMember();
        MemberScreens.loginWithFeature(name, "allow_email_change");
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class, from -> NaviManager.viewMyProfile(from, null, null));
        // The profile is filled asynchronously; waiting for its "UID: " line keeps the click on
        // the email row from reaching a screen that has not loaded yet.
        waitFor(() -> MemberScreens.texts(profile.getWindow().getDecorView()).contains("UID: "));
        profile.findViewById(R.id.loEmail).performClick();
        ChangeEmailActivity change = Robolectric.buildActivity(ChangeEmailActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();

        ((EditText) change.findViewById(R.id.etPassword)).setText(MemberScreens.PASSWORD);
        change.findViewById(R.id.btnSubmit).performClick();
        String tag = ChangeEmailNewFragment.class.getName();
        // Both checks are needed: a fragment can be found by its tag before onCreateView has given
        // it a view, and the next lines read fields from that view.
        waitFor(() -> change.getSupportFragmentManager().findFragmentByTag(tag) != null
                && change.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        View newEmail = change.getSupportFragmentManager().findFragmentByTag(tag).getView();
        ((EditText) newEmail.findViewById(R.id.etNewEmail)).setText("new-" + name + "@mail.example");
        newEmail.findViewById(R.id.btnSubmit).performClick();
        waitFor(change::isFinishing);
        // RESULT_OK together with finishing shows the new address was accepted, not that the user
        // backed out.
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        AtomicReference<Object> info = new AtomicReference<>();
        // The address is checked on a fresh reload of the member rather than on the screen. The
        // callback keeps the wrapper on success and the error otherwise, so an error makes the
        // cast below fail.
        MyInfoManager.getInstance(change).reload(change, (success, wrapper, error) -> info.set(success ? wrapper : error), "test");
        waitFor(() -> info.get() != null);
        assertEquals("new-" + name + "@mail.example", ((TMemberWrapper) info.get()).getMember().getEmail());
    }

    @Test
    public void memberSetsANewPasswordFromTheProfileWithTheCodeSent() throws Exception {
        String name = MemberScreens.newMember();
        MemberScreens.login(name, MemberScreens.PASSWORD);
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class, from -> NaviManager.viewMyProfile(from, null, null));
        View row = profile.findViewById(R.id.loChangePassword);
        waitFor(row::isShown);

        // The stand-in writes the code that it would send to its console.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once. The finally puts the real stream
        // back even when waitFor throws.
        System.setOut(new PrintStream(printed, true));
        ChangePasswordActivity change;
        try {
            row.performClick();
            change = Robolectric.buildActivity(ChangePasswordActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
            // The wait needs both conditions: step two on screen and the "code for <name>" line
            // already printed, or the regex below could find nothing.
            waitFor(() -> Screens.find(change.getSupportFragmentManager(), SetPasswordStep2Fragment.class) != null
                    && printed.toString().contains("code for " + name));
        } finally {
            System.setOut(console);
        }
        // Takes the digits after the name; for example, printed text "code for bob: 4821" gives
        // group(1) = "4821".
        Matcher code = Pattern.compile("code for " + name + ": (\\d+)").matcher(printed.toString());
        assertTrue(code.find());
        View step2 = Screens.find(change.getSupportFragmentManager(), SetPasswordStep2Fragment.class).getView();
        ((EditText) step2.findViewById(R.id.etVerCode)).setText(code.group(1));
        step2.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> Screens.find(change.getSupportFragmentManager(), SetPasswordStep3Fragment.class) != null);

        SetPasswordStep3Fragment form = Screens.find(change.getSupportFragmentManager(), SetPasswordStep3Fragment.class);
        View step3 = form.getView();
        ((EditText) step3.findViewById(R.id.etNewPassword1)).setText("changed456");
        ((EditText) step3.findViewById(R.id.etNewPassword2)).setText("changed456");
        // The server checks the password's strength as it is typed.
        waitFor(form::checkInputNewPassword1Valid);
        // The first choice keeps the security question as it is.
        step3.findViewById(R.id.tvSecurityQuestion).performClick();
        // Idling runs the queued work that shows the dialog, so getLatestDialog returns the
        // question picker rather than an earlier dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        step3.findViewById(R.id.btnSubmit).performClick();
        // The screen logs in again with the new password before it ends.
        waitFor(change::isFinishing, () -> MemberScreens.texts(step3) + " / " + MemberScreens.dialogText());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // isLogin shows the screen's own re-login worked; the login with "changed456" then
        // confirms the new password is the one stored.
        assertTrue(MemberManager.getInstance(change).isLogin());
        MemberScreens.login(name, "changed456");
    }

    @Test
    public void quickGeneratedMemberLoggingOutSetsAPasswordFirst() throws Exception {
        // The stand-in's "visitor" was made by the server (is_quickgen): its first password needs no code.
        MemberScreens.login("visitor", "visitor123");
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        SettingsTest.reloadedMember(settings);
        settings.findViewById(R.id.loLogout).performClick();
        // The logout confirmation is a dialog fragment added on the main looper, so it only exists
        // for Screens.find after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.find(settings.getSupportFragmentManager(), NWQuickGenMemberLogoutDialog.class).btnConfirm.performClick();
        ChangePasswordActivity change = Screens.open(settings, ChangePasswordActivity.class);

        SetPasswordForQuickGenFragment form = Screens.find(change.getSupportFragmentManager(), SetPasswordForQuickGenFragment.class);
        View view = form.getView();
        ((EditText) view.findViewById(R.id.etNewPassword1)).setText("visitor456");
        ((EditText) view.findViewById(R.id.etNewPassword2)).setText("visitor456");
        waitFor(form::checkInputNewPassword1Valid);
        view.findViewById(R.id.tvSecurityQuestion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        view.findViewById(R.id.btnSubmit).performClick();
        // Set before a logout: the screen hands the login back without logging in again.
        waitFor(change::isFinishing, () -> MemberScreens.texts(view) + " / " + MemberScreens.dialogText());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // The screen did not log in itself, so this login is what proves "visitor456" was stored.
        MemberScreens.login("visitor", "visitor456");
    }

    @Test
    public void usernameUpdateRefusesATakenNameAndSendsAFreeOne() throws Exception {
        String name = MemberScreens.newMember();
        MemberScreens.login(name, MemberScreens.PASSWORD);
        UsernameUpdateActivity update = MemberScreens.open(UsernameUpdateActivity.class,
                from -> NaviManager.viewMemberUsernameUpdate(from, MemberManager.getInstance(from).loadAutoLogin(from), null));
        EditText field = update.findViewById(R.id.etUsername);
        TextView error = update.findViewById(R.id.tvUsernameError);

        // The refusal is expected inline in tvUsernameError, not in a dialog; the failure message
        // adds the dialog text only to show what appeared instead.
        field.setText("admin");
        update.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> error.getText().toString().contains("taken"), () -> error.getText() + " / " + MemberScreens.dialogText());

        // A name built from the fresh member's own name, which no other member has yet, so the
        // server accepts it and asks for confirmation.
        field.setText("n" + name);
        update.findViewById(R.id.btnVerify).performClick();
        waitFor(() -> MemberScreens.dialogText().contains("n" + name), MemberScreens::dialogText);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The name is changed through the Facebook sign-in, which the stand-in refuses.
        waitFor(() -> MemberScreens.dialogText().contains("Facebook sign-in is not available here"), MemberScreens::dialogText);
    }
}
