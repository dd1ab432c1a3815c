package soldelia.forum.app;

import android.view.View;

import soldelia.ui.util.AnimUtil;

/**
 * Toggles the latest-posts section. It animates the separate collapse wrapper, not
 * wrapperLatestPosts itself.
 */
public class UserProfileFragment$44 implements View.OnClickListener {
    public final UserProfileFragment this$0;

    public UserProfileFragment$44(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        if (this.this$0.wrapperLatestPosts != null) {
            if (this.this$0.isLatestPostsCollapsed) {
                AnimUtil.expand(this.this$0.latestPostsCollapseWrapper);
            } else {
                AnimUtil.collapse(this.this$0.latestPostsCollapseWrapper);
            }
            if (this.this$0.btnLatestPostsExpand != null) {
                // The icon is chosen from the pre-toggle state, and the flag is flipped only after
                // it.
                this.this$0.btnLatestPostsExpand.setImageDrawable(this.this$0.getResources().getDrawable(this.this$0.isLatestPostsCollapsed ? R.drawable.icon_profile_list_off : R.drawable.icon_profile_list_on));
            }
            this.this$0.isLatestPostsCollapsed ^= true;
        }
    }
}
