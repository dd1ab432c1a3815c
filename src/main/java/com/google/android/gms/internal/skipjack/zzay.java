package com.google.android.gms.internal.skipjack;

import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

// Hides ellipsized texts after layout
public final class zzay implements ViewTreeObserver.OnGlobalLayoutListener {
	
	// Settings for the listener
	private final zzaz zzb;
	private final TextView zza;
	
	// Initialization parameters
	public zzay(zzav parent, TextView textView, zzaz attributes) {
		this.zza = textView;
		this.zzb = attributes;
	}
	
	// Global layout listener override
	@Override
	public void onGlobalLayout() {
		// Checks only once: the listener removes itself at the end even if no layout existed yet,
		// so later layouts are not checked.
		Layout textLayout = zza.getLayout();
		if (textLayout != null) { // The layout may not exist yet
			// Does a final ellipsis exist on the last line?
			int lines = textLayout.getLineCount();
			// Only the last line is checked. An ellipsis there means the text did not fit.
			if (lines > 0 && textLayout.getEllipsisCount(lines - 1) > 0) {
				// Remove the text
				zza.setVisibility(View.GONE);
				
				// Should the whole container be hidden as well?
				if ("DROP".equals(zzb.zzf().zzc("ELLIPSIS"))) {
					((ViewGroup) zza.getParent()).setVisibility(View.GONE);
				}
			}
		}
		
		// Only check once
		zza.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
