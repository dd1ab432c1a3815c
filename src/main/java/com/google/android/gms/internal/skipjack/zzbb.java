/*
 * Handler that an action calls with the content it is attached to and with itself.
 */
package com.google.android.gms.internal.skipjack;

public interface zzbb {
   void zza(zzbf content, zzbe action);
}
