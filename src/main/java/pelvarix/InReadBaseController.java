/*
 * Loads an in-read video ad by building a query of app, device, network, location and targeting
 * values and sending it as a GET request, on a background thread, through a shared HTTP client.
 * The parsed VAST ad becomes the current response and gets an id made from a class-wide start time
 * and a running request counter; the listener is then told it has loaded. Clicks open the click
 * URL taken from the response's ad system, and only the first impression report is forwarded to
 * the ad layout. Client setup errors and request failures are reported through notifyAdLoadResult.
 */
package pelvarix;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.view.VponVideoView;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.Callback;

public abstract class InReadBaseController extends AbsAdController<VastAd> implements WebAdListener {
    public VponVideoView videoView = null;
    public VastAd adResponse = null;
    public boolean impressionRecorded = false;

    /**
     * Static, so all instances share them. Each constructor call resets the start time, while the
     * counter keeps counting across instances.
     */
    public static long startTimeMillis;
    public static int requestCount;

    public InReadBaseController(Context context, String licenseKey) {
        super(context, licenseKey);
        startTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void setAdResponse(VastAd ad) {
        this.adResponse = ad;
    }

    @Override
    public void onAdClicked() {
        AdLogger.debug("ACME-AD-LIFECYCLE", "###onClick invoked!!");
        // Uses the current response's ad system value as the click target.
        openClickUrl(adResponse.getAdSystem());
    }

    @Override
    public void onAdOpened() {
        AdLogger.debug("ACME-AD-LIFECYCLE", "###onOpened invoked!!");
    }

    @Override
    public void sendImpression() {
        AdLogger.debug("ACME-AD-LIFECYCLE", "###onImpression invoked!!");
        // Only the first call reaches the layout. The flag is set even when there are no ad
        // parameters, so later calls do nothing in either case.
        if (!impressionRecorded) {
            if (hasAds()) {
                createAdLayout().recordImpression();
            }
            impressionRecorded = true;
        } else {
            AdLogger.debug("ACME-AD-LIFECYCLE", "###onImpression fired, skipped!!");
        }
    }

    public boolean hasAds() {
        // True only when a response exists and it has at least one ad parameter.
        return adResponse != null && adResponse.getAdParameters() != null && adResponse.getAdParameters().size() > 0;
    }

    @Override
    public VastAd getAdResponse() {
        return adResponse;
    }

    @Override
    public void loadResource(String url, AdLoadCallback callback) {
        // Fetches the given URL with the same user agent as ad requests. A failure while the
        // client sets up its key store or TLS is reported as an internal error.
        try {
            RetrofitClient.getInstance(AdWebView.buildUserAgent(contextRef.get()))
                    .enqueueGet(url, (Callback) callback);
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            notifyAdLoadResult(VponAdRequest.VponErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void loadRequest(AdLoadRequest request, AdLoadCallback callback) {
        AdLogger.info("AbsSspController", "###doAdRequest invoked!!");
        super.loadRequest(request, callback);
        try {
            RetrofitClient retrofitClient = RetrofitClient.getInstance(AdWebView.buildUserAgent(contextRef.get()));
            // Building the query and enqueueing the request run off the calling thread. When the
            // callback is not a retrofit Callback, nothing is sent and nothing is reported.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (callback instanceof Callback) {
                        Uri uri = buildUri(buildParams(request));
                        AdLogger.debug("AbsSspController", ">>>>> uri : " + uri.toString());
                        retrofitClient.enqueueGet(uri.toString(), (Callback) callback);
                    }
                }
            }).start();
        } catch (NoSuchAlgorithmException | KeyStoreException | KeyManagementException e) {
            notifyAdLoadResult(VponAdRequest.VponErrorCode.INTERNAL_ERROR);
        }
    }

    public final Uri buildUri(HashMap<String, String> paramMap) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("api-ssp.acme.example")
                .appendPath("mob");

        // Null values are skipped, so a key whose value is null never appears in the URL. The
        // query order follows HashMap iteration and is not fixed.
        for (String key : paramMap.keySet()) {
            String value = paramMap.get(key);
            if (value != null) {
                builder.appendQueryParameter(key, value);
            }
        }

