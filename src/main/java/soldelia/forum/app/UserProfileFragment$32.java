package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

/**
 * Error handler for the remove-friend request. It shows a toast and a dialog, then closes the wait
 * dialog.
 */
public class UserProfileFragment$32 extends ToastErrorListener {

    public final UserProfileFragment this$0;

    public UserProfileFragment$32(UserProfileFragment this$0, Context context) {
        super(context);
        this.this$0 = this$0;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        super.onErrorResponse(error);
        AppUtil.showSimpleErrorDialog(this.this$0.getLifecycleActivity(), error);
        // The wait dialog is closed on failure as well, so it never stays open after an error.
        AppUtil.closeWaitDialog();
    }
}
