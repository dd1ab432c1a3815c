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

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.dto.TPushServer;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.SettingManager;

/**
 * A push message as Firebase hands it to the app (the push service itself is outside): the
 * message handler turns it into a notification whose tap opens ContentActivity on the pushed page.
 */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    private static final String THREAD_URL = "https://www.forum.example/viewthread.php?tid=101";

    private static RemoteMessage message(String type, String url, String title, String uniqueDummy) {
        String json = "{\"alert\":{\"title\":\"" + title + "\",\"body\":\"Come and see\"},"
                + "\"server\":{\"type\":\"" + type + "\",\"url\":\"" + url + "\",\"message_id\":\"m-7\"}}";
        RemoteMessage.Builder builder = new RemoteMessage.Builder("forum@fcm").addData("data", json);
        if (uniqueDummy != null) builder.addData("unique_dummy", uniqueDummy);
        return builder.build();
    }

    @Before
    public void newProcess() throws Exception {
        Screens.startProcess();
    }

    private static List<Notification> receive(RemoteMessage... messages) {
        FcmService service = Robolectric.buildService(FcmService.class).create().get();
        for (RemoteMessage m : messages) {
            service.onMessageReceived(m);
        }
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
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ContentActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(THREAD_URL, tap.getDataString());
        assertEquals("marketing_push", tap.getStringExtra("ARGS_LAUNCH_TYPE"));
        assertEquals("m-7", tap.getStringExtra("push_message_id"));
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aBrowserPushOpensThePageOutsideTheApp() {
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
        assertEquals(1, receive(message("marketing", THREAD_URL, "Once", "dup"),
                message("marketing", THREAD_URL, "Twice", "dup"),
                message("quote", THREAD_URL, "Quoted you", "q1")).size());

        SettingManager.getInstance(RuntimeEnvironment.getApplication()).enableNotification(SettingManager.NOTIFICATION_TYPE_REC, false);
        assertEquals(1, receive(message("marketing", THREAD_URL, "Off", "b2")).size());
    }

    @Test
    public void subscriptionPushesOfOneThreadShareTheThreadsNotificationId() {
        TPushServer server = new TPushServer();
        server.setType("subscription");
        server.setUrl("https://www.forum.example/viewthread.php?fid=2&tid=123#pid9");
        assertEquals(123, GcmNotificationUtil.getMsgIdByPayload(RuntimeEnvironment.getApplication(), new Bundle(), server));
    }
}
