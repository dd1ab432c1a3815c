/*
 * Runs a full-screen Innity splash ad for the zone id passed in the ZONE_ID extra, then reports
 * its lifecycle to a listener taken from SplashAd_Innity's static hand-off fields. onCreate
 * validates the id and the SDK instance, then starts the load with a language targeting property.
 * CusAdLoadCallback races the load against a 4-second timeout task. On success it inserts the ad
 * view into the container and shows it; on failure it reports an error and finishes. Engagement
 * events arrive through this class's own callback methods, and onDestroy reports closing and
 * clears the static references.
 */
package soldelia.forum.ads;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.ad.TargetProperties;
import com.evlerio.imadsdk.core.task.AdExecutor;
import com.evlerio.imadsdk.engage.IMAdEngage;
import com.evlerio.imadsdk.engage.ad.EngageAd;

import java.util.Locale;

import soldelia.forum.app.BaseActivity;
import soldelia.forum.app.R;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.InnityHelper;
import soldelia.forum.util.TUtil;

import unnamed.AdInnitySplashTimeoutTask;
import unnamed.ForumHelper;

/**
 * Receives the Innity engagement events itself, because it is passed as the event callback in
 * onCreate, while load success or failure arrives through the inner CusAdLoadCallback.
 */
public class AdInnitySplashActivity extends BaseActivity implements IMAdEngage.AdEventCallback {

    public final static String                  TAG         = AdInnitySplashActivity.class.getSimpleName();

    public final static String                  ZONE_ID     = "ZONE_ID";

    /**
     * Both references are copied in onCreate from SplashAd_Innity's static fields; adObjRef is
     * passed back on each listener call so the listener can tell which ad raised the event.
     */
    public SplashAd_Innity adObjRef;
    public NWSplashAdListener nwAdListener;

    /**
     * Set only in adReady, so it stays null until an ad has loaded, which is why adDidUnload and
     * onDestroy check it.
     */
    public EngageAd banner;

    /**
     * Set by the first adDidExpand and reset by adDidCloseExpanded; a second expand while it is
     * still true ends the activity.
     */
    public boolean isInterstitialAdOpened = false;

    public String adUnitId;

    @Override
    public void adActionDidEnd(EngageAd ad) {

        TUtil.log(TAG, "adActionDidEnd");
    }

    @Override
    public void adActionWillBegin(EngageAd ad) {

        TUtil.log(TAG, "adActionWillBegin");
    }

    @Override
    public void adActionWillLeaveApplication(EngageAd ad) {

        TUtil.log(TAG, "adActionWillLeaveApplication");

        // Of the action, preview and expand events, only leaving the application and clicks reach
        // nwAdListener; the others just log or change local state.
        if (nwAdListener != null) nwAdListener.onNWAdLeftApplication();
    }

    @Override
    public void adDidBeginPreview(EngageAd ad) {
        TUtil.log(TAG, "adDidBeginPreview");
    }

    @Override
    public void adDidCancelExpand(EngageAd ad) {
        TUtil.log(TAG, "adDidCancelExpand");
    }

    @Override
    public void adDidCloseExpanded(EngageAd ad) {
        TUtil.log(TAG, "adDidCloseExpanded");
        isInterstitialAdOpened = false;
    }

    @Override
    public void adDidEndPreview(EngageAd ad) {
        TUtil.log(TAG, "adDidEndPreview");
    }

    @Override
    public void adDidExpand(EngageAd ad) {
        String key = TAG;

        ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("adDidExpand isInterstitialAdOpened:")
                                                , isInterstitialAdOpened, key);

