package com.google.android.gms.internal.skipjack;

import android.graphics.Bitmap;

// Loads an image and injects it into the specified view
public final class zzau extends zzbd {
	
	// Reference to the image view being directly overwritten
	private final zzar zza;
	
	// Initialize the task for the given image view
	public zzau(zzar imageView, String imageUrl) {
		super(imageUrl);
		this.zza = imageView;
	}
	
	// Directly overwrite the image content using the fetched bitmap
	@Override
	public void onPostExecute(Object rawBitmap) {
		Bitmap bitmap = (Bitmap) rawBitmap;
		// A null result leaves whatever image the view already shows.
		if (bitmap != null) {
			zza.setImageBitmap(bitmap);
		}
	}
}
