package com.google.android.gms.internal.skipjack;

import android.view.View;

// Dispatch onclick event to action listener
public final class zzam implements View.OnClickListener {
	
	// Internal settings
	private final zzbe zza;
	private final zzbf zzb;
	
	// Initialization for dispatcher
	public zzam(zzaj parent, zzbe component, zzbf view) {
		this.zza = component;
		this.zzb = view;
	}
	
	// Click action override
	@Override
	public void onClick(View clicked) {
		// The clicked argument is unused. The action always gets the wrapper stored at creation.
		zza.zza(zzb);
	}
}
