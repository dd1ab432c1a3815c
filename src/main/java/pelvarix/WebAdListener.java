package pelvarix;

import com.evrerio.view.VponVideoView;

public interface WebAdListener extends AdController2<VastAd> {

    void clearView();

    void loadResource(String url, AdLoadCallback<VastAd> adLoadCallback);

    void onExpired();

    void onReady();

    void onVideoEvent(VponVideoView videoView, int autoPlay);

    interface WebAdCallback extends AdLoadCallback<VastAd> {
    }
}
