/*
 * A placeholder app-open ad that wraps another ad object given later through setAdDisplayObj. The
 * ad unit, availability, current activity and show() are all forwarded to that object, but only
 * when it is an NWAppOpenAd; otherwise the getters return null or false. Its own unit and listener
 * setters do nothing, because the wrapped object carries them.
 */
package soldelia.forum.ads;

import android.app.Activity;

import soldelia.forum.util.TUtil;

public class NWPreloadAppOpenAd extends NWAppOpenAd {
    public Object adDisplayObj;
    /**
     * Becomes true once show() runs with any non-null wrapped object, even one that is not an
     * NWAppOpenAd, and is never reset.
     */
    public boolean isAdStartShowing;

    public NWPreloadAppOpenAd () {
        this.isAdStartShowing = false;
    }

    public void setAdDisplayObj(Object adDisplayObj) {
        this.adDisplayObj = adDisplayObj;
    }

    /**
     * Returns null while nothing is wrapped or when the wrapped object is of another type.
     */
    public String getAdUnitId() {
        if (adDisplayObj!=null && adDisplayObj instanceof NWAppOpenAd) {
            NWAppOpenAd appOpenAd = (NWAppOpenAd) adDisplayObj;
            return appOpenAd.adUnitId;
        }
        return null;
    }

    @Override
    public boolean isAdAvailable() {
        if (adDisplayObj!=null && adDisplayObj instanceof NWAppOpenAd) {
            NWAppOpenAd appOpenAd = (NWAppOpenAd) adDisplayObj;
            return appOpenAd.isAdAvailable();
        }
        return false;
    }

    /**
     * Forwards the current activity to the wrapped ad object.
     * @param currentActivity
     */
    @Override
    public void setCurrentActivity(Activity currentActivity) {
        if (adDisplayObj!=null && adDisplayObj instanceof NWAppOpenAd) {
            NWAppOpenAd appOpenAd = (NWAppOpenAd) adDisplayObj;
            appOpenAd.setCurrentActivity(currentActivity);
        }
    }

    @Override
    public void show() {
        TUtil.log("NWPreloadAppOpenAd", String.format("show() @%s", this.hashCode()));
        if (adDisplayObj==null) {
            TUtil.logError("NWPreloadAppOpenAd", String.format("show() EMPTY AD OBJECT! @%s", this.hashCode()));
        } else {
            // The flag is set before the type check, so it records that a show was attempted, not
            // that an ad was displayed.
            isAdStartShowing = true;
            if (adDisplayObj instanceof NWAppOpenAd) {
                NWAppOpenAd appOpenAd = (NWAppOpenAd) adDisplayObj;
                appOpenAd.show();
            }
        }
    }

    /**
     * Deliberately ignored; the ad unit comes from the wrapped object.
     */
    @Override
    public void setAdUnitId(String adUnitId) {

    }

    @Override
    public void setAdListener(NWAppOpenAdListener adListener) {

    }

    public boolean isAdStartShowing() {
        return isAdStartShowing;
    }
}
