/*
 * Converts whole dp values to pixels with the display density, rounding to the nearest pixel; for
 * example, 8 dp at density 2.0 gives 16.
 */
package soldelia.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversion for the views of this package.
 */
public class Util {

    public static int convertDipToPx(Context context, int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics()));
    }
}
