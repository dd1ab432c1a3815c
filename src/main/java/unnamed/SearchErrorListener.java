/*
 * Volley calls this when a searchQuery request fails. It logs the error when there is one, then
 * passes that same error to the callbacks with a false flag and no result.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.util.GifTenorHelper;
import soldelia.forum.util.TUtil;

/**
 * Reports a failed searchQuery request to the callbacks.
 */
public final class SearchErrorListener implements Response.ErrorListener {
    public final GifTenorHelper.Callbacks callbacks;

    public SearchErrorListener(GifTenorHelper.Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        GifTenorHelper.Callbacks callbacks = this.callbacks;
        // A null error skips only the log line; the callbacks are still told about the failure.
        if (volleyError != null) {
            TUtil.logError("GifTenorHelper", String.format("      >>> searchQuery ERROR response: %s", volleyError.toString()));
        }
        // Without callbacks the failure is only logged.
        if (callbacks != null) {
            callbacks.onSearchResult(false, null, volleyError);
        }
    }
}
