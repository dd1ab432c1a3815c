package com.google.android.gms.internal.skipjack;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ForumHelper;

// Basic view binder dedicated towards the placement of text inside of it
public final class zzav extends TextView implements zzbf {
	
	// Local application settings
	private final zzaz zza;
	
	// Initialization
	public zzav(Context context, zzaz attributes) {
		super(context);
		this.zza = attributes;
	}
	
	// Set abstracted content to this TextView
	@Override
	public void zza(String content) {
		// Trimming properties
		if ("DROP".equals(zza.zzc("ELLIPSIS"))) {
			// Hide the text once it gets ellipsized
			zzaz propertiesNode = zza;
			// A new listener is added on every call, and each one removes itself after one layout
			// pass.
			getViewTreeObserver().addOnGlobalLayoutListener(new zzay(this, this, propertiesNode));
		}
		
		// Content is either JSON with a c field or plain text. A missing c also falls back to the
		// raw string.
		String text;
		try {
			// Try decoding the JSON aspect
			JSONObject object = new JSONObject(content);
			text = object.getString("c");
		} catch (JSONException e) {
			// JSON decoding failed
			text = content;
		}
		
		// If the underline attribute is set, wrap everything in the text in a <u> block
		if (zza.zza("u", false)) {
			// The 7 is the combined length of the two tags. The result is parsed as HTML below, so
			// the tags are rendered rather than shown.
			text = ForumHelper.buildIntThreeStrings(ForumHelper.lengthPlusInt(text, 7), "<u>", text, "</u>");
		}
		
		// Format this into a HTML-parsed string
		setText(Html.fromHtml(text));
	}
	
	// Return this object as a View
	@Override
	public View zza() {
		return this;
	}
}
