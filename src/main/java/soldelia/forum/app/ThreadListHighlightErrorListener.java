/*
 * Handles a failed highlight request through the handleErrorResponse hook of ToastErrorListener,
 * reaching the fragment through the confirm listener and then the colour listener.
 */
package soldelia.forum.app;

import android.content.Context;
import android.view.View;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;

/**
 * Error handler that hides the progress view and lets the parent show the toast. Once the fragment
 * is detached, it returns false without touching any views.
 */
public class ThreadListHighlightErrorListener extends ToastErrorListener {
    public final ThreadListHighlightConfirmClickListener confirmClickListener;

    public ThreadListHighlightErrorListener(ThreadListHighlightConfirmClickListener confirmClickListener, Context context) {
        super(context);
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    public boolean handleErrorResponse(VolleyError volleyError) {
        // Returns before calling super, so none of the base class's handling runs for this error.
        if (this.confirmClickListener.colorClickListener.fragment.getActivity() == null) {
            return false;
        }
        // Progress is hidden before the base handling runs.
        this.confirmClickListener.colorClickListener.fragment.mProgressView.setVisibility(View.GONE);
        return super.handleErrorResponse(volleyError);
    }
}
