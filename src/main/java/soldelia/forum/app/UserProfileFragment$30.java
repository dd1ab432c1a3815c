package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

/**
 * Error handler for the add-friend request. It shows both a toast and an error dialog.
 */
public class UserProfileFragment$30 extends ToastErrorListener {

    public final UserProfileFragment this$0;

    public UserProfileFragment$30(UserProfileFragment this$0, Context context) {
        super(context);
        this.this$0 = this$0;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The base listener shows its toast first, and the dialog is added on top of it.
        super.onErrorResponse(error);
        AppUtil.showSimpleErrorDialog(this.this$0.getLifecycleActivity(), error);
    }
}
