/*
 * Overrides Volley's onErrorResponse directly, so the base ToastErrorListener logic runs through
 * super and the dialog is shown after it.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

/**
 * Error handler for the add-friend request. It shows both a toast and an error dialog.
 */
public class UserProfileAddFriendErrorListener extends ToastErrorListener {

    public final UserProfileFragment fragment;

    public UserProfileAddFriendErrorListener(UserProfileFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base listener shows its toast first, and the dialog is added on top of it.
        super.onErrorResponse(error);
        // The dialog uses the fragment's host activity, while the toast uses the Context given to
        // the constructor.
        AppUtil.showSimpleErrorDialog(this.fragment.getLifecycleActivity(), error);
    }
}
