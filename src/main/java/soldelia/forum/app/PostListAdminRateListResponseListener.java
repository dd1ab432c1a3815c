/*
 * Success path of the admin rate-list request. The response is cast to TModRateListWrapper and the
 * in-progress flag and wait dialog are cleared. If the activity, thread info, post and author all
 * exist, AdminRatePostReasonActivity starts with the list, thread, post, admin flag and post-list
 * label.
 */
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
public class PostListAdminRateListResponseListener implements Response.Listener {
    public final PostListFragment fragment;
    /**
     * The post being rated, fixed when the listener was created. The fragment's thread info, by
     * contrast, is read when the response arrives.
     */
    public final TPost post;

    public PostListAdminRateListResponseListener(PostListFragment postListFragment, TPost post) {
        this.fragment = postListFragment;
        this.post = post;
    }

    @Override
    public void onResponse(Object response) {
        // The raw listener receives Object, so the request must deliver a TModRateListWrapper; any
        // other type makes the cast throw before the flag is cleared.
        final TModRateListWrapper wrapper = (TModRateListWrapper) response;
        // The in-progress flag and the wait dialog are cleared before the lifecycle check. This
        // way they reset even if the fragment has detached.
        this.fragment.isAdminRateListCallInProgress = false;
        AppUtil.closeWaitDialog();
        // If the thread info or the post author is missing, the fetched list is dropped without
        // opening anything.
        if (this.fragment.getLifecycleActivity() != null && this.fragment.mThreadInfo != null && this.post != null && this.post.getAuthor() != null) {
            Intent intent = new Intent(this.fragment.getLifecycleActivity(), AdminRatePostReasonActivity.class);
            intent.putExtra("ARGS_MOD_RATE_LIST_WRAPPER", wrapper);
            intent.putExtra("ARGS_THREAD", this.fragment.mThreadInfo);
            intent.putExtra("ARGS_POST", this.post);
            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.fragment.getLifecycleActivity()).isAdmin());
            intent.putExtra("ARGS_FROM", this.fragment.getString(R.string.xd_ga_postList));
            this.fragment.startActivity(intent);
        }
    }
}
