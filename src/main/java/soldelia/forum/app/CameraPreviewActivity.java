/*
 * Shows a photo whose path arrives in the intent and lets the user retake, edit or use it. Each
 * choice is posted as a sticky ActionAddAttachmentMsg of type Camera carrying one of the TYPE_
 * strings, and the activity finishes 500 ms later. Because the message is sticky, a subscriber
 * that registers after this activity closes still receives it. Before display, the file is passed
 * through ImageUtil.imageOrientationFix and the path is then parsed into a Uri.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import soldelia.forum.util.ImageUtil;
import soldelia.forum.util.TUtil;

public class CameraPreviewActivity extends Activity implements View.OnClickListener {
    public static final String TYPE_OPEN_PREVIEW = "TYPE_OPEN_PREVIEW";
    public static final String TYPE_RETAKE = "TYPE_RETAKE";
    public static final String TYPE_EDIT = "TYPE_EDIT";
    public static final String TYPE_USE = "TYPE_USE";

    /**
     * Intent extra holding the picture path. The same string is given to the orientation fix and
     * parsed as the Uri to display.
     */
    public static final String KEY_PIC_PATH = "KEY_PIC_PATH";

    public static final String KEY_SCREEN = "KEY_SCREEN";
    public static final String KEY_FID_AND_NAME = "KEY_FID_AND_NAME";
    public static final String KEY_GID_AND_NAME = "KEY_GID_AND_NAME";

    /**
     * Stays null when the intent has no extras, in which case no image is shown.
     */
    public Uri imgUri;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_camera_preview);
        // Set onClick
        ((TextView)this.findViewById(R.id.tvRetake)).setOnClickListener(this);
        ((TextView)this.findViewById(R.id.tvEdit)).setOnClickListener(this);
        ((TextView)this.findViewById(R.id.tvUse)).setOnClickListener(this);
        // Init Pic
        if (this.getIntent() != null && this.getIntent().getExtras() != null) {
            String picPath = this.getIntent().getExtras().getString(KEY_PIC_PATH);
            // With no path, the same Camera/TYPE_USE message as the Use button is posted, and the
            // activity closes. return skips the image setup.
            if (picPath == null) {
                TUtil.logError(CameraPreviewActivity.class.getSimpleName(), "No pic path found in the intent data, exit!");
                EventBus.getDefault().postSticky(new PostReactBaseFragment.ActionAddAttachmentMsg(PostReactBaseFragment.ActionAddAttachmentMsg.Type.Camera, null, TYPE_USE));
                quitWithDelay();
                return;
            } else {
                ImageUtil.imageOrientationFix(this, this.getIntent().getExtras().getString(KEY_PIC_PATH));
                imgUri = Uri.parse(this.getIntent().getExtras().getString(KEY_PIC_PATH));
            }
        }
        // Set Image to ImageView
        TUtil.log("CameraPreviewActivity", "onCreate imgUri " + imgUri);
        if (imgUri != null) {
            ((ImageView)this.findViewById(R.id.imgPic)).setImageURI(imgUri);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Every button posts a sticky message and then schedules finish. Taps made within the 500
        // ms window post a further message each.
        switch(id) {
            case R.id.tvUse:
                // Use the photo
                EventBus.getDefault().postSticky(new PostReactBaseFragment.ActionAddAttachmentMsg(PostReactBaseFragment.ActionAddAttachmentMsg.Type.Camera, null, TYPE_USE));
                quitWithDelay();
                break;
            case R.id.tvEdit:
                // Go back to edit
                EventBus.getDefault().postSticky(new PostReactBaseFragment.ActionAddAttachmentMsg(PostReactBaseFragment.ActionAddAttachmentMsg.Type.Camera, null, TYPE_EDIT));
                quitWithDelay();
                break;
            case R.id.tvRetake:
                // Re-take the photo again
                EventBus.getDefault().postSticky(new PostReactBaseFragment.ActionAddAttachmentMsg(PostReactBaseFragment.ActionAddAttachmentMsg.Type.Camera, null, TYPE_RETAKE));
                quitWithDelay();
                break;
        }
    }

    /**
     * The Handler is created on the calling thread, which is the main thread for the click and
     * onCreate callers. It runs finish after 500 ms.
     */
    public final void quitWithDelay()
    {
        Handler handler = new Handler();
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        CameraPreviewActivity.this.finish();
                    }
                }, 500
        );
    }

}
