/*
 * Keeps pending log request URLs in a private SharedPreferences file, one entry per generated key,
 * behind a process-wide singleton. initializeInstance must run before getInstance, which throws
 * otherwise. add stores a value and returns the key that get and remove use later, and getAll
 * hands every stored entry to a batch sender.
 */
package soldelia.forum.ads.workers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class SendLogManager {
    public static SendLogManager sInstance = null;
    public final SharedPreferences mPref;

    public SendLogManager(Context aContext) {
        final String PREF_FILE_NAME = "PREF_SEND_LOG-v1";
        this.mPref = aContext.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SendLogManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(SendLogManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return sInstance;
    }

    public static synchronized void initializeInstance(Context aContext) {
        if (sInstance == null) {
            sInstance = new SendLogManager(aContext);
        }
    }

    public String add(String aValue) {
        // The key is the current time in milliseconds and a random int joined by a hyphen, for
        // example "12345-678"; if a key ever repeats, putString overwrites the earlier entry.
        String key = String.format("%s-%s", System.currentTimeMillis(), new Random().nextInt());
        mPref.edit().putString(key, aValue).apply();
        return key;
    }

    public void checkForNullKey(String key) {
        Objects.requireNonNull(key);
    }

    public void checkForNullValue(String value) {
        Objects.requireNonNull(value);
    }

    public void clear() {
        mPref.edit().clear().apply();
    }

    public String get(String aKey) {
        // A null key returns null without reading preferences, and an unknown key also yields
        // null.
        return aKey != null ? mPref.getString(aKey, null) : null;
    }

    public Map<String, String> getAll() {
        Map<String, String> map = (Map<String, String>) mPref.getAll();
        return map;
    }

    public void remove(String key) {
        checkForNullKey(key);
        mPref.edit().remove(key).apply();
    }

    public int size() {
        return mPref.getAll() != null ? mPref.getAll().size() : 0;
    }
}
