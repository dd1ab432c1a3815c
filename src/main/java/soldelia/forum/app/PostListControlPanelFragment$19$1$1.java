package soldelia.forum.app;

import com.android.volley.Response;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;

public class PostListControlPanelFragment$19$1$1 implements Response.Listener {
    public final PostListControlPanelFragment$19$1 this$2;

    public PostListControlPanelFragment$19$1$1(PostListControlPanelFragment$19$1 dialogListener) {
        this$2 = dialogListener;
    }

    @Override
    public void onResponse(Object response) {
        TStatusWrapper statusWrapper = (TStatusWrapper) response;
        // It does nothing if the fragment has lost its activity.
        if (this.this$2.this$1.this$0.getLifecycleActivity() != null) {
            // The wait dialog is closed only when a status is present. The admin session is then
            // refreshed and RefreshColorNow is posted for this thread id.
            if (statusWrapper != null && statusWrapper.getStatus() != null) {
                AppUtil.closeWaitDialog();
                AppUtil.showToastStatusMsg(this.this$2.this$1.this$0.getLifecycleActivity(), statusWrapper, null);
                ForumAdminUtil.updateAdminSession();
                EventBus.getDefault().post(new ThreadFragment.RefreshColorNow(this.this$2.this$1.this$0.mThread.getTid()));
            }
        }
    }
}
