/*
 * Wraps one AdMob rewarded ad. The constructor starts loading at once through RewardedAd.load,
 * using the context from the builder, and keeps the loaded ad in the ad field. Load, start and
 * close events go to the listener given to setListener. A load or show failure goes instead to the
 * fallback handler, which receives the current listener. show does nothing until the ad has
 * loaded, and it also needs the context to still be alive and to be an Activity. After the ad is
 * dismissed or fails to show, ad is cleared, so the same instance cannot show twice.
 */
package soldelia.forum.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import soldelia.forum.util.TUtil;

import unnamed.RewardedAdEarnedListener;

public class NWAdMobVideoAd implements NWRewardedVideoAd {
    private final String TAG = "NWAdMobVideoAd";
    public final WeakReference<Context> contextWeakReference;
    public FullScreenContentCallback fullScreenContentCallback;
    public RewardedAd ad;
    public Callback callback;
    public final NWVideoListener fallbackHandler;
    public final String adUnitId;

    public NWAdMobVideoAd(@NonNull Builder builder) {
        contextWeakReference = builder.context;
        adUnitId = builder.adUnitId;
        fallbackHandler = builder.fallbackHandler;

        // If the context is already gone, no load starts and ad stays null, so show later returns
        // without doing anything.
        if (contextWeakReference == null || contextWeakReference.get() == null)
            return;

        if (ad != null)
            ad = null;

        fullScreenContentCallback = new FullScreenContentCallback() {

            @Override
            public void onAdShowedFullScreenContent() {
                TUtil.log(TAG, String.format("onAdShowedFullScreenContent"));
                if (callback != null)
                    callback.onVideoStarted();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                TUtil.logError(TAG, String.format("onAdFailedToShowFullScreenContent ERROR: %s", adError));
                // Clearing ad makes any later show call return early.
                ad = null;
                if (fallbackHandler != null)
                    fallbackHandler.onError(callback);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                TUtil.logError(TAG, String.format("onAdDismissedFullScreenContent"));
                ad = null;
                if (callback != null)
                    callback.onClosed();
            }

        };

        // Loading is asynchronous, and its result arrives in the callback below.
        RewardedAd.load(contextWeakReference.get(), adUnitId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                ad = rewardedAd;
                // The full-screen callback is attached before any show, so start, dismiss and
                // show-failure events reach the listener.
                ad.setFullScreenContentCallback(fullScreenContentCallback);
                TUtil.log(TAG, "RewardedAd loaded");
                // If setListener runs only after the load has finished, onLoaded is not repeated
                // for that listener.
                if (callback != null)
                    callback.onLoaded();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                TUtil.logError(TAG, String.format("onAdFailedToLoad ERROR: %s", loadAdError));
                ad = null;
                if (fallbackHandler != null)
                    fallbackHandler.onError(callback);
            }
        });
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // The attached full-screen callback still fires, but with callback null the listener
        // events are dropped.
        callback = null;
        fullScreenContentCallback = null;
    }

    @Override
    public void setListener(@NonNull Callback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        if (contextWeakReference == null || contextWeakReference.get() == null)
            return;

        if (ad == null)
            return;

        // RewardedAd.show needs an Activity, so an application context never shows anything.
        if (!(contextWeakReference.get() instanceof Activity))
            return;

        // The reward notification goes through RewardedAdEarnedListener, which is given this
        // instance.
        ad.show((Activity) contextWeakReference.get(), new RewardedAdEarnedListener(this));
    }

    /**
     * The fields are set directly; RewardedVideoAdFactory checks them before calling the
     * constructor.
     */
    public static class Builder {

        public WeakReference<Context> context;
        public String adUnitId;
        public NWVideoListener fallbackHandler;

    }

    /**
     * onNext receives the replacement ad built by the fallback handler, which may be null.
     */
    public interface Callback {
        void onLoaded();
        void onVideoStarted();
        void onClosed();
        void onRewarded(@NonNull RewardItem reward);
        void onNext(@Nullable NWRewardedVideoAd videoAd);
    }

}
