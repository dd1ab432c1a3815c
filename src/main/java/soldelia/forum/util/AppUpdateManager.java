package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.TAppUpdate;

import unnamed.ForumHelper;

/**
 * Shows the release-notice dialog and remembers which notice was already shown in preferences.
 */
public class AppUpdateManager {

    // Preferences Setting
    public static final String PREF_FILENAME = "appupdate-v2";
    public static final String PREF_KEY_LAST_READ_NOTICE = "last_read_notice";

    // Local data
    public static WeakReference<AlertDialog> mAlertDialog;

    /**
     * Drops the reference after dismissing, so repeated calls do nothing. It is also a no-op once
     * the dialog has been garbage collected.
     */
    public static void dismissDialog() {
        if ((mAlertDialog != null) && (mAlertDialog.get() != null)) {
            mAlertDialog.get().dismiss();
            mAlertDialog.clear();
            mAlertDialog = null;
        }
    }

    /**
     * Returns true only when a dialog was actually shown. Versions are parsed as floats and
     * compared numerically, e.g. "2.5" > "2.45". Float.valueOf throws on a null or non-numeric
     * string.
     */
    public static boolean isUpdateNeeded(final Activity activity, TAppUpdate appUpdate, final DialogInterface.OnClickListener positiveListener, final DialogInterface.OnClickListener negativeListener) {
        boolean result = false;
        if (activity == null || appUpdate == null) return result;

        float inLatestVersion = Float.valueOf(appUpdate.getVersion());
        float inCurrentVersion = Float.valueOf(TUtil.getVersion(BaseApplication.getAppContext()));
        float inMinVersion = Float.valueOf(appUpdate.getLastForceUpdateVersion());

        TUtil.printMessage("AppUpdateManager", String.format("Local[%f] <-> Remote[%f], Min[%f]", inCurrentVersion, inLatestVersion, inMinVersion));

        boolean isForce = inCurrentVersion < inMinVersion; // local version below min version means force update

        // is the installed version already up to date?
        boolean hasRead;

        if ((inLatestVersion <= inCurrentVersion)) {
            hasRead = true; // latest installed version is > or = network remote version, no need to show alert dialog
        } else {
            hasRead = false; // latest version is > local installed version so need to judge is whether force update required
        }

        if (hasRead) return result;

        String pref = PrefUtil.getString(activity, PREF_FILENAME, PREF_KEY_LAST_READ_NOTICE);
        TUtil.log("AppUpdateManager", ">>> load() data: " + pref);

        // The key is the version plus an MD5 of the notice text, so changed text for the same
        // version shows again.
        String releaseNoticeDataMd5 = appUpdate.getVersion() + "_" + StringCodec.md5sum(appUpdate.getContent());
        TUtil.log("AppUpdateManager", String.format("getLastReadComparsionStr() [%s]", releaseNoticeDataMd5));

        // A forced update skips this check and shows every time.
        if (!isForce && pref != null && pref.equals(releaseNoticeDataMd5)) { // optional update already read before
            TUtil.log("AppUpdateManager", String.format("isUpdateNeeded() user has already read this release notice for version %s, no alert is needed.", appUpdate.getVersion()));
            return false; // no need to further handle update for alert dialog
        }

        // after code comes here, means local version < latest version, need dialog

        // save latest version info of this release notice data into last_read_notice

        ForumHelper.logTuConcat(">>> save() data: ", releaseNoticeDataMd5, "AppUpdateManager");
        // Stored before showing, so an optional notice appears once per key even if the user
        // leaves without choosing.
        PrefUtil.setString(activity, PREF_FILENAME, PREF_KEY_LAST_READ_NOTICE, releaseNoticeDataMd5);

        dismissDialog();
        {
            String title = TUtil.Null2Str(appUpdate.getTitle());
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog cannot be dismissed by back or an outside tap. A forced update gets no
            // "later" button, so only "update now" is offered.
            builder.setCancelable(false);
            if (title.length() > 0)
                builder.setTitle(title);
            builder.setMessage(appUpdate.getContent());
            builder.setPositiveButton(activity.getString(R.string.xd_general_updateNow), positiveListener);
            if (!isForce) // optional update: local version >= min version
                builder.setNegativeButton(activity.getString(R.string.xd_general_updateLater), negativeListener);
            mAlertDialog = new WeakReference<>(builder.create());
            mAlertDialog.get().show();
            result = true; // actually dialog has shown
        }

        return result;
    }

    /**
     * Clearing the marker makes the next check show the current notice again.
     */
    public static boolean remove(Context context) {
        boolean result = false;

        if (context != null) {
            result = PrefUtil.remove(context, PREF_FILENAME, PREF_KEY_LAST_READ_NOTICE);
        }

        TUtil.log("AppUpdateManager", ">>> remove() success: " + result);
        return result;
    }
}
