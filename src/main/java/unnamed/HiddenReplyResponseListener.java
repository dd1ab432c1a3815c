/*
 * Volley success listener for a request to hide or unhide a reply. It closes the wait dialog and
 * passes the server's status message to the callbacks, together with the reply position and hide
 * flag it was built with.
 */
package unnamed;

import android.app.Activity;

import com.android.volley.Response;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;

public final class HiddenReplyResponseListener
    implements Response.Listener
{
    public final ForumAdminUtil.HiddenReplyCallbacks callbacks;
    public final int position;
    public final boolean hide;
    public final Activity activity;

    public HiddenReplyResponseListener(final Activity activity, final ForumAdminUtil.HiddenReplyCallbacks callbacks, final int position, final boolean hide) {
        this.activity = activity;
        this.callbacks = callbacks;
        this.position = position;
        this.hide = hide;
    }

    @Override
    public final void onResponse(final Object o) {
        final Activity activity = this.activity;
        final ForumAdminUtil.HiddenReplyCallbacks callbacks = this.callbacks;
        final int position = this.position;
        final boolean hide = this.hide;
        final TStatusWrapper statusWrapper = (TStatusWrapper)o;
        // The dialog is closed before the checks, so it goes away even when the response is
        // dropped.
        AppUtil.closeWaitDialog();
        // If the activity or its context is gone, the status is missing, or there are no
        // callbacks, the listener returns quietly without calling onFinished.
        if (activity == null || activity.getApplicationContext() == null || statusWrapper == null || statusWrapper.getStatus() == null || callbacks == null) {
            return;
        }
        // The first argument is fixed at true on this path.
        callbacks.onFinished(true, position, hide, statusWrapper.getStatus().getMessage());
    }
}
