/*
 * Hosts a full-screen splash ad for one ad unit id taken from the launching intent and forwards
 * the ad's events to a splash listener. onCreate reads that listener, and the ad object it reports
 * about, from static fields of SplashAd_VponStatic, so they must be set before the activity
 * starts. onDestroy clears both fields. A load failure, a close, or a tap on the close view each
 * finish the activity.
 */
package soldelia.forum.ads;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponSplashAd;

import soldelia.forum.app.R;

public class VponSplashActivity extends AppCompatActivity {
    public final static String SID = "SID";
    public final static String TAG = VponSplashActivity.class.getSimpleName();

    public RelativeLayout adsParent;
    public VponSplashAd vponSplashAd;
    public String adUnitId;
    public NWSplashAdListener nwAdListener;
    public SplashAd_VponStatic adObjRef;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lock to portrait below Android 8
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_vpon_splash);

        if(getIntent() != null)
            adUnitId = getIntent().getStringExtra(SID);
        // Without an id no ad can be built, so the activity closes at once. onDestroy still runs
        // and clears the static references.
        if(adUnitId == null) {
            Log.e(TAG, "No ad unit id is provided!");
            finish();
            return;
        }

        adsParent = findViewById(R.id.splashContainer);
        // These are captured once here, so later changes to the static fields don't reach this
        // activity.
        nwAdListener = SplashAd_VponStatic.sNWSplashAdListenerRef;
        adObjRef = SplashAd_VponStatic.sAdObjRef;

        // Ad Settings
        vponSplashAd = new VponSplashAd(this, adUnitId, adsParent);
        vponSplashAd.setAdListener(adListener);
        vponSplashAd.setSplashAdListener(splashAdListener);

        // Create an ad request.
        VponAdRequest.Builder adRequestBuilder = new VponAdRequest.Builder();
        adRequestBuilder.setAutoRefresh(true);
        NWAd_Vpon.enableTestDevice(adRequestBuilder);
        VponAdRequest adRequest = adRequestBuilder.build();

        // Start loading the ad in the background.
        vponSplashAd.loadAd(adRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is null when onCreate returned early for a missing id.
        if (vponSplashAd != null)
            vponSplashAd.destroy();
        SplashAd_VponStatic.sNWSplashAdListenerRef = null;
        SplashAd_VponStatic.sAdObjRef = null;
    }

    public VponAdListener adListener = new VponAdListener() {
        @Override
        public void onAdLoaded() {
            if (adsParent != null)
                adsParent.setBackgroundColor(ContextCompat.getColor(VponSplashActivity.this, R.color.black));
            // A load is reported to the listener as both loaded and opened, in that order, with
            // adObjRef as the ad.
            if (nwAdListener != null)
                nwAdListener.onNWAdLoaded(adObjRef);
            if (nwAdListener != null)
                nwAdListener.onNWAdOpened(adObjRef);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Log.e(TAG, "Call onAdFailedToLoad");
            // The ad's errorCode is passed through with an empty message, and then the activity
            // finishes.
            if(nwAdListener != null)
                nwAdListener.onNWAdError(errorCode, "", adObjRef);
            finish();
        }

        @Override
        public void onAdOpened() {
            Log.e(TAG, "Call onAdOpened");
            // The ad's opened event is reported as a click, because opening was already reported
            // on load.
            if(nwAdListener != null)
                nwAdListener.onNWAdClicked();
        }

        @Override
        public void onAdLeftApplication() {
            Log.e(TAG, "Call onAdLeftApplication");
            if(nwAdListener != null)
                nwAdListener.onNWAdLeftApplication();
        }

        @Override
        public void onAdClosed() {
            Log.w(TAG, "Call onAdClosed");
            if(nwAdListener != null)
                nwAdListener.onNWAdClosed();
            // The listener is told first, then the activity finishes, and onDestroy destroys the
            // ad.
            finish();
        }
    };

    public VponSplashAd.SplashAdListener splashAdListener = new VponSplashAd.SplashAdListener() {
        @Override
        public void onSplashAdDisplayed() {
            Log.e(TAG, "Call onSplashAdDisplayed");
        }
        @Override
        public void onSplashAllowToDismiss() {
            Log.e(TAG, "Call onSplashAllowToDismiss");
            // The close view is wired up and shown only once the ad allows dismissal, and tapping
            // it just finishes the activity.
            View closeView = findViewById(R.id.v_close);
            if (closeView != null) {
                closeView.setOnClickListener(v -> finish());
                closeView.setVisibility(View.VISIBLE);
            }
        }
    };
}
