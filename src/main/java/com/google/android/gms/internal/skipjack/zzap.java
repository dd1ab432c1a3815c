package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

// Loads the repeating fill image for a rating bar view
public final class zzap extends zzbd {
	
	// Preset data
	private final int zza;
	private final int zzb;
	private final zzaw zzd;
	private final Context zzc;
	
	// Initialization
	public zzap(zzan factory, String imageUrl, int width, int height, Context context, zzaw ratingView) {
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
			// Scales only when both sizes are positive; otherwise the bitmap keeps its own size.
			if (zza > 0 && zzb > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, zza, zzb, false);
			}
		
			// Assign the image
			BitmapDrawable drawable = new BitmapDrawable(zzc.getResources(), bitmap);
			// Repeats along x instead of stretching, so a clipped fill width shows whole tiles.
			drawable.setTileModeX(Shader.TileMode.REPEAT);
			drawable.setGravity(8);
			// Child 1 is the fill whose width zzaw clips to the rating.
			zzd.getChildAt(1).setBackground(drawable);
		}
	}
}
