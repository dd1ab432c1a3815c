/*
 * None of the three methods reads its arguments or touches any state. Calling them in any order,
 * or with null arguments, has no effect.
 */
package unnamed;

import androidx.annotation.UiThread;

import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitialAdListener;

/**
 * Empty default bodies shared by the Criteo ad listeners' clicked, failed-to-receive and
 * left-application callbacks. Each takes the listener as its first argument and ignores the event.
 */
public final class AdListenerDefaults {

    @UiThread
    public static void $default$onAdClicked(CriteoInterstitialAdListener thisRef) {
    }

    /**
     * The error code is accepted and dropped, so nothing is recorded for a failed ad.
     */
    @UiThread
    public static void $default$onAdFailedToReceive(CriteoInterstitialAdListener thisRef, CriteoErrorCode code) {
    }

    @UiThread
    public static void $default$onAdLeftApplication(CriteoInterstitialAdListener thisRef) {
    }
}
