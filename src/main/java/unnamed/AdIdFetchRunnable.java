/*
 * Fetches an advertising identifier on whatever thread runs it, trying Google Play services first
 * and an HMS OAID second, and records the result in NWUuidManager's static uuid, deviceType and
 * isGettingAdId fields and in preferences. Whoever starts this runnable reads the outcome from
 * those shared fields once run has returned.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import soldelia.forum.util.HuaweiHmsSdkUtil;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

public final class AdIdFetchRunnable implements Runnable {
    public final Context context;

    @Override
    public final void run() {
        String uuid = null;
        final Context context = this.context;
        AdvertisingIdClient.Info advertisingIdInfo = null;
        try {
            // getAdvertisingIdInfo blocks on a service call, so this belongs off the main thread.
            // Each of the three checked failures is only printed and leaves uuid null, which lets
            // the later fallbacks run.
            advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (advertisingIdInfo != null && advertisingIdInfo.getId() != null)
                uuid = advertisingIdInfo.getId();
        } catch (final IOException ex) {
            ex.printStackTrace();
        } catch (final GooglePlayServicesNotAvailableException ex2) {
            ex2.printStackTrace();
        } catch (final GooglePlayServicesRepairableException ex3) {
            ex3.printStackTrace();
        }

        if (TextUtils.isEmpty(uuid)) {
            try {
                // When no ID came back but Play services reports 0 (ConnectionResult.SUCCESS), the
                // device is still marked GMS. The HMS branch below can overwrite that mark.
                // Unexpected exceptions here are only logged.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == 0) {
                    NWUuidManager.deviceType = "GMS";
                    PrefUtil.setString(context, "PREF_DEVICE_TYPE", "GMS");
                    TUtil.log("NWUuidManager", String.format("getAdTrackingId check GoogleApiAvailability: SUCCESS"));
                }
            } catch (final Exception ex4) {
                TUtil.printException(ex4);
            }
        }

        // Only a null uuid reaches the OAID fallback. An empty ID from Play services takes this
        // branch and is stored as it is.
        if (uuid != null) {
            if (context != null) {
                NWUuidManager.uuid = uuid;
                PrefUtil.setString(context, "PREF_AD_TRACKING_ID", uuid);
                NWUuidManager.deviceType = "GMS";
                PrefUtil.setString(context, "PREF_DEVICE_TYPE", "GMS");
                // isGettingAdId is cleared here and in the HMS branch only. If neither source
                // yields an ID, it keeps its previous value.
                NWUuidManager.isGettingAdId = false;
                TUtil.log("NWUuidManager", String.format("saveUuidAsGMS uuid=%s", NWUuidManager.uuid));
            }
        } else {
            // Fallback to an OAID from HuaweiHmsSdkUtil. When that is also missing, nothing is
            // saved or logged.
            com.huawei.hms.ads.identifier.AdvertisingIdClient.Info oaid = HuaweiHmsSdkUtil.getOaid(context);
            if (oaid != null && oaid.getId() != null) {
                String id2 = oaid.getId();

                if (context == null || id2 == null) return;
                NWUuidManager.uuid = id2;
                PrefUtil.setString(context, "PREF_AD_TRACKING_ID", id2);
                // HMS is written both in memory and under PREF_DEVICE_TYPE, replacing any GMS
                // value set earlier in this run.
                NWUuidManager.deviceType = "HMS";
                PrefUtil.setString(context, "PREF_DEVICE_TYPE", "HMS");
                NWUuidManager.isGettingAdId = false;
                TUtil.log("NWUuidManager", String.format("saveUuidAsHMS uuid=%s", NWUuidManager.uuid));
            }
        }
    }

    public AdIdFetchRunnable(final Context context) {
        this.context = context;
    }
}
