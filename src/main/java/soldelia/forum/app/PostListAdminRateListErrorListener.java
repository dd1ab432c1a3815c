/*
 * Failure path of the admin rate-list request. It clears the fragment's in-progress flag, closes
 * the wait dialog, shows an error dialog and then returns true from the ToastErrorListener hook.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

/**
 * Failure callback for the admin rate-list request. It mirrors the success path's cleanup.
 */
public class PostListAdminRateListErrorListener extends ToastErrorListener {
    public final PostListFragment fragment;

    /**
     * The context goes to the ToastErrorListener base. The error dialog uses the fragment's
     * activity instead, read when the error arrives.
     */
    public PostListAdminRateListErrorListener(PostListFragment postListFragment, Context context) {
        super(context);
        this.fragment = postListFragment;
    }

    @Override
    public boolean handleErrorResponse(VolleyError error) {
        // The flag is cleared so that a later rate attempt can start a new request.
        this.fragment.isAdminRateListCallInProgress = false;
        AppUtil.closeWaitDialog();
        AppUtil.showSimpleErrorDialog(this.fragment.getLifecycleActivity(), error);
        // Reports the error as handled here, after the dialog has been shown.
        return true;
    }
}
