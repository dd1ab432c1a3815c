package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.VolleyError;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.MemberManager;

/**
 * The notification centre of a logged-in member, opened as the menu opens it, lists what the
 * forum server's stand-in has for the member.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    /** Another member's doing on the server: admin logs in and follows alice (uid 2). */
    private static void adminFollowsAlice() throws Exception {
        String cookie = post("memberLogin", "type=username&username=admin&password=admin123&securityQuestionId=1&securityAnswer=blue", null)
                .getHeaderField("Set-Cookie").split(";")[0];
        post("followUser", "uid=2", cookie).getResponseCode();
    }

    private static HttpURLConnection post(String method, String form, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.forum.example/api/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        c.getResponseCode();
        return c;
    }

    @Test
    public void aNewFanShowsInTheMembersNotificationCentre() throws Exception {
        ForumServerStandIn.ensureStarted();
        adminFollowsAlice();
        Intent homeIntent = Screens.passOpening();
        boolean[] loggedIn = {false};
        MemberManager.getInstance(RuntimeEnvironment.getApplication()).loginByForum(RuntimeEnvironment.getApplication(),
                null, "alice", "alice123", null, null, new MemberManager.Callbacks() {
                    @Override
                    public void onLoginFinished(boolean isResponseOk, VolleyError error) {
                        loggedIn[0] = isResponseOk;
                    }

                    @Override
                    public void onLogoutFinished(boolean isResponseOk, VolleyError error) {
                    }
                });
        assertTrue("alice could not log in", Screens.idleUntil(() -> loggedIn[0], 20_000));

        Activity home = Robolectric.buildActivity(ContentActivity.class, homeIntent).setup().get();
        NaviManager.viewNotificationCenter(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationCenterActivity.class.getName(), next.getComponent().getClassName());
        Activity centre = Robolectric.buildActivity(NotificationCenterActivity.class, next).setup().get();
        assertTrue("the notification centre does not list the new fan:\n" + Screens.text(centre),
                Screens.idleUntil(() -> Screens.text(centre).contains("admin follows you"), 20_000));
    }
}
