package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

// Prepare a simple TextView and any dependents for it
public final class zzas extends zzbi {
	
	// Font families that are replaced by the light family for thin weights
	private static final Set<String> zza = new HashSet<>(Arrays.asList(new String[] {
		"sans-serif",
		"arial",
		"helvetica",
		"tahoma",
		"verdana"
	}));
	
	// Initializes this view
	@Override
	public zzbf zza(Context context, zzaz node) {
		return new zzav(context, node);
	}
	
	// Apply view-specific attributes
	@Override
	public void zzb(Context context, zzbf rawView, zzaz node) {
		zzav view = (zzav) rawView;
		super.zzb(context, view, node);
		view.setEllipsize(TextUtils.TruncateAt.END);
		boolean fontWeightBold = false;
		boolean fontWeightLight = false;
		// fw may be numeric (3 is bold, 1 is thin) or a word. A result of -1 means no number, so
		// the word form is read.
		switch (node.zza("fw", -1)) {
			case -1:
				String fontWeightString = node.zza("fw", "-1");
				switch (fontWeightString) {
					case "BOLD":
						fontWeightBold = true;
						break;
					case "THIN":
						fontWeightLight = true;
						break;
					default:
						break;
				}
				break;
			case 3:
				fontWeightBold = true;
				break;
			case 1:
				fontWeightLight = true;
				break;
			default:
				break;
		}
		
		// Set the font style
		boolean italicStyle = node.zza("i", false);
		int styleFlag = Typeface.NORMAL;
		// Thin has no style flag; it only changes the family below.
		if (fontWeightBold && italicStyle) {
			styleFlag = Typeface.BOLD_ITALIC;
		} else if (fontWeightBold) {
			styleFlag = Typeface.BOLD;
		} else if (italicStyle) {
			styleFlag = Typeface.ITALIC;
		}

		// Set font face
		String fontName = node.zza("ff", "sans-serif").toLowerCase();
		Typeface globalFont;
		// Only the listed families are swapped for the light family. Any other thin font keeps its
		// own family.
		if (fontWeightLight && zza.contains(fontName)) {
			globalFont = Typeface.create(zzbh.zza().zza(), styleFlag);
		} else {
			globalFont = Typeface.create(fontName, styleFlag);
		}
		view.setTypeface(globalFont, styleFlag);
		
		// Parse the font size and its unit suffix
		String finalFontSize = node.zza("fs", "14");
		int pointerLocation;
		float floatSize = 14.0f;
		// A unit is read only when the last two characters are letters. For example, "12" is dip
		// and "12px" is pixels.
		if (finalFontSize.length() < 2 || !Character.isLetter(finalFontSize.charAt(finalFontSize.length() - 1)) || !Character.isLetter(finalFontSize.charAt(finalFontSize.length() - 2))) {
			// Extract font size
			pointerLocation = TypedValue.COMPLEX_UNIT_DIP;
			try {
				floatSize = Float.parseFloat(finalFontSize);
			} catch (NumberFormatException e) {
				Log.w("AdSense for Search", "Invalid font size specified");
			}
			
		} else {
			// Start by trying to extract the font size as a number
			try {
				// Example: "16sp" gives 16 in sp. Any other two-letter suffix, such as "pt", falls
				// back to dip.
				floatSize = Float.parseFloat(finalFontSize.substring(0, finalFontSize.length() - 2));
				
				// Get the modifier from the font size string
				String sizeModifier = finalFontSize.substring(finalFontSize.length() - 2, finalFontSize.length());
				if (sizeModifier.equals("px")) {
					pointerLocation = TypedValue.COMPLEX_UNIT_PX;
				} else if (!sizeModifier.equals("sp")) {
					pointerLocation = TypedValue.COMPLEX_UNIT_DIP;
				} else {
					pointerLocation = TypedValue.COMPLEX_UNIT_SP;
				}
			} catch (NumberFormatException e) {
				Log.w("AdSense for Search", "Invalid font size specified");
				// On a parse failure the size stays at 14.
				pointerLocation = TypedValue.COMPLEX_UNIT_DIP;
			}
		}
		
		// Apply the font size
		view.setTextSize(pointerLocation, floatSize);
		
		// Determine the font color and convert if needed
		String fontColor = node.zza("tc", "#000000");
		// An invalid color string makes Color.parseColor throw, and nothing here catches it.
		view.setTextColor(Color.parseColor(fontColor));
		
		// Determine explicit letter spacing if requested
		float letterSpacing = node.zza("ls", 0.0f);
		if (letterSpacing != 0.0f) {
			// Example: ls 16 with scaledDensity 2 gives 8, which is passed on as 0.4992.
			letterSpacing /= context.getResources().getDisplayMetrics().scaledDensity;
			zzbh.zza().zza(view, (float) (0.0624 * letterSpacing));
		}
		
		// Apply forced line height if requested
		float height = node.zza("lh", -1, context);
		if (height >= 0.0f) {
			// Example: lh 24 with a 19 pixel line height adds 5, and half of that rounds to 3.
			float spacingAddition = height - view.getLineHeight();
			view.setLineSpacing(spacingAddition, 1.0f);
			zzbh.zza().zza(view, Math.round(spacingAddition / 2.0f));
		}
		
		// Should strikethrough be applied?
		if (node.zza("st", false)) {
			view.setPaintFlags(view.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		// Apply casing
		int transform = node.zza("tt", -1);
		String casing = node.zza("tt", "-1");
		// tt may be the number 1 or the word UPPERCASE.
		if (transform == 1 || casing.equals("UPPERCASE")) {
			view.setAllCaps(true);
		}
	}
	
	// Apply attributes common to all views
	@Override
	public void zza(Context context, zzbf rawView, zzaz node) {
		zzav view = (zzav) rawView;
		super.zza(context, view, node);
		// A value of 1 makes a single line, -1 keeps the defaults, and any other value caps the
		// line count.
		int lines = node.zza(-1);
		if (lines == 1) {
			view.setSingleLine(true);
			view.setMinLines(0);
		} else if (lines != -1) {
			view.setMaxLines(lines);
		}
	}
}
