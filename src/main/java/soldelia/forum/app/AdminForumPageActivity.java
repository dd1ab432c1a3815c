/*
 * Runs one fixed sequence in onCreate: it asks the subclass for the page address, opens it in the
 * in-app browser when there is one, and then finishes. The screen therefore never shows its own
 * layout. getThreadModerateUrl() gives subclasses the common moderation address, built from the
 * serialized thread in ARGS_THREAD.
 */
package soldelia.forum.app;

import android.os.Bundle;

import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;

/**
 * Base of the moderators' screens whose action the forum API has no call for: the forum's own
 * moderation page for the action opens in the in-app browser, where the moderator gives the
 * reason and confirms, and this screen steps aside. Subclasses build the page's address from the
 * extras they are started with (ARGS_FID, ARGS_THREAD, ARGS_POST).
 */
public abstract class AdminForumPageActivity extends BaseActivity {

    public static final String FORUM_HOST = "https://www.forum.example/";

    /**
     * The page's address, or null when the extras lack what it needs.
     */
    public abstract String getPageUrl();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getPageUrl();
        if (url != null) {
            NaviManager.viewInAppBrowser(this, url);
        }
        finish();
    }

    /**
     * topicadmin.php's moderation page of one thread for the given operation.
     */
    public final String getThreadModerateUrl(String operation) {
        TThread thread = getIntent() != null ? (TThread) getIntent().getSerializableExtra("ARGS_THREAD") : null;
        // No thread, or a thread without a tid, gives no address, and onCreate then just finishes.
        if (thread == null || thread.getTid() == null) {
            return null;
        }
        String fid = getIntent().getStringExtra("ARGS_FID");
        // ARGS_FID wins; otherwise the thread's own fid is used.
        if (fid == null) {
            fid = thread.getFid();
        }
        // The operation, fid and tid fill the query in that order, after FORUM_HOST.
        return String.format("%stopicadmin.php?action=moderate&operation=%s&fid=%s&tid=%s", FORUM_HOST, operation, fid, thread.getTid());
    }
}
