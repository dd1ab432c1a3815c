package soldelia.ad.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import soldelia.ad.AdBroker.AdBroker;

/**
 * Banner container that counts an impression only after it has stayed attached for one second, and
 * opens the ad's landing page on tap.
 */
public class AdBrokerView extends FrameLayout {

    public AdBroker mAdBroker;

    /**
     * -1 means no detach since the last attach; any other value only marks that a detach
     * happened.
     */
    public long timeToDetach = -1;

    public Handler handler = new Handler();

    public AdBrokerView(Context context, AdBroker adbroker) {
        super(context);

        mAdBroker = adbroker;

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a banner listener, a tap neither reports the click nor opens the landing
                // page.
                if (mAdBroker != null && mAdBroker.getOnBannerAdListener() != null) {
                    mAdBroker.getOnBannerAdListener().onAdClicked();
                    if (mAdBroker.getNativeAdDataObj() != null && mAdBroker.getNativeAdDataObj().getLandingUrl() != null) {
                        // open the landing page of the banner
                        String landingUrl = mAdBroker.getNativeAdDataObj().getLandingUrl();
                        Intent landingIntent = new Intent(Intent.ACTION_VIEW);
                        landingIntent.setData(Uri.parse(landingUrl));
                        getContext().startActivity(landingIntent);
                    }
                }
            }
        });
    }

    @Override public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Attach at t and detach at t+400 ms: the pending check is dropped and nothing is
        // counted. Each attach starts a fresh one-second check.
        timeToDetach = -1;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (timeToDetach == -1) {
                    // real attach
                    if (mAdBroker != null && mAdBroker.getOnBannerAdListener() != null)
                        mAdBroker.getOnBannerAdListener().onImpressionCounted();

                    if (mAdBroker != null && mAdBroker.getAdType() == AdBroker.AdType.NATIVE) {
                        AdBroker.sendTracking_Impression(getContext(), mAdBroker.getAdBrokerResponse());
                    }
                } else {
                    timeToDetach = -1;
                }
            }
        }, 1000);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
        timeToDetach = System.currentTimeMillis();
    }
}