        return builder.build();
    }

    public HashMap<String, String> buildParams(AdLoadRequest request) {
        HashMap<String, String> parameterMap = new HashMap<>();

        parameterMap.put("id", licenseKey);
        parameterMap.put("ua", AdWebView.buildUserAgent(contextRef.get()));
        parameterMap.put("format", "json");
        parameterMap.put("language", dataStore.getLanguage());
        parameterMap.put("st", "mobile_app");
        parameterMap.put("sdk", "acme-sdk-a");
        parameterMap.put("sdkv", "v5.1.11-20210129");
        parameterMap.put("os", "Android");
        parameterMap.put("osv", Build.VERSION.RELEASE);
        parameterMap.put("orientation", dataStore.getOrientation());
        parameterMap.put("devmake", Build.MANUFACTURER);
        parameterMap.put("devmodel", Build.MODEL);
        parameterMap.put("devtime", String.valueOf((System.currentTimeMillis() / 1000)));
        parameterMap.put("devtz", TimeZone.getDefault().getID());
        parameterMap.put("connection_type", deviceInfo.getConnectionType());
        parameterMap.put("nis", String.valueOf(deviceInfo.getNis()));
        parameterMap.put("mcc", deviceInfo.getMcc("_vpon_operator_sim"));
        parameterMap.put("mnc", deviceInfo.getMnc("_vpon_operator_sim"));
        parameterMap.put("appid", dataStore.getAppId());

        // The hashed ids are sent only together with a non-null udid.
        String udid = dataStore.getUdid();
        if (udid != null) {
            parameterMap.put("udid", udid);
            parameterMap.put("md5udid", dataStore.getMd5Udid());
            parameterMap.put("sha1udid", dataStore.getSha1Udid());
        }

        parameterMap.put("carrier", deviceInfo.getCarrier());

        String aaid = dataStore.getAdvertisingId();
        if (aaid != null) {
            parameterMap.put("aaid", aaid);
            parameterMap.put("rdid", aaid);
            parameterMap.put("rdidtype", "aaid");
        }

        WifiInfo wifi = deviceInfo.getWifiInfo();
        if (wifi != null) {
            // The quotes Android puts around the SSID are stripped. The level is the RSSI bucketed
            // into 0 to 3, since calculateSignalLevel is given four levels.
            parameterMap.put("wifi_ssid", wifi.getSSID().replaceAll("\"", ""));
            parameterMap.put("wifi_bssid", wifi.getBSSID());
            parameterMap.put("wifi_level", String.valueOf(WifiManager.calculateSignalLevel(wifi.getRssi(), 4)));
            parameterMap.put("wif_raw_level", String.valueOf(wifi.getRssi()));
        }

        parameterMap.put("mac", dataStore.getMacAddress());


        Location locationInfo = appInfo.getLocation();
        if (locationInfo != null) {
            parameterMap.put("loc_prec", String.valueOf(Math.round(locationInfo.getAccuracy())));
            parameterMap.put("loc", locationInfo.getLatitude() + "," + locationInfo.getLongitude());
            // Age of the fix in milliseconds, capped at Integer.MAX_VALUE. For example, a fix
            // taken 30 days ago (2,592,000,000 ms) is sent as 2147483647.
            parameterMap.put("loc_age", System.currentTimeMillis() - locationInfo.getTime() > Integer.MAX_VALUE ? String.valueOf(Integer.MAX_VALUE) : String.valueOf(System.currentTimeMillis() - locationInfo.getTime()));
        }

        DisplayMetrics mDisplayMetrics = dataStore.getDisplayMetrics();
        parameterMap.put("pxratio", String.valueOf(mDisplayMetrics.density));

        parameterMap.put("s_w", String.valueOf(mDisplayMetrics.widthPixels));
        parameterMap.put("s_h", String.valueOf(mDisplayMetrics.heightPixels));

        if (request != null) {
            // An age of 0 is treated as unset and left out.
            if (request.getAge() != 0) {
                parameterMap.put("age", String.valueOf(request.getAge()));
            }

            parameterMap.put("gender", request.getGender().name());

            Set<String> keywords = request.getKeywords();

            StringBuilder keywordStringBuilder = new StringBuilder();
            int kwIndex = 0;
            // Joins the keywords with underscores and no trailing separator, so {car, sale} gives
            // car_sale. An empty set leaves kw out entirely.
            for (String str : keywords) {
                keywordStringBuilder.append(str);
                if (kwIndex != keywords.size() - 1) {
                    keywordStringBuilder.append("_");
                }
                kwIndex++;
            }

            if (!keywordStringBuilder.toString().isEmpty()) {
                parameterMap.put("kw", keywordStringBuilder.toString());
            }
        }

        return parameterMap;
    }

    public void onAdLoaded(VastAd ad) {
        AdLogger.info("AbsSspController", "onReceived--> " + ad.getFirstMediaFile().getUrl());
        // The id is the start time and the counter joined by a hyphen; a start time of 1000 with a
        // count of 2 gives 1000-2. The counter is incremented only after it has been used.
        ad.setAdId(startTimeMillis + "-" + requestCount);
        setAdResponse(ad);
        requestCount++;
        adReady = true;
        VponAdListener listener = adListener;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    @Override
    public void scheduleObsPayload() {
    }

    @Override
    public void onRequestFailed(VponAdRequest.VponErrorCode error) {
        // Reports the request's error code to the load result handler unchanged.
        notifyAdLoadResult(error);
    }
}
