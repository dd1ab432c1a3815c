/*
 * Robolectric tests of registration from the login screen's register tab. They run against a
 * server whose checks answer as fields lose focus or are typed into. fillRegisterForm fills the
 * form in the order the server's checks need, and next waits for both checks to pass before
 * pressing Next. One test follows a fresh name to the verification screen, catching the sent code
 * from System.out and trying a wrong code, then the right one. The other shows that a taken name
 * blocks Next.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soldelia.forum.app.MemberScreens.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.dto.AutoLogin;
import soldelia.forum.ui.PostCheckPointView;

/** Registering from the login screen's register tab, then the verification screen it leads to. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        MemberScreens.loggedOut();
    }

    /**
     * Shared with other tests; it leaves the form filled but not sent.
     */
    static LoReMainActivity fillRegisterForm(String name) {
        LoReMainActivity screen = LoginTest.openLoginScreen();
        screen.findViewById(R.id.btnTabRegister).performClick();
        // Lets the tab switch settle before its fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        EditText username = screen.findViewById(R.id.etUsername);
        EditText password = screen.findViewById(R.id.etPassword);
        // Focus must be on the name field before the password field takes it, so the loss of focus
        // triggers the name check.
        username.requestFocus();
        username.setText(name);
        // Leaving the name field has the server check the name.
        password.requestFocus();
        password.setText(MemberScreens.PASSWORD);
        ((EditText) screen.findViewById(R.id.etRegisterBy)).setText(name + "@mail.example");
        ((android.widget.CheckBox) screen.findViewById(R.id.cbTnc)).setChecked(true);
        return screen;
    }

    /** Next, once the server's password check (asked for as the password is typed) has passed. */
    static void next(LoReMainActivity screen) throws InterruptedException {
        PostCheckPointView name = screen.findViewById(R.id.cpvUsername);
        PostCheckPointView password = screen.findViewById(R.id.cpvPassword);
        waitFor(() -> name.getCheckPointState() == PostCheckPointView.CheckPointState.Pass
                && password.getCheckPointState() == PostCheckPointView.CheckPointState.Pass);
        screen.findViewById(R.id.btnNext).performClick();
    }

    @Test
    public void newMemberPassesTheVerificationScreenWithTheCodeSent() throws Exception {
        // A name unique to the run: the nanosecond clock modulo 100,000,000,000 in base 36 has at
        // most 8 digits, since 36^8 is about 2.8 trillion, so the name is at most 9 characters.
        String name = "r" + Long.toString(System.nanoTime() % 100000000000L, 36);
        LoReMainActivity screen = fillRegisterForm(name);
        // The stand-in writes the code that it would send to its console.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            next(screen);
            waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, () -> MemberScreens.texts(screen.getWindow().getDecorView()));
        } finally {
            // Restored in finally so a failed wait still leaves the console as it was.
            System.setOut(console);
        }
        Intent verify = shadowOf(screen).getNextStartedActivity();
        assertEquals(RegisterVerifyActivity.class.getName(), verify.getComponent().getClassName());
        // The verification intent carries the login details under this key, and they must match
        // the form.
        AutoLogin autoLogin = (AutoLogin) verify.getSerializableExtra("BUNDLE_KEY_AUTOLOGIN");
        assertEquals(name, autoLogin.getLoginUsername());
        assertEquals(name + "@mail.example", autoLogin.getLoginEmailPhone());
        // The first number printed after this member's name is the code the server sent.
        Matcher sent = Pattern.compile("code for " + name + ": (\\d+)").matcher(printed.toString());
        assertTrue(sent.find());

        // Fields are found by type among the layout's direct children, since they are read without
        // ids; the last of each type wins.
        RegisterVerifyActivity verifyScreen = Robolectric.buildActivity(RegisterVerifyActivity.class, verify).setup().get();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) verifyScreen.findViewById(android.R.id.content)).getChildAt(0);
        EditText code = null;
        Button submit = null;
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof EditText) code = (EditText) root.getChildAt(i);
            else if (root.getChildAt(i) instanceof Button) submit = (Button) root.getChildAt(i);
        }
        // A code that the server did not send is refused, and the screen stays.
        code.setText(sent.group(1).equals("123456") ? "654321" : "123456");
        submit.performClick();
        // The refusal shows a dialog whose text mentions the code.
        waitFor(() -> MemberScreens.dialogText().contains("code"), MemberScreens::dialogText);
        assertFalse(verifyScreen.isFinishing());
        // Dismissing it leaves the next dialog check reading only what the right code brings.
        ShadowDialog.getLatestDialog().dismiss();

        code.setText(sent.group(1));
        submit.performClick();
        waitFor(verifyScreen::isFinishing, MemberScreens::dialogText);
        // A correct code closes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(verifyScreen).getResultCode());
    }

    @Test
    public void takenNameIsRefusedOnLeavingTheNameField() throws Exception {
        // "alice" is a name the server already holds, so the name check fails when focus moves on.
        LoReMainActivity screen = fillRegisterForm("alice");
        TextView error = screen.findViewById(R.id.tvUsernameError);
        waitFor(() -> error.getVisibility() == View.VISIBLE && error.getText().toString().contains("taken"),
                () -> MemberScreens.texts(screen.getWindow().getDecorView()));

        // Next shows the field's message again and sends nothing.
        screen.findViewById(R.id.btnNext).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Next, the field shows the prompt to enter a username in place of the server's
        // taken message.
        assertEquals(screen.getString(R.string.xd_register_pleaseEnterUsername), error.getText().toString());
        // No activity was started, so nothing went on to verification.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }
}
