package soldelia.forum.app;

import android.view.View;

import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Opens the thread for a latest-list cell. Reply cells jump to their post.
 */
public class UserProfileFragment$53 implements View.OnClickListener {

    public final UserProfileFragment this$0;
    public final TThread val$thread;
    public final boolean val$isThreadCell;

    public UserProfileFragment$53(UserProfileFragment this$0, TThread tThread, boolean isThreadCell) {
        this.this$0 = this$0;
        this.val$thread = tThread;
        this.val$isThreadCell = isThreadCell;
    }

    @Override
    public void onClick(View v) {
        // The URL always opens page 1. For example, tid 123 gives "viewthread.php?page=1&tid=123".
        // A reply cell with pid 456 adds "#pid456".
        String url = String.format("%1$sviewthread.php?page=%2$s%3$s%4$s", new Object[]{"http://www.forum.example/", "1", ForumHelper.newBuilderFromString("&tid=").append(this.val$thread.getTid()).toString(), this.val$isThreadCell ? "" : ForumHelper.newBuilderFromString("#pid").append(this.val$thread.getPid()).toString()});
        int galleryCode = UserProfileFragment.INTENT_CODE_GALLERY;
        if (this.this$0.getLifecycleActivity() != null && url != null) {
            TUtil.log(this.this$0.TAG, "landToThread url " + url);
            // Routing goes through handleUrl, so the URL is treated like any other link in the
            // app.
            NaviManager.handleUrl(this.this$0.getLifecycleActivity(), url, null, false, this.this$0.getScreenName(), null);
        }
    }
}
