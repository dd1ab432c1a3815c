/*
 * Holds the state shared by app-open ad implementations: the context, unit id, the activity to
 * show over, the listener and a stopped flag. Loading, availability and showing are left to
 * subclasses. A subclass sets loadTime when an ad loads, and wasLoadTimeLessThanNHoursAgo() then
 * tells whether that ad is still fresh enough to show.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;

import java.util.Date;

/**
 * Base for app-open ads: loaded in the background, then shown over the current activity while
 * they are still fresh.
 */
public abstract class NWAppOpenAd {
    public Context context;
    public String adUnitId;
    public Activity currentActivity;
    public NWAppOpenAdListener nwAdListener;
    public boolean isThisAdNetworkStopped;

    /** When the ad was loaded (ms since epoch); 0 until one is. */
    public long loadTime = 0;

    public abstract boolean isAdAvailable();

    public abstract void setCurrentActivity(Activity currentActivity);

    public abstract void show();

    public abstract void setAdUnitId(String adUnitId);

    public abstract void setAdListener(NWAppOpenAdListener adListener);

    /**
     * True while the ad loaded less than numHours ago.
     */
    public boolean wasLoadTimeLessThanNHoursAgo(int numHours) {
        // Milliseconds since the load; while loadTime is still 0 this is the whole time since the
        // epoch.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        // For example, numHours 4 allows 14,400,000 ms; an ad never loaded (loadTime 0) therefore
        // fails the check.
        return dateDifference < (numMilliSecondsPerHour * numHours);
    }
}
