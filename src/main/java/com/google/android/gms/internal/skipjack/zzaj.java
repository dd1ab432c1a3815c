package com.google.android.gms.internal.skipjack;

// Assigns an onclick event dispatcher to a view
public final class zzaj implements zzbb {
	
	// Attach a click dispatcher to the view
	@Override
	public void zza(zzbf view, zzbe action) {
		// Replaces any click listener already set on the wrapped view.
		view.zza().setOnClickListener(new zzam(this, action, view));
	}
}
