/*
 * Builds a rating view from two stacked images: zza creates the zzaw and gives it two child
 * ImageViews, and zzb starts two image loads whose results go into those children.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

// Prepare an image pair for layering purposes
public final class zzan extends zzbi {
	
	// Initialize a pair
	@Override
	public zzbf zza(Context context, zzaz node) {
		return new zzaw(context);
	}
	
	// Apply extras to the pair
	@Override
	public void zzb(Context context, zzbf rawView, zzaz node) {
		zzaw view = (zzaw) rawView;
		super.zzb(context, view, node);
		String image = node.zza("bu", "");
		String image2 = node.zza("fu", "");
		// A missing "w" gives -1 minus the padding, so zzaw's max width stays unset and zzaq later
		// falls back to the loaded bitmap's width.
		int width = node.zza("w", -1, context) - view.getPaddingLeft() - view.getPaddingRight();
		if (width > 0) {
			view.zza(width);
		}
		
		int height = node.zza("h", -1, context) - view.getPaddingTop() - view.getPaddingBottom();
		// zzaq fills child 0 and zzap child 1, and both skip scaling unless width and height are
		// positive.
		new zzaq(this, image, width, height, context, view).execute(new Void[0]);
		new zzap(this, image2, width, height, context, view).execute(new Void[0]);
	}
	
	// Apply view-specific attributes
	@Override
	public void zza(Context context, zzbf rawView, zzaz node) {
		zzaw view = (zzaw) rawView;
		super.zza(context, view, node);
		ImageView readOnlyImage = new ImageView(context);
		readOnlyImage.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		view.addView(readOnlyImage);
		readOnlyImage = new ImageView(context);
		readOnlyImage.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
		view.addView(readOnlyImage);
	}
}
