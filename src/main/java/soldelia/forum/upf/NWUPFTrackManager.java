/*
 * Builds and sends a unified-profile tracking request. log() gathers cookie values, an app flag
 * and a device id into a GET URL on the host chosen by getTrackingUrl(), then hands that URL to
 * fireLogTrack() inside an NWAsyncTask. fireLogTrack() performs the blocking HTTP GET. It attaches
 * and then stores cookies through NWUPFCookieManager, and retries failed attempts after growing
 * sleeps. getURLEncodedValue() encodes the one free-form query value, and all members are static
 * with no mutable state.
 */
package soldelia.forum.upf;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import soldelia.forum.comm.CookieManager;
import soldelia.forum.comm.UserAgentManager;
import soldelia.forum.dto.TTrackingUrl;
import soldelia.forum.dto.TTrackingUrlItem;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ConfigCheckManager;
import soldelia.forum.util.NWAsyncTask;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.TUtil;

/**
 * Driver to help call Tracking Url (Prod + Dev)
 */
 public class NWUPFTrackManager {

    public static final String TAG = "NWUPF";

    /**
     * Seven %s slots are filled in order: base URL, tc, pr, uu, so, eu and adid. log() URL-encodes
     * only eu, so the other values go in exactly as they are.
     */
    public static final String UPF_TRACK_URL_PATTERN  = "%s?tc=%s&pr=%s&uu=%s&so=%s&eu=%s&adid=%s";
    public static final String UPF_IMG_URL_PROD       = "https://tr.tracking.example/upf/icon.gif";
    public static final String UPF_IMG_URL_DEV        = "https://trstaging.tracking.example/upf/icon.gif";

    /**
     * This method will cause network activity. Please avoid calling this
     * method in UI Thread, i.e. do it in your child thread.
     */
    public static boolean fireLogTrack(Context context, String strUrl) {
        if (context == null || strUrl == null || !strUrl.startsWith("http")) {
            TUtil.logError(TAG, String.format("\t>>> fireLogTrack() invalid input! URL:>%s", strUrl));
        }

        TUtil.log(TAG, String.format("Connecting to URL:>%s", strUrl));

        // The method returns true only when some attempt gets HTTP 200; any other status code or
        // an IOException counts as a failed attempt.
        boolean isSuccess = false;

        HttpURLConnection urlConnection = null;
        InputStream in = null;
        int resCode = -1;

        // trial counts failed attempts and is raised before each sleep, so the pauses are 5, 10
        // and 15 seconds. The loop ends on the fourth failure, after four requests in all.
        int trial = 0;
        while (true) {

            boolean bRetry = false;
            try {
                TUtil.log(TAG, String.format("fireLogTrack() #%s call for URL:>%s", trial, strUrl));

                URL url = new URL(strUrl);
                urlConnection = (HttpURLConnection) url.openConnection();

                // No cached response is used, and reading the response may wait at most 20 seconds
                // per attempt.
                urlConnection.setUseCaches(false);
                urlConnection.setReadTimeout(20000);

                urlConnection.setRequestProperty("Connection", "keep-alive");
                urlConnection.setRequestProperty("User-Agent", UserAgentManager.getUserAgentString(context));
                urlConnection.setRequestMethod("GET");

                // Cookies must be attached before connect(), because HttpURLConnection rejects
                // request properties once the connection is open.
                NWUPFCookieManager.getInstance().setCookies(urlConnection);


                // Catch https
                String proto = url.getProtocol();
                if ("https".equalsIgnoreCase(proto)) {
                    TUtil.log(TAG, String.format("\t>>> HTTPS detected!"));
                }
                urlConnection.connect();
                long startTime = System.currentTimeMillis();

                TUtil.log(TAG, "\t>>> Time start La !! ");

                // getResponseCode() blocks until the status line arrives and may throw
                // IOException, which sends control to the retry branch below.
                resCode = urlConnection.getResponseCode();

                TUtil.log(TAG, String.format("\t>>> HTTP responseCode: %s", resCode));

                if (resCode == HttpURLConnection.HTTP_OK) {
                    in = urlConnection.getInputStream();
                    isSuccess = true;

                    TUtil.log(TAG, String.format("\t>>> fireLogTrack() SUCCESS, URL:>%s", strUrl));

                    bRetry = false;
                    // Resetting trial together with bRetry false makes the break check after this
                    // pass end the loop.
                    trial = 0;
                } else {
                    bRetry = true;

                    TUtil.logError(TAG, String.format("\t>>> fireLogTrack() FAIL, URL:>%s", strUrl));
                    trial++;
                }

                TUtil.log(TAG, String.format("\t>>> Time used : %s ms.", System.currentTimeMillis() - startTime));

                // Cookies are stored for every response, success or not, so values set by this
                // response can go out with later requests. A failure here is only printed and does
                // not change the result.
                try {

                    // Store SESSION cookie after something changes.
                    NWUPFCookieManager.getInstance().storeCookies(urlConnection);


                } catch (Exception e) {
                    TUtil.printException(e);
                }

                // On the third failure trial is 3, so the 15 second wait still happens before the
                // fourth and last attempt.
                if (bRetry && trial <= 3) {
                    long nextDelay = trial * 5000L; // Interval in milli-seconds => 5 sec, 10 sec, 15 sec
                    TUtil.logError(TAG, String.format("\t>>> Schedule to retry calling URL:>%s [Current retry count: #%s][next %s ms]", strUrl, trial, nextDelay));
                    try {
                        Thread.sleep(nextDelay);
                    } catch (InterruptedException ie) {
                    }
                }
            } catch (IOException io) {
                bRetry = true;

                // The pre-increment keeps the count in step with the status-code path: a first
                // IOException makes trial 1 and waits 5000 ms.
                if (++trial <= 3) {
                    long nextDelay = (trial) * 5000L; // Interval in milli-seconds => 5 sec, 10 sec, 15 sec
                    TUtil.logError(TAG, String.format("\t>>> Schedule to retry calling URL:>%s [Current retry count: #%s][next %s ms][Exception: %s]", strUrl, trial, nextDelay, io.getMessage()));
                    try {
                        Thread.sleep(nextDelay);
                    } catch (InterruptedException ie) {
                    }
                }
            }

            // Stop on success or once the retry count is used up
            if (!bRetry || trial > 3) {
                break;
            }
        }

        try {
            if (in != null) {
                in.close();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        } catch (IOException io) {
            TUtil.printException(io);
        }
        return isSuccess;
    }

    public static String getTrackingUrl(Context context) {
        String trackingUrl = null;

        // Debug builds use the dev address and all other builds the prod one, both for the config
        // value and for the fallback.
        boolean isProduction = (!TUtil.isDebugging());
        if (context != null) {
            // The remote config's unified-profile entry wins when it yields a string that
            // AppUtil.isValidStr accepts. A null context skips straight to the defaults.
            TTrackingUrl trackignUrlConfigItem = ConfigCheckManager.getTrackingUrl(context);
            if (trackignUrlConfigItem != null && trackignUrlConfigItem.getUnifiedProfile() != null) {
                TTrackingUrlItem item = trackignUrlConfigItem.getUnifiedProfile();
                trackingUrl = isProduction ? item.getProd() : item.getDev();
            }
        }


        if (!AppUtil.isValidStr(trackingUrl)) {
            // No tracking url from the config, fall back to the default one
            trackingUrl = (isProduction) ? UPF_IMG_URL_PROD : UPF_IMG_URL_DEV;
            TUtil.logError(TAG, String.format("getTrackingUrl() by default, tracking url:>%s", trackingUrl));
        } else {
            TUtil.log(TAG, String.format("getTrackingUrl() by API config, tracking url:>%s", trackingUrl));
        }
        return trackingUrl;
    }

    public static String getURLEncodedValue(String strVal){

        String encodedValue = null;
        try {
            // Null or empty input returns null rather than an empty string. Otherwise UTF-8 form
            // encoding applies, e.g. "a b&c" becomes "a+b%26c".
            if(!TextUtils.isEmpty(strVal))
                encodedValue = URLEncoder.encode(strVal, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            TUtil.printException(e);
        }
        return encodedValue;
    }

    public static void log(Context context, final String from) {
        // Everything below uses the application context, which the background task keeps after
        // this method returns.
        if(context == null || context.getApplicationContext() == null) return;

        final Context ctx = context.getApplicationContext();

        final String TRACKING_URL = getTrackingUrl(ctx);
        final String TC_VALUE = CookieManager.getInstance().getCookie("nwtc");
        final String PR_VALUE = AppUtil.isUwantsApp() ? "u" : "d";
        final String UU_VALUE = NWUuidManager.getUUID(ctx);
        final String AD_ID    = NWUuidManager.getUUID(ctx);

        // ui_uid_up may come back as "deleted", which is treated as empty
        final String RAW_EU_VALUE = CookieManager.getInstance().getCookieRawValue("ui_uid_up");
        String eu_value;
        // A missing cookie and the value "deleted", in any letter case, both give an empty eu.
        // getURLEncodedValue turns that into null before TUtil.Null2Str handles it.
        if(RAW_EU_VALUE != null && !"deleted".equalsIgnoreCase(RAW_EU_VALUE)){
            eu_value = RAW_EU_VALUE;
        } else {
            eu_value = "";
        }

        TUtil.log(TAG, String.format("log init data [from: %s][cookie nwtc: %s, ui_uid_up: %s][uuid: %s][adid: %s] >> [eu: %s][length: %s]"
                ,from
                , TC_VALUE
                , RAW_EU_VALUE
                , UU_VALUE
                , AD_ID
                , eu_value
                , eu_value.length()));

        final String SO_VALUE = "a"; // android

        final String fullUrl = String.format(UPF_TRACK_URL_PATTERN
                , TRACKING_URL
                , TC_VALUE
                , PR_VALUE
                , UU_VALUE
                , SO_VALUE
                , TUtil.Null2Str(getURLEncodedValue(eu_value))
                , AD_ID);

        // fireLogTrack blocks and sleeps between retries, so it is placed in doInBackground. Its
        // result only reaches onPostExecute for logging, because log() itself returns nothing.
        new NWAsyncTask<Void, Void, Boolean>() {

            @Override
            public Boolean doInBackground(Void... params) {
                return fireLogTrack(ctx, fullUrl);
            }

            @Override
            public void onPostExecute(Boolean success) {
                if(ctx != null){
                    TUtil.log(TAG, String.format("log SUCCESS: %s", success));
                }
            }

        }.executeInParallel();
    }
}
