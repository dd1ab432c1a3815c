/*
 * Contract for one ad's OMID measurement session. A caller prepares the session, starts it on the
 * ad view, and registers the view and any obstructions. It then forwards impressions, playback
 * quartiles, volume, buffering, player state and user interactions, and finally finishes the
 * session.
 */
package pelvarix;

import android.view.View;

import com.evrerio.pojo.VponObstructView;
import com.iab.omid.library.vpon.adsession.media.InteractionType;
import com.iab.omid.library.vpon.adsession.media.PlayerState;

import java.util.List;

/**
 * One ad's measurement session: set up, started on the ad view, told of impressions and video
 * events, finished.
 */
public interface AdPresenter {
    void prepare();

    void start();

    void notifyLoaded();

    boolean isViewAttached();

    void attachView(View view);

    void setAdView(View view);

    void setObstructViews(List<VponObstructView> obstructs);

    void resumePlayback();

    void pausePlayback();

    /**
     * Playback starts with a float duration and volume, while onVolumeChange takes a long.
     */
    void startPlayback(float duration, float volume);

    void recordImpression();

    boolean isStarted();

    void startSession();

    void finishSession();

    void registerAdView(View view);

    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();

    void onComplete();

    void onUserInteraction(InteractionType type);

    void onVolumeChange(long volume);

    void onPlayerStateChange(PlayerState state);

    void onBufferStart();

    void onBufferFinish();

    /**
     * A separate single-method interface for passing obstruction views.
     */
    interface ObstructionRegistrar {
        void setObstructions(List<VponObstructView> obstructs);
    }
}
