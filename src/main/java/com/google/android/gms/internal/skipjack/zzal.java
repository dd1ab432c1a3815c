package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.widget.ImageView;

// Prepare an image view
public final class zzal extends zzbi {
	
	// Initialize an image
	@Override
	public zzbf zza(Context context, zzaz node) {
		return new zzar(context);
	}
	
	// Apply view-specific attributes
	@Override
	public void zza(Context context, zzbf rawView, zzaz node) {
		zzar view = (zzar) rawView;
		// Common attributes are applied first. CENTER_INSIDE then only shrinks an image to fit,
		// never enlarges it.
		super.zza(context, view, node);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}
}
