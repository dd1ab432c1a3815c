/*
 * Static no-op bodies for the five CriteoNativeAdListener callbacks. Each takes the listener
 * instance as an explicit first parameter, ignores all of its arguments and returns at once, and
 * is marked for the UI thread.
 */
package unnamed;

import androidx.annotation.UiThread;

import com.criteo.publisher.CriteoErrorCode;
import com.criteo.publisher.advancednative.CriteoNativeAdListener;

public final class CriteoNativeAdListenerDefaults {

  @UiThread
  public static void $default$onAdFailedToReceive (
      CriteoNativeAdListener thisRef,
      CriteoErrorCode criteoErrorCode) {}

  @UiThread
  public static void $default$onAdImpression (CriteoNativeAdListener thisRef) {}

  @UiThread
  public static void $default$onAdClicked (CriteoNativeAdListener thisRef) {}

  @UiThread
  public static void $default$onAdLeftApplication (CriteoNativeAdListener thisRef) {}

  @UiThread
  public static void $default$onAdClosed (CriteoNativeAdListener thisRef) {}
}