        // Trace: the first expand finds false and sets true, and a close resets it to false. A
        // second adDidExpand with no close in between finds true, so the activity finishes and
        // logs the zone as dismissed.
        if ( isInterstitialAdOpened ) {
            finish();

            TUtil.logError(key, String.format("This AD has been dismissed! adUnit[%s]", banner.getZoneId()));
            return;
        }
        else {
            isInterstitialAdOpened = true;
        }
    }

    @Override
    public void adDidUnload(EngageAd ad) {

        TUtil.log(TAG, "adDidUnload");

        if ( banner != null ) {
            // Detaches the ad view from the container before destroying it, then finishes whether
            // or not a banner was ever loaded.
            ViewGroup parent = (ViewGroup)findViewById(R.id.container);
            parent.removeView(banner.getView());
            banner.destroy();
        }

        finish();
    }

    @Override
    public void adWasClicked(EngageAd ad) {

        TUtil.log(TAG, "adWasClicked");

        if (nwAdListener != null) nwAdListener.onNWAdClicked();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock is skipped only on API level 26 (Android 8.0); every other version is
        // forced to portrait.
        if ( Build.VERSION.SDK_INT != Build.VERSION_CODES.O ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.activity_ad_innity);

        // Without a valid ZONE_ID extra, or without an initialised Innity SDK instance, the
        // activity finishes before any listener references are taken.
        if ( getIntent() != null ) adUnitId = getIntent().getStringExtra(ZONE_ID);
        if ( !AppUtil.isValidStr(adUnitId) ) {
            Log.e(TAG, "No ad unit id is provided!");
            finish();
            return;
        }

        if ( InnityHelper.getInstance(this) == null ) {
            Log.e(TAG, "Innity SDK is not init!");
            finish();
            return;
        }

        // onDestroy clears these static hand-off references, so they must be set on
        // SplashAd_Innity again before each launch of this activity.
        nwAdListener    = SplashAd_Innity.sNWSplashAdListenerRef;
        adObjRef        = SplashAd_Innity.sAdObjRef;

        // The locale language is upper-cased for the "lang" targeting property, so "en" becomes
        // "EN".
        String langStr = TUtil.Null2Str(Locale.getDefault().getLanguage()).toUpperCase();

        TargetProperties targetProperties = new TargetProperties();
        targetProperties.setProperty("lang", langStr);

        // Constructing CusAdLoadCallback here starts its 4-second timeout before the load request
        // goes out; this activity is also registered for the ad's engagement events.
        IMAdEngage
                .with(InnityHelper.getInstance(this), InnityHelper.PUBLISHER_ID)
                .load(this, adUnitId, targetProperties, new CusAdLoadCallback(), this,null);

        TUtil.log(TAG, String.format("SplashAd innity start loading... pubId[%s] adUnitId[%s]", InnityHelper.PUBLISHER_ID, adUnitId));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closing is reported on every destroy that has a listener, whether the ad was shown,
        // failed or timed out.
        if ( nwAdListener != null ) nwAdListener.onNWAdClosed();

        if ( banner != null ) banner.destroy();

        // Clearing the static references releases this activity's listener and ad object, so a
        // later splash does not reuse them.
        SplashAd_Innity.sNWSplashAdListenerRef  = null;
        SplashAd_Innity.sAdObjRef               = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * [ADD]: Cus Ad Action Listener
     */
    public class CusAdLoadCallback implements AdExecutor.AdLoadCallback {

        public final AdInnitySplashActivity activity = AdInnitySplashActivity.this;
        /**
         * Both flags belong to one load: isTimeOutOccur turns late adReady and adFailed calls into
         * no-ops, and isResponseReceived records that a result arrived.
         */
        public boolean isTimeOutOccur = false;
        public boolean isResponseReceived = false;

        public CusAdLoadCallback() {

            // Handler() binds to the constructing thread's Looper, here the main thread from
            // onCreate; the timeout task is given this callback instance and runs after 4000 ms.
            new Handler().postDelayed(new AdInnitySplashTimeoutTask(this), 4000);
        }

        /**
         * [ADD]: Handle Innity Ad load failed/
         * @param id Ad unit id
         * @param reason Reason of failure
         */
        @Override
        public void adFailed(String id, Exception reason) {

            TUtil.logError(NWAdManager.TAG, String.format("%s === adFailed === id:[%s] reason:[%s]", TAG, id, reason));

            // A failure that arrives after the timeout is only logged, so the listener gets no
            // further error and finish is not called again.
            if ( isTimeOutOccur ) {
                TUtil.log(NWAdManager.TAG, "Time out error handled >>> onError() need not handle");
                return;
            }

            // [ADD]: Mark the response as received for the timeout task
            isResponseReceived = true;

            // [ADD]: Notify the failure to the callback
            if ( nwAdListener != null ) {
                // The error is sent with code 2, the exception's message and the ad object, and
                // then the activity finishes.
                nwAdListener.onNWAdError(2, reason.getMessage(), adObjRef);
            }

            finish();
        }

        /**
         * [ADD]: Handle Innity Ad load successful
         * @param adUnit
         */
        @Override
        public void adReady(AdUnit adUnit) {
            //[ADD]: Save current instance and display it immediately
            TUtil.log(NWAdManager.TAG, "NWAd_Innity === adReady ===");

            // After a timeout the error is reported and the activity finished, so a late ad is dropped.
            if ( isTimeOutOccur ) {
                TUtil.log(NWAdManager.TAG, "Time out error handled >>> adReady() need not handle");
                return;
            }

            isResponseReceived = true;

            banner = (EngageAd)adUnit;
            // root is looked up through soldelia.ad.R, while the container uses the forum app's R.
            ViewGroup root = (ViewGroup)findViewById(soldelia.ad.R.id.root);
            // The root is dimmed before the ad view is added to the container and shown.
            root.setBackgroundColor(getResources().getColor(R.color.highTransparency_layerDim) );

            ViewGroup parent = (ViewGroup)findViewById(R.id.container);
            parent.addView(banner.getView());

            // Display the splash ad
            banner.show();

            // Loaded is reported before opened, and both come right after show(), because the ad
            // is displayed as soon as it is ready.
            if ( nwAdListener != null ) nwAdListener.onNWAdLoaded(adObjRef);
            if ( nwAdListener != null ) nwAdListener.onNWAdOpened(adObjRef);
        }
    }

}
