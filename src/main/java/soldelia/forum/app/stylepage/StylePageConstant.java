/*
 * Holds the extra keys the style page screens pass to one another and the check that decides
 * whether the native style page is used.
 */
package soldelia.forum.app.stylepage;

import android.content.Context;

import soldelia.forum.util.Feature;
import soldelia.forum.util.FeatureManager;

/**
 * Constants of the style page and its switch.
 */
public class StylePageConstant {

    /**
     * KEY_THREAD carries a serialized TThread; KEY_IMAGES and KEY_POSITION carry an image url list
     * and its start index.
     */
    public static final String KEY_THREAD = "KEY_THREAD";
    public static final String KEY_IMAGES = "KEY_IMAGES";
    public static final String KEY_POSITION = "KEY_POSITION";

    /**
     * The native style page shows only in the Discuss app, and only while the server's feature
     * list turns "native_stylepage" on; otherwise its links open in the in-app browser.
     */
    public static boolean isFeatureOn(Context context) {
        // A null context or the build switch turned off returns false before FeatureManager is
        // consulted.
        if (context == null || !Feature.ENABLE_DISCUSS_STYLE_PAGE) {
            return false;
        }
        return FeatureManager.shouldFeatureOn(context, "native_stylepage");
    }
}
