/* A stand-in for the YouTube Android Player API YouTubePlayerView (not served by any registry): no YouTube service here, so it stays empty and answers initialize with onInitializationFailure(SERVICE_MISSING). */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    public YouTubePlayerView(Context context) { super(context); }

    public YouTubePlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // View.post holds the failure until the view is attached to a window.
        post(new Runnable() {
            @Override public void run() {
                listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.SERVICE_MISSING);
            }
        });
    }
}
