/*
 * Ad listener for the WebAd source: it logs before the shared fallback handling and, on a click,
 * runs the base click handling first and then reports the click under the "WebAd" label with this
 * listener's ad parameters.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWWebAdListener extends NWAdListener
{

    public NWWebAdListener(Context context, TAd fallbackAd, TAdParam adParam)
    {
        super( context, fallbackAd, adParam );
    }

    @Override
    public void handleFallback()
    {
        TUtil.log( NWAdManager.TAG, "Handle fallback >>> from WebAd" );
        super.handleFallback();
    }

    @Override
    public void onNWAdClicked()
    {
        super.onNWAdClicked();
        NWAdManager.reportAdClick( "WebAd", adParam );
    }
}
