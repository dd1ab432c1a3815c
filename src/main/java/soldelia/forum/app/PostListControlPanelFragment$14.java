package soldelia.forum.app;

import android.content.Intent;

import soldelia.forum.util.MemberManager;

/**
 * 移动焦点主题
 */
public class PostListControlPanelFragment$14 implements Runnable {
    public final PostListControlPanelFragment this$0;

    public PostListControlPanelFragment$14(PostListControlPanelFragment fragment) {
        this$0 = fragment;
    }

    @Override
    public void run() {
        if (this$0.getLifecycleActivity() != null && this$0.mThread != null && this$0.mThread.getNavigation() != null) {
            Intent intent = new Intent(this$0.getLifecycleActivity(), AdminMoveFocusThreadActivity.class);
            intent.putExtra("ARGS_FID", this$0.mThread.getNavigation().getForum().getFid());
            intent.putExtra("ARGS_THREAD", this$0.mThread);
            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this$0.getLifecycleActivity()).isAdmin());
            this$0.startActivity(intent);
        }
    }
}
