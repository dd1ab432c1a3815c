/*
 * Has no layout of its own: on first creation it launches the system video picker, and the
 * picker's result decides everything else. A picked video is resolved to a file path, wrapped in a
 * TVideoFileInfo and handed to the post editor over EventBus. Any other outcome returns
 * RESULT_CANCELED, and every path ends with finish().
 */
package soldelia.forum.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import de.greenrobot.event.EventBus;

import life.knowledge4.videotrimmer.utils.FileUtils;

import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.util.TUtil;

/**
 * Picks a video from the device's gallery for a post. The picked video goes to the post editor
 * as an ActionStartVideoEditMsg from the gallery, the same way a recorded video does from the
 * camera, and this screen closes.
 */
public class PickVideoActivity extends BaseActivity {

    public static final String TAG = PickVideoActivity.class.getSimpleName();
    public static final int REQUEST_PICK_VIDEO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation, so a recreation while the picker is open does not launch it a
        // second time.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            intent.setType("video/*");
            try {
                startActivityForResult(intent, REQUEST_PICK_VIDEO);
            } catch (ActivityNotFoundException e) {
                TUtil.printException(e);
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other request codes go only to the base class and do not close this screen.
        if (requestCode != REQUEST_PICK_VIDEO) return;

        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri videoUri = data.getData();
            // A URI that FileUtils cannot resolve to a path yields null, which is treated as a
            // cancel.
            String videoPath = FileUtils.getPath(this, videoUri);
            TUtil.log(TAG, String.format("onActivityResult(): URI:[%s], videoPath:[%s]", videoUri, videoPath));
            if (videoPath != null) {
                TVideoFileInfo videoFileInfo = new TVideoFileInfo();
                videoFileInfo.setFilePath(videoPath);
                // Posted sticky, so the message stays available to a subscriber that registers
                // after this screen has closed.
                EventBus.getDefault().postSticky(new EventBusMsg.ActionStartVideoEditMsg(EventBusMsg.ActionStartVideoEditMsg.Type.Gallery, videoFileInfo));
                // RESULT_OK tells the calling screen that the video went to the editor.
                setResult(RESULT_OK);
                finish();
                return;
            }
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
