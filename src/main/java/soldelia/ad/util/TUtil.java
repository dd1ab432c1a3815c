/*
 * Small static helpers for Android UI code: a tablet check by smallest screen width, null-to-empty
 * string handling, dp-to-pixel conversion, a recursive search for WebViews in a view tree, reading
 * a text asset into one string, and repairing mis-decoded text. disableWebViewHwAcc builds on the
 * tree search to put each WebView it finds on a software layer. No helper keeps state, so calls
 * can come in any order.
 */
package soldelia.ad.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.view.ViewCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class TUtil {

    /**
     * Uses the smallest width in dp, which stays the same in both orientations; 600 gives true,
     * 360 gives false, and exactly 450 counts as a tablet.
     */
    public static boolean isTablet(Context ctx) {
        return ctx.getResources().getConfiguration().smallestScreenWidthDp >= 450;
    }

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
    // Logging is turned off; the message is discarded.
    public static void log(String tag, String msg) {
        null2Str(msg);
    }

    public static String null2Str(String raw) {
        return raw == null ? "" : raw;
    }

    /**
     * Scales by the display density, so 8 dp on a screen of density 2.0 gives 16.0f; the result is
     * not rounded.
     */
    public static float dp2px(Context ctx, int dp) {
        return  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ctx.getResources().getDisplayMetrics());
    }

    /**
     * rootView itself is included when it is a WebView; a null root yields an empty list and
     * changes nothing.
     */
    public static void disableWebViewHwAcc(View rootView) {
        List<WebView> wvlist = findAllWebViews(rootView);

        for (WebView wv : wvlist) {
            ViewCompat.setLayerType(wv, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Depth-first, parent before children; a WebView is itself a ViewGroup, so its own children
     * are searched too.
     */
    public static List<WebView> findAllWebViews(View vg) {
        ArrayList<WebView> results = new ArrayList<>();
        if (vg != null) {
            if (vg instanceof WebView) {
                results.add((WebView) vg);
            }
            if (vg instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) vg;
                for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                    results.addAll(findAllWebViews(viewGroup.getChildAt(i)));
                }
            }
        }
        return results;
    }

    public static String getStringFromAssets(Context ctx, String path) {
        AssetManager assets = ctx.getAssets();
        if (assets != null) {
            InputStream is = null;
            try {
                is = assets.open(path);
                InputStreamReader reader = new InputStreamReader(is);
                BufferedReader bufReader = new BufferedReader(reader);

                String line;
                StringBuffer strBuffer = new StringBuffer();
                // Lines are joined with no separator, so an asset holding "a" and "b" on two lines
                // returns "ab".
                while ((line = bufReader.readLine()) != null) {
                    strBuffer.append(line);
                }
                reader.close();
                bufReader.close();

                return strBuffer.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Error e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Rebuilds text whose UTF-8 bytes were read as one char per byte: each char goes back to its
     * byte, so "Ã©" becomes "é". Html.fromHtml then resolves entities and drops tags; if the
     * conversion throws, the empty string is what goes to Html.fromHtml.
     */
    public static String fixEncodingUnicode(String raw) {
        String temp = "";

        try {
            temp = new String(raw.getBytes("ISO-8859-1"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return Html.fromHtml(temp).toString();
    }
}
