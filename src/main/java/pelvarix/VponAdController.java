/*
 * Describes how an ad controller is driven: set a listener, check readiness, pause, resume and
 * destroy. AdListenerHolder turns one load result into a call on the listener it holds: a null
 * error code means loaded and a non-null code means a failure.
 */
package pelvarix;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;

/**
 * A controller as the public ad classes drive it; T is the kind of ad response it shows.
 */
public interface VponAdController<T> {
    void setAdListener(VponAdListener adListener);

    boolean isReady();

    void pause();

    void resume();

    void destroy();

    /**
     * Hands the result of one load to the listener the host gave with it.
     */
    class AdListenerHolder implements AdLoader.AdLoadCallback {
        public final VponAdListener listener;

        public AdListenerHolder(VponAdListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAdLoadResult(VponAdRequest.VponErrorCode errorCode) {
            // With a null listener the result is dropped without any call.
            if (listener == null) {
                return;
            }
            if (errorCode == null) {
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(errorCode.getErrorCode());
            }
        }
    }
}
