/*
 * Success path of the highlight request started by ControlPanelHighlightConfirmClickListener. It
 * reaches the fragment through the confirm listener and its colour listener, and when a status
 * came back it reports it with a toast built from the status wrapper.
 */
package soldelia.forum.app;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;

public class ControlPanelHighlightResponseListener implements Response.Listener {
    public final ControlPanelHighlightConfirmClickListener confirmListener;

    public ControlPanelHighlightResponseListener(ControlPanelHighlightConfirmClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onResponse(Object response) {
        // The response is cast without a type check, so the request must deliver a TStatusWrapper,
        // or a ClassCastException is thrown.
        TStatusWrapper statusWrapper = (TStatusWrapper) response;
        // It does nothing if the fragment has lost its activity.
        if (this.confirmListener.colorListener.fragment.getLifecycleActivity() != null) {
            // The wait dialog is closed only when a status is present. The admin session is then
            // refreshed and RefreshColorNow is posted for this thread id.
            if (statusWrapper != null && statusWrapper.getStatus() != null) {
                AppUtil.closeWaitDialog();
                AppUtil.showToastStatusMsg(this.confirmListener.colorListener.fragment.getLifecycleActivity(), statusWrapper, null);
                ForumAdminUtil.updateAdminSession();
                // The thread id is read from the fragment when the response arrives, not when
                // confirm was pressed.
                EventBus.getDefault().post(new ThreadFragment.RefreshColorNow(this.confirmListener.colorListener.fragment.mThread.getTid()));
            }
        }
    }
}
