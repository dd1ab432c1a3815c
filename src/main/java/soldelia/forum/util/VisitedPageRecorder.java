/*
 * Keeps one boolean in the private "Visited" preference file. isFirstUseApp() reports true until
 * recFirstUseApp() has stored the flag, and the flag is the same for every user profile.
 */
package soldelia.forum.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Record the focused pages for special usages.
 */
public class VisitedPageRecorder {

    private static final String PREF_NAME = "Visited";

    private static final String KEY_FIRST_USE_THE_CONTENT_ACTIVITY = "content_activity";

    public static boolean isFirstUseApp(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The key is absent until recFirstUseApp() runs and defaults to false, which is inverted
        // to true.
        return !pref.getBoolean(KEY_FIRST_USE_THE_CONTENT_ACTIVITY, false);
    }

    @SuppressLint("CommitPrefEdits")
    public static void recFirstUseApp(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        if (editor != null) {
            editor.putBoolean(KEY_FIRST_USE_THE_CONTENT_ACTIVITY, true);
            // apply() writes to disk in the background, but reads in the same process see the new
            // value at once.
            editor.apply();
        }
    }
}
