/*
 * Base activity for screens that compose a post or reply. It supplies the shared layout and turns
 * results from picker, camera, video-edit and registration activities into EventBus messages.
 * Attachment results are posted sticky, so a fragment that registers its subscriber after the
 * result arrives still receives the latest message. Registration and username-update results
 * instead schedule a menu refresh and then re-send an action message carried in the result intent.
 * Subclasses call onCreate through super first, so the layout exists before they place their
 * fragment.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.List;

import life.knowledge4.videotrimmer.utils.FileUtils;

import soldelia.forum.dto.PickPhotoItem;
import soldelia.forum.dto.TVideoFileInfo;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public abstract class PostReactBaseActivity extends BaseFragmentActivity {

    public static final String TAG = PostReactBaseActivity.class.getSimpleName();

    /**
     * Intent extra keys that launching code sets and subclasses read when building their fragment,
     * so the strings must match on both sides.
     */
    public static final String BUNDLE_KEY_FID = "fid";
    public static final String BUNDLE_KEY_TID = "tid";
    public static final String BUNDLE_KEY_PID = "pid";
    public static final String BUNDLE_KEY_POST_ACTION = "BUNDLE_KEY_POST_ACTION";
    public static final String BUNDLE_KEY_GA_FROM = "BUNDLE_KEY_GA_FROM";

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        TUtil.log(TAG, String.format("onActivityResult() requestCode: %s, resultCode: %s", requestCode, resultCode));
        // Every branch requires RESULT_OK, so a cancelled or failed result for any of these codes
        // falls through to the superclass handler at the end.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            TUtil.log(TAG, "onActivityResult(): requestCode: SELECT_PICTURE");
            // The picked photos come back as a serialized list under RESULT_PICKED_PHOTOS and are
            // forwarded unchanged. The cast is unchecked, so the caller must put a List of
            // PickPhotoItem there.
            List<PickPhotoItem> pickedPhotos = (List<PickPhotoItem>) data.getSerializableExtra("RESULT_PICKED_PHOTOS");
            EventBus.getDefault().postSticky(new PostReactBaseFragment.ActionAddAttachmentMsg(PostReactBaseFragment.ActionAddAttachmentMsg.Type.Gallery, pickedPhotos));

        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            TUtil.log(TAG, "onActivityResult(): requestCode: CAMERA_PICTURE");
            // No photo data is read from the intent for this result; the message carries a null
            // list plus the TYPE_OPEN_PREVIEW marker.
            EventBus.getDefault().postSticky(new PostReactBaseFragment.ActionAddAttachmentMsg(PostReactBaseFragment.ActionAddAttachmentMsg.Type.Camera, null, "TYPE_OPEN_PREVIEW"));

        } else if (requestCode == 103 && resultCode == RESULT_OK) {
            Uri videoUri = data.getData();
            if (videoUri != null) {
                // The content URI is resolved to a file path. If that fails, no edit message is
                // sent, though the URI and the null path are still logged.
                String videoPath = FileUtils.getPath(this, videoUri);
                if (videoPath != null) {
                    TVideoFileInfo videoFileInfo = new TVideoFileInfo();
                    videoFileInfo.setFilePath(videoPath);
                    EventBus.getDefault().postSticky(new EventBusMsg.ActionStartVideoEditMsg(EventBusMsg.ActionStartVideoEditMsg.Type.Camera, videoFileInfo));
                }
                TUtil.log(TAG, String.format("onActivityResult(): requestCode: CAMERA_VIDEO, URI:[%s], videoPath:[%s]", videoUri, videoPath));
            }

        } else if (requestCode == 104 && resultCode == RESULT_OK) {
            if (data != null) {
                TUtil.log(TAG, "onActivityResult(): requestCode: VIDEO_EDIT");
                TVideoFileInfo finalVideoFileInfo = (TVideoFileInfo) data.getSerializableExtra("RESULT_VIDEO_FILE_INFO");
                if (finalVideoFileInfo != null) {
                    EventBus.getDefault().postSticky(new PostReactBaseFragment.ActionAddAttachmentMsg(PostReactBaseFragment.ActionAddAttachmentMsg.Type.Video, null, finalVideoFileInfo));
                }
            }
        } else if (requestCode == 201 && resultCode == RESULT_OK ||
                requestCode == 210 && resultCode == RESULT_OK) {
            TUtil.log(TAG, "onActivityResult(): requestCode: REQUEST_REG | REQUEST_USERNAME_UPDATE");
            // Both tasks go on the same handler, the menu refresh after 500 ms and the action
            // re-post after 1500 ms, so the refresh is dispatched first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ForumHelper.postMenuUpdate(EventBus.getDefault());
                }
            }, 500L);

            // Re-post the action message carried by the result, after a longer delay
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (data != null) {
                        Serializable actionMsg = data.getSerializableExtra("actionMsg");
                        if (actionMsg != null) {
                            TUtil.log(TAG, new StringBuilder().append("onActivityResult(): requestCode: REQUEST_REG | REQUEST_USERNAME_UPDATE, INTENT_KEY_ACTION_MSG found: ").append(GsonHelper.getGson().toJson(actionMsg)).toString());
                            // This message is posted non-sticky, so only subscribers registered at
                            // that moment receive it.
                            EventBus.getDefault().post(actionMsg);
                        }
                    }
                }
            }, 1500L);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
    }
}
