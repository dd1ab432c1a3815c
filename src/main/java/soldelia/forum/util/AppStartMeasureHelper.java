package soldelia.forum.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;

/**
 * Process-wide start-up timer kept in static fields. init() opens a checkpoint, and the log
 * methods measure from the first checkpoint (total) and from the previous one (step).
 */
public class AppStartMeasureHelper {

    public static Context mContext = null;
    public static long sCheckPointStartTime = -1L;
    public static long sLastCheckPointTime = -1L;
    public static boolean isAppClassInited = false;
    public static boolean isColdStart = false;
    public static boolean isWarmStart = false;
    public static boolean isTrackingSent = false;

    /**
     * Does nothing until init() has stored a context. totalMillis is sent as seconds with three
     * decimals, together with the device brand, model and API level.
     */
    public static void generalLog_GenericTrackForAppStartMeasure(boolean isColdStart, long totalMillis) {

        if (mContext == null) {
            return;
        }

        String category = isColdStart ? "appstart_measure_cold_start" : "appstart_measure_warm_start";
        String data = getTimeWithDp(totalMillis);
        String device = String.format("%s %s", Build.BRAND, Build.MODEL);
        String apiLevel = String.valueOf(Build.VERSION.SDK_INT);

        Bundle params = new Bundle();
        params.putString(AB_GeneralLog.PARAM_TR_DES, category);
        params.putString("tr_data", data);
        params.putString("tr_data2", device);
        params.putString("tr_data3", apiLevel);
        ABTestManager.addNetworkInfoIntoParams(mContext, params);
        ABTestManager.getInstance(mContext).generalLog_GenericTracking(params);
    }

    public static String getTimeWithDp(long time) {
        // Splits milliseconds into seconds and a zero-padded remainder, e.g. 12345 -> "12.345" and
        // 7 -> "0.007".
        return String.format("%s.%s", String.format("%s", time / 1000), String.format("%03d", time % 1000));
    }

    /**
     * Holds only the application context, so no Activity is kept alive. Clears every flag so the
     * next launch can count as a cold start.
     */
    public static synchronized void init(@NonNull Context context) {
        mContext = context.getApplicationContext();
        sCheckPointStartTime = System.currentTimeMillis();
        sLastCheckPointTime = sCheckPointStartTime;
        isAppClassInited = false;
        isColdStart = false;
        isWarmStart = false;
        isTrackingSent = false;
        TUtil.log("AppStartMeasureHelper", ">>>>> init DONE <<<<<");
    }

    public static void logTimeForAppInited() {
        long currentTime = System.currentTimeMillis();
        long _totalTime = currentTime - sCheckPointStartTime;
        long _currTime = currentTime - sLastCheckPointTime;
        sLastCheckPointTime = currentTime;

        // Required before logTimeForAppLaunched() will class a launch as a cold start.
        isAppClassInited = true;

        TUtil.log("AppStartMeasureHelper", String.format(">>>>> logTimeForAppInited [used: %s ms][total: %s sec]", _currTime, getTimeWithDp(_totalTime)));
    }

    public static void logTimeForAppLaunched() {
        long currentTime = System.currentTimeMillis();

        // Cold start needs the Application class set up, no earlier warm start, and a launch
        // within 10000 ms of the last checkpoint. Any other launch restarts both checkpoints and
        // re-arms the one-shot report, so it counts as a warm start.
        boolean isCurrentTimeForColdStart = false;
        // analyse hot, cold start
        if(!isWarmStart
                && isAppClassInited
                && sCheckPointStartTime > 0
                && sLastCheckPointTime > 0
                && (System.currentTimeMillis() - sLastCheckPointTime < 10000)) {
            isCurrentTimeForColdStart = true; // met cold start condition, measure as cold start
        } else {
            isWarmStart = true; // any app "reuse" event will be recognized as "warm start" at app start
            isTrackingSent = false;
            sCheckPointStartTime = currentTime;
            sLastCheckPointTime = currentTime;
        }

        isColdStart = isCurrentTimeForColdStart;
        if (isColdStart) {
            TUtil.log("AppStartMeasureHelper", ">>>>> logTimeForAppLaunched as COLD START <<<<<");
        } else {
            TUtil.logError("AppStartMeasureHelper", ">>>>> logTimeForAppLaunched as WARM START <<<<<");
        }

        // After a warm-start reset both differences are 0, because the checkpoints were just set
        // to currentTime.
        long _totalTime = currentTime - sCheckPointStartTime;
        long _currTime = currentTime - sLastCheckPointTime;
        sLastCheckPointTime = currentTime;

        TUtil.log("AppStartMeasureHelper", String.format(">>>>> logTimeForAppLaunched[used: %s ms][total: %s sec]", _currTime, getTimeWithDp(_totalTime)));
    }

    public static void logTimeForHomepageStarted() {
        // Quick check without the lock. The check is repeated inside the synchronized block, so at
        // most one report is sent per checkpoint cycle.
        if (isTrackingSent) return;

        long currentTime = System.currentTimeMillis();
        long _totalTime = currentTime - sCheckPointStartTime;
        long _currTime = currentTime - sLastCheckPointTime;
        sLastCheckPointTime = currentTime;

        TUtil.log("AppStartMeasureHelper", String.format(">>>>> logTimeForHomepageStarted [used: %s ms][total: %s sec]", _currTime, getTimeWithDp(_totalTime)));

        synchronized (AppStartMeasureHelper.class) {
            if (!isTrackingSent) {
                TUtil.log("AppStartMeasureHelper", String.format("sendTrackingLog [isColdStart: %s][isWarmStart: %s]", isColdStart, isWarmStart));
                // Also reported as cold when neither flag is set, i.e. the homepage started
                // without logTimeForAppLaunched() classifying the launch.
                generalLog_GenericTrackForAppStartMeasure((isColdStart || (!isColdStart && !isWarmStart)), _totalTime);
                isTrackingSent = true;
            }
        }
    }
}
