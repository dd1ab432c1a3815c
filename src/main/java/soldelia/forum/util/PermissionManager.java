/*
 * Checks Android runtime permissions for location, camera and storage, and asks the system to show
 * its request dialog for any that are missing. Callers get a lazily created shared instance held
 * in a static field, while the location check is static. Each request carries a request code so
 * that an activity can tell the results apart when they come back. The storage checks share a
 * static flag that each read-storage call overwrites, and the write and general checks both go
 * through that same read check.
 */
package soldelia.forum.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** This manager handles runtime permissions.
 */
public class PermissionManager {
    /**
     * Request codes passed to requestPermissions; they are distinct so a result callback can tell
     * which request it answers.
     */
    public final static int REQ_PERMISSION_GET_ACCOUNTS = 1;
    public final static int REQ_PERMISSION_READ_STORAGE = 2;
    public final static int REQ_PERMISSION_READ_STORAGE_FORCE = 3;
    public final static int REQ_PERMISSION_CAMERA = 4;
    public final static int REQ_PERMISSION_LOCATION = 5;
    /**
     * Set by the latest read-storage call: true when the caller did not ask to skip the dialog,
     * and set to true again once the real check runs.
     */
    public static boolean isPermissionChecked_READ_STORAGE;
    public static PermissionManager pm;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PermissionManager getInstance(Context context){
        if (pm == null){
            pm = new PermissionManager();
        }

        return pm;
    }

    public static boolean isPermissionGranted_LOCATION(Context context){
        boolean isGranted = true;
        // Reports false only when both are denied, so either fine or coarse location alone counts
        // as granted.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            isGranted = false;
            TUtil.logError("PermissionManager", "Permission for LOCATION is NOT granted!");
        } else {
            TUtil.log("PermissionManager", "Permission for LOCATION is granted!");
        }

        return isGranted;
    }

    // region -- New Methods
    /**
     * Check permission for CAMERA.
     * @param activity
     * @return {@code true} if permission is granted, {@code false} otherwise.
     */
    public boolean checkPermission_CAMERA(@NonNull Activity activity) {
        boolean isGranted = true;
        int[] statuses = new int[]{
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE),
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE),
        };
        String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
        int permissionStatus = 0;

        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum stays 0 only when all
        // three are granted; a single denial gives -1.
        for(int ps : statuses){
            permissionStatus += ps;
        }
        if (permissionStatus != PackageManager.PERMISSION_GRANTED){
            isGranted = false;
            // Asks for all three at once, including any already granted; the answer arrives later
            // through the activity's result callback, so false here means pending rather than
            // refused.
            ActivityCompat.requestPermissions(activity, permissions, REQ_PERMISSION_CAMERA);
        }
        return isGranted;
    }

    /**
     * Check read storage permission for user.
     * @return {@code true} if we have permission, {@code false} otherwise.
     */
    public synchronized boolean checkPermission_READ_STORAGE(@NonNull Activity activity, boolean isNoDialogRequired){
        isPermissionChecked_READ_STORAGE = !isNoDialogRequired;
        if (isPermissionChecked_READ_STORAGE){
            // Only checked when isNoDialogRequired is set; otherwise treated as granted.
            return true;
        }
        isPermissionChecked_READ_STORAGE = true;

        // This point is reached only with isNoDialogRequired true, so the request code here is
        // REQ_PERMISSION_READ_STORAGE.
        int requestCode = isNoDialogRequired ? REQ_PERMISSION_READ_STORAGE : REQ_PERMISSION_READ_STORAGE_FORCE;
        if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Asks for write access together with read access, which is why the write check can
            // reuse this method.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Write access is asked for together with read access, so this is the same check.
     */
    public boolean checkPermission_WRITE_STORAGE(@NonNull Activity activity, boolean isNoDialogRequired){
        return checkPermission_READ_STORAGE(activity, isNoDialogRequired);
    }

    /**
     * Check the storage permission.
     * @param activity the activity.
     */
    public void checkPermissions(@NonNull Activity activity){
        // Passing false takes the early return in the read check, so this call makes no query to
        // the system.
        checkPermission_READ_STORAGE(activity, false);
    }

    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    }
    // endregion -- New Methods

    public static class Test {
    }
}
