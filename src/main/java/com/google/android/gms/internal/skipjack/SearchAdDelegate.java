/*
 * createAdView builds an empty view from a zzq registry, and loadAds remembers the request and
 * posts a failure to the listener. loadMoreAds repeats the last request, and the ad count is
 * always zero.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.afsn.AdListener;
import com.google.android.gms.ads.afsn.SearchAdController;
import com.google.android.gms.ads.afsn.search.SearchAdOptions;
import com.google.android.gms.ads.afsn.search.SearchAdRequest;

import java.util.HashMap;

/**
 * Stand-in for the search ads engine (its ad service is not available): every load answers
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, so no ad is loaded and none is shown.
 * An empty query is an invalid request.
 */
public final class SearchAdDelegate {
  private final Context context;
  private final String rspPrefix;
  private final String channelId;
  private final SearchAdOptions options;
  private final AdListener listener;
  /**
   * Bound to the main looper, so listener callbacks land on the main thread whichever thread calls
   * loadAds.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private SearchAdRequest lastRequest;

  public SearchAdDelegate(Context context, String rspPrefix, String channelId, SearchAdOptions options, AdListener listener) {
    this.context = context;
    this.rspPrefix = rspPrefix;
    this.channelId = channelId;
    this.options = options;
    this.listener = listener;
  }

  public final View createAdView() {
    // Builders are keyed by the node types a template can name; the handler and listener maps stay
    // empty.
    HashMap<String, zzbi> builders = new HashMap<>();
    builders.put("CONTAINER", new zzao());
    builders.put("TEXT", new zzas());
    builders.put("IMAGE", new zzal());
    builders.put("RATINGSTARS", new zzan());
    return new zzbg(context, new zzq(new HashMap<String, zzbb>(), new HashMap<String, zzbc>(), builders));
  }

  public final int experimentVariantStatus() {
    return SearchAdController.NOT_SELECTED_FOR_EXPERIMENT;
  }

  public final void loadAds(SearchAdRequest request) {
    lastRequest = request;
    // Example: a null request or the query "" gives INVALID_REQUEST; the query "shoes" gives
    // NO_FILL.
    final int error = request == null || request.getQuery() == null || request.getQuery().length() == 0
        ? AdListener.ERROR_CODE_INVALID_REQUEST : AdListener.ERROR_CODE_NO_FILL;
    // Posted even when already on the main thread, so the listener always hears after loadAds has
    // returned.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        if (listener != null) listener.onAdFailedToLoad(error);
      }
    });
  }

  public final void loadMoreAds() {
    // Before any loadAds, lastRequest is null, so this reports INVALID_REQUEST.
    loadAds(lastRequest);
  }

  public final int numAdsLoaded() {
    return 0;
  }

  /** With no ad loaded, no ad id matches and the view is left as it is. */
  public final void populateAdView(View adView, String adId) {
  }
}
