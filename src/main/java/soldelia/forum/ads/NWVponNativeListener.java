/*
 * Ad listener for the Vpon native source: it logs before the shared fallback handling and, on a
 * click, runs the base click handling first and then reports the click under the "Vpon Native"
 * label with this listener's ad parameters.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWVponNativeListener extends NWAdListener
{
    public NWVponNativeListener( Context context, TAd fallbackAd, TAdParam adParam )
    {
        super( context, fallbackAd, adParam );
    }

    @Override
    public void handleFallback()
    {
        TUtil.log( NWAdManager.TAG, "Handle fallback >>> from Vpon-Native" );
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked()
    {
        super.onNWAdClicked();
        NWAdManager.reportAdClick( "Vpon Native", adParam );
    }
}
