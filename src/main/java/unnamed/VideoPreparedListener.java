/*
 * Runs once the dialog's MediaPlayer is ready. It hands the player to the dialog, loops playback
 * and, when a mask view exists, starts its fade.
 */
package unnamed;

import android.media.MediaPlayer;
import android.view.animation.AlphaAnimation;

import soldelia.forum.app.DlgIntroPostListSwipe;
import soldelia.forum.app.DlgIntroPostListSwipeAnimationListener;

/**
 * Keeps the prepared player on the dialog and loops the swipe video. The mask over the video
 * fades out, and DlgIntroPostListSwipeAnimationListener hides it when the fade ends.
 */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final DlgIntroPostListSwipe dialog;

    public VideoPreparedListener(DlgIntroPostListSwipe dialog) {
        this.dialog = dialog;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        DlgIntroPostListSwipe dialog = this.dialog;
        // From here on the dialog holds the player it received in this callback.
        dialog.mediaPlayer = mediaPlayer;
        mediaPlayer.setLooping(true);
        // With no mask view, the video shows without any fade.
        if (dialog.videoviewMask != null) {
            // Opaque to transparent over 300 ms. fillAfter is not set, so the mask would return to
            // full opacity at the end unless the listener hides it.
            AlphaAnimation fadeOut = new AlphaAnimation(1.0F, 0.0F);
            fadeOut.setDuration(300L);
            fadeOut.setAnimationListener(new DlgIntroPostListSwipeAnimationListener(dialog));
            dialog.videoviewMask.startAnimation(fadeOut);
        }
    }
}
