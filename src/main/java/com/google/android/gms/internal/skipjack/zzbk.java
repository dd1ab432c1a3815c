/*
 * In the two implementations shown, zzbm and zzbl return the same font and add the same top
 * padding; only zzbl applies letter spacing and outline clipping.
 */
package com.google.android.gms.internal.skipjack;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * What differs by API level when ad views are styled: the light font family, letter spacing,
 * rounded corners, and the padding that centres text in a forced line height.
 */
public interface zzbk {
  String zza();

  void zza(TextView view, float letterSpacing);

  void zza(TextView view, int halfLineSpacing);

  void zza(LinearLayout view, boolean clipToRoundedOutline);
}
