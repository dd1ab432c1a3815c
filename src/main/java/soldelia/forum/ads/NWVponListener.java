/*
 * Vpon variant of NWAdListener: it logs before passing the fallback to the parent and, after the
 * parent's click handling, reports a "Vpon" click through NWAdManager.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWVponListener extends NWAdListener {

    public NWVponListener(Context context, TAd ad, TAdParam adParam) {
        super(context, ad, adParam);
    }

    @Override
    public void handleFallback() {
        TUtil.log(NWAdManager.TAG, "Handle fallback >>> from Vpon");
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked(){
        super.onNWAdClicked();
        NWAdManager.reportAdClick("Vpon", adParam);
    }
}
