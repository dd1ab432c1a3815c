/*
 * Empty callback base: each method does nothing, so a subclass overrides only the events it needs.
 * ClickHandler calls onAdLeftApplication after it launches a click target. The four error-code
 * constants run from 0 to 3.
 */
package com.google.android.gms.ads.afsn;

import com.google.android.gms.common.annotation.KeepForSdk;

@KeepForSdk
public class AdListener {
  @KeepForSdk
  public static final int ERROR_CODE_INTERNAL_ERROR = 0;
  @KeepForSdk
  public static final int ERROR_CODE_INVALID_REQUEST = 1;
  @KeepForSdk
  public static final int ERROR_CODE_NETWORK_ERROR = 2;
  @KeepForSdk
  public static final int ERROR_CODE_NO_FILL = 3;

  @KeepForSdk
  public AdListener() {
  }

  @KeepForSdk
  public void onAdFailedToLoad(int errorCode) {
  }

  @KeepForSdk
  public void onAdLeftApplication() {
  }

  @KeepForSdk
  public void onAdLoaded() {
  }

  @KeepForSdk
  public void onSpaAdClicked(String adId, String clickUrl) {
  }

  @KeepForSdk
  public void onSpaAddToCartClicked(String adId, String clickUrl) {
  }
}
