/*
 * Both methods lock the instance, so a click stored by zza is handed out by one zzb call only; a
 * newer zza replaces a click that was not taken.
 */
package com.google.android.gms.internal.skipjack;

/**
 * The actions of a shopping ad; it keeps the last click handed to it until it is taken.
 */
public final class zzaa {
  private zzx zza;

  public final synchronized void zza(zzx click) {
    this.zza = click;
  }

  /** The last click, once; null when there is none. */
  public final synchronized zzx zzb() {
    zzx click = this.zza;
    this.zza = null;
    return click;
  }
}
