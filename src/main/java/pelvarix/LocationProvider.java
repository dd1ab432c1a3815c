/*
 * Returns the freshest last-known location across enabled providers, through one shared instance.
 * No new fix is ever requested, so the result can be old, and it is null when there is no
 * permission, no service or no stored fix.
 */
package pelvarix;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known location, only when the app already holds a location permission.
 */
public final class LocationProvider {
    public static LocationProvider instance;
    public final Context context;

    public LocationProvider(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is kept, and later contexts are ignored.
     */
    public static synchronized LocationProvider getInstance(Context context) {
        if (instance == null) {
            instance = new LocationProvider(context);
        }
        return instance;
    }

    @SuppressWarnings("MissingPermission")
    public Location currentLocation() {
        // Either fine or coarse permission is enough. With neither, null is returned before
        // LocationManager is touched.
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return null;
        }
        Location best = null;
        try {
            // getProviders(true) lists only the providers that are enabled.
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                // Keeps the fix with the latest timestamp and skips providers without one. For
                // example, a fix at 1000 ms beats one at 900 ms.
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            // A permission revoked after the check above surfaces here and also gives null.
            return null;
        }
        return best;
    }

    public Location getLocation() {
        return currentLocation();
    }
}
