package com.google.android.gms.internal.skipjack;

import android.view.View;

import com.google.android.gms.ads.afsn.AdListener;

// Action fired when clicking on a spa ad
public final class zzai implements zzbc {
	
	// Initialization parameters
	private final zzaa zza;
	private final AdListener zzb;
	private final zzbo zzc;
	private final boolean zzd;
	
	// Initialization
	public zzai(zzaa actions, AdListener listener, zzbo tracker, boolean addToCartMode) {
		this.zza = actions;
		this.zzb = listener;
		this.zzc = tracker;
		this.zzd = addToCartMode;
	}
	
	// Action callback override
	@Override
	public void zza(View clicked, String extra, zzbe origin) {
		zzaa actions2 = zza;
		// The extra and tracker are handed to the shared action object before the listener is
		// told, so this runs for both callback kinds.
		actions2.zza(new zzx(extra, actions2, zzc));
		String sku = origin.zzc().zza("sku");
		String img = origin.zzc().zza("igi");
		
		// Is this in add-to-cart mode?
		if (zzd) {
			// Notify callback
			zzb.onSpaAddToCartClicked(sku, img);
		} else {
			// Notify callback
			zzb.onSpaAdClicked(sku, img);
		}
	}
}
