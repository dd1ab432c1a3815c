/*
 * Logs the member-info analytics click, then opens the author's profile using the adapter's
 * context, the author's uid and the avatar thumb. fid comes from the adapter's navigation through
 * ForumHelper, and tid comes from getTid through Null2Str.
 */
package soldelia.forum.app;

import android.app.Activity;
import android.view.View;

import soldelia.forum.dto.TPost;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

/**
 * Profile open that uses the adapter's own navigation and tid and passes no image view.
 */
public class PostCellAuthorProfileClickListener implements View.OnClickListener {
    public final TPost post;
    public final PostListAdapter adapter;
    public PostCellAuthorProfileClickListener(final PostListAdapter adapter, final TPost post) {
        this.adapter = adapter;
        this.post = post;
    }
    @Override
    public void onClick(View v) {
        // Logged before the Activity check, so the event is recorded even when no profile opens.
        GAHelper.log_click_on_view_member_info_event(this.adapter.getContext(), "Post List", this.adapter.getContext().getString(R.string.xd_ga_postList));
		// fid stays empty when the adapter has no navigation or no forum.
		String fid = "";
		if(this.adapter.mNavigation != null && this.adapter.mNavigation.getForum() != null)
			fid = ForumHelper.forumFidOrEmpty(this.adapter.mNavigation);
		// Null2Str's result replaces a null tid before it reaches viewUserProfile.
		String tid = TUtil.Null2Str(this.adapter.getTid());
		// viewUserProfile takes an Activity; with any other context only the analytics event is
		// logged.
		if(this.adapter.getContext() != null && this.adapter.getContext() instanceof Activity) {
			// The fourth argument is where PostCellAvatarClickListener passes holder.imgUser; here
			// it is null.
			NaviManager.viewUserProfile(
					(Activity)this.adapter.getContext(),
					this.post.getAuthor().getUid(),
					this.post.getAuthor().getAvatarThumb(), null, fid, tid);
		}
    }
}
