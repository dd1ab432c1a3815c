/*
 * Builds tracking URLs for native ad impressions and clicks and hands them to a background
 * uploader. logData_NativeAd is gated by a feature flag read once at construction. It reads title,
 * advertiser, body, call-to-action and image URLs from whichever ad network object matches the
 * adSource key. It adds page data through setAdParam and passes the result to addLogRequest, which
 * appends an encoded query string to mTrackUrl and queues the URL in SendLogManager. sendLog then
 * batches: it schedules SendLogWorker through WorkManager when the count of queued requests
 * reaches a multiple of ten, or when forced, as happens two seconds after
 * onApplicationInBackground.
 */
package soldelia.forum.ads;

import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.facebook.ads.NativeAd;
import com.flurry.android.ads.FlurryAdNative;
import com.evrerio.ads.VponNativeAd;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import soldelia.forum.ads.workers.SendLogManager;
import soldelia.forum.ads.workers.SendLogWorker;
import soldelia.forum.app.BaseApplication;
import soldelia.forum.dto.AdDataLog;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.StringCodec;
import soldelia.forum.util.TUtil;

/**
 * Lazily created singleton whose counter, handler and tracking URL are shared by every caller of
 * getInstance until destroy drops it.
 */
public class AdDataLogger {

    /**
     * Passed as isImpressionOrClicked to logData_NativeAd and sent through String.valueOf as the
     * click parameter, so an impression goes out as "0" and a click as "1".
     */
    public static final int ACTION_IMPRESSION = 0;
    public static final int ACTION_CLICKED = 1;

    /**
     * Sent as the type parameter by each of the five branches of logData_NativeAd.
     */
    public static final String AD_TYPE_NATIVE_AD = "nad";

    // Log submission
    public String mTrackUrl = null;
    /**
     * Read once in the constructor from the native_ad_processing feature; when false,
     * logData_NativeAd returns before building anything, and a later change of the flag only takes
     * effect on a new instance created after destroy.
     */
    public boolean isFeatureEnabled = false;

    // Background Task
    public Handler mHandler;
    /**
     * Requests queued since sendLog last passed its batching check; addLogRequest increments it
     * and sendLog resets it, both while holding the instance lock.
     */
    public int mNumLogAdded = 0;

    // Singleton implementation
    public static AdDataLogger ourInstance;

    /**
     * The constructor builds a Handler with no Looper argument, so the first call must come from a
     * thread that has a Looper, and that Looper later runs mSendLogNowAction.
     */
    public static synchronized AdDataLogger getInstance() {
        if (ourInstance == null) {
            ourInstance = new AdDataLogger();
        }
        return ourInstance;
    }

    /**
     * Obtained from the application context in the constructor and used here by
     * scheduleSendLogWorkRequest.
     */
    public WorkManager mWorkManager;

    /**
     * Clears only the static reference, so the next getInstance runs the constructor again,
     * re-reading the tracking URL and feature flag and re-initializing SendLogManager; callers
     * still holding the old instance keep using it.
     */
    public static synchronized void destroy() {
        ourInstance = null;
        TUtil.logError("AdDataLogger", "destroy() DONE");
    }

    public AdDataLogger() {
        mHandler = new Handler();
        mNumLogAdded = 0;
        mTrackUrl = null;

        mWorkManager = WorkManager.getInstance(BaseApplication.getAppContext());

        // Initialized here, ahead of any addLogRequest or sendLog call, both of which go through
        // SendLogManager.getInstance().
        SendLogManager.initializeInstance(BaseApplication.getAppContext());

        boolean isProduction = !TUtil.isDebugging();
        // A URL from NWAdManager takes precedence; only a null or empty value falls back to a
        // built-in tracker, picked by whether TUtil reports a debug build.
        mTrackUrl = NWAdManager.getInstance(BaseApplication.getAppContext()).getNativeAdUrl();
        if (mTrackUrl == null || mTrackUrl.isEmpty()) {
            mTrackUrl = isProduction ? "https://tracker.example/nad/icon.gif" : "https://staging.example/icon.gif";
        }
        TUtil.logError("AdDataLogger", String.format("init tracking url:>[%s]", mTrackUrl));

        isFeatureEnabled = FeatureManager.shouldFeatureOn(BaseApplication.getAppContext(), "native_ad_processing");

        // Runs the pending-job check once at startup, so an oversized backlog is cleared before
        // this instance schedules any work.
        checkJobSchedulerPendingJobs("init");
    }

