package com.google.android.gms.internal.skipjack;

import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

// Places the WTA view below the clicked view
public final class zzak implements zzbc {
	
	// Click callback override
	@Override
	public void zza(View clicked, String extra, zzbe origin) {
		// Get the WTA view
		View view = origin.zze();
		if (view == null) {
			Log.e("AdSense for Search", "No view found for WTA");
			return;
		} else {
			// A view can have only one parent, and addView below throws if the old parent is kept.
			if (view.getParent() != null) {
				ViewGroup parent = (ViewGroup) view.getParent();
				parent.removeView(view);
			}
			
			// Walk upwards from the clicked view to the container, summing the offsets
			zzbg contentView = origin.zzc();
			Point point = null;
			View next = clicked;
			while (true) {
				if (point == null) {
					point = new Point();
				}

				// Requires contentView to be an ancestor of clicked. Offsets are summed up to it,
				// but not including it.
				if (next == contentView) {
					break;
				}

				point.offset(next.getLeft(), next.getTop());
				next = (View) next.getParent();
			}
			
			// Attach the view below the clicked view, aligned to its right edge
			view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			contentView.addView(view);
			RelativeLayout.LayoutParams parameters = (RelativeLayout.LayoutParams) view.getLayoutParams();
			parameters.topMargin = point.y + clicked.getHeight();
			// Example: clicked at x 40, y 100, sized 60 by 20, in a 300 wide container gives top
			// 120 and right 200.
			parameters.rightMargin = contentView.getWidth() - point.x - clicked.getWidth();
			// Rule 11 is ALIGN_PARENT_RIGHT, so the right margin fixes the horizontal position.
			parameters.addRule(11);
			contentView.zza = view;
		}
	}
}
