/*
 * When the YouTube player cannot initialize, the failure is logged and youtube_url is opened with
 * an ACTION_VIEW intent, provided some app can handle it. The screen then closes. A subclass
 * supplies the player view through getYouTubePlayerProvider and has to set youtube_url before a
 * failure is reported; otherwise only the close happens.
 */
package soldelia.forum.app;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import soldelia.forum.util.TUtil;

/**
 * Base of the YouTube player screen: when the player cannot start, the video (youtube_url) opens
 * in the YouTube app or the browser instead, and this screen closes.
 */
public abstract class YouTubeFailureRecoveryActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener {

    /**
     * Read only when initialization fails; while it is null, no fallback intent is built.
     */
    public String youtube_url;
    public String mVideoId;

    /**
     * The view that holds the player.
     */
    public abstract YouTubePlayer.Provider getYouTubePlayerProvider();

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        TUtil.logError("YouTubeFailureRecoveryActivity", "YouTube player failed to start: " + result);
        if (youtube_url != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(youtube_url));
                if (TUtil.isActivityExistWhenStartActivity(this, intent)) {
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                TUtil.printException(e);
            }
        }
        // Runs on every path, including a null url, no handler or a caught exception, so a failed
        // player never leaves an empty screen open.
        finish();
    }
}
