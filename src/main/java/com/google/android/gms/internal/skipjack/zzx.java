/*
 * The constructor sets the three public final fields once and checks none of them, so any of them
 * may be null.
 */
package com.google.android.gms.internal.skipjack;

/**
 * A pending shopping-ad click: the clicked element's bound value, the action set it belongs to,
 * and its tracker.
 */
public final class zzx {
  public final String zza;
  public final zzaa zzb;
  public final zzbo zzc;

  public zzx(String extra, zzaa actions, zzbo tracker) {
    this.zza = extra;
    this.zzb = actions;
    this.zzc = tracker;
  }
}
