package unnamed;

import android.app.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.util.AppUtil;

/**
 * A listener listening to a response failure
 * showing general Error Dialog.
 */
public final class NeardErrorDialogListener implements Response.ErrorListener {

    public final Activity activity;

    public NeardErrorDialogListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley failure, whatever its kind, ends in the general error dialog on the given
        // activity.
        AppUtil.showSimpleErrorDialog(activity, error);
    }
}
