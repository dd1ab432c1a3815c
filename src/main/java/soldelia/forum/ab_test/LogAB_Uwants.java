/*
 * Obtains the ABTestManager from the application context on every log call and keeps no reference
 * to it.
 */
package soldelia.forum.ab_test;

import android.content.Context;
import android.os.Bundle;

public class LogAB_Uwants {
    public static void log(Context context, String eventName, Bundle params) {
        ABTestManager.getInstance(context.getApplicationContext());
        context.getApplicationContext();
    }
}
