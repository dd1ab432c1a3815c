/*
 * Base class for splash ads: a subclass supplies show() and the ad unit and listener setters.
 */
package soldelia.forum.ads;

public abstract class NWSplashAd {

    public abstract void show();

    public abstract void setAdUnitId(String adUnitId);

    public abstract void setAdListener(NWSplashAdListener adListener);

    public boolean isThisAdNetworkStopped;
}
