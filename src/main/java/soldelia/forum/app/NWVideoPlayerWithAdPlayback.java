/*
 * Implements the IMA VideoAdPlayer and ContentProgressProvider over a single VideoView.
 * mIsAdDisplayed says which stream the view holds, and every callback and progress query branches
 * on it. loadAd and pauseContentForAdPlayback switch to ad mode; resumeContentAfterAdPlayback
 * switches back and restarts the content at the saved position. Media player events reach the
 * registered ad callbacks only in ad mode, except completion, which in content mode goes to the
 * content-complete listener and to each callback's onContentComplete.
 */
package soldelia.forum.app;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * One video view that plays the content and, in between, the IMA ads (VideoPlayerController
 * drives it), with the ad UI container laid over it. While an ad shows, the content position is
 * kept and the content starts again from it.
 */
public class NWVideoPlayerWithAdPlayback extends FrameLayout {

    /**
     * Told when the content video, not an ad, plays to its end.
     */
    public interface OnContentCompleteListener {
        void onContentComplete();
    }

    public VideoView mVideoPlayer;
    public ViewGroup mAdUiContainer;
    /**
     * True while the view holds an ad. It picks the branch in every listener and progress query
     * below.
     */
    public boolean mIsAdDisplayed;
    public String mContentVideoUrl;
    /**
     * Content position in milliseconds, kept across an ad. While an ad shows, seek writes here
     * instead of moving the view.
     */
    public int mSavedContentVideoPosition;
    /**
     * Kept apart from the ad-break position; only savePosition and restorePosition use it.
     */
    public int mSavedVideoPosition;
    /**
     * The ad last given to loadAd. It is passed back in every ad callback.
     */
    public AdMediaInfo mAdMediaInfo;
    public OnContentCompleteListener mOnContentCompleteListener;
    /**
     * Callbacks registered through addCallback; each player event is sent to all of them in order.
     */
    public final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>();
    public VideoAdPlayer mVideoAdPlayer;
    public ContentProgressProvider mContentProgressProvider;

    public NWVideoPlayerWithAdPlayback(Context context) {
        this(context, null);
    }

    public NWVideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoPlayer = new VideoView(context);
        // Added first, so the ad UI container added next sits above the video.
        addView(mVideoPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mAdUiContainer = new FrameLayout(context);
        addView(mAdUiContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mVideoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Preparation is reported as loaded only for an ad; content preparation sends no
                // callback.
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onLoaded(mAdMediaInfo);
                    }
                }
            }
        });
        mVideoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // An ad that ends hands over to the SDK; the content that ends lets the ads after
                // it play.
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onEnded(mAdMediaInfo);
                    }
                } else {
                    if (mOnContentCompleteListener != null) {
                        mOnContentCompleteListener.onContentComplete();
                    }
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onContentComplete();
                    }
                }
            }
        });
        mVideoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Content errors send no callback at all.
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onError(mAdMediaInfo);
                    }
                }
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and does not call the completion listener.
                return true;
            }
        });

        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
                // Ad mode is set before the path, so the onPrepared that follows for this path
                // reports onLoaded.
                mAdMediaInfo = adMediaInfo;
                mIsAdDisplayed = true;
                mVideoPlayer.setVideoPath(adMediaInfo.getUrl());
            }

            @Override
            public void playAd(AdMediaInfo adMediaInfo) {
                mVideoPlayer.start();
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onPlay(adMediaInfo);
                }
            }

            @Override
            public void pauseAd(AdMediaInfo adMediaInfo) {
                mVideoPlayer.pause();
                for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                    callback.onPause(adMediaInfo);
                }
            }

            @Override
            public void stopAd(AdMediaInfo adMediaInfo) {
                // Stopping only halts the view. mIsAdDisplayed stays true until
                // resumeContentAfterAdPlayback clears it.
                mVideoPlayer.stopPlayback();
            }

            @Override
            public void release() {
            }

            @Override
            public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.add(videoAdPlayerCallback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                mAdCallbacks.remove(videoAdPlayerCallback);
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                // Not ready in content mode or while the duration is unknown, for example before
                // the ad is prepared, when getDuration is -1.
                if (!mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
            }

            @Override
            public int getVolume() {
                // A VideoView plays at the media volume: full.
                return 100;
            }
        };

        mContentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                // The mirror of getAdProgress: progress is ready only in content mode with a known
                // duration, and during an ad the content reports not ready.
                if (mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
            }
        };
    }

    public boolean getIsAdIsDisplayed() {
        return mIsAdDisplayed;
    }

    public void setOnContentCompleteListener(OnContentCompleteListener listener) {
        mOnContentCompleteListener = listener;
    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider;
    }

    public void setContentVideoUrl(String contentVideoUrl) {
        mContentVideoUrl = contentVideoUrl;
    }

    /**
     * Keeps the content position and stops the content, so the view is free for the ad.
     */
    public void pauseContentForAdPlayback() {
        // The position is saved only in content mode, so a second call during an ad keeps the
        // first value; for example, 30000 ms stays 30000.
        if (!mIsAdDisplayed) {
            mSavedContentVideoPosition = mVideoPlayer.getCurrentPosition();
        }
        mVideoPlayer.stopPlayback();
        // Set here as well, so the listeners treat the view as holding an ad even before loadAd
        // runs.
        mIsAdDisplayed = true;
    }

    /**
     * Plays the content again from where the ad stopped it; without a content URL nothing plays.
     */
    public void resumeContentAfterAdPlayback() {
        // Cleared first, so the view leaves ad mode even when there is no URL to play.
        mIsAdDisplayed = false;
        if (TextUtils.isEmpty(mContentVideoUrl)) {
            return;
        }
        mVideoPlayer.setVideoPath(mContentVideoUrl);
        // VideoView remembers a seekTo made right after setVideoPath and applies it once the media
        // is prepared.
        mVideoPlayer.seekTo(mSavedContentVideoPosition);
        mVideoPlayer.start();
    }

    /**
     * Saves the position of whatever the view is playing, ad or content, for restorePosition.
     */
    public void savePosition() {
        mSavedVideoPosition = mVideoPlayer.getCurrentPosition();
    }

    public void restorePosition() {
        mVideoPlayer.seekTo(mSavedVideoPosition);
    }

    public void pause() {
        mVideoPlayer.pause();
    }

    public void play() {
        mVideoPlayer.start();
    }

    /**
     * The content position in milliseconds; while an ad shows, the position the content stopped at.
     */
    public int getCurrentContentTime() {
        // For example, content stopped at 30000 ms for an ad reports 30000 for as long as the ad
        // plays.
        return mIsAdDisplayed ? mSavedContentVideoPosition : mVideoPlayer.getCurrentPosition();
    }

    public void seek(int positionMs) {
        // During an ad, seeking only moves the saved content position, which
        // resumeContentAfterAdPlayback then seeks to.
        if (mIsAdDisplayed) {
            mSavedContentVideoPosition = positionMs;
        } else {
            mVideoPlayer.seekTo(positionMs);
        }
    }
}
