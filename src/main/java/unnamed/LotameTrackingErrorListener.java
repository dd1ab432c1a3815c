/*
 * Error handler for one tracking request. It keeps the parameter the request was made with, so the
 * log line names the one that failed.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.util.TUtil;

public final class LotameTrackingErrorListener implements Response.ErrorListener {
    public final String trackingParam;

    public LotameTrackingErrorListener(String trackingParam) {
        this.trackingParam = trackingParam;
    }

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        String trackingParam = this.trackingParam;
        // Logging is the only effect, and the request is not retried.
        TUtil.logError(NWAdManager.TAG, String.format("      >>> fireLotameAudienceTrackingRequest(%s) ERROR, response: %s", trackingParam, volleyError.toString()));
    }
}
