/*
 * Builds its whole view tree in the constructor: a black full-screen frame holding the VideoView
 * and a top-end row of buttons. It then stretches the window to the screen, wires the playback
 * listeners, sets the video URI and calls show(), so creating the object displays it. Playback
 * starts from the prepared listener, and any dismiss stops it.
 */
package com.elmefen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.VideoView;

/**
 * Full-screen player of an inline video ad, opened from the banner and shown at once. It goes on
 * from the banner player's position (currentPlayerTime, seconds), restarts from the start when
 * the user already asked for a replay, and offers "see more" (the advertiser's page, with the
 * click tracker) and close. The activity tracker is logged when the video plays to its end.
 */
public class VideoAdBrowser extends CustomDialog {
    private final VideoView videoView;

    public VideoAdBrowser(final Context context, final Commons.Language language, final CommonXMLHandler.AdRoot adItem,
                          View.OnClickListener onClickListener, AdControl.OnDialogCreateListener onDialogCreateListener,
                          String videoLink, final String seeMoreURL, double currentPlayerTime,
                          final String clickTracker, final String activityTracker, int bannerID,
                          boolean replayAlreadyClicked) {
        super(context, onDialogCreateListener);
        Config.LogDebug("VideoAdBrowser", "banner " + bannerID + " video " + videoLink);
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The see-more button is added only for a non-empty URL. Close is always added, so the row
        // is never empty.
        if (seeMoreURL != null && seeMoreURL.length() > 0) {
            Button seeMore = new Button(context);
            seeMore.setText("See more");
            seeMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click tracker is logged before the page is opened, so it is recorded
                    // even when no app can handle the URL.
                    Commons.logAdEvent(clickTracker, "Click Tracker", context);
                    try {
                        // NEW_TASK lets the view intent start from a Context that may not be an
                        // Activity.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(seeMoreURL))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (ActivityNotFoundException e) {
                        // A failed launch is only logged, and the dialog stays open.
                        Config.LogDebug("VideoAdBrowser", language.FAILED_OPEN_LINK);
                    }
                }
            });
            buttons.addView(seeMore);
        }
        Button close = new Button(context);
        close.setText(language.CLOSE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        buttons.addView(close);
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setContentView(root);
        // setLayout after setContentView replaces the dialog's default wrap-content window size
        // with the full screen.
        if (getWindow() != null) {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // currentPlayerTime is in seconds, so 12.5 becomes 12500 ms, and the cast drops fractions
        // of a millisecond. A replay the user already asked for starts at 0.
        final int startMs = replayAlreadyClicked ? 0 : (int) (currentPlayerTime * 1000);
        // The listeners are set before setVideoURI below begins loading, so the seek and start run
        // once the media is prepared.
        videoView.setOnPreparedListener(mp -> {
            videoView.seekTo(startMs);
            videoView.start();
        });
        // Fires only when playback reaches the end. A user who closes early logs no activity.
        videoView.setOnCompletionListener(mp -> Commons.logAdEvent(activityTracker, "Activity Tracker", context));
        // Stops playback on every dismiss, whether it comes from the close button or from back.
        setOnDismissListener(d -> videoView.stopPlayback());
        // With a null link no URI is set, so onPrepared never runs and the dialog shows only black
        // with its buttons.
        if (videoLink != null) videoView.setVideoURI(Uri.parse(videoLink));
        show();
    }
}
