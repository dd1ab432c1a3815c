package soldelia.forum.util;

import android.os.Build;
import android.view.View;

/**
 * fixPostListFragmentAnimation leaves the view unchanged on every other version.
 */
public class AdhocFix{

    public void fixPostListFragmentAnimation(View view) {

        // Use a hardware layer on Android 6.0 (API 23) only
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }
}
