/*
 * Adapts the AdBroker splash SDK to the NWSplashAd interface. The constructor reads the key and
 * creates the AdBrokerSplash, and show() starts the load. The inner listener then forwards load,
 * error, open, click and close events to the NWSplashAdListener that the factory sets. Events that
 * arrive before setAdListener is called are dropped, and a stopped network leaves the object doing
 * nothing.
 */
package soldelia.forum.ads;

import android.content.Context;

import soldelia.ad.AdBroker.AdBrokerSplash;
import soldelia.ad.AdBroker.AdError;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashAd_AdBroker extends NWSplashAd {

    public String adUnitId;
    public Context context;
    public AdBrokerSplash adBrokerSplash;
    public NWSplashAdListener nwAdListener;

    public SplashAd_AdBroker(Context context, TAd adInfo, TAdParam adParam) {
        this.context = context;
        // When AdBroker is marked stopped, construction ends here with no unit id and no
        // AdBrokerSplash, and show() returns at once.
        isThisAdNetworkStopped = NWAdManager.getInstance( context ).isAdNetworkStop("adbroker");
        if( isThisAdNetworkStopped )
            return;
        this.setAdUnitId( adInfo.getKey() );
        // A null context leaves adBrokerSplash null, so show() does nothing.
        adBrokerSplash = this.context == null ? null : new AdBrokerSplash(this.context);
    }

    @Override
    public void setAdListener(NWSplashAdListener l) {
        this.nwAdListener = l;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void show() {
        if( isThisAdNetworkStopped )
            return;

        if( adBrokerSplash != null )
        {
            TUtil.log( NWAdManager.TAG, "            show AdBrokerSplash >>>> " + adUnitId );
            adBrokerSplash.setAdUnitId( TUtil.Null2Str( adUnitId ) );
            // The SDK listener is attached before loadAd, so the load callbacks reach adListener.
            adBrokerSplash.setSplashAdListener( adListener );
            adBrokerSplash.loadAd();
        }
    }

    public AdBrokerSplash.SplashAdListener adListener = new AdBrokerSplash.SplashAdListener() {
        @Override
        public void onAdLoaded() {
            if (context == null) {
                return;
            }
            TUtil.log(NWAdManager.TAG, "NWAdManager AdBroker Splash Ad onAdLoaded() >>>>>>>>>");
            // The ad is shown as soon as it loads, because this class receives no
            // show-after-loaded flag; the wrapper listener is notified only after that.
            if (adBrokerSplash != null && adBrokerSplash.isLoaded() ) {
                adBrokerSplash.show();
            }

            if (nwAdListener != null) {
                nwAdListener.onNWAdLoaded( SplashAd_AdBroker.this );
            }
        }

        @Override
        public void onAdFailedToLoad(AdError errorCode) {
            if (nwAdListener != null) {
                // A null AdError is still reported, using code -999 and a fixed message, so the
                // listener still learns of the failure.
                String errMsg = errorCode == null ? "AdError NULL !!!" : TUtil.Null2Str(errorCode.getErrorMsg());
                int errCode = errorCode == null ? -999 : errorCode.getErrorCode();
                nwAdListener.onNWAdError( errCode, errMsg, SplashAd_AdBroker.this );
            }
        }

        @Override
        public void onAdOpened() {
            TUtil.log(NWAdManager.TAG, "NWAdManager AdBroker Splash Ad onAdOpened() >>>>>>>>>");
            if (nwAdListener != null) {
                nwAdListener.onNWAdOpened(SplashAd_AdBroker.this);
            }
        }

        @Override
        public void onAdLeftApplication() {
            TUtil.log(NWAdManager.TAG, "NWAdManager AdBroker Splash Ad onAdLeftApplication() >>>>>>>>>");
            // Leaving the app counts as a click: the listener gets onNWAdLeftApplication and then
            // onNWAdClicked, which in SplashAdBrokerListener also reports the click.
            if (nwAdListener != null) {
                nwAdListener.onNWAdLeftApplication();
            }
            if (nwAdListener != null) {
                nwAdListener.onNWAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            TUtil.log(NWAdManager.TAG, "NWAdManager AdBroker Splash Ad onAdClosed() >>>>>>>>>");
            if (nwAdListener != null) {
                nwAdListener.onNWAdClosed();
            }
        }
    };
}
