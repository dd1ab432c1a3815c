/*
 * Starts listening for the location as soon as it is built. The constructor calls getLocation(),
 * which, with either location permission, registers for updates from each enabled provider on the
 * main looper and keeps the newest last-known fix among them. onLocationChanged then replaces the
 * fix with every update, so getLatitude and getLongitude read the latest one. stopUsingGPS() must
 * be called when done, or the registration keeps running.
 */
package soldelia.forum.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * The device's location for photos taken in the app: the last known fix of the GPS or network
 * provider when the location permission is granted, kept up to date while the tracker listens
 * (until stopUsingGPS()).
 */
public class GpsTracker implements LocationListener {

    /**
     * Passed to requestLocationUpdates as the minimum of 60,000 ms and 10 m between updates.
     */
    public static final long MIN_TIME_MS = 60 * 1000;
    public static final float MIN_DISTANCE_M = 10;

    private final Context mContext;
    private LocationManager mLocationManager;
    private Location mLocation;
    private boolean mCanGetLocation = false;

    public GpsTracker(Context context) {
        // The application context is kept, so the tracker, which the location service holds as a
        // listener, doesn't keep an activity alive.
        mContext = context != null ? context.getApplicationContext() : null;
        getLocation();
    }

    private void getLocation() {
        if (mContext == null) return;
        boolean granted = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Without permission no updates are requested and canGetLocation stays false.
        // mLocationManager is already set by then, so stopUsingGPS still runs without error.
        if (!granted || mLocationManager == null) return;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!mLocationManager.isProviderEnabled(provider)) continue;
                // Updates are delivered on the main looper, so callbacks arrive on the UI thread
                // whichever thread built the tracker.
                mLocationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
                Location last = mLocationManager.getLastKnownLocation(provider);
                // Of the two providers, the fix with the later getTime() wins. For example, a GPS
                // fix from an hour ago loses to a network fix from a minute ago.
                if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) mLocation = last;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // Either exception ends the loop early, and whatever fix was found before it is kept.
            TUtil.printException(e);
        }
        // Set here once, from whether any fix was found; afterwards only onLocationChanged can
        // turn it true.
        mCanGetLocation = mLocation != null;
    }

    public boolean canGetLocation() {
        return mCanGetLocation;
    }

    public double getLatitude() {
        // Returns 0 when there is no fix, and 0,0 is a real place, so check canGetLocation first.
        return mLocation != null ? mLocation.getLatitude() : 0d;
    }

    public double getLongitude() {
        return mLocation != null ? mLocation.getLongitude() : 0d;
    }

    public void stopUsingGPS() {
        if (mLocationManager != null) mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            mLocation = location;
            mCanGetLocation = true;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
