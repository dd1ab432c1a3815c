/*
 * Paired with UserProfileDeleteFriendResponseListener, and both close the wait dialog, so it is
 * dismissed whether the remove request succeeds or fails.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

/**
 * Error handler for the remove-friend request. It shows a toast and a dialog, then closes the wait
 * dialog.
 */
public class UserProfileDeleteFriendErrorListener extends ToastErrorListener {

    public final UserProfileFragment fragment;

    public UserProfileDeleteFriendErrorListener(UserProfileFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The toast from ToastErrorListener comes first, then the error dialog on the host
        // activity.
        super.onErrorResponse(error);
        AppUtil.showSimpleErrorDialog(this.fragment.getLifecycleActivity(), error);
        // The wait dialog is closed on failure as well, so it never stays open after an error.
        AppUtil.closeWaitDialog();
    }
}
