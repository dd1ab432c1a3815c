/*
 * Error path of the highlight request. It reaches the fragment through the confirm and colour
 * listeners, and the ToastErrorListener base receives the activity context captured when confirm
 * was pressed.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

public class ControlPanelHighlightErrorListener extends ToastErrorListener {
    /**
     * The only route back to the fragment, used here solely for the attachment check.
     */
    public final ControlPanelHighlightConfirmClickListener confirmListener;

    public ControlPanelHighlightErrorListener(ControlPanelHighlightConfirmClickListener confirmListener, Context context) {
        super(context);
        this.confirmListener = confirmListener;
    }

    /**
     * Returns false without closing the wait dialog or toasting when the fragment is detached.
     * Otherwise it closes the dialog before the default toast handling.
     */
    @Override
    public boolean handleErrorResponse(VolleyError error) {
        if(this.confirmListener.colorListener.fragment.getLifecycleActivity() == null) {
            return false;
        } else {
            AppUtil.closeWaitDialog();
            return super.handleErrorResponse(error);
        }
    }
}
