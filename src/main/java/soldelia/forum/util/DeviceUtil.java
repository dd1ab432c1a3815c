/*
 * Static helpers that read screen size, density, orientation and resource values from a Context.
 * Conversions between dp and px use DisplayMetrics.density. The dimension readers return -1 when
 * the resource cannot be read, and getResFloat returns 0.
 */
package soldelia.forum.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

public class DeviceUtil {

    public static void displayInfo(Context context) {
        context.getResources().getConfiguration();
        context.getResources().getDisplayMetrics();
    }


    /**
     * For example, 300 px at density 3.0 gives 100.0 dp.
     */
    public static float px2dp(Context context, int pixel) {
        return pixel / context.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getValueFromRes(Context context, int resId) {
        // Converts the resource's pixel size back to dp and truncates it. For example, 126 px at
        // density 2.625 gives 48.
        return (int) (context.getResources().getDimension(resId) / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeightDp(Context context) {
        return context.getResources().getConfiguration().screenHeightDp;
    }

    public static int getScreenHeightPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortraitMode(Context context) {
        // A null context is reported as portrait.
        if (context == null) {
            return true;
        }

        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isTablet(Context context) {
        // Uses the smallest width, so the result does not change with rotation. A 411 dp phone
        // gives false and a 600 dp tablet gives true.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 450;
    }

    /**
     * Compares heightPixels of the real display with the usable display. It returns their
     * difference, or 0 when the real height is not larger.
     */
    @SuppressLint("NewApi")
    public static int getSoftButtonsBarHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;

        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        }
        else {
            return 0;
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static float getResFloat(Context context, int resourceId)
    {
        float result = 0f;

        try
        {

            TypedValue outValue = new TypedValue();

            // Passing true resolves resource references before reading; a missing resource leaves
            // the result at 0.
            context.getResources().getValue(resourceId, outValue, true);

            result = outValue.getFloat();
        }
        catch (Resources.NotFoundException nfe)
        {

            nfe.printStackTrace();
        }

        return result;
    }

    @Deprecated
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void fixScreenDensityIfPossible(Context context) {
    }

    public static boolean isDeviceDensityFixedBefored(Context context) {
        // Reads a stored flag, defaulting to false when it was never written.
        return PrefUtil.getBoolean(context, "PREF_DEVICE_DENSITY_FIXED_BEFORE", false);
    }

    public static int getDimenResPx(Context context, int resId) {
        float len = -1;

        try
        {
            // On a missing resource len stays -1. The int cast truncates toward zero, so 10.7 px
            // becomes 10.
            len = context.getResources().getDimension(resId);
        }
        catch(Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

        return (int) len;
    }

    public static int getDimenResDp(Context context, int resId) {
        float len = -1;

        try
        {
            // Any exception, not only a missing resource, leaves the result at -1. A successful
            // read is truncated toward zero.
            len = context.getResources().getDimension(resId) /
                    context.getResources().getDisplayMetrics().density;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return (int) len;
    }
    public static float dp2px(Context context, int dp) {
        // For example, 16 dp at density 2.0 gives 32.0 px.
        float px = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());

        return px;
    }
}
