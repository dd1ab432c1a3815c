/*
 * Handles a tap on the video player's exit button: it closes the shared video through VideoHelper,
 * finishes a FullScreenVideoActivity with its transition, and updates the static post-list refresh
 * flag.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.view.View;

import soldelia.forum.app.FullScreenVideoActivity;

public class ExitButtonClickListener implements View.OnClickListener {
    private final VideoHelper helper;
    private final Activity activity;

    public ExitButtonClickListener(VideoHelper helper, Activity activity) {
        this.helper = helper;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Taps are swallowed while the tutorial layer is in the container, so the user has to
        // dismiss the tutorial first.
        if (helper.isTutorialShowing()) {
            return;
        }
        helper.closeVideoView();
        if (activity instanceof FullScreenVideoActivity) {
            ((FullScreenVideoActivity) activity).supportFinishAfterTransition();
            if (AppUtil.isDiscussApp()) {
                VideoHelper.setShouldRefreshPostList(true);
            }
        } else {
            // Outside the full-screen page the flag is cleared; in full screen outside the discuss
            // app it is left as it was.
            VideoHelper.setShouldRefreshPostList(false);
        }
    }
}
