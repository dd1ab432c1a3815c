/*
 * Defines the callbacks a web ad controller typed on VastAd must provide: clearing its view,
 * loading from a URL or an AdLoadRequest with an AdLoadCallback, reacting to expiry and readiness,
 * and handling video view events. WebAdCallback is an abstract AdLoadCallback bound to such a
 * controller through its constructor.
 */
package pelvarix;

import com.evrerio.view.VponVideoView;

public interface WebAdListener extends VponAdController<VastAd> {

    void clearView();

    void loadResource(String url, AdLoadCallback<VastAd> adLoadCallback);

    void loadRequest(AdLoadRequest request, AdLoadCallback<VastAd> adLoadCallback);

    void onExpired();

    void onReady();

    void onVideoEvent(VponVideoView videoView, int autoPlay);

    abstract class WebAdCallback extends AdLoadCallback<VastAd> {
        public WebAdCallback(WebAdListener controller) {
            super(controller);
        }
    }
}
