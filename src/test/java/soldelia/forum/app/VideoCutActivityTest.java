/*
 * Checks how VideoCutActivity reacts to its intent. Given a TVideoFileInfo extra, it hosts a
 * VideoCutFragment in R.id.container holding that same info. Without the extra, it finishes at
 * once with RESULT_CODE_REPICK so the caller can pick another video.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import soldelia.forum.dto.TVideoFileInfo;

@RunWith(RobolectricTestRunner.class)
public class VideoCutActivityTest {

    @Test
    public void opensTheCutScreenOnThePickedVideo() {
        TVideoFileInfo video = new TVideoFileInfo();
        video.setFilePath("/sdcard/DCIM/clip.mp4");
        Intent intent = new Intent().putExtra(VideoCutActivity.EXTRA_VIDEO_FILE_INFO, video);
        VideoCutActivity activity = Robolectric.buildActivity(VideoCutActivity.class, intent).setup().get();
        // Fragment transactions posted during setup run only when the main looper idles, so it is
        // idled before the container is queried.
        ShadowLooper.idleMainLooper();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof VideoCutFragment);
        // The fragment must carry the path set above, showing the extra reached it unchanged.
        assertEquals("/sdcard/DCIM/clip.mp4", ((VideoCutFragment) fragment).mVideoFileInfo.getFilePath());
    }

    @Test
    public void withoutAVideoItGoesBackToPickAnother() {
        // An empty intent, with no video extra at all.
        ActivityController<VideoCutActivity> controller = Robolectric.buildActivity(VideoCutActivity.class, new Intent()).setup();
        ShadowLooper.idleMainLooper();

        VideoCutActivity activity = controller.get();
        assertTrue(activity.isFinishing());
        // The result code is read off the shadow, where finishing with a result leaves it.
        assertEquals(VideoCutActivity.RESULT_CODE_REPICK, Shadows.shadowOf(activity).getResultCode());
    }
}
