package com.google.android.gms.internal.skipjack;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// JSON tree assistant class
public final class zzax {
	
	// Root of the JSON tree
	private final JSONObject zza;
	
	// Simple wrapper constructor
	private zzax(JSONObject object) {
		this.zza = object;
	}
	
	// Return a reader for a root object
	public static zzax zza(JSONObject object) {
		return new zzax(object);
	}
	
	// Return the value at the specified dot-separated JSON path
	public String zza(String path) {
		// Do not attempt if there is no root object for this reader, or if the path is empty
		if (zza == null || TextUtils.isEmpty(path)) {
			return null;
		}
		
		Object currentNode = zza;
		// Example: "a.0.b" reads key a, then index 0 of that array, then key b. Trailing dots are
		// dropped by split.
		String[] keys = path.split("\\.");
		// Process all partial keys successively until done
		for (String key : keys) {
			if (currentNode instanceof JSONObject) {
				// The current node supports keys
				if (key.length() > 0 && Character.isDigit(key.charAt(0))) {
					// Keys starting with a digit are refused on objects, because digits mark array
					// indices.
					String rawKey = key.length() != 0 ? "Key cannot start with a digit if it is not an index: ".concat(key)
						 : new String("Key cannot start with a digit if it is not an index: ");
					Log.w("AdSense for Search", rawKey);
					return null;
				}

				try {
					// A missing key returns null without logging.
					currentNode = ((JSONObject) currentNode).get(key);
				} catch (JSONException e) {
					return null;
				}
			} else if (currentNode instanceof JSONArray) {
				// The key has to be an integer index
				int index;
				try {
					index = Integer.parseInt(key);
				} catch (NumberFormatException e) {
					key = String.valueOf(key);
					String rawKey = key.length() != 0 ? "Given key is a malformed index (not an integer): ".concat(key)
						: new String("Given key is a malformed index (not an integer): ");
					Log.w("AdSense for Search", rawKey);
					return null;
				}
				
				// Make sure that the index is in range
				try {
					// A negative or too large index ends up here.
					currentNode = ((JSONArray) currentNode).get(index);
				} catch (JSONException e) {
					key = String.valueOf(key);
					String rawKey = key.length() != 0 ? "Index is out of bounds for current JSONArray: ".concat(key)
						: new String("Index is out of bounds for current JSONArray: ");
					Log.w("AdSense for Search", rawKey);
					return null;
				}
			} else {
				// Key/index conflict
				key = String.valueOf(key);
				// A plain value reached before the path ends cannot be walked any further.
				String rawKey = key.length() != 0
					? "Current node is neither a JSONObject nor a JSONArray, so we cannot continue, yet there are more keys, so it must be a malformed key: ".concat(key)
					: new String("Current node is neither a JSONObject nor a JSONArray, so we cannot continue, yet there are more keys, so it must be a malformed key: ");
				Log.w("AdSense for Search", rawKey);
				return null;
			}
		}
		
		// A JSON null value is returned as null
		if (JSONObject.NULL.equals(currentNode)) {
			return null;
		}
		
		// Objects and arrays at the end of the path come back as their JSON text.
		return currentNode.toString();
	}
}
