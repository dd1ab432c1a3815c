/*
 * Listener that an action calls with the content's view, the value bound to the action's data key,
 * and the action itself.
 */
package com.google.android.gms.internal.skipjack;

import android.view.View;

public interface zzbc {
   void zza(View view, String value, zzbe action);
}
