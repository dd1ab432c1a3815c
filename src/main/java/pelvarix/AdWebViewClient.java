/*
 * Passes web view events for the ad creative to its AdController. A finished page load goes to the
 * controller's onPageFinished. A tapped top-level navigation is recorded as a click and opened by
 * the controller instead of inside the web view.
 */
package pelvarix;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the controller when the creative has loaded, and opens links the user taps outside the
 * ad.
 */
public class AdWebViewClient extends WebViewClient {
    public final AdController controller;

    public AdWebViewClient(AdController controller) {
        this.controller = controller;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        controller.onPageFinished(view);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Only user-tapped main-frame loads are taken over, and returning true stops the web view
        // from loading them. Redirects, script navigations and subframe loads return false, so the
        // web view loads them itself.
        if (request.isForMainFrame() && request.hasGesture()) {
            controller.recordClick("-1", "-1");
            controller.openUrl(request.getUrl().toString());
            return true;
        }
        return false;
    }
}
