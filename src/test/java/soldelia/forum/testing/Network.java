package soldelia.forum.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;

import androidx.work.impl.WorkManagerInitializer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import soldelia.forum.util.ConfigRecommendBookmarkManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.MemberManager;

/**
 * Waits for the app's requests to the forum server's stand-in, and logs a seeded member in through the app's own
 * MemberManager (the stand-in's seed: admin/admin123 with security answer "blue" to question 1, alice/alice123).
 */
public final class Network {
    private Network() { }

    /**
     * Runs the main looper (where Volley delivers and AsyncTasks finish), its clock going along, until the condition
     * holds or 10 s pass.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    public static void logIn(Context context, String username, String password) throws Exception {
        ForumServerStandIn.ensureStarted();
        AtomicBoolean done = new AtomicBoolean();
        MemberManager.getInstance(context).loginByForum(context, MemberManager.LOGIN_TYPE_USERNAME, username, password,
                null, null, new MemberManager.Callbacks() {
                    @Override
                    public void onLoginFinished(boolean isResponseOk, VolleyError error) {
                        done.set(true);
                    }

                    @Override
                    public void onLogoutFinished(boolean isResponseOk, VolleyError error) {
                    }
                });
        if (!idleUntil(done::get) || !MemberManager.getInstance(context).isLogin()) {
            throw new AssertionError("could not log " + username + " in");
        }
    }

    /** Fetches the forum tree and the bookmark suggestions' settings as the start's config check does. */
    public static void syncConfig(Context context) throws Exception {
        ForumServerStandIn.ensureStarted();
        AtomicBoolean tree = new AtomicBoolean();
        AtomicBoolean bookmark = new AtomicBoolean();
        ForumTreeManager.sync(context, (isSuccess, wrapper, error) -> tree.set(isSuccess));
        ConfigRecommendBookmarkManager.sync(context, (isSuccess, response, error) -> bookmark.set(isSuccess));
        if (!idleUntil(() -> tree.get() && bookmark.get())) {
            throw new AssertionError("no config");
        }
    }

    /** Starts the manifest's WorkManagerInitializer provider, as the app's process start does (ContentActivity uses it). */
    public static void startWorkManager() {
        try {
            androidx.work.WorkManager.getInstance();
        } catch (IllegalStateException notYet) {
            Robolectric.setupContentProvider(WorkManagerInitializer.class, "soldelia.forum.app.workmanager-init");
        }
    }
}
