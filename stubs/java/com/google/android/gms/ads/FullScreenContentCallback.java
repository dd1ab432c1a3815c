/* A stand-in for the Google Mobile Ads 20.x FullScreenContentCallback, which play-services-ads 19.0.1 (the version served here) lacks. */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {}

    public void onAdFailedToShowFullScreenContent(AdError adError) {}

    public void onAdShowedFullScreenContent() {}

    public void onAdImpression() {}
}
