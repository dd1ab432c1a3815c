/*
 * Groups the two callbacks between an MRAID web view and its controller. ExposureCallback receives
 * exposure numbers and the show signal, and WebViewCallback receives page loads.
 */
package pelvarix;

import android.graphics.Rect;
import android.webkit.WebView;

/**
 * What a controller asks of the web view that hosts an MRAID creative, and what it hears back.
 */
public final class MraidHost {

    public interface ExposureCallback {
        void updateExposure(double exposurePercent, Rect visibleRect, Rect obstructedRect, Rect screenRect);

        void notifyShow();
    }

    public interface WebViewCallback {
        void onPageLoaded(WebView view);
    }
}
