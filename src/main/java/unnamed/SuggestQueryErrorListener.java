/*
 * Error handler for a suggestion query. It logs the error together with the query text and reports
 * failure to the optional callbacks.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.util.GoogleSuggestHelper;
import soldelia.forum.util.TUtil;

public final class SuggestQueryErrorListener implements Response.ErrorListener {
    public final String query;
    public final GoogleSuggestHelper.Callbacks callbacks;

    public SuggestQueryErrorListener(String query, GoogleSuggestHelper.Callbacks callbacks) {
        this.query = query;
        this.callbacks = callbacks;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        String query = this.query;
        GoogleSuggestHelper.Callbacks callbacks = this.callbacks;
        // A null error is not logged.
        if (volleyError != null) {
            TUtil.logError("GoogleSuggestHelper", String.format("      >>> suggestQuery ERROR response: %s, (%s)", volleyError.toString(), query));
        }
        if (callbacks != null) {
            // The callbacks are notified even when the error is null, and they then receive null.
            callbacks.onSuggestQueryDone(false, null, volleyError);
        }
    }
}
