/*
 * Stateless error handler for the audience-id fetch in NWAdManager. It only logs the Volley error,
 * with no retry.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.util.TUtil;

public final class LotameAudienceErrorListener implements Response.ErrorListener {
    public static final LotameAudienceErrorListener INSTANCE = new LotameAudienceErrorListener();

    @Override // com.android.volley.Response.ErrorListener
    public final void onErrorResponse(VolleyError volleyError) {
        // Logging is the only effect, so the stored audience data stays as it was.
        TUtil.logError(NWAdManager.TAG, String.format("fetchLotameAudienceIds - Volley Error >>> %s", volleyError.toString()));
    }
}
