/*
 * Adds ParseError to the errors BaseErrorListener treats as handled.
 */
package soldelia.forum.service;

import android.content.Context;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;

public class ToastErrorListener extends BaseErrorListener {

    public ToastErrorListener(Context context) {
        super(context);
    }

    public ToastErrorListener(Context context, String errMsg) {
        super(context, errMsg);
    }

    @Override
    public boolean handleErrorResponse(VolleyError error) {
        // Base handling runs first, so a custom message or a network, server or status error is
        // claimed before the parse check.
        if (super.handleErrorResponse(error)) {
            return true;
        }
        if (error != null) {
            // Handle parse error response
            if (error instanceof ParseError) { // Parse error. Server-side data format is corrupted.
                getContext();
                // A ParseError is reported as handled, so callers checking the result stop here.
                return true;
            }
        }
        return false;
    }
}
