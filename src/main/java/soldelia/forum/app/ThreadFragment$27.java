package soldelia.forum.app;

import android.view.View;

import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;

/**
 * Logs the recommendation click with "y" for this forum, then calls updateFav. Hiding the sheet
 * without subscribing logs "n" instead.
 */
public class ThreadFragment$27 implements View.OnClickListener {
    public final ThreadFragment this$0;

    public ThreadFragment$27(ThreadFragment threadFragment) {
        this.this$0 = threadFragment;
    }

    @Override
    public void onClick(View view) {
        GAHelper.log_click_on_recommend_fid(this.this$0.getActivity(), this.this$0.mFid, ForumTreeManager.getForumNameByFid(this.this$0.getActivity(), this.this$0.mFid), "y");
        this.this$0.updateFav();
    }
}
