/*
 * Click handler that expands or collapses the profile's latest-posts section with AnimUtil, swaps
 * the arrow icon on btnLatestPostsExpand, and flips isLatestPostsCollapsed so the next click goes
 * the other way.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.ui.util.AnimUtil;

/**
 * Toggles the latest-posts section. It animates the separate collapse wrapper, not
 * wrapperLatestPosts itself.
 */
public class UserProfileLatestPostsToggleClickListener implements View.OnClickListener {
    public final UserProfileFragment fragment;

    public UserProfileLatestPostsToggleClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until wrapperLatestPosts exists, even though the animated view is
        // latestPostsCollapseWrapper.
        if (this.fragment.wrapperLatestPosts != null) {
            if (this.fragment.isLatestPostsCollapsed) {
                AnimUtil.expand(this.fragment.latestPostsCollapseWrapper);
            } else {
                AnimUtil.collapse(this.fragment.latestPostsCollapseWrapper);
            }
            if (this.fragment.btnLatestPostsExpand != null) {
                // The icon is chosen from the pre-toggle state, and the flag is flipped only after
                // it.
                this.fragment.btnLatestPostsExpand.setImageDrawable(this.fragment.getResources().getDrawable(this.fragment.isLatestPostsCollapsed ? R.drawable.icon_profile_list_off : R.drawable.icon_profile_list_on));
            }
            // XOR with true inverts the flag, and the next click tests that new value.
            this.fragment.isLatestPostsCollapsed ^= true;
        }
    }
}
