/*
 * Subclasses only make the content. The shared zza lays it out and may give it a background, and
 * zzb does nothing unless overridden.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Builds the view of one template node type. zza(context, node) makes the content; then
 * zza(context, content, node) applies the attributes every view has (size "w"/"h", border colour
 * "boc", border width "bw", corner radius "br"), and zzb(context, content, node) the
 * type-specific setup that needs them.
 */
public abstract class zzbi {

  public abstract zzbf zza(Context context, zzaz node);

  public void zza(Context context, zzbf content, zzaz node) {
    View view = content.zza();
    // Content with no view gets none of the common attributes.
    if (view == null) {
      return;
    }
    // A missing "w" or "h" falls back to WRAP_CONTENT.
    int width = node.zza("w", ViewGroup.LayoutParams.WRAP_CONTENT, context);
    int height = node.zza("h", ViewGroup.LayoutParams.WRAP_CONTENT, context);
    // Replaces any layout params the view had.
    view.setLayoutParams(new ViewGroup.MarginLayoutParams(width, height));
    String borderColor = node.zza("boc", (String) null);
    int borderWidth = node.zza("bw", 0, context);
    int radius = node.zza("br", 0, context);
    // A background is made only for a border colour or a positive radius; otherwise the view keeps
    // its own. Example: boc "#FF0000" with bw 2 gives a stroked box, while boc with bw 0 gives a
    // plain drawable with no stroke that still replaces the old background.
    if (borderColor != null || radius > 0) {
      GradientDrawable background = new GradientDrawable();
      background.setCornerRadius(radius);
      if (borderColor != null && borderWidth > 0) {
        try {
          background.setStroke(borderWidth, android.graphics.Color.parseColor(borderColor));
        } catch (IllegalArgumentException ignored) {
          // An unreadable colour leaves the view without a border.
        }
      }
      view.setBackground(background);
    }
  }

  /** Type-specific setup; the common attributes are already applied. */
  public void zzb(Context context, zzbf content, zzaz node) {
  }
}
