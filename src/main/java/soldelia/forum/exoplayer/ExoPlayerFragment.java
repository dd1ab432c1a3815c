/*
 * Plays one video whose URL and ids come from the hosting activity's intent extras, optionally
 * inside an IMA ad wrapper. onCreate reads the extras, and onViewCreated may build the ad loader
 * from an ad key before the player exists. The player is then created in onStart on API above 23,
 * or in onResume otherwise, and released in the matching onStop or onPause. Before release, the
 * window and position are saved in resumeWindow and resumePosition so that initializePlayer can
 * seek back. Load and playback errors show a toast and send an error code plus the video URL to
 * generalLog_GenericError, and the host activity must implement
 * OnExoPlayerFragmentViewCreatedListener.
 */
package soldelia.forum.exoplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.ima.ImaAdsMediaSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

import soldelia.forum.ab_test.ABTestManager;
import soldelia.forum.ab_test.AB_GeneralLog;
import soldelia.forum.ads.NWAdManager;
import soldelia.forum.ads.TAdParam;
import soldelia.forum.app.BaseFragment;
import soldelia.forum.app.R;
import soldelia.forum.comm.UserAgentManager;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

public class ExoPlayerFragment extends BaseFragment implements ExtractorMediaSource.EventListener, Player.EventListener, VideoAdPlayer.VideoAdPlayerCallback {

    /**
     * One static meter is shared by every instance of this fragment and is handed to both the
     * default and the HTTP data source factories built below.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    public SimpleExoPlayerView playerView;
    public DefaultTrackSelector trackSelector;
    public SimpleExoPlayer player;
    public View progressView;
    public DataSource.Factory dataSourceFactory;
    public OnExoPlayerFragmentViewCreatedListener mListener;
    /**
     * mVideoUrl is parsed into the playback URI; mFid and mTid are used here only as fields of the
     * error log bundle.
     */
    public String mVideoUrl, mFid, mTid ;

    /**
     * Set when the first ended state triggers the seek back near the end, and cleared 1500 ms
     * after that seek is processed.
     */
    public boolean isStateEndedHandled;
    public Handler mainHandler;
    public ImaAdsLoader imaAdsLoader;
    /**
     * C.INDEX_UNSET in resumeWindow means there is no resume point, so the next prepare starts
     * from the default position.
     */
    public int resumeWindow;
    /**
     * Holds C.TIME_UNSET when the saved window was not seekable.
     */
    public long resumePosition;
    /**
     * When true, no ad is requested in onViewCreated and initializePlayer always uses the plain
     * extractor source.
     */
    public boolean mIsAdsSkippable;
    public int mGid;

    public static ExoPlayerFragment newInstance() {
        return new ExoPlayerFragment();
    }

    public interface OnExoPlayerFragmentViewCreatedListener {
        void onExoPlayerFragmentViewCreated();
    }

