package soldelia.forum.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;

import androidx.work.impl.WorkManagerInitializer;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;

/** The app's requests to the forum server's stand-in: the looper run for a while, a forum's list, a thread's posts. */
public final class Network {
    private Network() { }

    /** Runs the main looper for a while with its clock, the network threads answering meanwhile. */
    public static void idleFor(long millis) throws InterruptedException {
        // The span is bounded by wall-clock time. Each turn advances the looper's clock by 10 ms
        // and then sleeps 10 ms of real time so network threads can post their replies. A 500 ms
        // call therefore makes at most about 50 turns.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Starts the manifest's WorkManagerInitializer provider, as the app's process start does (ContentActivity uses it). */
    public static void startWorkManager() {
        try {
            // getInstance throws IllegalStateException when no work manager is set up yet. Only in
            // that case is the manifest's initializer provider created under its authority.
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
        // The forum tree and the bookmark settings are loaded before the list is built, because
        // the list reads them.
        Members.loadForumTree(RuntimeEnvironment.getApplication());
        // A blank activity stands in for the screen that opens the forum. NaviManager starts
        // ContentActivity from it, and the shadow's recorded intent is then built and set up.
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
        // Fails when neither callback fires in time, and also when only the error callback fired.
        // On a timeout the error in the message is null.
        if (!Screens.idleUntil(() -> read.get() != null || error.get() != null) || read.get() == null) {
            throw new AssertionError("no posts of " + tid + ": " + error.get());
        }
        return read.get();
    }

    /** The last dialog shown (and still showing) that says the message. */
    public static AlertDialog dialogSaying(String message) {
        // Every shown dialog is checked and a later match replaces an earlier one, so the last
        // matching dialog is returned. Returns null when none matches.
        AlertDialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a message view are skipped before the cast to TextView.
            if (d instanceof AlertDialog && d.isShowing() && d.findViewById(android.R.id.message) != null
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())) {
                found = (AlertDialog) d;
            }
        }
        return found;
    }
}
