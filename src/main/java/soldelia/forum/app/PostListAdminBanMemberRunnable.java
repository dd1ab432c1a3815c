/*
 * Launches AdminBanMemberReasonActivity for one post's author. The intent extras carry the
 * author's username, the post's ids and number, and admin and moderator flags. Nothing is launched
 * unless an activity is attached and the post and its author exist.
 */
package soldelia.forum.app;

import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;

import soldelia.forum.dto.TPost;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PostListUtil;

import unnamed.ForumHelper;

/**
 * Opens the ban-member screen for the author of the given post.
 */
public class PostListAdminBanMemberRunnable implements Runnable {
    public final PostListFragment fragment;
    public final TPost post;

    public PostListAdminBanMemberRunnable(PostListFragment postListFragment, TPost post) {
        this.fragment = postListFragment;
        this.post = post;
    }

    @Override
    public void run() {
        // Needs the author's username for the request, so it is skipped if the post has no author.
        if (this.fragment.getLifecycleActivity() != null && this.post != null && this.post.getAuthor() != null) {
            // Logs the whole post, serialized with Gson, at error level before launching.
            Log.e(PostListFragment.TAG, ForumHelper.newBuilderFromString("run: ").append(new Gson().toJson(this.post)).toString());
            Intent intent = new Intent(this.fragment.getLifecycleActivity(), AdminBanMemberReasonActivity.class);
            intent.putExtra("ARGS_USERNAME", this.post.getAuthor().getUsername());
            // The admin and moderator flags are read when the action runs. They are not captured
            // when the runnable is created.
            intent.putExtra("ARGS_ADMIN", MemberManager.getInstance(this.fragment.getLifecycleActivity()).isAdmin());
            intent.putExtra("ARGS_FROM", this.fragment.getString(R.string.xd_ga_postList));
            // The fid, tid and pid come from the post itself, not from the fragment's navigation,
            // so they describe the post being acted on.
            intent.putExtra("ARGS_FID", this.post.getFid());
            intent.putExtra("ARGS_TID", this.post.getTid());
            intent.putExtra("ARGS_PID", this.post.getPid());
            intent.putExtra("ARGS_NUMBER", this.post.getNumber());
            // The moderator flags come from the current thread info, not from the post.
            intent.putExtra("ARGS_IS_MODERATOR", PostListUtil.isModerator(this.fragment.getThreadInfo()));
            intent.putExtra("ARGS_IS_SENIOR_MODERATOR", PostListUtil.isSeniorModerator(this.fragment.getThreadInfo()));
            // Launched through the fragment rather than directly through the activity.
            this.fragment.startActivity(intent);
        }
    }
}
