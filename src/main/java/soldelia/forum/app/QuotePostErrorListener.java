/*
 * Error listener for fetching a quoted post; it closes the wait dialog, then lets
 * ToastErrorListener handle the error and returns that result unchanged.
 */
package soldelia.forum.app;

import android.content.Context;

import com.android.volley.VolleyError;

import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;

/**
 * The quoted post could not be fetched: the wait dialog closes and the error is told as usual.
 */
public class QuotePostErrorListener extends ToastErrorListener {

    public QuotePostErrorListener(Context context) {
        super(context);
    }

    @Override
    public boolean handleErrorResponse(VolleyError error) {
        AppUtil.closeWaitDialog();
        return super.handleErrorResponse(error);
    }
}
