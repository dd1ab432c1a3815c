package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;

/**
 * The notification centre of a logged-in member, opened as the menu opens it, lists what the
 * forum server's stand-in has for the member; a tapped notification opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterActivityTest {

    /** Another member's doing on the server: the member logs in (admin with his security answer); the session's cookie. */
    private static String loginOnTheServer(String name, String password) throws Exception {
        return post("memberLogin", "type=username&username=" + name + "&password=" + password + "&securityQuestionId=1&securityAnswer=blue",
                null).getHeaderField("Set-Cookie").split(";")[0];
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

    private static String body(HttpURLConnection c) throws Exception {
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** From the launcher, the member logs in and opens the notification centre from the home screen. */
    private static Activity openCentre(String name, String password) throws Exception {
        Intent homeIntent = Screens.passOpening();
        boolean[] loggedIn = {false};
        MemberManager.getInstance(RuntimeEnvironment.getApplication()).loginByForum(RuntimeEnvironment.getApplication(),
                null, name, password, null, null, new MemberManager.Callbacks() {
                    @Override
                    public void onLoginFinished(boolean isResponseOk, VolleyError error) {
                        loggedIn[0] = isResponseOk;
                    }

                    @Override
                    public void onLogoutFinished(boolean isResponseOk, VolleyError error) {
                    }
                });
        assertTrue(name + " could not log in", Screens.idleUntil(() -> loggedIn[0], 20_000));

        Activity home = Robolectric.buildActivity(ContentActivity.class, homeIntent).setup().get();
        // The home screen reads the member's info once the login has gone through (the centre's header reads it).
        assertTrue(Screens.idleUntil(() -> MyInfoManager.getInstance(home).getMemberInfo() != null, 20_000));
        NaviManager.viewNotificationCenter(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationCenterActivity.class.getName(), next.getComponent().getClassName());
        // As on a phone, the screen's first frame (which makes the list pages) comes before the network's answer to
        // the request that the screen sends as it resumes: the window is laid out first.
        return Robolectric.buildActivity(NotificationCenterActivity.class, next).create().start().postCreate(null).visible().resume().get();
    }

    /** A finger's tap on the row of the notification list that shows the text (the list takes taps by its touch listener). */
    private static void tapRow(Activity centre, String text) throws Exception {
        assertTrue("the notification centre does not list \"" + text + "\":\n" + Screens.text(centre),
                Screens.idleUntil(() -> Screens.text(centre).contains(text), 20_000));
        RecyclerView list = centre.findViewById(R.id.rvList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Screens.text(row).contains(text)) {
                float x = row.getX() + row.getWidth() / 2f;
                float y = row.getY() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        throw new AssertionError("no row of the list shows " + text);
    }

    @Test
    public void aNewFanShowsInTheMembersNotificationCentreAndOpensTheFansProfile() throws Exception {
        ForumServerStandIn.ensureStarted();
        post("followUser", "uid=2", loginOnTheServer("admin", "admin123")).getResponseCode();
        Activity centre = openCentre("alice", "alice123");
        tapRow(centre, "admin follows you");

        Intent profile = shadowOf(centre).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("1", profile.getStringExtra("ARGS_UID"));
    }

    /** A reply in a thread that the member subscribed to: its notification opens the thread at the reply. */
    @Test
    public void aReplyNotificationOpensTheThreadAtTheReply() throws Exception {
        ForumServerStandIn.ensureStarted();
        post("subscribeMyBookmark", "tid=1", loginOnTheServer("alice", "alice123")).getResponseCode();
        post("replyPost", "tid=1&content=See+you+at+the+meetup", loginOnTheServer("admin", "admin123")).getResponseCode();
        Activity centre = openCentre("alice", "alice123");
        tapRow(centre, "admin replied to Welcome to the forum");

        Intent thread = shadowOf(centre).getNextStartedActivity();
        assertEquals(SimpleContentActivity.class.getName(), thread.getComponent().getClassName());
        ActivityController<SimpleContentActivity> screen = Robolectric.buildActivity(SimpleContentActivity.class, thread).setup();
        // The screen hands the thread to itself (single top): the system delivers it as the screen's new intent.
        Intent atPost = shadowOf(screen.get()).getNextStartedActivity();
        assertTrue((atPost.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        screen.newIntent(atPost);
        Activity opened = screen.get();
        assertTrue("the thread does not show the reply:\n" + Screens.text(opened),
                Screens.idleUntil(() -> Screens.text(opened).contains("See you at the meetup"), 20_000));
    }

    /**
     * A member's thread whose first post another member quoted: the quote's notification, tapped, shows the thread at
     * the quote, through the screens that the manifest's launch modes make of the starts.
     */
    @Test
    public void aQuoteNotificationShowsTheQuotedThreadAtTheQuote() throws Exception {
        ForumServerStandIn.ensureStarted();
        String subject = "Ferry times " + System.nanoTime();
        String tid = JsonParser.parseString(body(post("createPost", "fid=11&subject=" + subject.replace(' ', '+') + "&content=When+is+the+last+ferry",
                loginOnTheServer("alice", "alice123")))).getAsJsonObject().get("tid").getAsString();
        String firstPid = JsonParser.parseString(body(post("getPostList", "tid=" + tid, null))).getAsJsonObject()
                .getAsJsonArray("posts").get(0).getAsJsonObject().get("pid").getAsString();
        String quotePid = JsonParser.parseString(body(post("replyPost", "tid=" + tid + "&pid=" + firstPid + "&content=At+nine+sharp",
                loginOnTheServer("admin", "admin123")))).getAsJsonObject().get("pid").getAsString();
        Activity centre = openCentre("alice", "alice123");
        tapRow(centre, "admin quoted your post in " + subject);

        Intent thread = shadowOf(centre).getNextStartedActivity();
        assertEquals(SimpleContentActivity.class.getName(), thread.getComponent().getClassName());
        ActivityController<SimpleContentActivity> screen = Robolectric.buildActivity(SimpleContentActivity.class, thread).setup();
        Screens.deliver(screen, shadowOf(screen.get()).getNextStartedActivity());
        SimpleContentActivity opened = screen.get();
        assertTrue("the quoted thread does not show at the quote:\n" + Screens.text(opened), Screens.idleUntil(
                () -> Screens.showsThread(opened, tid) && Screens.text(opened).contains("At nine sharp"), 20_000));
        assertEquals(quotePid, Screens.find(opened.getSupportFragmentManager(), PostListFragment.class).mThreadSelection.pid);
    }

    /** A member who has not done the earn-points tutorial is offered it in the centre's header, which opens it. */
    @Test
    public void theCentresHeaderOpensTheEarnPointsTutorial() throws Exception {
        MemberScreens.loggedOut();
        Activity centre = openCentre(MemberScreens.newMember(), MemberScreens.PASSWORD);
        View header = centre.findViewById(R.id.rlEarnpointsheader);
        assertTrue(Screens.idleUntil(header::isShown));
        header.performClick();
        assertEquals(EarnPointsTutorialActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
    }
}
