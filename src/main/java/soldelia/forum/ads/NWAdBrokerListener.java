/*
 * Listens to AdBroker ad events with the base listener's behaviour, and logs a line before the
 * base fallback runs. After the base click handling, each click is also reported to NWAdManager
 * under the "AdBroker" label with this ad's parameters.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAdBrokerListener extends NWAdListener {
    public NWAdBrokerListener(Context context, TAd thirdPartyAd, TAdParam adParam) {
        super(context, thirdPartyAd, adParam);
    }

    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from AdBroker");
        super.handleFallback();
    }

    public void onNWAdClicked() {
        super.onNWAdClicked();

        NWAdManager.reportAdClick("AdBroker", adParam);
    }
}
