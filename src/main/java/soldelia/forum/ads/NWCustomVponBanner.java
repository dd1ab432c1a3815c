/*
 * VponBanner subclass that remembers the listener passed to setVponAdListener and installs it
 * through setAdListener.
 */
package soldelia.forum.ads;

import android.app.Activity;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponBanner;

public class NWCustomVponBanner extends VponBanner {
    public VponAdListener mVponAdListener;

    public NWCustomVponBanner(Activity activity, String adUnit, VponAdSize adSize) {
        super(activity, adUnit, adSize);
    }

    /**
     * The same listener is stored and installed, so getVponAdListener returns the one the banner
     * reports to.
     */
    public void setVponAdListener(VponAdListener adListener) {
        mVponAdListener = adListener;
        setAdListener(mVponAdListener);
    }

    public VponAdListener getVponAdListener() {
        return mVponAdListener;
    }
}
