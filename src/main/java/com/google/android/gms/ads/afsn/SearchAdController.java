/*
 * Public facade over SearchAdDelegate. The constructor creates one delegate from the context,
 * prefix, channel id, options and listener. Every method forwards its arguments to that delegate
 * and returns the delegate's result unchanged. Loading, counting, view creation and view
 * population therefore all share the delegate's state, and this class adds no ordering checks of
 * its own.
 */
package com.google.android.gms.ads.afsn;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.afsn.search.SearchAdOptions;
import com.google.android.gms.ads.afsn.search.SearchAdRequest;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.internal.skipjack.SearchAdDelegate;

@KeepForSdk
public final class SearchAdController {
  /**
   * These are the values 0, 1 and 2 for comparing against experimentVariantStatus. That method
   * returns the delegate's int without mapping it onto these constants.
   */
  @KeepForSdk
  public static final int NOT_SELECTED_FOR_EXPERIMENT = 0;
  @KeepForSdk
  public static final int IS_EXPERIMENT_VARIANT = 1;
  @KeepForSdk
  public static final int IS_EXPERIMENT_CONTROL = 2;

  /**
   * Built once in the constructor and never replaced, so every call on this controller acts on the
   * same delegate.
   */
  private final SearchAdDelegate delegate;

  @KeepForSdk
  public SearchAdController(Context context, String rspPrefix, String channelId, SearchAdOptions searchAdOptions, AdListener adListener) {
    this.delegate = new SearchAdDelegate(context, rspPrefix, channelId, searchAdOptions, adListener);
  }

  @KeepForSdk
  public final View createAdView() {
    return this.delegate.createAdView();
  }

  @KeepForSdk
  public final int experimentVariantStatus() {
    return this.delegate.experimentVariantStatus();
  }

  @KeepForSdk
  public final void loadAds(SearchAdRequest searchAdRequest) {
    this.delegate.loadAds(searchAdRequest);
  }

  @KeepForSdk
  public final void loadMoreAds() {
    this.delegate.loadMoreAds();
  }

  @KeepForSdk
  public final int numAdsLoaded() {
    return this.delegate.numAdsLoaded();
  }

  @KeepForSdk
  public final void populateAdView(View adView, String adId) {
    this.delegate.populateAdView(adView, adId);
  }
}
