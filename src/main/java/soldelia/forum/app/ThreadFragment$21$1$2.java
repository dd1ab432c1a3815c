package soldelia.forum.app;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;

/**
 * Error handler that hides the progress view and lets the parent show the toast. Once the fragment
 * is detached, it returns false without touching any views.
 */
public class ThreadFragment$21$1$2 extends ToastErrorListener {
    public final ThreadFragment$21$1 this$2;

    public ThreadFragment$21$1$2(ThreadFragment$21$1 threadFragment$21$1, Context context) {
        super(context);
        this.this$2 = threadFragment$21$1;
    }

    @Override
    public boolean handleErrorResponse(VolleyError volleyError) {
        if (this.this$2.this$1.this$0.getActivity() == null) {
            return false;
        }
        this.this$2.this$1.this$0.mProgressView.setVisibility(View.GONE);
        return super.handleErrorResponse(volleyError);
    }
}
