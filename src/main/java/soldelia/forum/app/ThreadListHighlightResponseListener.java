/*
 * Receives the TStatusWrapper of adminHighlightThread. It is built by
 * ThreadListHighlightConfirmClickListener and goes back through it to reach the fragment and the
 * thread the palette was opened for.
 */
package soldelia.forum.app;

import android.view.View;

import com.android.volley.Response;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;

/**
 * Success handler for the highlight request. It ignores the reply if the fragment is detached or
 * the status is missing. Otherwise it hides progress, shows the status message, refreshes the
 * admin session and reloads the thread colour.
 */
public class ThreadListHighlightResponseListener implements Response.Listener<TStatusWrapper> {
    public final ThreadListHighlightConfirmClickListener confirmClickListener;

    public ThreadListHighlightResponseListener(ThreadListHighlightConfirmClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    @Override
    public void onResponse(TStatusWrapper response) {
        if (this.confirmClickListener.colorClickListener.fragment.getActivity() != null && response != null) {
            // All four steps below need a non-null status, and without one nothing changes,
            // including the progress view.
            if (response.getStatus() != null) {
                this.confirmClickListener.colorClickListener.fragment.mProgressView.setVisibility(View.GONE);
                AppUtil.showToastStatusMsg(this.confirmClickListener.colorClickListener.fragment.getActivity(), response, null);
                ForumAdminUtil.updateAdminSession();
                // Gets the same TThread the palette was opened for, so only that thread's colour
                // is reloaded.
                this.confirmClickListener.colorClickListener.fragment.getColorCodeAndRefresh(this.confirmClickListener.colorClickListener.thread);
            }
        }
    }
}
