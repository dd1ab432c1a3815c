/*
 * Supplies a device identifier, preferring an ad tracking id stored in preferences and falling
 * back to ANDROID_ID, and reports the device type saved in preferences. All state lives in static
 * fields shared by every caller. getAdTrackingId starts AdIdFetchRunnable on a background thread
 * and returns null right away, with isGettingAdId keeping it from starting a second fetch.
 */
package soldelia.forum.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import unnamed.AdIdFetchRunnable;

public class NWUuidManager
{
    public static boolean isGettingAdId = false;
    public static String uuid = "";
    //For ad tracking ID
    public static String deviceType;

    /**
     * Returns "" for a null ctx. Preferences are read only while uuid is empty. The cached pair is
     * used only when both uuid and deviceType are non-empty; otherwise it asks getAdTrackingId,
     * and an empty result falls back to ANDROID_ID, which then stays in uuid.
     */
    public static String getUUID(Context ctx)
    {
        if (ctx == null)
        {
            return "";
        }

        if (TextUtils.isEmpty(uuid))
        {
            uuid = PrefUtil.getString(ctx, "PREF_AD_TRACKING_ID");
            deviceType = PrefUtil.getString(ctx, "PREF_DEVICE_TYPE");
        }

        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(deviceType))
        {
            TUtil.log("NWUuidManager", String.format("getUUID cached [uuid=%s][deviceType: %s]", uuid, deviceType));
        }
        else
        {
            uuid = getAdTrackingId(ctx);
            if (TextUtils.isEmpty(uuid))
            {
                uuid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            TUtil.log("NWUuidManager", String.format("getUUID getAdTrackingId [uuid=%s][isGMS: %s][isHMS: %s]", uuid, isGmsDevice(ctx), isHuaweiDevice(ctx)));
        }

        return uuid;
    }

    /**
     * The flag is set before the background fetch is posted, so later calls return null instead of
     * starting another fetch; nothing here resets it.
     */
    public static String getAdTrackingId(Context ctx)
    {
        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(deviceType))
        {
            return uuid;
        }

        if (isGettingAdId)
        {
            return null;
        }

        isGettingAdId = true;

        // 在背景執行緒取得廣告 ID
        NWAsyncTask.doAsync(new AdIdFetchRunnable(ctx));

        return null;
    }

    public static boolean isGmsDevice(@NonNull Context tempContext)
    {
        // Loads the device type from preferences on demand. A read failure is logged and leaves
        // the type unset, so the result is false; only "GMS" gives true, and isHuaweiDevice
        // likewise needs "HMS".
        if (TextUtils.isEmpty(deviceType))
        {
            try
            {
                deviceType = PrefUtil.getString(tempContext, "PREF_DEVICE_TYPE");
            }
            catch (Exception e)
            {
                TUtil.printException(e);
            }
        }

        return "GMS".equals(deviceType);
    }

    public static boolean isHuaweiDevice(@NonNull Context tempContext)
    {
        if (TextUtils.isEmpty(deviceType))
        {
            try
            {
                deviceType = PrefUtil.getString(tempContext, "PREF_DEVICE_TYPE");
            }
            catch (Exception e)
            {
                TUtil.printException(e);
            }
        }

        return "HMS".equals(deviceType);
    }

    // 沒有設定或讀取失敗 tempRs 會是 false
    public static boolean hasAdTrackingId(@NonNull Context tempContext)
    {
        boolean tempRs = false;
        try
        {
            // Checks only that the key exists, not that its value is non-empty.
            tempRs = PrefUtil.isContainsKey(tempContext, "PREF_AD_TRACKING_ID");
        }
        catch (Exception e)
        {
            TUtil.printException(e);
        }
        return tempRs;
    }

}
