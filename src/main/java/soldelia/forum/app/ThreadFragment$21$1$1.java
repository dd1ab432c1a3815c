package soldelia.forum.app;

import android.view.View;

import com.android.volley.Response;

import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.ForumAdminUtil;

/**
 * Success handler for the highlight request. It ignores the reply if the fragment is detached or
 * the status is missing. Otherwise it hides progress, shows the status message, refreshes the
 * admin session and reloads the thread colour.
 */
public class ThreadFragment$21$1$1 implements Response.Listener<TStatusWrapper> {
    public final ThreadFragment$21$1 this$2;

    public ThreadFragment$21$1$1(ThreadFragment$21$1 threadFragment$21$1) {
        this.this$2 = threadFragment$21$1;
    }

    @Override
    public void onResponse(TStatusWrapper response) {
        if (this.this$2.this$1.this$0.getActivity() != null && response != null) {
            if (response.getStatus() != null) {
                this.this$2.this$1.this$0.mProgressView.setVisibility(View.GONE);
                AppUtil.showToastStatusMsg(this.this$2.this$1.this$0.getActivity(), response, null);
                ForumAdminUtil.updateAdminSession();
                this.this$2.this$1.this$0.getColorCodeAndRefresh(this.this$2.this$1.val$thread);
            }
        }
    }
}
