/*
 * Volley success listener for an audience tracking request; it only logs the audience and the
 * response text.
 */
package unnamed;

import com.android.volley.Response;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.util.TUtil;

public final class LotameTrackingResponseListener implements Response.Listener {
    public final String audience;

    public LotameTrackingResponseListener(String audience) {
        this.audience = audience;
    }

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        String audience = this.audience;
        // The cast expects the request to deliver a String; any other type throws
        // ClassCastException.
        String response = (String) obj;
        TUtil.log(NWAdManager.TAG,
                String.format("      >>> fireLotameAudienceTrackingRequest(%s) SUCCESS, response: %s", audience, response));
    }
}
