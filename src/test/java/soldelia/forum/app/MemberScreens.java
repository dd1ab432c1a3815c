/*
 * Helpers that the member tests share for driving the app under Robolectric against the forum
 * server in ForumServerStandIn. loggedOut resets the static session state (cookies, member,
 * message dialog) and caches the config settings once, so it should run before a test touches any
 * screen. The network helpers (newMember, login, loginWithFeature) start an asynchronous call,
 * record its outcome in an AtomicReference, and block in waitFor until it arrives. waitFor is the
 * only place where the main looper is advanced, so callbacks posted to it run only while a helper
 * waits. open, dialogText and texts let a test launch a screen and read what it shows.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.util.ConfigSettingManager;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.SingletonMsgDialog;

/**
 * What the member tests share: the stand-in started and nobody logged in, a screen opened from the intent that its
 * starter sends, a fresh member of the stand-in (tests that change a member's data use their own, since the
 * stand-in may be another test run's), and waiting for the network.
 */
final class MemberScreens {
    /**
     * Used by newMember when registering and by loginWithFeature when logging in, so a member made
     * here can always log in with it.
     */
    static final String PASSWORD = "secret123";

    /**
     * All members are static; no instances are made.
     */
    private MemberScreens() {
    }

    /**
     * Runs the steps in order: the server is started before the config sync needs it, and the
     * cookies and member are cleared so no earlier login carries over.
     */
    static void loggedOut() throws Exception {
        ForumServerStandIn.ensureStarted();
        CookieManager.getInstance().clearStore();
        MemberManager.member = null;
        // The app's one message dialog is kept in a static field; one left from an earlier test would block the next.
        SingletonMsgDialog._dialog = null;
        // The settings that the start's config check fetches (the register form reads them).
        if (ConfigSettingManager.getWrapper(RuntimeEnvironment.getApplication()) == null) {
            // Stays null until the callback runs, so null means "not yet" and a false result can
            // still be told apart.
            AtomicReference<Boolean> synced = new AtomicReference<>();
            ConfigSettingManager.sync(RuntimeEnvironment.getApplication(), (ok, wrapper, error) -> synced.set(ok));
            waitFor(() -> synced.get() != null);
            // A failed sync fails the test here rather than leaving the register form without its
            // settings.
            assertTrue(synced.get());
        }
    }

    /**
     * Fails with the plain message "timed out".
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(done, () -> "timed out");
    }

    /**
     * Polls for at most 15000 ms of wall time. Each round moves the main looper's fake clock on by
     * 10 ms and sleeps 10 ms of real time. The final assert checks the condition once more, so a
     * condition met during the last round still passes. The failure text is built on every call,
     * even when the wait succeeds.
     */
    static void waitFor(BooleanSupplier done, Supplier<String> failure) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // The app's clock goes on with the waiting, so delayed steps (input checks, retries) run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The real sleep gives the network threads time to deliver their responses to the
            // looper.
            Thread.sleep(10);
        }
        assertTrue(failure.get(), done.getAsBoolean());
    }

    /** Builds the activity that the starter starts from a plain host screen, with the intent it sends. */
    static <T extends Activity> T open(Class<T> expected, Consumer<Activity> starter) {
        // A FragmentActivity host lets starters that need a fragment manager work too.
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        starter.accept(host);
        // Takes the next started intent off the host's queue; null means the starter started
        // nothing.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("nothing was started", intent);
        // Building the screen with the caught intent passes on every extra the starter set.
        T screen = Robolectric.buildActivity(expected, intent).setup().get();
        // Runs whatever the screen posted during setup before the test looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** Registers a new member with the stand-in, as the register screen does, and returns the name. */
    static String newMember() throws Exception {
        // Base-36 keeps the name short: the remainder is below 10^11, so it has at most 8 digits
        // and the name at most 9 characters; a remainder of 35 would give "mz".
        String name = "m" + Long.toString(System.nanoTime() % 100000000000L, 36);
        // Holds either the status on success or the VolleyError on failure, whichever callback
        // runs first.
        AtomicReference<Object> done = new AtomicReference<>();
        TPhoneService.newInstance("test").memberRegister(
                (TStatusWrapper r) -> done.set(r), (VolleyError e) -> done.set(e),
                name, PASSWORD, name + "@mail.example", "");
        waitFor(() -> done.get() != null);
        // The error's own text becomes the failure message when registering fails.
        assertTrue(String.valueOf(done.get()), done.get() instanceof TStatusWrapper);
        return name;
    }

    /** Logs in through MemberManager, as the login screen does. */
    static void login(String name, String password) throws Exception {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        // The "0" and "" arguments are passed through unchanged.
        MemberManager.getInstance(RuntimeEnvironment.getApplication()).loginByForum(RuntimeEnvironment.getApplication(),
                MemberManager.LOGIN_TYPE_USERNAME, name, password, "0", "", new MemberManager.Callbacks() {
                    @Override
                    public void onLoginFinished(boolean isSuccess, VolleyError error) {
                        ok.set(isSuccess);
                    }

                    // Only login results matter here.
                    @Override
                    public void onLogoutFinished(boolean isSuccess, VolleyError error) {
                    }
                });
        // Blocks until onLoginFinished has reported; a refused login then fails the assert below.
        waitFor(() -> ok.get() != null);
        assertTrue(ok.get());
    }

    /**
     * Logs in once the server's feature list, synced as the app's opening syncs it, has the feature on (the login
     * reads some of them, e.g. to store the account).
     */
    static void loginWithFeature(String name, String feature) throws Exception {
        // No callback is given, so the test polls the feature state instead; if the server never
        // turns the feature on, waitFor fails after its time limit.
        FeatureManager.sync(RuntimeEnvironment.getApplication(), null);
        waitFor(() -> FeatureManager.shouldFeatureOn(RuntimeEnvironment.getApplication(), feature));
        login(name, PASSWORD);
    }

    /** The texts of the dialog shown last, or "" when none shows. */
    static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Returns "" both when no dialog was ever shown and when the latest one has been
        // dismissed.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** The visible texts of a view tree, one after another. */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    /**
     * Walks the tree depth-first. An invisible or gone view is skipped together with all of its
     * children. Every visible TextView, buttons included, adds its text followed by '|', so two
     * labels "A" and "B" give "A|B|".
     */
    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
