/*
 * Holds one process-wide zzbk, picked once at class load: zzbm below SDK level 21 and zzbl from
 * level 21 on; zza() returns it.
 */
package com.google.android.gms.internal.skipjack;

import android.os.Build;

public final class zzbh {
   private static zzbk zza;

   public static zzbk zza() {
      return zza;
   }

   static {
      if (Build.VERSION.SDK_INT < 21) {
         zza = new zzbm();
      } else {
         zza = new zzbl();
      }

   }
}
