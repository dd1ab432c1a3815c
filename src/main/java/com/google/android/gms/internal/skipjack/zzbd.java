/*
 * Runs zzr.zza().zzb with the key given at construction on AsyncTask's background thread and
 * returns that call's value as the task result.
 */
package com.google.android.gms.internal.skipjack;

import android.os.AsyncTask;

public class zzbd extends AsyncTask {
   private final String zza;

   public zzbd(String key) {
      this.zza = key;
   }

   @Override
   public Object doInBackground(Object[] params) {
      return zzr.zza().zzb(this.zza);
   }
}
