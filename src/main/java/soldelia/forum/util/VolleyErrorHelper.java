/*
 * Turns an error object from a network request into a message for display. It tests error types in
 * a fixed order and returns the first matching string resource. HTTP server failures include their
 * status code, and a service status error shows its own message. Any other Volley error falls back
 * to its raw message.
 */
package soldelia.forum.util;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import soldelia.forum.app.R;
import soldelia.forum.dto.TStatus;
import soldelia.forum.exception.NWServiceStatusError;

public class VolleyErrorHelper {

    /**
     * Returns appropriate message which is to be displayed to the user
     * against the specified error object.
     *
     * @param error : The Error Object
     * @param context : The application context
     * @return an error message in string
     */
    public static String getMessage(Object error, Context context) {
        // Without a context no resource can be read, so an empty string is returned.
        if (context == null) return "";
        if (error == null) {
            return context.getResources().getString(R.string.xd_general_unknownStatus);

        } else if (error instanceof TimeoutError) {
            return context.getResources().getString(R.string.xd_general_server_error);
        }
        // Both classes extend VolleyError in Volley, so the cast below holds. A 503 response, for
        // example, becomes the server-error text followed by " [503]".
        boolean isServerProblem = (error instanceof ServerError) || (error instanceof AuthFailureError);
        if (isServerProblem) {
            NetworkResponse response = ((VolleyError) error).networkResponse;
            if (response != null) {
                return String.format("%s [%s]",
                        context.getResources().getString(R.string.xd_general_server_error),
                        response.statusCode);
            }

            return context.getResources().getString(R.string.xd_general_unknownStatus);
        }
        // In Volley, NoConnectionError is a subclass of NetworkError, so the first test already
        // catches it.
        if (error instanceof NetworkError || error instanceof NoConnectionError) {
            return context.getResources().getString(R.string.xd_general_noNetwork);

        } else if (error instanceof NWServiceStatusError) {
            TStatus tstatus = ((NWServiceStatusError) error).getTstatus();
            // With a null status the branch returns nothing and control falls through to the
            // raw-message fallback.
            if (tstatus != null) {
                TUtil.logError(String.format("ERROR: [%s|%s] %s", tstatus.getType(), tstatus.getCode(), tstatus.getMessage()));
                String msg = TUtil.Null2Str(tstatus.getMessage());
                // An empty service message is replaced by the no-status text.
                return msg.length() <= 0 ? context.getResources().getString(R.string.xd_general_noStatus) : msg;
            }

        } else if (error instanceof ParseError) {
            return context.getResources().getString(R.string.xd_general_dataLoadingFail);
        }
        // For the unknown errors, just show the raw messages
        String errorMsg = null;
        if (error instanceof VolleyError) {
            errorMsg = TUtil.Null2Str(((VolleyError) error).getMessage());
        }

        // An empty message is replaced by the unknown-status text. An object that matched no
        // branch and is not a VolleyError leaves errorMsg null, so null is returned.
        return errorMsg != null && errorMsg.length() < 1 ? context.getResources().getString(R.string.xd_general_unknownStatus) : errorMsg;
    }
}
