/*
 * On the first synchronized log call, caches the ABTestManager obtained from the application
 * context in a static field; later calls reuse it.
 */
package soldelia.forum.ab_test;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

public class LogAB_Discuss {

    public static ABTestManager mABTestManager;

    public static synchronized void log(@NonNull Context context, @NonNull String eventName, Bundle params) {

        context.getApplicationContext();
        if (mABTestManager == null) {
            mABTestManager = ABTestManager.getInstance(context.getApplicationContext());
        }
    }
}
