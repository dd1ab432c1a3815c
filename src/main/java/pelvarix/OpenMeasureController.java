/*
 * Measures a creative rendered in a web view. prepare asks the helper for a session over that web
 * view, and start only starts the session. View attachment and obstructions go straight to the
 * base controller's registration.
 */
package pelvarix;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.evrerio.pojo.VponObstructView;

import java.util.List;

/**
 * Measurement of a creative shown in a web view (banner, interstitial).
 */
public class OpenMeasureController extends AbsOmController {
    public final WebView webView;
    public final boolean hasVerification;

    public OpenMeasureController(Context context, WebView webView, boolean hasVerification) {
        // Passes false for isVideo, so sessions built here are never video sessions.
        super(context, false);
        this.webView = webView;
        this.hasVerification = hasVerification;
    }

    @Override
    public void prepare() {
        // Does nothing once a session exists or after the controller has finished.
        if (adSession == null && !finished) {
            helper.createWebViewSession(webView, isVideo);
        }
    }

    @Override
    public void start() {
        // Unlike InReadMeasureController.start, this does not call prepare first.
        startSession();
    }

    @Override
    public void notifyLoaded() {
        AdLogger.debug("OpenMeasureController", "loaded, verification : " + hasVerification);
    }

    @Override
    public boolean isViewAttached() {
        return viewRegistered;
    }

    @Override
    public void attachView(View view) {
        registerAdView(view);
    }

    @Override
    public void setAdView(View view) {
        registerAdView(view);
    }

    @Override
    public void setObstructViews(List<VponObstructView> obstructs) {
        setObstructions(obstructs);
    }
}
