package soldelia.forum.testing;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.ConfigRecommendBookmarkManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.MemberManager;

/**
 * Members of the forum server's stand-in for the tests: a fresh member is registered through the app's own
 * TPhoneService and logged in through MemberManager, as the login screen does, so that one test's member isn't
 * touched by another's.
 */
public final class Members {
    /**
     * Counts registrations across the whole run, since it is static, so that two names made in the
     * same millisecond still differ.
     */
    private static int count;

    private Members() { }

    /** Registers a new member (name starting with prefix, password prefix + "123") and logs it in; returns its name. */
    public static String registerAndLogin(Context context, String prefix) throws Exception {
        ForumServerStandIn.ensureStarted();
        String name = register(prefix);
        login(context, name, name + "123");
        return name;
    }

    /** Registers a new member (name starting with prefix, password prefix + "123") without logging in. */
    public static String register(String prefix) throws Exception {
        ForumServerStandIn.ensureStarted();
        // Example: prefix "u" at clock 1234567890123 ms with count 0 gives 1234567890123 % 100000
        // = 90123 and so the name "u901230". The password is this full name plus "123".
        String name = prefix + (System.currentTimeMillis() % 100000) + (count++);
        AtomicBoolean done = new AtomicBoolean();
        // Both the success callback and the error callback only set done, so a rejected
        // registration does not fail here; only a timeout fails the test.
        TPhoneService.newInstance("Members").memberRegister(r -> done.set(true), e -> done.set(true),
                name, name + "123", name + "@forum.example", "");
        assertTrue("waited too long for the registration of " + name, Screens.idleUntil(done::get));
        return name;
    }

    /**
     * For members without a security question: the question id and the answer are passed as empty
     * strings.
     */
    public static void login(Context context, String name, String password) throws Exception {
        login(context, name, password, "", "");
    }

    /** Logs in a member who has a security question (the seed's admin: "1", "blue"). */
    public static void login(Context context, String name, String password, String questionId, String answer) throws Exception {
        ForumServerStandIn.ensureStarted();
        AtomicBoolean ok = new AtomicBoolean();
        AtomicBoolean done = new AtomicBoolean();
        java.util.concurrent.atomic.AtomicReference<VolleyError> failure = new java.util.concurrent.atomic.AtomicReference<>();
        // Only onLoginFinished matters here. It keeps the result and the error for the assertions
        // below and then raises done.
        MemberManager.getInstance(context).loginByForum(context, MemberManager.LOGIN_TYPE_USERNAME, name, password, questionId, answer,
                new MemberManager.Callbacks() {
                    @Override
                    public void onLoginFinished(boolean isResponseOk, VolleyError error) {
                        ok.set(isResponseOk);
                        failure.set(error);
                        done.set(true);
                    }

                    @Override
                    public void onLogoutFinished(boolean isResponseOk, VolleyError error) { }
                });
        assertTrue("waited too long for the login of " + name, Screens.idleUntil(done::get));
        // A login succeeds only when the callback reported ok and MemberManager also says a member
        // is logged in. The message shows the VolleyError, which may be null.
        assertTrue("login of " + name + ": " + failure.get(), ok.get() && MemberManager.getInstance(context).isLogin());
    }

    /**
     * Loads the forums' tree and the bookmark suggestions' settings (which a forum's list reads) from the server, as
     * the opening screen does before any list shows.
     */
    public static void loadForumTree(Context context) throws Exception {
        ForumServerStandIn.ensureStarted();
        AtomicBoolean tree = new AtomicBoolean();
        AtomicBoolean bookmark = new AtomicBoolean();
        // Both syncs are started together. The wait ends only once each callback has fired,
        // whether or not it succeeded.
        ForumTreeManager.sync(context, (success, wrapper, error) -> tree.set(true));
        ConfigRecommendBookmarkManager.sync(context, (success, response, error) -> bookmark.set(true));
        assertTrue("waited too long for the forums' tree", Screens.idleUntil(() -> tree.get() && bookmark.get()));
    }
}