    /**
     * Static so it can run without an instance; logTitle only labels the messages. Any exception
     * thrown while querying or cancelling jobs is caught and printed, so callers never see it.
     */
    public static void checkJobSchedulerPendingJobs(String logTitle) {
        try {
            // JobScheduler exists only from API 21 (Lollipop), so older devices skip the check
            // entirely.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return;
            }

            // Strictly more than 80 pending jobs triggers the cancel; exactly 80 is left alone.
            final int MAX_JOB_ALLOWED = 80;
            Context ctx = BaseApplication.getAppContext();
            JobScheduler js = (JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            // A missing service or a null job list ends the check without changing anything.
            if (js == null) {
                return;
            }

            if (js.getAllPendingJobs() == null) {
                return;
            }

            // The size is read once and used both as the loop bound and for the threshold test.
            int size = js.getAllPendingJobs().size();
            String.format(":: %s :: checkJobSchedulerPendingJobs size [%s]", logTitle, size);

            for (int i = 0; i < size; i++) {
                String.format(":: %s :: Job #%s [%s]", logTitle, i, js.getAllPendingJobs().get(i).toString());
            }

            // cancelAll drops every job this app has scheduled, not just the surplus, so 81
            // pending jobs fall to none; the size in the warning is fetched again after the
            // cancel.
            if (size > MAX_JOB_ALLOWED) {
                js.cancelAll();
                String logMsg = String.format(":: %s :: checkJobSchedulerPendingJobs > %s, cancel all DONE! size[%s]",
                        logTitle, MAX_JOB_ALLOWED, js.getAllPendingJobs().size());
                Log.w("AdDataLogger", logMsg);
            }
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    /**
     * Queues one URL and increments the counter but sends nothing by itself; a sendLog call must
     * follow. Being synchronized keeps the queue add and counter increment together relative to
     * sendLog.
     */
    public final synchronized void addLogRequest(AdDataLog log) {
        if (log == null) {
            return;
        }

        String queryParam = genQueryString(log);

        // A null or empty query string queues nothing and leaves the counter unchanged.
        if (queryParam == null || queryParam.isEmpty()) {
            return;
        }

        // genQueryString starts with "?", so the result reads as mTrackUrl followed by
        // ?type=...&mid=... and so on.
        String reqUrl = String.format("%s%s", mTrackUrl, queryParam);
        SendLogManager.getInstance().add(reqUrl);

        mNumLogAdded++;

        TUtil.log(
                "AdDataLogger",
                String.format("addLogRequest DONE, pending (%s), numLogAdded: %s, reqUrl:>[%s]",
                        SendLogManager.getInstance().size(),
                        mNumLogAdded,
                        reqUrl));
    }

    /**
     * Formats the current time in the device's default time zone as yyyy-MM-dd HH:mm:ss; Locale.US
     * keeps the digits ASCII whatever the device locale, and a new formatter per call means no
     * SimpleDateFormat is shared between threads.
     */
    public final String currentTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return sdf.format(calendar.getTime());
    }

    /**
     * Builds 22 key=value pairs in a fixed order after a leading "?". Each value passes through
     * urlencode, which applies TUtil.Null2Str and then StringCodec.urlencode. Returns null only
     * for a null log.
     */
    public String genQueryString(AdDataLog log) {
        if (log == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        // Several keys differ from the AdDataLog fields they carry: ad_logo_text is the
        // advertiser, ad_url the cover image, ad_network the adSource, ref_id1 and ref_id2 the gid
        // and fid, and so the platform. rand is the current epoch milliseconds, so two otherwise
        // identical requests still differ.
        sb.append("?").append("type").append("=").append(urlencode(log.getAdInfoType()))
                .append("&").append("mid").append("=").append(urlencode(log.getMid()))
                .append("&").append("ad_title").append("=").append(urlencode(log.getAdInfoTitle()))
                .append("&").append("ad_logo_text").append("=").append(urlencode(log.getAdInfoAdvertiser()))
                .append("&").append("ad_content").append("=").append(urlencode(log.getAdInfoContent()))
                .append("&").append("ad_cta").append("=").append(urlencode(log.getAdInfoActionButton()))
                .append("&").append("ad_url").append("=").append(urlencode(log.getAdInfoCoverUrl()))
                .append("&").append("ad_logo_url").append("=").append(urlencode(log.getAdInfoLogoUrl()))
                .append("&").append("ad_unit_id").append("=").append(urlencode(log.getAdInfoAdUnitId()))
                .append("&").append("ad_network").append("=").append(urlencode(log.getAdInfoAdSource()))
                .append("&").append("floor").append("=").append(urlencode(log.getFloor()))
                .append("&").append("time").append("=").append(urlencode(log.getTimestamp()))
                .append("&").append("click").append("=").append(urlencode(log.getClick()))
                .append("&").append("ref").append("=").append(urlencode(log.getRef()))
                .append("&").append("prod").append("=").append(urlencode(log.getProduct()))
                .append("&").append("ref_id1").append("=").append(urlencode(log.getGid()))
                .append("&").append("ref_id2").append("=").append(urlencode(log.getFid()))
                .append("&").append("nwtc").append("=").append(urlencode(log.getNwtc()))
                .append("&").append("so").append("=").append(urlencode(log.getPlatform()))
                .append("&").append("app_ver").append("=").append(urlencode(log.getAppVersion()))
                .append("&").append("app_build").append("=").append(urlencode(log.getAppBuildCode()))
                .append("&").append("rand").append("=").append(urlencode(String.valueOf(System.currentTimeMillis())));

        return sb.toString();
    }

    /**
     * Dispatches on both the adSource key and the runtime class of nativeAd; a key whose object
     * class does not match its branch, or a key outside the five handled, logs and queues nothing
     * and reports nothing. Each branch builds an AdDataLog, adds page data, queues it and calls
     * sendLog, which only sends on a batch boundary.
     */
    public void logData_NativeAd(String adSource, String adUnitId, TAdParam adParam, Object nativeAd, int isImpressionOrClicked) {
        if (!isFeatureEnabled) {
            TUtil.logError("AdDataLogger", String.format("logData_NativeAd this feature is not enabled!"));
            return;
        }

        TUtil.log("AdDataLogger", String.format("logData_NativeAd [%s][%s] ---> [%s]", adSource, nativeAd != null ? nativeAd.toString() : "NULL", isImpressionOrClicked));

        // A null or empty adSource, or a null ad, returns after the debug log but before any
        // request is built.
        if (TextUtils.isEmpty(adSource)) {
            return;
        }

        if (nativeAd == null) {
            return;
        }

        AdDataLog log;

        // Flurry assets are optional, so each missing one becomes an empty string; the cover tries
        // secImage, then secOrigImg, then secHqImage, and the logo prefers secHqBrandingLogo over
        // secBrandingLogo.
        if ("nwflurry".equals(adSource) && nativeAd instanceof FlurryAdNative) {
            FlurryAdNative flurryAdNative = (FlurryAdNative) nativeAd;
            String headline = flurryAdNative.getAsset("headline") != null ? flurryAdNative.getAsset("headline").getValue() : "";
            String body = flurryAdNative.getAsset("summary") != null ? flurryAdNative.getAsset("summary").getValue() : "";
            String site = flurryAdNative.getAsset("source") != null ? flurryAdNative.getAsset("source").getValue() : "";
            String cta = flurryAdNative.getAsset("callToAction") != null ? flurryAdNative.getAsset("callToAction").getValue() : "";
            String coverUrl = flurryAdNative.getAsset("secImage") != null ? flurryAdNative.getAsset("secImage").getValue() :
                    flurryAdNative.getAsset("secOrigImg") != null ? flurryAdNative.getAsset("secOrigImg").getValue() :
                            flurryAdNative.getAsset("secHqImage") != null ? flurryAdNative.getAsset("secHqImage").getValue() : "";
            String iconUrl = flurryAdNative.getAsset("secHqBrandingLogo") != null ? flurryAdNative.getAsset("secHqBrandingLogo").getValue() :
                    flurryAdNative.getAsset("secBrandingLogo") != null ? flurryAdNative.getAsset("secBrandingLogo").getValue() : "";

            log = new AdDataLog.Builder()
                    .setAdInfoType(AD_TYPE_NATIVE_AD)
                    .setAdInfoTitle(headline)
                    .setAdInfoAdvertiser(site)
                    .setAdInfoContent(body)
                    .setAdInfoActionButton(cta)
                    .setAdInfoCoverUrl(coverUrl)
                    .setAdInfoLogoUrl(iconUrl)
                    .setAdInfoAdUnitId(adUnitId)
                    .setAdInfoAdSource(adSource)
                    .setTimestamp(String.valueOf(currentTimestamp()))
                    .setClick(String.valueOf(isImpressionOrClicked))
                    .build();
            // setAdParam fills the same log and returns it; with a null adParam the floor, ref,
            // gid and fid fields stay unset.
            log = setAdParam(log, adParam);
            TUtil.log("AdDataLogger", String.format("logFlurry (@%s) [%s] ---> [%s]", flurryAdNative.hashCode(), headline, isImpressionOrClicked));

            addLogRequest(log);
            sendLog();
        }
        else if ("nwfb".equals(adSource) && nativeAd instanceof NativeAd) {
            // Headline, body, advertiser and call-to-action are taken as returned, and the cover
            // and logo URLs are sent as a fixed literal rather than read from the ad.
            NativeAd nad = (NativeAd) nativeAd;
            String adTitle = nad.getAdHeadline();
            String adBody = nad.getAdBodyText();
            String adSite = nad.getAdvertiserName();
            String cta = nad.getAdCallToAction();

            log = new AdDataLog.Builder()
                    .setAdInfoType(AD_TYPE_NATIVE_AD)
                    .setAdInfoTitle(adTitle)
                    .setAdInfoAdvertiser(adSite)
                    .setAdInfoContent(adBody)
                    .setAdInfoActionButton(cta)
                    .setAdInfoCoverUrl("not_available_since_SDK_5")
                    .setAdInfoLogoUrl("not_available_since_SDK_5")
                    .setAdInfoAdUnitId(adUnitId)
                    .setAdInfoAdSource(adSource)
                    .setTimestamp(String.valueOf(currentTimestamp()))
                    .setClick(String.valueOf(isImpressionOrClicked))
                    .build();
            log = setAdParam(log, adParam);
            TUtil.log("AdDataLogger", String.format("logFacebook (@%s) [%s] ---> [%s]", nad.hashCode(), adTitle, isImpressionOrClicked));
            
            addLogRequest(log);
            sendLog();
        }
        else if ("admob_native".equals(adSource) && nativeAd instanceof com.google.android.gms.ads.nativead.NativeAd) {
            com.google.android.gms.ads.nativead.NativeAd nad = (com.google.android.gms.ads.nativead.NativeAd) nativeAd;
            // Missing text fields become empty strings; the advertiser parameter prefers the store
            // name and falls back to the advertiser, and only the first image's URI is used as the
            // cover.
            String headline = nad.getHeadline() != null ? nad.getHeadline() : "";
            String advertiser = nad.getAdvertiser() != null ? nad.getAdvertiser() : "";
            String body = nad.getBody() != null ? nad.getBody() : "";
            String cta = nad.getCallToAction() != null ? nad.getCallToAction() : "";
            String store = nad.getStore() != null ? nad.getStore() : advertiser;
            String imgUrl = nad.getImages() != null && nad.getImages().size() > 0 ? nad.getImages().get(0).getUri().toString() : "";
            String logoUrl = nad.getIcon() != null ? nad.getIcon().getUri().toString() : "";

            log = new AdDataLog.Builder()
                    .setAdInfoType(AD_TYPE_NATIVE_AD)
                    .setAdInfoTitle(headline)
                    .setAdInfoAdvertiser(store)
                    .setAdInfoContent(body)
                    .setAdInfoActionButton(cta)
                    .setAdInfoCoverUrl(imgUrl)
                    .setAdInfoLogoUrl(logoUrl)
                    .setAdInfoAdUnitId(adUnitId)
                    .setAdInfoAdSource(adSource)
                    .setTimestamp(String.valueOf(currentTimestamp()))
                    .setClick(String.valueOf(isImpressionOrClicked))
                    .build();

            log = setAdParam(log, adParam);
            // Unlike the Flurry, Facebook and Vpon branches, this branch checks the result of
            // setAdParam before queuing.
            if (log != null) {
                TUtil.log("AdDataLogger", String.format("logAdmoUnifiedbNative (@%s) [%s] ---> [%s]", nad.hashCode(), log.getAdInfoTitle(), isImpressionOrClicked));
                addLogRequest(log);
                sendLog();
            }
        }
        else if ("vpon_native".equals(adSource) && nativeAd instanceof VponNativeAd.NativeAdData) {
            // Text fields are passed through unchanged, social content is sent as the advertiser,
            // and the image and icon URLs become empty strings when absent.
            VponNativeAd.NativeAdData vponNativeAd = (VponNativeAd.NativeAdData) nativeAd;
            String headline = vponNativeAd.getTitle();
            String description = vponNativeAd.getBody();
            String source = vponNativeAd.getSocialContent();
            String cta = vponNativeAd.getCallToAction();
            String imgUrl = vponNativeAd.getCoverImage() != null ? vponNativeAd.getCoverImage().getUrl() : "";
            String logoUrl = vponNativeAd.getIcon() != null ? vponNativeAd.getIcon().getUrl() : "";

            log = new AdDataLog.Builder()
                    .setAdInfoType(AD_TYPE_NATIVE_AD)
                    .setAdInfoTitle(headline)
                    .setAdInfoAdvertiser(source)
                    .setAdInfoContent(description)
                    .setAdInfoActionButton(cta)
                    .setAdInfoCoverUrl(imgUrl)
                    .setAdInfoLogoUrl(logoUrl)
                    .setAdInfoAdUnitId(adUnitId)
                    .setAdInfoAdSource(adSource)
                    .setTimestamp(String.valueOf(currentTimestamp()))
                    .setClick(String.valueOf(isImpressionOrClicked))
                    .build();

            log = setAdParam(log, adParam);
            TUtil.log("AdDataLogger", String.format("logVponNative (@%s) [%s] ---> [%s]", vponNativeAd.hashCode(), headline, isImpressionOrClicked));
            addLogRequest(log);
            sendLog();
        }
        else if ("huawei_native".equals(adSource) && nativeAd instanceof com.huawei.hms.ads.nativead.NativeAd) {
            // Same shape as the AdMob branch: the market name is preferred over the ad source for
            // the advertiser parameter, and the cover is the first image's URI.
            com.huawei.hms.ads.nativead.NativeAd hNativeAd = (com.huawei.hms.ads.nativead.NativeAd) nativeAd;
            String headline = hNativeAd.getTitle() != null ? hNativeAd.getTitle() : "";
            String advertiser = hNativeAd.getAdSource() != null ? hNativeAd.getAdSource() : "";
            String body = hNativeAd.getDescription() != null ? hNativeAd.getDescription() : "";
            String cta = hNativeAd.getCallToAction() != null ? hNativeAd.getCallToAction() : "";
            String store = hNativeAd.getMarket() != null ? hNativeAd.getMarket() : advertiser;
            String imgUrl = hNativeAd.getImages() != null && hNativeAd.getImages().size() > 0 ? hNativeAd.getImages().get(0).getUri().toString() : "";
            String logoUrl = hNativeAd.getIcon() != null ? hNativeAd.getIcon().getUri().toString() : "";

            log = new AdDataLog.Builder()
                    .setAdInfoType(AD_TYPE_NATIVE_AD)
                    .setAdInfoTitle(headline)
                    .setAdInfoAdvertiser(store)
                    .setAdInfoContent(body)
                    .setAdInfoActionButton(cta)
                    .setAdInfoCoverUrl(imgUrl)
                    .setAdInfoLogoUrl(logoUrl)
                    .setAdInfoAdUnitId(adUnitId)
                    .setAdInfoAdSource(adSource)
                    .setTimestamp(String.valueOf(currentTimestamp()))
                    .setClick(String.valueOf(isImpressionOrClicked))
                    .build();

            log = setAdParam(log, adParam);
            if (log != null) {
                TUtil.log("AdDataLogger", String.format("logHuaweiNative (@%s) [%s] ---> [%s]", hNativeAd.hashCode(), log.getAdInfoTitle(), isImpressionOrClicked));
                addLogRequest(log);
                sendLog();
            }
        }
    }

    /**
     * Removing before posting collapses several calls within two seconds into one forced send,
     * 2000 ms after the last call, run on the handler's Looper. The forced send skips the
     * ten-request batching, so queued requests are not left waiting.
     */
    public synchronized void onApplicationInBackground() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mSendLogNowAction);
            mHandler.postDelayed(mSendLogNowAction, 2000);
        }
    }

    /**
     * The worker runs only when the battery is not low and a network is connected. Using
     * SendLogWorker.TAG as a unique work name with REPLACE cancels any pending or running request
     * of that name and substitutes this one, so at most one send request is queued at a time.
     */
    public final void scheduleSendLogWorkRequest() {
        Constraints constraints = new Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(SendLogWorker.class)
                .setConstraints(constraints)
                .addTag(SendLogWorker.TAG)
                .build();

        checkJobSchedulerPendingJobs("scheduleSendLogWorkRequest --> " + workRequest.getId());

        mWorkManager.beginUniqueWork(SendLogWorker.TAG, ExistingWorkPolicy.REPLACE, workRequest).enqueue();
    }

    /**
     * Batched entry point used after each queued request; goes through the ten-request check.
     */
    public synchronized void sendLog() {
        sendLog(false);
    }

    /**
     * Forced entry point that ignores the counter; mSendLogNowAction calls it.
     */
    public synchronized void sendLogNow() {
        sendLog(true);
    }

    /**
     * Maps the page class name to a short ref label; a null or unmatched name leaves ref null.
     * floor is the zero-based position plus one, so position 0 is sent as "1" and position 4 as
     * "5". Fills the passed log and returns it.
     */
    public final AdDataLog setAdParam(AdDataLog log, TAdParam adParam) {
        if (adParam == null) {
            return log;
        }

        String ref = null;
        String classname = adParam.getPageClassName();
        if (classname != null) {
            switch (classname) {
                case "HOME_THEMATIC":
                case "HOME_FOCUS":
                case "VIDEO_CHANNEL":
                    ref = "home";
                    break;

                case "SEARCH":
                    ref = "search";
                    break;

                case "SPLASH":
                    ref = "splash";
                    break;

                case "HOME_PERSONALIZE":
                    ref = "personal";
                    break;

                case "RANK_TOPIC":
                    ref = "ranking";
                    break;

                case "AFTER_VIDEO":
                    ref = "afterVideo";
                    break;

                case "THREAD_LIST":
                    ref = "threadList";
                    break;

                case "MY":
                    ref = "my";
                    break;

                case "POST_LIST":
                    ref = "viewThread";
                    break;

                case "BROWSER":
                    ref = "browser";
                    break;

                case "REWARDED_VIDEO":
                    ref = "rewardedAd";
                    break;
            }
        }

        // gid and fid pass through TUtil.Null2Str before being stored.
        String gidStr = TUtil.Null2Str(adParam.getGid());
        String fidStr = TUtil.Null2Str(adParam.getFid());

        log.setFloor(String.valueOf(adParam.getPosition() + 1));
        log.setRef(ref);
        log.setGid(gidStr);
        log.setFid(fidStr);

        return log;
    }

    /**
     * Every query value goes through here, so the TUtil.Null2Str step applies to every field
     * before encoding.
     */
    public final String urlencode(String target) {
        return StringCodec.urlencode(TUtil.Null2Str(target));
    }

    /**
     * Kept in a final field so onApplicationInBackground removes the same Runnable instance it
     * posted earlier; a new lambda per call would never match removeCallbacks.
     */
    public final Runnable mSendLogNowAction = () -> sendLogNow();
    /**
     * Without force, returns while mNumLogAdded sits between multiples of ten: after 7 adds it
     * waits, at 10 the test 10 % 10 == 0 lets it pass, and a counter of 0 also passes. Once past
     * the check the counter resets even when nothing is pending, and work is scheduled only if
     * SendLogManager holds at least one request.
     */
    public final synchronized void sendLog(boolean isForce) {
        TUtil.log("AdDataLogger", String.format("sendLog() ===== START ===== "));

        // Read before the batching check so the deferral message can report how many requests are
        // waiting.
        int pendingSize = SendLogManager.getInstance().size();

        if (!isForce && mNumLogAdded > 0 && mNumLogAdded % 10 != 0) {
            TUtil.logError("AdDataLogger", String.format("sendLog() pending submission for next time. pending (%s)", pendingSize));
            return;
        }

        mNumLogAdded = 0;

        if (pendingSize > 0) {
            scheduleSendLogWorkRequest();
            TUtil.log("AdDataLogger", "sendLog() request has been set!");
        }

        TUtil.log("AdDataLogger", String.format("sendLog() ===== END ===== "));
    }
}
