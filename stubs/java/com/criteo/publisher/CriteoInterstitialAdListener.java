/* A stand-in for the Criteo publisher SDK CriteoInterstitialAdListener (not served by any registry): no bidding here, so it is the listener interface only, with empty defaults. */
package com.criteo.publisher;

public interface CriteoInterstitialAdListener {
    default void onAdReceived(CriteoInterstitial interstitial) {}

    default void onAdFailedToReceive(CriteoErrorCode code) {}

    default void onAdOpened() {}

    default void onAdClosed() {}

    default void onAdClicked() {}

    default void onAdLeftApplication() {}
}
