/*
 * Handles the body of a successful audience-id request. The shared Gson parses it into a
 * LotameAudienceWrapper, which is stored in NWAdManager's static field, and then the follow-up
 * tracking request is fired.
 */
package unnamed;

import com.android.volley.Response;
import com.google.gson.JsonSyntaxException;

import soldelia.forum.ads.NWAdManager;
import soldelia.forum.dto.LotameAudienceWrapper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

public final class LotameAudienceResponseListener implements Response.Listener {
    public static final LotameAudienceResponseListener INSTANCE = new LotameAudienceResponseListener();

    @Override // com.android.volley.Response.Listener
    public final void onResponse(Object obj) {
        String response = (String) obj;
        String tag = NWAdManager.TAG;
        // A null or empty body skips both parsing and the tracking request.
        if (response != null && !response.isEmpty()) {
            try {
                TUtil.log(NWAdManager.TAG, String.format("fetchLotameAudienceIds SUCCESS, URL:>[%s], Reponse: %s", NWAdManager.LOTAME_AUDIENCE_URL, response));
                NWAdManager.sLotameAudience = GsonHelper.getGson().fromJson(response, LotameAudienceWrapper.class);
                NWAdManager.fireLotameAudienceTrackingRequest();
            } catch (IllegalStateException | JsonSyntaxException e) {
                TUtil.printException(e);
            }
        }
    }
}
