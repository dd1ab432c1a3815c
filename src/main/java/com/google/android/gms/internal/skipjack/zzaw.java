package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

// Custom view for rating display purposes
public final class zzaw extends RelativeLayout implements zzbf {
	
	// Prepare variables and parameters
	private int zza = -1;
	private float zzb = -1.0f;
	
	// Initialize the rating view
	public zzaw(Context context) {
		super(context);
	}
	
	// Set max width variable
	public void zza(int maxWidth) {
		this.zza = maxWidth;
	}
	
	// Content change override
	@Override
	public void zza(String ratingString) {
		// It's possible to not be able to convert this to a float
		try {
			// Until a max width is known the rating is only stored, and zza(Bitmap) applies it
			// later.
			if (zza == -1) {
				// Save this for later image reformatting
				zzb = Float.parseFloat(ratingString);
			} else {
				// Clip the fill image to the rating out of five
				ViewGroup.LayoutParams parameters = getChildAt(1).getLayoutParams();
				// Example: rating 3.5 with max width 100 gives a 70 pixel fill.
				parameters.width = (int) ((double) (Float.parseFloat(ratingString) * zza) / 5.0);
			}
		} catch (NumberFormatException e) {
			Log.w("AdSense for Search", "Invalid rating star value specified");
		}
	}
	
	// Apply actions if a bitmap is injected
	public void zza(Bitmap bitmap) {
		if (zza == -1) {
			// A width set through zza(int) takes priority over the bitmap width.
			zza = bitmap.getWidth();
		}
		
		// Was a rating supplied yet?
		if (zzb == -1.0f) {
			// With no rating yet the width is kept, and it is applied when a rating arrives.
			return;
		}
		
		// Scale the "fill" image
		ViewGroup.LayoutParams parameters = getChildAt(1).getLayoutParams();
		parameters.width = (int) ((double) zzb / 5.0 * (double) zza);
	}
	
	// For easier processing, just return self
	@Override
	public View zza() {
		return this;
	}
}
