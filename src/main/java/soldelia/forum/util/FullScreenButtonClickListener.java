/*
 * Opens the tapped video in the full-screen video page through NaviManager, passing the URL
 * captured when the button was built; taps are ignored while VideoHelper's tutorial layer is
 * showing.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.view.View;

import soldelia.forum.navigation.NaviManager;

public class FullScreenButtonClickListener implements View.OnClickListener {
    private final VideoHelper helper;
    private final Activity activity;
    private final String url;

    public FullScreenButtonClickListener(VideoHelper helper, Activity activity, String url) {
        this.helper = helper;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        if (helper.isTutorialShowing()) {
            return;
        }
        NaviManager.view_fullscreen_Video(activity, url, false);
    }
}
