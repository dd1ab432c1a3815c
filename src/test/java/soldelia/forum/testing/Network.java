package soldelia.forum.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;

import androidx.work.impl.WorkManagerInitializer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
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
     * holds or 20 s pass.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** Runs the main looper for a while with its clock, the network threads answering meanwhile. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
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

    /**
     * A forum's thread list, as the forum tree opens it from another screen (ContentActivity on ThreadFragment), with
     * the config that the start's check fetches.
     */
    public static ContentActivity openForum(String fid, String name) throws Exception {
        startWorkManager();
        syncConfig(RuntimeEnvironment.getApplication());
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        TForum forum = new TForum();
        forum.setFid(fid);
        forum.setName(name);
        NaviManager.viewThread(start, forum, null);
        return Robolectric.buildActivity(ContentActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** The first page of a thread's posts, read through the app's own service. */
    public static TPostListWrapper postList(String tid) throws Exception {
        AtomicReference<TPostListWrapper> read = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        TPhoneService.newInstance("test").getPostList(read::set, error::set, tid, "1", "", "20", "", "");
        if (!idleUntil(() -> read.get() != null || error.get() != null) || read.get() == null) {
            throw new AssertionError("no posts of " + tid + ": " + error.get());
        }
        return read.get();
    }

    /** The last dialog shown (and still showing) that says the message. */
    public static AlertDialog dialogSaying(String message) {
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }
}
