/*
 * Builds a LinearLayout container (zzat) from a node: zza picks a vertical or horizontal
 * orientation and maps an alignment name to a gravity, while zzb applies the shared attributes and
 * then the optional "br" setting through zzbh.
 */
package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

// Lays out child views in columns/rows
public final class zzao extends zzbi {
	
	// Layout initialization
	@Override
	public zzbf zza(Context context, zzaz node) {
		return new zzat(context);
	}
	
	// Apply any unique attributes
	@Override
	public void zzb(Context context, zzbf rawView, zzaz node) {
		zzat view = (zzat) rawView;
		super.zzb(context, view, node);
		
		// Apply the "br" attribute when it is present
		if (node.zza("br", -1) != -1) {
			zzbh.zza().zza(view, true);
		}
	}
	
	// Apply view-specific attributes
	@Override
	public void zza(Context context, zzbf rawView, zzaz node) {
		zzat view = (zzat) rawView;
		super.zza(context, view, node);
		String alignment = node.zzb(null);
		// Is this a vertical column or a horizontal row?
		if ("COLUMN".equals(node.zza("ROW"))) {
			view.setOrientation(LinearLayout.VERTICAL);
			
			// Apply the gravity matching the alignment
			if (alignment != null) {
				// In a column the first part of the name is the vertical position and the second
				// the horizontal one, so "START_CENTER" becomes CENTER_HORIZONTAL; unknown names
				// leave the gravity unchanged.
				switch (alignment) {
					case "START_TOP":
					case "START_STRETCH":
						view.setGravity(Gravity.START);
						break;
					case "START_CENTER":
						view.setGravity(Gravity.CENTER_HORIZONTAL);
						break;
					case "START_BOTTOM":
						view.setGravity(Gravity.END);
						break;
					case "CENTER_TOP":
					case "CENTER_STRETCH":
						view.setGravity(Gravity.CENTER_VERTICAL);
						break;
					case "CENTER":
						view.setGravity(Gravity.CENTER);
						break;
					case "CENTER_BOTTOM":
						view.setGravity(Gravity.END + Gravity.CENTER_VERTICAL);
						break;
					case "END_TOP":
					case "END_STRETCH":
						view.setGravity(Gravity.BOTTOM);
						break;
					case "END_CENTER":
						view.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM);
						break;
					case "END_BOTTOM":
						view.setGravity(Gravity.END + Gravity.BOTTOM);
						break;
				}
			}
		} else {
			view.setOrientation(LinearLayout.HORIZONTAL);
			
			// Apply the gravity matching the alignment
			if (alignment != null) {
				// In a row the first part is horizontal and the second vertical, so "START_BOTTOM"
				// gives START plus BOTTOM, and each STRETCH name shares its TOP gravity.
				switch (alignment) {
					case "START_TOP":
					case "START_STRETCH":
						view.setGravity(Gravity.START);
						break;
					case "START_CENTER":
						view.setGravity(Gravity.START + Gravity.CENTER_VERTICAL);
						break;
					case "START_BOTTOM":
						view.setGravity(Gravity.START + Gravity.BOTTOM);
						break;
					case "CENTER_TOP":
					case "CENTER_STRETCH":
						view.setGravity(Gravity.CENTER_HORIZONTAL);
						break;
					case "CENTER":
						view.setGravity(Gravity.CENTER);
						break;
					case "CENTER_BOTTOM":
						view.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.BOTTOM);
						break;
					case "END_TOP":
					case "END_STRETCH":
						view.setGravity(Gravity.END);
						break;
					case "END_CENTER":
						view.setGravity(Gravity.END + Gravity.CENTER_VERTICAL);
						break;
					case "END_BOTTOM":
						view.setGravity(Gravity.END + Gravity.BOTTOM);
						break;
				}
			}
		}
	}
}
