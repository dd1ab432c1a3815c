/*
 * @TargetApi only silences the lint check, so this class must be chosen only on API 21 or later,
 * where setLetterSpacing and setClipToOutline exist.
 */
package com.google.android.gms.internal.skipjack;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * API 21 and later: letter spacing and clipping to the rounded outline are applied.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public final class zzbl implements zzbk {
  @Override
  public final String zza() {
    return "sans-serif-light";
  }

  @Override
  public final void zza(TextView view, float letterSpacing) {
    view.setLetterSpacing(letterSpacing);
  }

  @Override
  public final void zza(TextView view, int halfLineSpacing) {
    // Adds to the current top padding, so each call adds again: a top of 4 plus 6 gives 10.
    view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + halfLineSpacing, view.getPaddingRight(), view.getPaddingBottom());
  }

  @Override
  public final void zza(LinearLayout view, boolean clipToRoundedOutline) {
    view.setClipToOutline(clipToRoundedOutline);
  }
}
