/*
 * Static default bodies for the callbacks of a CriteoInterstitialAdListener, each taking the
 * listener as _this. The click, failed-to-receive and left-application defaults pass the same
 * arguments on to AdListenerDefaults, while the closed and opened defaults do nothing.
 */
package unnamed;

import androidx.annotation.UiThread;

import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.CriteoInterstitialAdListener;

public final class CriteoInterstitialAdListenerDefaultsKt {
    @UiThread
    public static void $default$onAdClicked(CriteoInterstitialAdListener _this) {
        AdListenerDefaults.$default$onAdClicked(_this);
    }

    /**
     * Left empty, so closing the ad triggers no default action.
     */
    @UiThread
    public static void $default$onAdClosed(CriteoInterstitialAdListener _this) {
    }

    @UiThread
    public static void $default$onAdFailedToReceive(CriteoInterstitialAdListener _this, CriteoErrorCode code) {
        AdListenerDefaults.$default$onAdFailedToReceive(_this, code);
    }

    @UiThread
    public static void $default$onAdLeftApplication(CriteoInterstitialAdListener _this) {
        AdListenerDefaults.$default$onAdLeftApplication(_this);
    }

    @UiThread
    public static void $default$onAdOpened(CriteoInterstitialAdListener _this) {
    }
}
