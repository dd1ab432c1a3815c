/*
 * Builds its UI in code: a full-size VideoView, a Skip button at the bottom end, and a centred
 * Replay and Close row over a black frame. startLoading wires the player and starts a main-thread
 * loop that reports progress every 250 ms and reveals Skip. pause and resume carry the position in
 * resumeTime, and skip, close and errors all stop the loop and the player before telling the
 * listener.
 */
package com.evlerio.imadsdk.video_interstitial.view;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

/**
 * Plays the cached video full screen. A tap on the video engages (opens the ad's link); Skip shows
 * after the skip time when the ad is skippable; at the end Replay and Close show.
 */
public class IMAdVideoInterstitialView extends FrameLayout {

    public interface VideoInterstitialListener {
        void onAdReplay();
        void onAdEngage();
        void onAdSkip();
        void onAdStop();
        void onAdPlayback(int currentPosition, int duration);
    }

    static final int PROGRESS_INTERVAL_MS = 250;

    public VideoView videoView;
    public Button skipButton;
    public LinearLayout endButtons;
    public VideoInterstitialListener callback;
    /**
     * Main looper, so the loop touches the VideoView on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Milliseconds to seek to when playback starts or resumes; pause updates it.
     */
    public int resumeTime;
    public boolean skippable;
    public int skipTime;
    public boolean loaded = false;

    public final Runnable progress = new Runnable() {
        @Override
        public void run() {
            // While paused or unprepared the loop only reschedules itself; position and duration
            // are in ms.
            if (videoView.isPlaying()) {
                int position = videoView.getCurrentPosition();
                int duration = videoView.getDuration();
                // Ticks with a duration of 0 or less send no report.
                if (callback != null && duration > 0) callback.onAdPlayback(position, duration);
                // With skipTime 5000, Skip shows at the first tick at or past 5 s, up to 250 ms
                // late; this loop never hides it.
                if (skippable && position >= skipTime) skipButton.setVisibility(VISIBLE);
            }
            // Reposts unconditionally until pause or stopPlayback removes it; resume removes it
            // before posting, so it never adds a second loop.
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public IMAdVideoInterstitialView(IMAdVideoInterstitialActivity activity, int resumeTime, boolean skippable,
                                     int skipTime) {
        super(activity);
        this.resumeTime = resumeTime;
        this.skippable = skippable;
        this.skipTime = skipTime;
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(activity);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // A tap on the video engages; the buttons, added later, lie on top and take their own
        // taps.
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onAdEngage();
            }
        });

        skipButton = button(activity, "Skip");
        skipButton.setVisibility(GONE);
        addView(skipButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player and the loop stop before the listener hears; onAdSkip precedes
                // onAdStop.
                stopPlayback();
                if (callback != null) {
                    callback.onAdSkip();
                    callback.onAdStop();
                }
            }
        });

        endButtons = new LinearLayout(activity);
        endButtons.setVisibility(GONE);
        Button replay = button(activity, "Replay");
        Button close = button(activity, "Close");
        endButtons.addView(replay);
        endButtons.addView(close);
        addView(endButtons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        replay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The end row hides first; onAdReplay is sent before the restart from 0.
                endButtons.setVisibility(GONE);
                if (callback != null) callback.onAdReplay();
                videoView.seekTo(0);
                videoView.start();
            }
        });
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback();
                if (callback != null) callback.onAdStop();
            }
        });
    }

    static Button button(IMAdVideoInterstitialActivity activity, String text) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xCC333333);
        return button;
    }

    public void setCallback(VideoInterstitialListener callback) {
        this.callback = callback;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void startLoading(String path) {
        loaded = true;
        // Listeners are set before setVideoPath so that the prepare it starts finds them; the loop
        // starts at once and idles until playback begins.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A nonzero resumeTime, for example 12000 from the constructor, makes playback
                // start at 12 s instead of 0.
                if (resumeTime > 0) videoView.seekTo(resumeTime);
                videoView.start();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Reports a position equal to the duration, which the 250 ms loop may have missed;
                // the end row then replaces Skip.
                if (callback != null) callback.onAdPlayback(mp.getDuration(), mp.getDuration());
                skipButton.setVisibility(GONE);
                endButtons.setVisibility(VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayback();
                if (callback != null) callback.onAdStop();
                // Returning true marks the error as handled, so the VideoView shows no error
                // dialog and calls no completion listener.
                return true;
            }
        });
        videoView.setVideoPath(path);
        handler.post(progress);
    }

    public void pause() {
        handler.removeCallbacks(progress);
        // Saves the position only while playing, so a second pause, or one after the end, keeps
        // the earlier resumeTime.
        if (videoView.isPlaying()) {
            resumeTime = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    public void resume() {
        // After the end the video stays stopped with Replay and Close showing.
        if (endButtons.getVisibility() == VISIBLE) return;
        videoView.seekTo(resumeTime);
        videoView.start();
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    void stopPlayback() {
        handler.removeCallbacks(progress);
        videoView.stopPlayback();
    }
}
