/*
 * Checks where each kind of link in a post leads. follow() hands a link to NaviManager.handleUrl
 * from a ContentActivity built in setUp, takes the intent that was recorded, checks which screen
 * it targets, builds that screen from it and confirms that it stays open. The ExoPlayer tests also
 * look inside the player fragment. The YouTube test registers a package and a resolve entry with
 * the shadow package manager before following the link, then follows the player screen as it hands
 * the link on.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import soldelia.forum.exoplayer.ExoPlayerActivity;
import soldelia.forum.exoplayer.ExoPlayerFragment;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Screens;
import soldelia.ui.TPureInAppBrowserActivity;

/**
 * A link in a post, as the post list hands it to NaviManager.handleUrl: an image opens the image
 * viewer, a video file the ExoPlayer screen, a YouTube page the full-screen video screen (or, with
 * the YouTube app, the YouTube player). The players themselves are stand-ins: the screens are run up to them.
 */
@RunWith(RobolectricTestRunner.class)
public class PostLinkViewersTest {

    /**
     * Kept so that tearDown can destroy the same activity that setUp built.
     */
    ActivityController<ContentActivity> controller;
    ContentActivity content;

    @Before
    public void setUp() throws Exception {
        // The process setup runs before any activity is built from the application.
        Screens.startProcess(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(ContentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)).setup();
        content = controller.get();
    }

    /** Ends the activity, so that it leaves the event bus to the next test's. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Follows the link and opens the screen it starts, as the system would. */
    Activity follow(String url, Class<? extends Activity> expected) throws Exception {
        // handleUrl returns true when it has handled the link itself.
        assertTrue(NaviManager.handleUrl(content, url, null, false));
        // With a condition that never holds, this call only lets 300 ms of pending work run.
        Screens.idleUntil(() -> false, 300);
        Intent next = shadowOf(content).getNextStartedActivity();
        // A null intent means the link started no screen; the message names the link.
        assertNotNull(url + " started nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The expected screen is built from the recorded intent, as the system would start it.
        Activity opened = Robolectric.buildActivity(expected, next).setup().get();
        Screens.idleUntil(() -> false, 300);
        // The opened screen must still be open after another 300 ms, so a screen that closes
        // itself on bad input fails here.
        assertFalse(opened.isFinishing());
        return opened;
    }

    @Test
    public void anImageLinkOpensTheImageViewerOnThatImage() throws Exception {
        Activity viewer = follow("http://img.example/p.jpg", ImageViewerActivity.class);
        // The viewer receives the link unchanged in the ARGS_IMAGE_URL extra.
        assertEquals("http://img.example/p.jpg", viewer.getIntent().getStringExtra("ARGS_IMAGE_URL"));
        // The viewer's counter reads 1/1, since the link carries a single image.
        assertTrue(Screens.texts(viewer.getWindow().getDecorView()).contains("1/1"));
    }

    /** An .mp4 file or a video of the cloud's vod2 host plays in the ExoPlayer screen's fragment; a YouTube page full screen. */
    @Test
    public void videoLinksOpenTheirPlayerScreens() throws Exception {
        // Each link runs follow() in turn; getNextStartedActivity removes the intent it returns,
        // so each pass reads only its own link's screen.
        for (String url : new String[] {"http://vid.example/v.mp4", "http://1250.vod2.myqcloud.com/ab/f0.m3u8"}) {
            ExoPlayerActivity exo = (ExoPlayerActivity) follow(url, ExoPlayerActivity.class);
            ExoPlayerFragment fragment = Screens.find(exo.getSupportFragmentManager(), ExoPlayerFragment.class);
            assertEquals(url, fragment.mVideoUrl);
            assertNotNull("no player for " + url, fragment.player);
            // The fragment's player must be the same object that its playerView is showing, not
            // just one that exists.
            assertSame(fragment.player, fragment.playerView.getPlayer());
        }
        // For the YouTube page only the target screen is checked.
        follow("https://www.youtube.com/watch?v=abc", FullScreenVideoActivity.class);
    }

    /** A link written without its http:// has no host to read: it opens in the in-app browser. */
    @Test
    public void aLinkWithoutItsSchemeOpensInTheInAppBrowser() throws Exception {
        follow("www.news.example/today", TPureInAppBrowserActivity.class);
    }

    /** A video attachment with no file to play: the ExoPlayer screen closes instead of playing. */
    @Test
    public void theExoPlayerScreenClosesOnAVideoWithNoAddress() {
        Intent intent = new Intent(content, ExoPlayerActivity.class).putExtra("extra-exo-video-url", (String) null)
                .putExtra("extra-exo-skip-ad", true);
        // isFinishing is already true straight after setup, so the screen closes during its own
        // start-up.
        assertTrue(Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get().isFinishing());
    }

    /**
     * With the YouTube app on the phone, a YouTube short link opens the app's YouTube player; the player (a stand-in)
     * cannot start, so the screen hands the video to the YouTube app and closes.
     */
    @Test
    public void aYoutubeLinkWhosePlayerCannotStartGoesToTheYoutubeApp() throws Exception {
        String url = "https://youtu.be/abc123";
        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        youtube.applicationInfo = new ApplicationInfo();
        youtube.applicationInfo.packageName = youtube.packageName;
        // Installs a package under the YouTube app's package name, so the app sees it as
        // installed.
        shadowOf(content.getPackageManager()).installPackage(youtube);
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = youtube.packageName;
        player.activityInfo.name = "WatchActivity";
        // Makes ACTION_VIEW of this link resolve to an activity in that package.
        shadowOf(content.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), player);

        assertTrue(NaviManager.handleUrl(content, url, null, false));
        Screens.idleUntil(() -> false, 300);
        Intent next = shadowOf(content).getNextStartedActivity();
        // The app's own TYouTubePlayerActivity opens first, before any hand-off.
        assertEquals(TYouTubePlayerActivity.class.getName(), next.getComponent().getClassName());
        TYouTubePlayerActivity screen = Robolectric.buildActivity(TYouTubePlayerActivity.class, next).setup().get();
        // Allows up to 2000 ms for the player to fail and for the screen to close.
        assertTrue(Screens.idleUntil(screen::isFinishing, 2000));
        Intent handedOn = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, handedOn.getAction());
        // The hand-off carries the same link as its data.
        assertEquals(url, handedOn.getDataString());
    }
}
