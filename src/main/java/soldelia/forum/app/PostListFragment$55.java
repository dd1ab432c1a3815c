package soldelia.forum.app;

import android.content.Intent;

import com.android.volley.Response;

import soldelia.forum.dto.TModRateListWrapper;
import soldelia.forum.dto.TPost;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.MemberManager;

/**
 * Success callback for the admin rate-list request. It opens the rate-reason screen with the
 * returned list.
 */
public class PostListFragment$55 implements Response.Listener {
    public final PostListFragment partially;
    public final TPost post;

    public PostListFragment$55(PostListFragment postListFragment, TPost tPost) {
        this.partially = postListFragment;
        this.post = tPost;
    }

    @Override
    public void onResponse(Object response) {
        final TModRateListWrapper wrapper = (TModRateListWrapper) response;
        // The in-progress flag and the wait dialog are cleared before the lifecycle check. This
        // way they reset even if the fragment has detached.
        this.partially.isAdminRateListCallInProgress = false;
        AppUtil.closeWaitDialog();
        // If the thread info or the post author is missing, the fetched list is dropped without
        // opening anything.
        if (this.partially.getLifecycleActivity() != null && this.partially.mThreadInfo != null && this.post != null && this.post.getAuthor() != null) {
            Intent intent = new Intent(this.partially.getLifecycleActivity(), AdminRatePostReasonActivity.class);
            intent.putExtra("ARGS_MOD_RATE_LIST_WRAPPER", wrapper);
            intent.putExtra("ARGS_THREAD", this.partially.mThreadInfo);
            intent.putExtra("ARGS_POST", this.post);
            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.partially.getLifecycleActivity()).isAdmin());
            intent.putExtra("ARGS_FROM", this.partially.getString(R.string.xd_ga_postList));
            this.partially.startActivity(intent);
        }
    }
}
