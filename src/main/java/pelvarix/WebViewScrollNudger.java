/*
 * Nudges the controller's web view one pixel right and back after each page load;
 * controller.super() binds the inner WebViewHandler to that controller.
 */
package pelvarix;

import android.webkit.WebView;

public class WebViewScrollNudger extends AbsAdnController.WebViewHandler {

    public final BannerController controller;

    public WebViewScrollNudger(BannerController controller) {
        controller.super();
        this.controller = controller;
    }

    @Override
    public void onPageLoaded(WebView view) {
        super.onPageLoaded(view);
        controller.webView.scrollBy(1, 0);
        controller.webView.scrollBy(-1, 0);
    }

}