    /**
     * Wraps the HTTP factory below, so network URLs carry its user agent and Referer header while
     * the default factory handles other URI schemes.
     */
    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(getContext(), BANDWIDTH_METER, buildHttpDataSourceFactory());
    }

    public HttpDataSource.Factory buildHttpDataSourceFactory() {
        // The user agent passes the app's own user agent string as the application name to
        // Util.getUserAgent.
        DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(Util.getUserAgent(getContext(), UserAgentManager.getUserAgentString(getContext())), BANDWIDTH_METER);
        // Every request made through this factory carries the same fixed Referer header.
        dataSourceFactory.getDefaultRequestProperties().set("Referer", "http://www.forum.example/");
        return dataSourceFactory;
    }

    public void generalLog_GenericError(String errors){
        // Returns without logging when the fragment is detached or has no view, so an error
        // reported after the view is destroyed is dropped.
        if(getLifecycleActivity() == null || getLifecycleActivity().getApplicationContext() == null ||
                getView() == null) return;

        Bundle bundle = new Bundle ();
        bundle.putString(AB_GeneralLog.PARAM_TR_FID, TUtil.Null2Str(mFid));
        bundle.putString(AB_GeneralLog.PARAM_TR_TID, TUtil.Null2Str(mTid));
        if( errors == null) errors = "";
        bundle.putString(AB_GeneralLog.PARAM_TR_ERR,TUtil.Null2Str(errors));
        ABTestManager.getInstance( getLifecycleActivity() )
                .generalLog_GenericError(bundle);
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement the listener; any other host fails at attach with a
        // ClassCastException that names it.
        try {
            mListener = (OnExoPlayerFragmentViewCreatedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement "
                    + OnExoPlayerFragmentViewCreatedListener.class.getName());
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read from the activity's intent, not from fragment arguments; with no extras
        // the activity is finished and no fields are set.
        Bundle bundle = getLifecycleActivity().getIntent().getExtras();
        if (bundle == null) {
            getLifecycleActivity().finish();
            Toast.makeText(getContext(), this.getString(R.string.xd_general_unknown), Toast.LENGTH_SHORT).show();
            return;
        }
        String strGid = bundle.getString("extra-gid");
        // Strips every non-digit character, so for example "g-12a3" becomes "123" and parses to
        // 123, while a missing gid becomes "0".
        strGid = strGid != null ? strGid.replaceAll ("[\\D]", "") : "0";
        mGid = NumberUtil.parseInt(strGid);

        mFid = bundle.getString("extra-fid");
        mTid = bundle.getString("extra-tid");
        mIsAdsSkippable = bundle.getBoolean("extra-exo-skip-ad", false );
        mVideoUrl = bundle.getString("extra-exo-video-url");
        TUtil.log("ExoPlayerFragment", String.format("ExoPlayer source: %s", mVideoUrl));

        // This branch finishes the activity but does not return, so the remaining setup still
        // runs; initializePlayer then returns early for the empty URL.
        if (mVideoUrl == null || mVideoUrl.isEmpty()) {
            Toast.makeText(getContext(), this.getString(R.string.xd_youtube_invalidUrl), Toast.LENGTH_SHORT).show();
            getLifecycleActivity().finish();
        }
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
        // Created on the main thread; it delivers ExtractorMediaSource events and runs the delayed
        // pause in onSeekProcessed.
        mainHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exo_player, container, false);

        progressView = rootView.findViewById(R.id.progressView);
        // The spinner stays visible until the player reports ready or ended, an ad starts, or a
        // player error arrives.
        progressView.setVisibility(View.VISIBLE);

        playerView = (SimpleExoPlayerView) rootView.findViewById(R.id.exoplayerView);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        playerView.requestFocus();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API above 23 the player normally already exists from onStart, so this creates it only
        // while it is still null; on 23 and below it is created here every time the fragment
        // resumes.
        if (Build.VERSION.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT <= 23 && player != null) {
            // The position is saved before release so that the next initializePlayer seeks back;
            // the track selector is dropped so a new one is built with the new player.
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Build.VERSION.SDK_INT > 23 && player != null) {
            updateResumePosition();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onDestroy() {
        // The ad loader survives stop and start cycles and is released only when the fragment is
        // destroyed.
        if (imaAdsLoader != null) {
            imaAdsLoader.release();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadError(IOException error) {
        // Ad and content playback are both stopped on a source load error before the user is told.
        if(imaAdsLoader != null) imaAdsLoader.stopAd();

        if(player != null) player.stop();

        TUtil.logError("ExoPlayerFragment", String.format("onLoadError isNetworkOn: %s, exception: %s, cause: %s", AppUtil.isNetworkAvailable(getContext()),  error.getClass().getSimpleName(), error.getMessage()));
        Toast.makeText(getContext(), this.getString(R.string.xd_general_dataLoadingFail), Toast.LENGTH_SHORT).show();

        String errorCode = null;
        // Classifies by exception type and message text: an HTTP failure mentioning "Unable to
        // connect to" becomes video_no_internet, and a timeout becomes video_read_timeout. A 404
        // response code exception reaches the third check only when its message matches neither
        // earlier phrase; everything else is video_unexpected_error.
        if (error instanceof HttpDataSource.HttpDataSourceException && error.getMessage().contains("Unable to connect to")) {
            errorCode = "video_no_internet";
        } else if (error instanceof HttpDataSource.HttpDataSourceException && error.getMessage().contains("SocketTimeoutException")) {
            errorCode = "video_read_timeout";
        } else if (error instanceof HttpDataSource.InvalidResponseCodeException &&
                error.getMessage().contains("404")) {
            errorCode = "video_no_source";
        } else {
            errorCode = "video_unexpected_error";
        }

        if(errorCode != null) {
            // Logged in the form code|videourl_url, for example "video_read_timeout|videourl_"
            // followed by mVideoUrl.
            generalLog_GenericError( String.format("%s|videourl_%s", errorCode, mVideoUrl) );
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Buffering shows the spinner, while ready and ended hide it; other states leave it
        // unchanged.
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                progressView.setVisibility(View.VISIBLE);
                break;
            case Player.STATE_ENDED:
                if(!isStateEndedHandled) {
                    // Only on the first ended state, playback moves back to 100 ms before the
                    // duration, so a 60000 ms video lands at 59900 ms; the flag stops the same
                    // ended state from seeking again.
                    player.seekTo(player.getDuration()-100);
                    isStateEndedHandled = true;
                }
                progressView.setVisibility(View.GONE);
                // The controller is shown at the end so the user can see the playback controls.
                playerView.showController();
                break;
            case Player.STATE_READY:
                progressView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Any discontinuity, such as a seek or a window change, refreshes the saved resume point.
        updateResumePosition();
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}

    @Override
    public void onVolumeChanged(AdMediaInfo adMediaInfo, int volume) {}

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onRepeatModeChanged(int repeatMode) {}

    @Override
    public void onSeekProcessed() {
        if(isStateEndedHandled) {
            // After the near-end seek, this waits 1500 ms, pauses, and clears the flag so a later
            // ended state seeks again; the null check covers a player released during the delay.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(player != null) {
                        player.setPlayWhenReady(false);
                        player.getPlaybackState();
                    }
                    isStateEndedHandled = false;
                }
            }, 1500);
        }
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}

    @Override
    public void onEnded(AdMediaInfo adMediaInfo) {}

    @Override
    public void onError(AdMediaInfo adMediaInfo) {}

    // IMA 3.22's callback names each ad; the ad's pause, resume, load, buffering and progress need nothing here.
    @Override public void onPause(AdMediaInfo adMediaInfo) {}
    @Override public void onResume(AdMediaInfo adMediaInfo) {}
    @Override public void onLoaded(AdMediaInfo adMediaInfo) {}
    @Override public void onBuffering(AdMediaInfo adMediaInfo) {}
    @Override public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate videoProgressUpdate) {}
    @Override public void onContentComplete() {}

    @Override
    public void onPlay(AdMediaInfo adMediaInfo) {
        // The spinner shown in onCreateView is hidden as soon as an ad starts playing.
        progressView.setVisibility(View.GONE);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        progressView.setVisibility(View.GONE);

        String errorString = null;
        String errorCode = null;
        // Among renderer errors, only decoder initialization failures get a user message and a log
        // code; other renderer causes are only logged.
        if (error.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = error.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null codecInfo means no decoder was created: the code then separates a failed
                // decoder query, a required secure decoder, and a missing decoder for the mime
                // type, and otherwise names the decoder that failed to instantiate.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.xd_video_player_error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired){
                        errorString =
                                getString(R.string.xd_video_player_error_no_secure_decoder,
                                        decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getString(R.string.xd_video_player_error_no_decoder,
                                        decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getString(
                                    R.string.xd_video_player_error_instantiating_decoder,
                                    decoderInitializationException.codecInfo.name);
                }
                errorCode = "video_decode_error";
            }
            TUtil.logError("ExoPlayerFragment", String.format("onPlayerError errorType: ExoPlaybackException.TYPE_RENDERER, exception: %s, cause: %s", cause.getClass().getSimpleName(), cause.getMessage()));
        } else if (error.type == ExoPlaybackException.TYPE_SOURCE) {
            Exception cause = error.getSourceException();
            // Only HTTP failures get a message and the video_no_source code here; other source
            // causes are only logged.
            if (cause instanceof HttpDataSource.HttpDataSourceException) {
                errorString = getString(R.string.xd_video_player_error_load_http_failure);
                errorCode = "video_no_source";
            }
            TUtil.logError("ExoPlayerFragment", String.format("onPlayerError errorType: ExoPlaybackException.TYPE_SOURCE, exception: %s, cause: %s", cause.getClass().getSimpleName(), cause.getMessage()));
        } else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
            Exception cause = error.getUnexpectedException();
            // For unexpected errors, the exception's own message becomes the toast text.
            errorString = cause.getMessage();
            errorCode = "video_unexpected_error";
            TUtil.logError("ExoPlayerFragment", String.format("onPlayerError errorType: ExoPlaybackException.TYPE_UNEXPECTED, exception: %s, cause: %s", cause.getClass().getSimpleName(), cause.getMessage()));
        }

        if (errorString != null) {
            Toast.makeText(getContext(), errorString, Toast.LENGTH_LONG).show();
        }

        if(errorCode != null) {
            generalLog_GenericError( String.format("%s|videourl_%s", errorCode, mVideoUrl) );
        }

        // A stream behind its live window is prepared again from the default position with the
        // resume point cleared; any other error saves the position and shows the controls.
        boolean needToReload = isBehindLiveWindow(error);
        if (needToReload) {
            resumeWindow = C.INDEX_UNSET;
            resumePosition = C.TIME_UNSET;
            initializePlayer();
        } else {
            updateResumePosition();
            playerView.showController();
        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

    /**
     * Requires a non-null player. Negative positions are clamped to 0, and a non-seekable window
     * stores C.TIME_UNSET so that a later seek goes to the window's default position.
     */
    public final void updateResumePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : C.TIME_UNSET;
    }

    public final void initializePlayer() {
        // onCreate has already finished the activity when there is no video URL to play.
        if (mVideoUrl == null || mVideoUrl.isEmpty()) {
            return;
        }
        // An existing player is reused, for example on a reload after a live window error, and
        // only its media source is replaced.
        if (player == null) {
            trackSelector = new DefaultTrackSelector();

            player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
            dataSourceFactory = buildDataSourceFactory();
            player.addListener(this);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
        }

        MediaSource mediaSource;
        // Plain playback is used when ads are skipped or when onViewCreated built no ad loader;
        // otherwise the content is wrapped in an ads source that draws ad UI on the view's overlay
        // frame.
        if(mIsAdsSkippable || imaAdsLoader == null) {
            mediaSource = new ExtractorMediaSource(getVideoUri(),
                    dataSourceFactory, new DefaultExtractorsFactory(), mainHandler, this);

        } else {
            mediaSource = new ImaAdsMediaSource(
                    getContentMediaSource(),
                    dataSourceFactory,
                    imaAdsLoader,
                    playerView.getOverlayFrameLayout());
        }

        // The seek happens before prepare, and resetPosition is false when there is a resume point
        // so the seek is kept. For example, a stop at window 0 and 42000 ms leads to seekTo(0,
        // 42000) and then prepare with resetPosition false.
        boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(resumeWindow, resumePosition);
        }
        player.prepare(mediaSource, !haveResumePosition, false);
    }

    public MediaSource getContentMediaSource(){
        // Builds the same extractor source as the ad-free branch, and it serves as the content
        // inside the ads source.
        return new ExtractorMediaSource(getVideoUri(),
                dataSourceFactory, new DefaultExtractorsFactory(), mainHandler, this);
    }

    public Uri getVideoUri(){
        return Uri.parse(mVideoUrl);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load the video ad unless ads are skipped
        if(!mIsAdsSkippable) {
            // Requests the first ad slot for the VIDEO_CHANNEL page and this gid; the returned key
            // is used as the IMA ad tag URI unless it is "no-ad".
            TAdParam param = new TAdParam();
            param.setPageClassName("VIDEO_CHANNEL");
            param.setGid(String.valueOf(mGid));
            param.setAdSlot(0);
            TAd ad[] = NWAdManager.getInstance(getLifecycleActivity().getApplication()).extractVideoAd(param);
            if (ad != null && ad.length > 0 && !ad[0].getKey().equals("no-ad")) {
                imaAdsLoader = new ImaAdsLoader(getContext(), Uri.parse(ad[0].getKey()));
                imaAdsLoader.addCallback(this);
            }
        }
        // The host is notified only after the ad loader, if any, has been set up.
        if(mListener != null) mListener.onExoPlayerFragmentViewCreated();
    }

    /**
     * Walks the whole cause chain of a source error, so a BehindLiveWindowException wrapped inside
     * another exception still returns true.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }
}
