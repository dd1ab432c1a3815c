/*
 * Keeps a set of clicked ad ids, in insertion order and without duplicates, behind synchronized
 * methods so clicks from any thread share it; a null id is only logged.
 */
package com.google.android.gms.internal.skipjack;

import android.net.Uri;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Records the ad clicks (by the click URL's "ai" id) before the click URL is opened; the opened
 * URL itself carries the click to the ad server.
 */
public final class AdEventTracker {
  private final Set<String> clickedAdIds = new LinkedHashSet<>();

  public final synchronized void trackClick(Uri.Builder clickUrl, String adId) {
    if (adId != null) {
      clickedAdIds.add(adId);
    }
    // build() is called only to log the URL; the builder passed in is not changed.
    Log.d("AdSense for Search", "click: " + clickUrl.build());
  }

  /** Whether the ad with this id was clicked. */
  public final synchronized boolean wasClicked(String adId) {
    return clickedAdIds.contains(adId);
  }
}
