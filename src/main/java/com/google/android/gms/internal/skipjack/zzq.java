/*
 * The three maps are stored as passed, without copying, so later changes the caller makes to them
 * show through in this registry.
 */
package com.google.android.gms.internal.skipjack;

import java.util.Map;

/**
 * The registry an ad view is built from: action handlers (zza) and click listeners (zzb) by
 * name, and view builders by node type (zzc).
 */
public final class zzq {
  public final Map<String, zzbb> zza;
  public final Map<String, zzbc> zzb;
  public final Map<String, zzbi> zzc;

  public zzq(Map<String, zzbb> handlers, Map<String, zzbc> listeners, Map<String, zzbi> builders) {
    this.zza = handlers;
    this.zzb = listeners;
    this.zzc = builders;
  }
}
