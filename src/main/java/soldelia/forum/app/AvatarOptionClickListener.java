/*
 * Handles taps in the avatar options dialog, mapping item positions 0, 1 and 2 to picking from the
 * gallery, taking a camera photo, or viewing the avatar. Every action is delegated to the fragment
 * passed in, and the listener keeps no state of its own. For the camera it writes the planned
 * output path into the fragment's mCameraOutput before starting capture with request code 101.
 */
package soldelia.forum.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.litesuits.android.log.Log;

import java.io.File;

import soldelia.forum.util.AppUtil;
import soldelia.forum.util.PermissionManager;

public class AvatarOptionClickListener implements DialogInterface.OnClickListener{

    UserProfileFragment userProfileFragment;

    public AvatarOptionClickListener(UserProfileFragment userProfileFragment) {
        this.userProfileFragment = userProfileFragment;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the zero-based position of the tapped item, so the dialog's item order must
        // match these cases; any other position does nothing.
        switch (which) {
            case 0: // Choose from gallery
                userProfileFragment.goToAlbum(null);
                break;
            case 1: // Take photo with camera
                // Capture proceeds only when the camera permission check passes; otherwise nothing
                // is launched.
                if (PermissionManager.getInstance(userProfileFragment.getLifecycleActivity()).checkPermission_CAMERA(userProfileFragment.getLifecycleActivity())) {
                    File file = AppUtil.createTempImageFile();
                    // A null file from createTempImageFile skips capture entirely.
                    if (file != null) {
                        // The path is stored on the fragment before the camera starts, so it is
                        // already set when the result comes back.
                        userProfileFragment.mCameraOutput = file.getAbsolutePath();
                        Log.d(userProfileFragment.TAG, new StringBuilder("mCameraOutput = ").append(userProfileFragment.mCameraOutput).toString());
                        if (PermissionManager.getInstance(userProfileFragment.getLifecycleActivity()).checkPermission_CAMERA(userProfileFragment.getLifecycleActivity())) {
                            Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                            // resolveActivity returns null when no installed app handles image
                            // capture, and then no intent is sent.
                            if (it.resolveActivity(userProfileFragment.getLifecycleActivity().getPackageManager()) != null) {
                                // EXTRA_OUTPUT asks the camera app to write the full-size image
                                // into the temp file.
                                it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                                userProfileFragment.startActivityForResult(it, 101);
                            }
                        }
                    }
                }
                break;
            case 2: // View avatar
                // Nothing happens while the profile info is still null.
                if(userProfileFragment.mUserInfo != null){
                    // The album opens with the overlay action only when the activity and avatar
                    // are non-null and isUserNoAvatar accepts the avatar; every other case views
                    // the avatar URL.
                    if(userProfileFragment.getLifecycleActivity() != null && userProfileFragment.mUserInfo.getAvatar() != null  && userProfileFragment.isUserNoAvatar( userProfileFragment.mUserInfo.getAvatar())){
                        userProfileFragment.goToAlbum("ACTION_OPEN_AVATAR_OVERLAY");
                    }else{
                        userProfileFragment.goToViewAvatarURL();
                    }
                }
                break;
            default:
                break;
        }
    }
}
