/*
 * Works as a pass-through screen: it opens the ratings URL in the in-app browser and then always
 * finishes at once, whether or not it had a thread id.
 */
package soldelia.forum.app;

import android.os.Bundle;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.TUtil;

/**
 * Shows the ratings a post received (ARGS_TID, ARGS_PID). The forum API has no call for it, so the forum's own page for it opens in the
 * in-app browser, and this screen steps aside.
 */
public class AdminViewRatingsActivity extends BaseActivity {

    public static final String URL_PATTERN = "https://www.forum.example/misc.php?action=viewratings&tid=%s&pid=%s";

    public static String getUrl(String tid, String pid) {
        // A missing pid goes through Null2Str, so the URL does not get the text "null" that
        // String.format would insert; tid is used as given.
        return String.format(URL_PATTERN, tid, TUtil.Null2Str(pid));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tid = getIntent() != null ? getIntent().getStringExtra("ARGS_TID") : null;
        String pid = getIntent() != null ? getIntent().getStringExtra("ARGS_PID") : null;
        // Without a thread id nothing opens and the screen just closes.
        if (tid != null) {
            NaviManager.viewInAppBrowser(this, getUrl(tid, pid));
        }
        finish();
    }
}
