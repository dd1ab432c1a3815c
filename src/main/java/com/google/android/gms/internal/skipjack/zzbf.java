package com.google.android.gms.internal.skipjack;

import android.view.View;

/**
 * Built content: its view, and a setter for its bound value.
 */
public interface zzbf {
   View zza();

   void zza(String content);
}
