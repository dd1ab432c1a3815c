/*
 * Turns JavaScript on or off in every WebView found under a view.
 */
package soldelia.dfp;

import android.view.View;
import android.webkit.WebView;

import java.util.List;

import soldelia.forum.util.TUtil;

public class DFPUtil {
    /**
     * Returns without change for a null root or when the lookup yields a null or empty list.
     */
    public static void enableJS(View rootView, boolean enabled) {
        if (rootView == null)
            return;

        List<WebView> wvlist = TUtil.findAllWebViews(rootView);
        if (wvlist == null || wvlist.size() == 0)
            return;

        for (WebView addView : wvlist) {
            if ( !enabled ) {
                addView.getSettings().setJavaScriptEnabled(false);
            } else {
                addView.getSettings().setJavaScriptEnabled(true);
            }
        }
    }
}
