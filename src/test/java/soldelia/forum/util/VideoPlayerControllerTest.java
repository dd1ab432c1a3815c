/*
 * Wires a VideoPlayerController to a real ad-playback player and a play button, gives it a content
 * URL and no ad tag, then clicks play. Robolectric's VideoView shadow records the path and the
 * start request without decoding any video, so the content start can be asserted directly.
 */
package soldelia.forum.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVideoView;

import soldelia.forum.app.NWVideoPlayerWithAdPlayback;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerControllerTest {

    @Test
    public void playWithoutAnAdTagStartsTheContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NWVideoPlayerWithAdPlayback player = new NWVideoPlayerWithAdPlayback(activity);
        View playButton = new View(activity);
        // No ad tag is ever set, so the click should skip the ad path and go straight to the
        // content.
        VideoPlayerController controller = new VideoPlayerController(activity, player, playButton, new View(activity), "en");
        controller.setContentVideo("https://www.forum.example/clip.mp4");

        playButton.performClick();

        // The play button hides itself once playback is requested.
        assertEquals(View.GONE, playButton.getVisibility());
        assertFalse(player.getIsAdIsDisplayed());
        // mVideoPlayer is a VideoView, so its Robolectric shadow exposes the last path set and the
        // last state change.
        ShadowVideoView video = Shadows.shadowOf(player.mVideoPlayer);
        assertEquals("https://www.forum.example/clip.mp4", video.getVideoPath());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
