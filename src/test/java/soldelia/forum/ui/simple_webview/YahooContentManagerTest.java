/*
 * Checks how a forum video link becomes a start of YahooContentPlayerActivity. With both
 * playlist_id and video_id present the playlist id is used, video_id alone is used otherwise, and
 * a link with neither starts nothing. The first test also builds the player from the started
 * intent and checks that its dialog, once confirmed, closes the player when nothing can be played.
 */
package soldelia.forum.ui.simple_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import soldelia.forum.app.YahooContentPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class YahooContentManagerTest {

    @Test
    public void aVideoLinkOpensThePlayerWhichSaysWhenNothingCanBePlayed() {
        // A blank activity stands in for the post screen; its shadow records the intent that the
        // manager starts.
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        YahooContentManager.getInstance(post).playVideoByForumUrl(post,
                "https://www.forum.example/yahoovideoplayer.php?video_id=v7&playlist_id=p3");
        Intent started = Shadows.shadowOf(post).getNextStartedActivity();
        assertEquals(YahooContentPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p3", started.getStringExtra("content_id"));
        // content_type holds the constant naming which id was chosen, here KEY_PLAYLIST_ID.
        assertEquals(YahooContentManager.KEY_PLAYLIST_ID, started.getStringExtra("content_type"));

        // The video SDK here finds no video: the player tells so, and confirming closes it.
        YahooContentPlayerActivity player = Robolectric.buildActivity(YahooContentPlayerActivity.class, started).setup().get();
        // Runs the queued main-thread work so that the player's dialog is shown before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button confirm = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Taps the positive button; after the looper runs, the player must be finishing.
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isFinishing());
    }

    @Test
    public void theLinkNamesAVideoOrNothing() {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        YahooContentManager manager = YahooContentManager.getInstance(post);

        manager.playVideoByForumUrl(post, "https://www.forum.example/yahoovideoplayer.php?video_id=v7");
        Intent started = Shadows.shadowOf(post).getNextStartedActivity();
        assertEquals("v7", started.getStringExtra("content_id"));
        assertEquals(YahooContentManager.KEY_VIDEO_ID, started.getStringExtra("content_type"));

        // The earlier intent was already taken at the previous check, so null here means this link
        // started nothing.
        manager.playVideoByForumUrl(post, "https://www.forum.example/yahoovideoplayer.php?tid=5");
        assertNull(Shadows.shadowOf(post).getNextStartedActivity());
    }
}
