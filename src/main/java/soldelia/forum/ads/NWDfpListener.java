/*
 * NWAdListener for DFP ads: fallback adds only a log line before the parent's handling, and clicks
 * are reported under the name Dfp.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWDfpListener extends NWAdListener {

    public NWDfpListener(Context context, TAd adModel, TAdParam adParam){
        super(context, adModel, adParam);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from DFP");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked() {
        super.onNWAdClicked();
        // The report runs after the parent's click handling.
        NWAdManager.reportAdClick("Dfp", adParam);
    }
}
