/*
 * Builds a viewthread URL from the TThread bound to one latest-list cell and passes it to
 * NaviManager.handleUrl with the fragment's screen name. isThreadCell decides whether the URL
 * stops at the thread's first page or adds a post anchor.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Opens the thread for a latest-list cell. Reply cells jump to their post.
 */
public class UserProfileLatestCellClickListener implements View.OnClickListener {

    public final UserProfileFragment fragment;
    public final TThread thread;
    /**
     * True for thread cells, and false for reply cells, which add a #pid anchor from getPid.
     */
    public final boolean isThreadCell;

    public UserProfileLatestCellClickListener(UserProfileFragment fragment, TThread thread, boolean isThreadCell) {
        this.fragment = fragment;
        this.thread = thread;
        this.isThreadCell = isThreadCell;
    }

    @Override
    public void onClick(View v) {
        // The URL always opens page 1. For example, tid 123 gives "viewthread.php?page=1&tid=123".
        // A reply cell with pid 456 adds "#pid456".
        String url = String.format("%1$sviewthread.php?page=%2$s%3$s%4$s", new Object[]{"http://www.forum.example/", "1", ForumHelper.newBuilderFromString("&tid=").append(this.thread.getTid()).toString(), this.isThreadCell ? "" : ForumHelper.newBuilderFromString("#pid").append(this.thread.getPid()).toString()});
        // String.format never returns null, so the check that decides anything is the attached
        // activity.
        if (this.fragment.getLifecycleActivity() != null && url != null) {
            // The full URL is logged under the fragment's TAG before navigation.
            TUtil.log(this.fragment.TAG, "landToThread url " + url);
            // Routing goes through handleUrl, so the URL is treated like any other link in the
            // app.
            NaviManager.handleUrl(this.fragment.getLifecycleActivity(), url, null, false, this.fragment.getScreenName(), null);
        }
    }
}
