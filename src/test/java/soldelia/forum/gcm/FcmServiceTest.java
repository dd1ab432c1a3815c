/*
 * Feeds push messages straight into the app's receiving services (FcmService, HcmService and the
 * OneSignal extender) and checks the notifications they post. payload() builds the forum's JSON,
 * message() wraps it for Firebase, and receive() hands messages to one freshly created FcmService.
 * shown() reads every notification posted so far from the shadow NotificationManager, so counts
 * include earlier messages of the same test. Tap and action intents are read from their
 * PendingIntents and delivered by hand to a running ContentActivity or to
 * NotificationIntentService.
 */
package soldelia.forum.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TPushServer;
import soldelia.forum.hcm.HcmService;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Network;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.SettingManager;

/**
 * A push message as Firebase, Huawei or OneSignal hands it to the app (the push services themselves
 * are outside): the message handler turns it into a notification whose tap opens ContentActivity on
 * the pushed page; a reply typed in a notification goes to the forum.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    private static final String THREAD_URL = "https://www.forum.example/viewthread.php?tid=101";

    /** The push payload that the forum's push server sends (the same through Firebase, Huawei and OneSignal). */
    private static String payload(String type, String url, String title) {
        // The body is always "Come and see", which the tests read back as notification text.
        // server.type picks the handling, and message_id "m-7" comes back on the tap intent.
        return "{\"alert\":{\"title\":\"" + title + "\",\"body\":\"Come and see\"},"
                + "\"server\":{\"type\":\"" + type + "\",\"url\":\"" + url + "\",\"message_id\":\"m-7\"}}";
    }

    private static RemoteMessage message(String type, String url, String title, String uniqueDummy) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("forum@fcm").addData("data", payload(type, url, title));
        // Optional; in pushesThatMayNotShowAreDropped, two marketing pushes sharing a value are
        // treated as one.
        if (uniqueDummy != null) builder.addData("unique_dummy", uniqueDummy);
        return builder.build();
    }

    @Before
    public void newProcess() throws Exception {
        // Every test begins with Screens.startProcess, as at a process start.
        Screens.startProcess();
    }

    private static List<Notification> receive(RemoteMessage... messages) {
        // One service instance takes all messages of a call, in order, so a repeat is seen against
        // the message before it.
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        for (RemoteMessage m : messages) {
            service.onMessageReceived(m);
        }
        return shown();
    }

    private static List<Notification> shown() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager shadow = shadowOf(nm);
        return shadow.getAllNotifications();
    }

    @Test
    public void aPushedThreadBecomesANotificationThatOpensTheThreadInContentActivity() {
        List<Notification> shown = receive(message("marketing", THREAD_URL, "Hot today", "a1"));

        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Hot today", n.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Come and see", n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        // The tap intent is read from the PendingIntent's shadow, which keeps the intent it was
        // created with.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ContentActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(THREAD_URL, tap.getDataString());
        // The launch type is the push type with "_push" added, so "marketing" becomes
        // "marketing_push".
        assertEquals("marketing_push", tap.getStringExtra("ARGS_LAUNCH_TYPE"));
        assertEquals("m-7", tap.getStringExtra("push_message_id"));
        // The new-task flag lets the tap start an activity from outside any activity's task.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The tap on a pushed thread's notification, with the home screen running, shows the thread in that home screen. */
    @Test
    public void aTappedPushShowsItsThreadInTheRunningHomeScreen() throws Exception {
        ForumServerStandIn.ensureStarted();
        // The home screen is already running, as after a launch through the opening, so the tap
        // reaches an existing activity.
        ActivityController<ContentActivity> home = Robolectric.buildActivity(ContentActivity.class, Screens.passOpening()).setup();
        Notification pushed = receive(message("marketing", "https://www.forum.example/viewthread.php?tid=1", "Welcome", "w1")).get(0);
        Screens.deliver(home, shadowOf(pushed.contentIntent).getSavedIntent());
        // The home screen opens the pushed thread with a start of its own screen.
        Screens.deliver(home, shadowOf(home.get()).getNextStartedActivity());
        assertTrue("the home screen does not show the pushed thread", Screens.idleUntil(() -> Screens.showsThread(home.get(), "1")));
        // The user leaves the app: the home screen and its thread stop taking the event bus's messages.
        home.pause().stop().destroy();
    }

    @Test
    public void aBrowserPushOpensThePageOutsideTheApp() {
        // A browser push's tap has no component: an ACTION_VIEW on the URL, left to whichever app
        // handles it.
        Intent tap = shadowOf(receive(message("browser", "https://news.forum.example/a", "News", null)).get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(null, tap.getComponent());
        assertEquals("https://news.forum.example/a", tap.getDataString());
    }

    @Test
    public void pushesThatMayNotShowAreDropped() {
        // The same type and key twice: the second is a repeat. A member's push while logged out:
        // not for this device's user. Recommendations turned off in the settings: not wanted.
        FcmService.mReceivedCollapseKeys.clear();
        // Three in, one shown. The second marketing push shares "dup" with the first, and the
        // quote push is a member's push while no one is logged in.
        assertEquals(1, receive(message("marketing", THREAD_URL, "Once", "dup"),
                message("marketing", THREAD_URL, "Twice", "dup"),
                message("quote", THREAD_URL, "Quoted you", "q1")).size());

        SettingManager.getInstance(RuntimeEnvironment.getApplication()).enableNotification(SettingManager.NOTIFICATION_TYPE_REC, false);
        // Still one in total: shown() counts the earlier notification, and this push adds none
        // with recommendations switched off.
        assertEquals(1, receive(message("marketing", THREAD_URL, "Off", "b2")).size());
    }

    @Test
    public void subscriptionPushesOfOneThreadShareTheThreadsNotificationId() {
        TPushServer server = new TPushServer();
        server.setType("subscription");
        server.setUrl("https://www.forum.example/viewthread.php?fid=2&tid=123#pid9");
        // A subscription push's id is the tid in its URL: tid=123 gives 123 whatever fid or #pid
        // surround it, so pushes of one thread share one notification.
        assertEquals(123, GcmNotificationUtil.getMsgIdByPayload(RuntimeEnvironment.getApplication(), new Bundle(), server));
    }

    /** Huawei's push service hands the same payload to HcmService: a notification opening the thread, a repeat dropped. */
    @Test
    public void aHuaweiPushBecomesANotificationThatOpensThePushedThread() {
        Bundle parts = new Bundle();
        parts.putString("data", payload("marketing", THREAD_URL, "From Huawei"));
        // The same bundle, and with it the collapse key "h1", goes in twice, so the second call is
        // a repeat.
        parts.putString("collapse_key", "h1");
        HcmService service = Robolectric.buildService(HcmService.class).create().get();
        service.onMessageReceived(new com.huawei.hms.push.RemoteMessage(parts));
        service.onMessageReceived(new com.huawei.hms.push.RemoteMessage(parts));

        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        assertEquals("From Huawei", shown.get(0).extras.getString(NotificationCompat.EXTRA_TITLE));
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(ContentActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(THREAD_URL, tap.getDataString());
    }

    /**
     * A member's push of a subscribed thread offers a reply in the notification: the typed text reaches the thread as a
     * quote of the pushed post, and the notification then says the server's answer.
     */
    @Test
    public void aReplyTypedInTheNotificationReachesTheThread() throws Exception {
        // The reply needs a logged-in member and a real post id to quote.
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        // The pid of thread 1's first post goes into the push URL after #pid.
        String pid = Network.postList("1").getPost().get(0).getPid();
        Notification pushed = receive(message("subscription",
                "https://www.forum.example/viewthread.php?gid=1&fid=11&tid=1#pid" + pid, "Welcome to the forum", "s1")).get(0);

        // Action 0 is the reply action that carries the remote input.
        NotificationCompat.Action reply = NotificationCompat.getAction(pushed, 0);
        Intent typed = shadowOf(reply.getActionIntent()).getSavedIntent();
        Bundle text = new Bundle();
        // The text is stored under the remote input's own result key, where a reply typed in the
        // notification would land.
        text.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "Count me in.");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        // The service is called directly with the filled intent instead of through the
        // PendingIntent.
        Robolectric.buildService(NotificationIntentService.class).create().get().onHandleIntent(typed);

        // The notification is rewritten with the server's answer; the wait ends once its text
        // contains "[".
        assertTrue(Screens.idleUntil(() -> shown().get(0).extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString().contains("[")));
        TPostListWrapper thread = Network.postList("1");
        // The thread's last post is the new reply.
        TPost last = thread.getPost().get(thread.getPost().size() - 1);
        assertTrue(last.getContent(), last.getContent().endsWith("Count me in."));
        // The reply quotes the pushed post: its quote target is the pid from the URL.
        assertEquals(pid, last.getQuoteToPid());
    }

    /** The extender as OneSignal's job runs it, with the push's bundle (the forum's payload under "data"). */
    static class OneSignalJob extends OneSignalNotificationExtenderService {
        void handle(String id, String title, String payload) throws JSONException {
            // The OneSignal bundle shape: the notification id under "i", and the forum's payload
            // under "a" as "data".
            JSONObject custom = new JSONObject().put("i", id).put("a", new JSONObject().put("data", payload));
            JSONObject push = new JSONObject().put("alert", "Come and see").put("title", title).put("custom", custom.toString());
            // onHandleWork is called directly with the push JSON in the json_payload extra.
            onHandleWork(new Intent().putExtra("json_payload", push.toString()));
        }
    }

    /** OneSignal hands its pushes to the app's extender: shown as the app styles them; a thread's new figures only update the thread. */
    @Test
    public void aOneSignalPushIsShownAndAThreadUpdateOnlyUpdatesTheThread() throws Exception {
        OneSignalJob extender = Robolectric.buildService(OneSignalJob.class).create().get();
        extender.handle("os-1", "From OneSignal", payload("marketing", THREAD_URL, "From OneSignal"));
        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        assertEquals("From OneSignal", shown.get(0).extras.getString(NotificationCompat.EXTRA_TITLE));

        extender.handle("os-2", "Thread update", "{\"server\":{\"type\":\"thread_update\",\"thread_figures\":{\"tid\":\"1\",\"replies\":\"5\"}}}");
        // Still one notification: a thread_update posts none of its own.
        assertEquals(1, shown().size());
        // Its figures go out as a sticky ThreadUpdateEvent instead; EventBus keeps the last sticky
        // event, so a post list registering later still gets replies "5".
        assertEquals("5", EventBus.getDefault().getStickyEvent(PostListFragment.ThreadUpdateEvent.class).threadFigures.getReplies());
    }
}
