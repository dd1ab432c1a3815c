package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

// Container view backed by a LinearLayout
public final class zzat extends LinearLayout implements zzbf {
	
	// Create instance of the layout
	public zzat(Context context) {
		super(context);
	}
	
	// Stub for content population equivalent
	@Override
	public void zza(String content) {}
	
	// Return this view
	@Override
	public View zza() {
		// Returns itself, so children and listeners go straight onto this layout. Content strings
		// are ignored.
		return this;
	}
}
