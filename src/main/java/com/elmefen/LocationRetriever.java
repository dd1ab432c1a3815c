/*
 * Finds a location for the ad request using only cached fixes; it never asks the LocationManager
 * for updates. Permissions are checked first, then the awareness level picks which providers are
 * asked. The newest fix inside the age window wins.
 */
package com.elmefen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location, for the ad request's "gps" parameter.
 */
public class LocationRetriever {

    /**
     * NORMAL asks the network and passive providers; HIGH also asks GPS.
     */
    public enum LocationAwareness {
        NORMAL, HIGH
    }

    /**
     * Returns the freshest last known fix not older than maxAgeMinutes, or null when there is
     * none or the app holds no location permission.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Activity activity, int maxAgeMinutes, LocationAwareness awareness) {
        if (activity == null) return null;
        boolean fine = Commons.checkGrantedPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = Commons.checkGrantedPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!fine && !coarse) return null;
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        // GPS joins the list only when HIGH is requested and the fine permission is held. With
        // coarse permission only, HIGH falls back to the NORMAL list.
        String[] providers = awareness == LocationAwareness.HIGH && fine
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        // Example: maxAgeMinutes 30 sets oldest to now minus 1,800,000 ms. With 0, only fixes
        // stamped at or after this moment pass.
        long oldest = System.currentTimeMillis() - maxAgeMinutes * 60_000L;
        Location best = null;
        for (String provider : providers) {
            Location l;
            try {
                // A provider that is absent on the device or refused at runtime throws. That
                // provider is skipped, and the search goes on with the rest.
                l = lm.getLastKnownLocation(provider);
            } catch (Exception e) {
                continue;
            }
            if (l == null || l.getTime() < oldest) continue;
            // The comparison is strict, so on a tie the provider earlier in the list is kept;
            // under HIGH that is GPS.
            if (best == null || l.getTime() > best.getTime()) best = l;
        }
        return best;
    }
}
