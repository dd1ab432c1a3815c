/* A stand-in for the Criteo publisher SDK advanced native CriteoNativeAdListener (not served by any registry): no bidding here, so it is the listener interface only, with empty defaults. */
package com.criteo.publisher.advancednative;

import com.criteo.publisher.CriteoErrorCode;

public interface CriteoNativeAdListener {
    default void onAdFailedToReceive(CriteoErrorCode errorCode) {}

    default void onAdImpression() {}

    default void onAdClicked() {}

    default void onAdLeftApplication() {}

    default void onAdClosed() {}
}
