package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

// Simple image view subclass to contain loaded images
// Enables view bounds adjustment when the image is larger than the measured size
public final class zzar extends ImageView implements zzbf {
	
	// Initialize the image overlay
	public zzar(Context context) {
		super(context);
	}
	
	// Custom measure action
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Figure out if a custom measure should be done
		Drawable drawable = getDrawable();
		// Without a drawable there is nothing to compare, so default measuring is used.
		if (drawable == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Is an adjustment needed?
			int width = drawable.getIntrinsicWidth();
			int height = drawable.getIntrinsicHeight();
			int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
			int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
			// Bounds adjustment turns on once the image exceeds either measured size, and it is
			// never turned off here.
			if (width > measureWidth || height > measureHeight) {
				setAdjustViewBounds(true);
			}
			
			// Perform original action
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	// Loads and displays an image on this view
	@Override
	public void zza(String content) {
		// Do we need to force-add an HTTPS prefix?
		if (content.startsWith("//")) {
			if (content.length() != 0) {
				content = "https:".concat(content);
			} else {
				content = new String("https:");
			}
		}
		
		// Load the actual image
		new zzau(this, content).execute(new Void[0]);
	}
	
	// Return this ImageView
	@Override
	public View zza() {
		return this;
	}
}
