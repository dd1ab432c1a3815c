/*
 * Holds one AdEventTracker in a public final field set by the constructor.
 */
package com.google.android.gms.internal.skipjack;

/**
 * Click tracker of a shopping ad: the AdEventTracker its clicks are recorded with.
 */
public final class zzbo {
  public final AdEventTracker zza;

  public zzbo(AdEventTracker tracker) {
    this.zza = tracker;
  }
}
