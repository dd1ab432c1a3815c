/*
 * Drives the login screen and the Facebook bind and register screens through their fields and
 * buttons, then checks the activity result, the stored member and the auth cookie. Each test
 * starts logged out through setUp. Most tests share openLoginScreen and fill: they open the form,
 * type a name and password, press login, then use waitFor until the screen finishes or shows an
 * error. The Facebook tests build an AutoLogin by hand in facebookSignUp and expect the server's
 * refusal in a dialog. One test replaces the JVM-wide ProxySelector and restores it in a finally
 * block.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soldelia.forum.app.MemberScreens.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;

/**
 * Logging in through the login screen that the menu opens, against the forum server's stand-in; Facebook's sign-in
 * (an outside service) up to where the app hands over to Facebook, and the Facebook bind and register screens, which
 * the stand-in refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so a member left logged in by an earlier test cannot satisfy the
        // next test's asserts.
        MemberScreens.loggedOut();
    }

    static LoReMainActivity openLoginScreen() {
        // Reaches the screen through the same navigation call the menu makes, with "menu" as its
        // source, rather than by building the activity directly.
        return MemberScreens.open(LoReMainActivity.class, menu -> NaviManager.viewMemberLogin(menu, null, "menu", null));
    }

    static void fill(LoReMainActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.etUsername)).setText(name);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        // Only starts the login; the answer comes later, so callers must wait on the screen's
        // state before asserting.
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void memberLogsInByNameAndTheCookieGoesWithLaterCalls() throws Exception {
        LoReMainActivity login = openLoginScreen();
        EditText password = login.findViewById(R.id.etPassword);
        CheckBox hide = login.findViewById(R.id.cbPasswordMask);
        // The password starts hidden: the mask box is checked and the field has a
        // PasswordTransformationMethod. Each click toggles both, so two clicks bring the field
        // back to hidden before the real login.
        assertTrue(hide.isChecked() && password.getTransformationMethod() instanceof PasswordTransformationMethod);
        hide.performClick();
        assertFalse(hide.isChecked() || password.getTransformationMethod() instanceof PasswordTransformationMethod);
        hide.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        fill(login, "alice", "alice123");
        // Success shows as the screen finishing; the result code, the stored member and the cookie
        // are only meaningful after that.
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("alice", MemberManager.getInstance(login).getMember().getUsername());
        // The login must leave a cdb_auth cookie in the app's CookieManager for later calls to
        // carry.
        assertNotNull(CookieManager.getInstance().getCookie("cdb_auth"));

        // The member's own info is answered only to the session that the cookie names.
        AtomicReference<Object> info = new AtomicReference<>();
        // The callback stores the wrapper on success and the error otherwise, so the wait ends
        // either way; if an error came back, the cast below fails instead of the test hanging.
        MyInfoManager.getInstance(login).reload(login, (success, wrapper, error) -> info.set(success ? wrapper : error), "test");
        waitFor(() -> info.get() != null);
        assertEquals("alice", ((TMemberWrapper) info.get()).getMember().getUsername());
    }

    @Test
    public void wrongPasswordStaysOnTheFormWithTheServersMessage() throws Exception {
        LoReMainActivity login = openLoginScreen();
        fill(login, "alice", "not-it");
        TextView error = login.findViewById(R.id.tvPasswordError);
        // The wait needs both visibility and non-empty text, so the assert never reads the error
        // view before the server's message is set.
        waitFor(() -> error.getVisibility() == View.VISIBLE && error.getText().length() > 0);

        assertTrue(error.getText().toString(), error.getText().toString().contains("Wrong user name or password"));
        assertFalse(login.isFinishing());
        // A refused login must leave no member stored.
        assertNull(MemberManager.getInstance(login).getMember());
    }

    @Test
    public void loginWithoutANetworkSaysSoOnTheForm() throws Exception {
        LoReMainActivity login = openLoginScreen();
        // The connection goes through a proxy that refuses it, as on a phone without a network.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            fill(login, "alice", "alice123");
            TextView error = login.findViewById(R.id.tvPasswordError);
            waitFor(() -> error.getText().length() > 0);
            assertEquals(login.getString(R.string.xd_general_noNetwork), error.getText().toString());
        } finally {
            // setDefault changes the whole JVM. Restoring it in finally keeps later tests from
            // having their connections refused, even when an assert above fails.
            ProxySelector.setDefault(direct);
        }
        assertFalse(login.isFinishing());
    }

    @Test
    public void memberWithASecurityQuestionAnswersItOnTheSecondTry() throws Exception {
        LoReMainActivity login = openLoginScreen();
        fill(login, "admin", "admin123");
        View qna = login.findViewById(R.id.wrapperSecurityQna);
        // The server answers this member with a security question instead of a session, so the
        // form shows the question block and stays open.
        waitFor(() -> qna.getVisibility() == View.VISIBLE);
        assertFalse(login.isFinishing());

        // The question is picked from the list that the question field opens.
        login.findViewById(R.id.tvSecurityQuestion).performClick();
        // Idling the main looper lets the question list dialog appear before ShadowDialog is asked
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog questions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 1 picks the second question in the list. The answer is then sent with a second
        // press of the login button.
        questions.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.etSecurityAnswer)).setText("blue");
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("admin", MemberManager.getInstance(login).getMember().getUsername());
    }

    @Test
    public void theFacebookButtonHandsTheLoginToFacebook() throws Exception {
        LoReMainActivity login = openLoginScreen();
        login.findViewById(R.id.btnFbLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Facebook itself is never reached; the test only checks that the next started activity is
        // FacebookActivity.
        assertEquals(FacebookActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** What the login screen keeps of Facebook's answer and of the server's pending sign-up (an email of alice's). */
    private static AutoLogin facebookSignUp() {
        // Combines the Facebook answer fields with the pending sign-up's id, hash and member that
        // the bind and register screens read.
        AutoLogin fb = new AutoLogin();
        fb.setSite_id("F");
        fb.setFbId("10001");
        fb.setFbEMail("alice@forum.example");
        fb.setFbFName("Alice");
        fb.setFbToken("token-1");
        fb.setPendingId("p1");
        fb.setPendingHash("h1");
        TMember alice = new TMember();
        // The pending member's name is what the bind screen must show below.
        alice.setUid("2");
        alice.setUsername("alice");
        fb.setPendingMember(alice);
        return fb;
    }

    @Test
    public void theFacebookBindScreenShowsTheServersRefusal() throws Exception {
        FacebookBindActivity bind = MemberScreens.open(FacebookBindActivity.class,
                host -> NaviManager.viewMemberFacebookBind(host, facebookSignUp()));
        // Searches all texts under the decor view for the pending member's name; on failure, the
        // assert message lists those texts.
        assertTrue(MemberScreens.texts(bind.getWindow().getDecorView()), MemberScreens.texts(bind.getWindow().getDecorView()).contains("alice"));
        bind.findViewById(R.id.btnFbReg).performClick();
        // The wait ends only when a dialog carries the server's refusal text.
        waitFor(() -> MemberScreens.dialogText().contains("Facebook sign-in is not available here."), MemberScreens::dialogText);
    }

    @Test
    public void theFacebookRegisterScreenShowsTheServersRefusal() throws Exception {
        FacebookRegisterActivity register = MemberScreens.open(FacebookRegisterActivity.class,
                host -> NaviManager.viewMemberFacebookRegister(host, facebookSignUp(), "register"));
        ((EditText) register.findViewById(R.id.etUsername)).setText("alicefb");
        ((CheckBox) register.findViewById(R.id.cbTnc)).setChecked(true);
        register.findViewById(R.id.btnConfirm).performClick();
        // Idling lets the confirmation dialog appear, so its positive button exists before the
        // next line presses it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> MemberScreens.dialogText().contains("Facebook sign-in is not available here."), MemberScreens::dialogText);
    }

    @Test
    public void memberLogsInAgainByPickingTheStoredAccount() throws Exception {
        // A fresh member logs in with the multi_acc_login feature and then logs out, so the login
        // screen has a stored account to offer.
        String name = MemberScreens.newMember();
        MemberScreens.loginWithFeature(name, "multi_acc_login");
        MemberScreens.loggedOut();

        LoReMainActivity login = openLoginScreen();
        // The stored account appears as its name followed by "|" among the screen's texts; the
        // second lambda supplies the texts for the failure report.
        waitFor(() -> MemberScreens.texts(login.getWindow().getDecorView()).contains(name + "|"),
                () -> MemberScreens.texts(login.getWindow().getDecorView()));
        ViewPager accounts = login.findViewById(R.id.viewpager);
        // Presses the cell of the first account page, which logs in without typing a password.
        accounts.getChildAt(0).findViewById(R.id.cellContainer).performClick();
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(name, MemberManager.getInstance(login).getMember().getUsername());
        // As with a typed login, picking the stored account must leave a session cookie.
        assertNotNull(CookieManager.getInstance().getCookie("cdb_auth"));
    }

    @Test
    public void quickRegisterPageLeadsToTheRegisterForm() throws Exception {
        // Opens the login activity through the quick-register test page's navigation call, then
        // waits for its fragment to be added.
        LoReMainActivity login = MemberScreens.open(LoReMainActivity.class, NaviManager::viewTestQuickGenLoginPage);
        waitFor(() -> Screens.find(login.getSupportFragmentManager(), LoReQuickRegisterFragment.class) != null);
        View page = Screens.find(login.getSupportFragmentManager(), LoReQuickRegisterFragment.class).getView();

        // Finds the page's shown OK button by its text; pressing it must bring up the register
        // form fragment.
        ProfileTest.shown(page, login.getString(R.string.xd_general_ok)).performClick();
        waitFor(() -> Screens.find(login.getSupportFragmentManager(), LoReRegisterFragment.class) != null);
    }
}
