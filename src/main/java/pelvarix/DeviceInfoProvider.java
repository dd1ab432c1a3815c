/*
 * Gathers device, network and app facts from Android system services. getInstance makes one shared
 * instance, and every getter reads live values on each call, with nothing cached. Network and
 * Wi-Fi lookups catch SecurityException and answer null. Most getters can return null, so callers
 * must handle a missing value.
 */
package pelvarix;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Device and app facts sent with ad requests. No device identifier is collected: the id getters
 * answer null, which leaves those parameters out.
 */
public final class DeviceInfoProvider {
    public static DeviceInfoProvider instance;
    public final Context context;

    public DeviceInfoProvider(Context context) {
        // Keeps the application context when there is one, so the shared instance does not hold on
        // to an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Only the first call's context is used, and later calls get the same instance whatever
     * context they pass.
     */
    public static synchronized DeviceInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoProvider(context);
        }
        return instance;
    }

    public boolean hasTelephony() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getOrientation() {
        // Any orientation other than landscape, including an undefined one, is reported as
        // portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    public String getAppId() {
        return context.getPackageName();
    }

    public String getUdid() {
        return null;
    }

    public String getMd5Udid() {
        return null;
    }

    public String getSha1Udid() {
        return null;
    }

    public String getAdvertisingId() {
        return null;
    }

    /**
     * Always returns the same fixed string, and no interface is ever queried.
     */
    public String getMacAddress() {
        return "02:00:00:00:00:00";
    }

    public DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    @SuppressWarnings("deprecation")
    public NetworkInfo activeNetwork() {
        try {
            // A missing service and a denied permission both give null, which getConnectionType
            // reads as "none" and getNis reads as 0.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public String getConnectionType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is not connected counts as none. Every connected type other
        // than Wi-Fi, ethernet included, is reported as cellular.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cellular";
    }

    /**
     * Network type of the cellular connection (TelephonyManager.NETWORK_TYPE_*), 0 when unknown.
     */
    @SuppressWarnings("deprecation")
    public int getNis() {
        NetworkInfo info = activeNetwork();
        // With no active network this is 0. Otherwise it is the active network's subtype, whatever
        // the network's type.
        return info == null ? 0 : info.getSubtype();
    }

    public String operator() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getSimOperator();
    }

    /**
     * Mobile country code from the SIM operator; key names the preference it may be kept under.
     */
    public String getMcc(String key) {
        String op = operator();
        // The SIM operator string is the country code's three digits followed by the network code.
        // For example, "12345" gives "123" here and "45" from getMnc. An operator shorter than
        // five characters, or no telephony service, gives null.
        return op != null && op.length() >= 5 ? op.substring(0, 3) : null;
    }

    public String getMnc(String key) {
        String op = operator();
        // Takes everything after the first three characters, so a six-character operator yields a
        // three-digit network code.
        return op != null && op.length() >= 5 ? op.substring(3) : null;
    }

    public String getCarrier() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? null : tm.getNetworkOperatorName();
    }

    @SuppressWarnings("deprecation")
    public WifiInfo getWifiInfo() {
        try {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            // Connection info without an SSID or BSSID is dropped, so callers get either both
            // values or null.
            return info != null && info.getSSID() != null && info.getBSSID() != null ? info : null;
        } catch (SecurityException e) {
            return null;
        }
    }
}
