/*
 * Gives the install one random UUID, made on the first call and kept under KEY_ID in the private
 * PREFS file, plus a millisecond timestamp string.
 */
package com.evlerio.imadsdk.engage.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id the ad requests carry for this device: a random id made once and kept in the SDK's
 * preferences (the app has no advertising-id service).
 */
public class DeviceIdProvider {

    static final String PREFS = "imad_sdk";
    static final String KEY_ID = "device_id";

    /**
     * Synchronized so two first calls cannot store different ids; apply() updates the in-memory
     * preferences at once, so the next call already reads this id.
     */
    public static synchronized String getAdvertisingId(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }

    /** Differs at each call, so no cache answers the request. */
    public static String getCacheBuster() {
        return Long.toString(System.currentTimeMillis());
    }
}
