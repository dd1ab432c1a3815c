package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class PostListControlPanelFragment$19$1$2 extends ToastErrorListener {
    public final PostListControlPanelFragment$19$1 this$2;

    public PostListControlPanelFragment$19$1$2(PostListControlPanelFragment$19$1 dialogListener, Context context) {
        super(context);
        this$2 = dialogListener;
    }

    /**
     * Returns false without closing the wait dialog or toasting when the fragment is detached.
     * Otherwise it closes the dialog before the default toast handling.
     */
    @Override
    public boolean handleErrorResponse(VolleyError error) {
        if(this.this$2.this$1.this$0.getLifecycleActivity() == null) {
            return false;
        } else {
            AppUtil.closeWaitDialog();
            return super.handleErrorResponse(error);
        }
    }
}
