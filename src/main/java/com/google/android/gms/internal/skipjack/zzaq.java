package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

// Loads the background image for a rating bar view
public final class zzaq extends zzbd {
	
	// Preset data
	private final int zza;
	private final int zzb;
	private final zzaw zzd;
	private final Context zzc;
	
	// Initialization
	public zzaq(zzan factory, String imageUrl, int width, int height, Context context, zzaw ratingView) {
		super(imageUrl);
		this.zza = width;
		this.zzb = height;
		this.zzc = context;
		this.zzd = ratingView;
	}
	
	// Process the loaded image
	@Override
	public void onPostExecute(Object rawBitmap) {
		// Do some basic resizing
		Bitmap bitmap = (Bitmap) rawBitmap;
		if (bitmap != null) {
			if (zza > 0 && zzb > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, zza, zzb, false);
			}
		
			// Apply the image
			BitmapDrawable drawable = new BitmapDrawable(zzc.getResources(), bitmap);
			// Child 0 carries the full background, and zzap fills child 1.
			zzd.getChildAt(0).setBackground(drawable);
			// Lets zzaw take the bitmap width as its max when none was set, and apply a rating it
			// has already stored.
			zzd.zza(bitmap);
		}
	}
}
