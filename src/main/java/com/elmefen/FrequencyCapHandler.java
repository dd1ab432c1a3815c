/*
 * Keeps one SharedPreferences file per space tag, mapping each banner id to the wall-clock
 * millisecond time its cap ends. update writes an entry after a banner is shown. loadAll reads the
 * live entries back and removes expired ones in the same pass.
 */
package com.elmefen;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Frequency capping per space tag: a shown banner stays capped for fc_dura seconds. The ad
 * request sends the capped banner ids ("fc") so the server picks another one.
 */
public class FrequencyCapHandler {
    /**
     * Each sid gets its own preferences file named pixelsfc_<sid>, so banner ids under different
     * space tags never collide.
     */
    private static final String PREF = "pixelsfc";

    private static SharedPreferences prefs(Context c, String sid) {
        return c.getSharedPreferences(PREF + "_" + sid, Context.MODE_PRIVATE);
    }

    /**
     * Caps bannerId under sid for fcDura seconds from now; 0 or less caps nothing.
     */
    public static void update(Context context, String sid, String bannerId, int fcDura) {
        if (fcDura <= 0) return;
        // Example: fcDura 3600 at now = 1,000,000 ms stores 4,600,000. Multiplying by 1000L keeps
        // the product in long arithmetic, so large durations do not overflow int.
        prefs(context, sid).edit()
                .putLong(bannerId, System.currentTimeMillis() + fcDura * 1000L).apply();
    }

    /**
     * The banner ids still capped under sid, comma-separated ("" when none); expired ones are dropped.
     */
    public static String loadAll(Context context, String sid) {
        SharedPreferences pref = prefs(context, sid);
        SharedPreferences.Editor editor = pref.edit();
        long now = System.currentTimeMillis();
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : pref.getAll().entrySet()) {
            Object v = e.getValue();
            // Entries of any other type are removed along with expired ones. An entry equal to now
            // counts as expired.
            if (v instanceof Long && (Long) v > now) {
                if (sb.length() > 0) sb.append(',');
                sb.append(e.getKey());
            } else {
                editor.remove(e.getKey());
            }
        }
        // All removals are committed together by one apply after the loop.
        editor.apply();
        return sb.toString();
    }
}
