/*
 * Dialog button listener that deletes the PREF_KEY_PENDING_URL preference and logs the clear under
 * the NaviManager tag. Which button was pressed is ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

public final class ClearPendingUrlClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final Activity activity = this.activity;
        if (activity != null) {
            // The application context is used for the preference removal. A null activity skips
            // the removal and the log entirely.
            final Context applicationContext = activity.getApplicationContext();
            final String pref_KEY_PENDING_URL = "PREF_KEY_PENDING_URL";
            PrefUtil.remove(applicationContext, pref_KEY_PENDING_URL);
            TUtil.logError("NaviManager", "  >>>>> clearPendingUrl");
        }
    }

    public ClearPendingUrlClickListener(final Activity activity) {
        this.activity = activity;
    }
}
