/*
 * Supplies two scripts, an open-measurement script and an MRAID script, each cached in its own
 * SharedPreferences file along with the time it was last refreshed. A read first asks isUpdateDue
 * about that time; once 24 hours have passed, it starts a background UpdateJsRunnable that
 * downloads the script and stores the body and the time together. The caller still gets an answer
 * right away, from the cache, a bundled asset or a direct fetch. Only non-empty downloads are
 * stored, so a failed refresh leaves the timestamp unchanged and the next call tries again.
 */
package pelvarix;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import unnamed.ForumHelper;

public class ResourceLoader {

    /**
     * Read with get() at each use, including from background threads started below.
     */
    public WeakReference<Context> contextRef;

    public ResourceLoader(Context context) {
        contextRef = new WeakReference<>(context);
    }

    //region Inner class
    public class UpdateJsRunnable implements Runnable {
        public String url;
        /**
         * The preferences file this runnable refreshes; each script type passes its own file.
         */
        public SharedPreferences prefs;

        public UpdateJsRunnable(SharedPreferences sharedPreference,  String url) {
            super();
            prefs = sharedPreference;
            this.url = url;
        }

        @Override
        public void run() {
            try {
                // Runs off the calling thread; an IOException is swallowed, leaving the old cache
                // and timestamp as they were.
                String jsContent = AdHelper.fetchResponseBody(contextRef.get(), url);
                AdLogger.info("UpdateServiceJsRunnable", "bodyResponse.body.string : " + jsContent);
                if (!jsContent.isEmpty()) {
                    // The timestamp and script are written in one edit so they always change
                    // together; apply() persists them asynchronously.
                    prefs.edit().putLong("_vpon_JS_last_check_time", System.currentTimeMillis()).putString("_vpon_Js", jsContent).apply();
                    AdLogger.info("UpdateServiceJsRunnable", "------> serviceJs updated!!");
                }
            } catch (IOException ignored) {}
        }
    }
    //endregion

    public String getOpenMeasurementJs() {
        AdLogger.info("ResourcesHelper", "getOpenMeasurementServiceResource invoked!!");
        String omResource;
        // This call's own refresh thread starts before the cache is read, so it still returns the
        // previous script and only later calls see the new one.
        final SharedPreferences SP = contextRef.get().getSharedPreferences("_vpon_0pen_measurement", Context.MODE_PRIVATE);
        if (isUpdateDue(SP)) { new Thread(new UpdateJsRunnable(SP, "https://m.adserver.example/om/omsdk-latest.js")).start(); }
        else AdLogger.warn("ResourcesHelper" ,"getOpenMeasurementServiceResource.doesn't need update this time");
        long lastTimeMark = SP.getLong("_vpon_JS_last_check_time", 0);
        AdLogger.info("ResourcesHelper", "getOpenMeasurementServiceResource.lastTimeMark : " + lastTimeMark);
        String serviceScript = SP.getString("_vpon_Js", "");
        AdLogger.info("ResourcesHelper" ,"getOpenMeasurementServiceResource.serviceJs : " + serviceScript);
        // With no refresh recorded or an empty cached script, the bundled asset is returned
        // instead.
        if (lastTimeMark == 0 || serviceScript.isEmpty()) omResource = AdHelper.readAssetText(contextRef.get(), "vpon_omsdk-v1.js");
        else {
            AdLogger.info("ResourcesHelper" ,"------> getOpenMeasurementServiceResource from sharedPreference");
            omResource = serviceScript;
        }
        return omResource;
    }

    public String getMraidJs() throws IOException {
        AdLogger.info("ResourcesHelper", "getMraidJsResource invoked!!");
        String mraidResource;
        // Unlike getOpenMeasurementJs, an IOException from the fetches below propagates to the
        // caller.
        final SharedPreferences MRAID_SP = contextRef.get().getSharedPreferences("_vp0n_mraid", Context.MODE_PRIVATE);
        if (isUpdateDue(MRAID_SP)) {
            // A yyyyMMdd stamp of today's date, so the background refresh URL changes once per
            // day.
            String qs = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN).format(Calendar.getInstance().getTime());
            new Thread(new UpdateJsRunnable(MRAID_SP, ForumHelper.concatStrings("https://m.adcdn.example/sdk/a-mraid3.js?", qs))).start();
            // When a refresh is due, the result comes from a fetch of the plain URL on the calling
            // thread, not from the cache.
            mraidResource = AdHelper.fetchResponseBody(contextRef.get(), "https://m.adcdn.example/sdk/a-mraid3.js");
        } else {
            AdLogger.warn("ResourcesHelper" ,"getMraidJsResource.doesn't need update this time");
            long lastTimeMark = MRAID_SP.getLong("_vpon_JS_last_check_time", 0);
            AdLogger.info("ResourcesHelper", "getMraidJsResource.lastTimeMark : " + lastTimeMark);
            String serviceScript = MRAID_SP.getString("_vpon_Js", "");
            AdLogger.info("ResourcesHelper" ,"getMraidJsResource.serviceJs : " + serviceScript);
            // With no usable cache, the script is fetched directly instead of read from an asset.
            if (lastTimeMark == 0 || serviceScript.isEmpty()) mraidResource = AdHelper.fetchResponseBody(contextRef.get(), "https://m.adcdn.example/sdk/a-mraid3.js");
            else {
                AdLogger.info("ResourcesHelper" ,"------> getMraidJsResource from sharedPreference");
                mraidResource = serviceScript;
            }
        }
        return mraidResource;
    }

    // True once at least 24 hours have passed since the last update.
    public final boolean isUpdateDue(SharedPreferences preferences) {
            // A missing timestamp reads as 0, so a file that has never been refreshed is always
            // due.
            long lastTimeMark = preferences.getLong("_vpon_JS_last_check_time", 0);
            AdLogger.info("ResourcesHelper", "js-lastTimeMark : " + lastTimeMark);
            // If the clock is set behind the stored time, the difference is negative and no update
            // is due.
            return (System.currentTimeMillis() - lastTimeMark) >= 86400000L;
    }
}
