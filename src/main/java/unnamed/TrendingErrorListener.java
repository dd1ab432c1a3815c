/*
 * Volley calls this when a searchTrending request fails. It logs the error if one is given and
 * reports false with no wrapper, forwarding the same VolleyError to the callbacks.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.util.GifTenorHelper;
import soldelia.forum.util.TUtil;

/**
 * Reports a failed searchTrending request to the callbacks.
 */
public final class TrendingErrorListener implements Response.ErrorListener {
    public final GifTenorHelper.Callbacks callbacks;

    public TrendingErrorListener(GifTenorHelper.Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        GifTenorHelper.Callbacks callbacks = this.callbacks;
        // The log line needs the error's text, so it is skipped for a null error while the
        // callback still happens.
        if (volleyError != null) {
            TUtil.logError("GifTenorHelper", String.format("      >>> searchTrending ERROR response: %s", volleyError.toString()));
        }
        // With no callbacks set, nothing beyond the log happens.
        if (callbacks != null) {
            callbacks.onSearchResult(false, null, volleyError);
        }
    }
}
