/*
 * A placeholder splash ad that holds a preloaded ad object and passes show() to it according to
 * its concrete type; its unit and listener setters do nothing.
 */
package soldelia.forum.ads;

import soldelia.forum.util.TUtil;

/**
 * Wraps a preloaded splash ad object and forwards show() to it.
 */
public class NWPreloadSplashAd extends NWSplashAd {

    /**
     * Set to true by show() whenever a wrapped object exists, whatever its type, and never reset.
     */
    public boolean isAdStartShowing;
    public Object adDisplayObj;

    public NWPreloadSplashAd () {
        isAdStartShowing = false;
    }

    public void setAdDisplayObj(Object adDisplayObj) {
        this.adDisplayObj = adDisplayObj;
    }

    public boolean isAdStartShowing() {
        return isAdStartShowing;
    }

    @Override
    public void show() {
        TUtil.log("NWPreloadSplashAd", String.format("show() @%s", this.hashCode()));
        if (adDisplayObj==null) {
            TUtil.logError("NWPreloadSplashAd", String.format("show() EMPTY AD OBJECT! @%s", this.hashCode()));
        } else {
            isAdStartShowing = true;
            // The types are checked in this order, and only the first match is shown; an object of
            // any other type is not shown, although the flag is already set.
            if (adDisplayObj instanceof SplashAd_Vpon) {
                SplashAd_Vpon splashAd_vpon = (SplashAd_Vpon) adDisplayObj;
                splashAd_vpon.show();
            } else if (adDisplayObj instanceof SplashAd_Dfp) {
                SplashAd_Dfp splashAd_dfp = (SplashAd_Dfp) adDisplayObj;
                splashAd_dfp.show();
            } else if (adDisplayObj instanceof NWSplashAd) {
                NWSplashAd splashAd_nw = (NWSplashAd) adDisplayObj;
                splashAd_nw.show();
            }
        }
    }

    /**
     * Ignored, because the wrapped object carries its own unit and listener.
     */
    @Override
    public void setAdUnitId(String adsId) {

    }

    @Override
    public void setAdListener(NWSplashAdListener adListener) {

    }
}
