/*
 * Owns one VponMediaPlayer and the Surface of its TextureView, and connects them in whichever
 * order they arrive. setVideoPath makes a new player and prepares it asynchronously. playVideo and
 * pauseVideo record the wish to play in wantPlay, so a play requested before preparation starts
 * once the player is ready. While playing, a 250 ms task reports progress, and setVponMediaPlayer
 * lets a player move to another view without a new prepare.
 */
package com.evrerio.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.IOException;

import pelvarix.AbsVponVideoView;
import pelvarix.AdLogger;
import pelvarix.ViewershipListener;
import pelvarix.VponMediaPlayer;

/**
 * Plays an in-read video on a TextureView. The player can move to another VponVideoView (full
 * screen and back); the viewership listener hears every playback event.
 */
public class VponVideoView extends AbsVponVideoView implements TextureView.SurfaceTextureListener {
    public VponMediaPlayer mediaPlayer;
    public ViewershipListener viewershipListener;
    public Surface surface;
    /**
     * Set by playVideo and cleared by pauseVideo; it is read when preparation completes to decide
     * whether to start at once.
     */
    public boolean wantPlay = false;

    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (viewershipListener != null) {
                    viewershipListener.onVideoProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                }
                // Reposts itself every 250 ms while playing, and stops rescheduling once the
                // player stops playing or is gone; a 30 s video gives about 120 progress reports.
                postDelayed(this, 250);
            }
        }
    };

    public VponVideoView(Context context) {
        super(context);
        setupViews();
    }

    public VponVideoView(Context context, AttributeSet attrs) {
        // Unlike the one-argument constructor, this one does not build the texture; setVideoPath
        // builds it on first use.
        super(context, attrs);
    }

    @Override
    public void setupViews() {
        // Runs at most once per view, since a second call would add a second texture and click
        // listener.
        if (videoTexture != null) {
            return;
        }
        videoTexture = new TextureView(getContext());
        videoTexture.setSurfaceTextureListener(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(videoTexture, 0, params);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewershipListener != null) {
                    viewershipListener.onVideoClick();
                }
            }
        });
    }

    public void setVideoViewershipListener(ViewershipListener listener) {
        viewershipListener = listener;
    }

    public VponMediaPlayer getVponMediaPlayer() {
        return mediaPlayer;
    }

    public void setVponMediaPlayer(VponMediaPlayer player) {
        mediaPlayer = player;
        // With no surface yet, onSurfaceTextureAvailable attaches it once the texture is ready.
        if (player != null && surface != null) {
            player.setSurface(surface);
        }
    }

    public void setVideoPath(String path) throws IOException {
        setupViews();
        // Any previous player is released first, and its progress task stopped, so only one player
        // belongs to this view.
        releaseVideo();
        mediaPlayer = new VponMediaPlayer();
        // The callbacks use this local, not the field, so they still act on this player if the
        // field is later replaced.
        final VponMediaPlayer player = mediaPlayer;
        player.setDataSource(path);
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setOnPreparedListener(mp -> {
            player.setReady(true);
            if (viewershipListener != null) {
                viewershipListener.onVideoPrepared(player);
            }
            // Starts now only if playVideo was called before preparation finished and no
            // pauseVideo came after it.
            if (wantPlay) {
                playVideo();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (viewershipListener != null) {
                viewershipListener.onVideoComplete();
            }
        });
        player.prepareAsync();
    }

    public void playVideo() {
        // Set before the checks, so a call on a player that is not yet prepared is remembered and
        // honoured when preparation ends.
        wantPlay = true;
        if (mediaPlayer == null || !mediaPlayer.isPrepared() || mediaPlayer.isPlaying() || mediaPlayer.isCompleted()) {
            return;
        }
        // The first start reports onVideoStart with the duration, and with 1 for sound or 0 when
        // muted; later starts report onVideoResume.
        boolean first = !mediaPlayer.started;
        mediaPlayer.setInViewport(true);
        mediaPlayer.start();
        mediaPlayer.setPaused(false);
        if (viewershipListener != null) {
            if (first) {
                viewershipListener.onVideoStart(mediaPlayer.getDuration(), mediaPlayer.isMuted() ? 0 : 1);
            } else {
                viewershipListener.onVideoResume();
            }
        }
        // Removing before posting keeps exactly one progress task queued, however often play is
        // called.
        removeCallbacks(progressTask);
        post(progressTask);
    }

    public void pauseVideo() {
        wantPlay = false;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.setPaused(true);
            mediaPlayer.setSavedPosition(mediaPlayer.getCurrentPosition());
            if (viewershipListener != null) {
                viewershipListener.onVideoPause();
            }
        }
        if (mediaPlayer != null) {
            mediaPlayer.setInViewport(false);
        }
    }

    public void resumeVideo() {
        if (mediaPlayer != null && mediaPlayer.isInViewport()) {
            playVideo();
        }
    }

    public void releaseVideo() {
        removeCallbacks(progressTask);
        if (mediaPlayer != null) {
            // A release that throws IllegalStateException is only logged; the field is cleared
            // either way, so later calls see no player.
            try {
                mediaPlayer.release2();
            } catch (IllegalStateException e) {
                AdLogger.error("VponVideoView", "release failed", e);
            }
            mediaPlayer = null;
        }
    }

    public void adjustVideoLayout(RelativeLayout.LayoutParams params) {
        if (videoTexture != null) {
            videoTexture.setLayoutParams(params);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Dropped so that a player set afterwards waits for a new texture; returning true lets the
        // TextureView release its SurfaceTexture.
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
