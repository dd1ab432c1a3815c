/*
 * Letter spacing and outline clipping are no-ops, and only calls older than API 21 are used; the
 * font family and the additive top padding match zzbl.
 */
package com.google.android.gms.internal.skipjack;

import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Below API 21: no letter spacing and no outline clipping there.
 */
public final class zzbm implements zzbk {
  @Override
  public final String zza() {
    return "sans-serif-light";
  }

  @Override
  public final void zza(TextView view, float letterSpacing) {
  }

  @Override
  public final void zza(TextView view, int halfLineSpacing) {
    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + halfLineSpacing, view.getPaddingRight(), view.getPaddingBottom());
  }

  @Override
  public final void zza(LinearLayout view, boolean clipToRoundedOutline) {
  }
}
