/*
 * Opens the profile of the post's author when the avatar is tapped, after logging an analytics
 * click event. The adapter's listener, cast to PostListFragment, supplies the activity, the
 * navigation state and the thread id. The holder supplies the avatar ImageView that is passed on
 * to the profile navigation.
 */
package soldelia.forum.app;

import android.view.View;
import android.widget.ImageView;

import soldelia.forum.dto.TPost;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class PostCellAvatarClickListener implements View.OnClickListener {
    public final PostListAdapter.ViewHolder holder;
    public final TPost post;
    public final PostListAdapter adapter;
    public PostCellAvatarClickListener(final PostListAdapter adapter, final PostListAdapter.ViewHolder holder, final TPost post) {
        this.adapter = adapter;
        this.holder = holder;
        this.post = post;
    }
    @Override
    public void onClick(View v) {
        // Does nothing without a listener; the listener, the fragment, supplies the activity,
        // navigation and tid.
        if (this.adapter.mListener != null) {
            ImageView imgUser = this.holder.imgUser;
            // The cast requires mListener to be a PostListFragment; any other listener type throws
            // ClassCastException here.
            PostListFragment fragment = (PostListFragment) this.adapter.mListener;
            GAHelper.log_click_on_view_member_info_event(fragment.getLifecycleActivity(), "Post List",
                    fragment.getLifecycleActivity().getString(R.string.xd_ga_postList));
            // fid stays empty unless both the navigation and its forum are non-null, so a thread
            // without forum context still opens the profile.
            String fid = "";
            if (fragment.mNavigation != null && fragment.mNavigation.getForum() != null)
                fid = ForumHelper.forumFidOrEmpty(fragment.mNavigation);
            String tid = TUtil.Null2Str(fragment.getTid());
            NaviManager.viewUserProfile(fragment.getLifecycleActivity(), this.post.getAuthor().getUid(),
                    this.post.getAuthor().getAvatarThumb(), imgUser, fid, tid);
        }
    }
}
