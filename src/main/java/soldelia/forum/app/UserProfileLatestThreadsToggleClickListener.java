/*
 * Click handler that expands or collapses the latest-threads section with AnimUtil on
 * latestThreadsCollapseWrapper, updates the icon on btnLatestThreadsExpand, and flips
 * isLatestThreadsCollapsed. Every click first logs under the fragment's TAG whether the wrapper is
 * present and what the current state is.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.ui.util.AnimUtil;

import unnamed.ForumHelper;

/**
 * Toggles the latest-threads section between expanded and collapsed, and swaps its arrow icon.
 */
public class UserProfileLatestThreadsToggleClickListener implements View.OnClickListener {
    public final UserProfileFragment fragment;

    public UserProfileLatestThreadsToggleClickListener(UserProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Logs whether the threads wrapper exists. Clicks do nothing until it does.
        ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("robin >>> wrapperLatestThreads != null "), this.fragment.wrapperLatestThreads != null, this.fragment.TAG);
        // The gate is wrapperLatestThreads, while the animated view is the separate
        // latestThreadsCollapseWrapper.
        if (this.fragment.wrapperLatestThreads != null) {
            ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("robin >>> wrapperLatestThreads isLatestThreadsCollapsed "), this.fragment.isLatestThreadsCollapsed, this.fragment.TAG);
            // Example: when the flag is true, the click expands the section, sets list_off and
            // leaves the flag false. A second click collapses it, sets list_on and restores true.
            if (this.fragment.isLatestThreadsCollapsed) {
                AnimUtil.expand(this.fragment.latestThreadsCollapseWrapper);
            } else {
                AnimUtil.collapse(this.fragment.latestThreadsCollapseWrapper);
            }
            if (this.fragment.btnLatestThreadsExpand != null) {
                // The icon is chosen from the state before the toggle. If the section was
                // collapsed, it is now expanding and gets list_off.
                this.fragment.btnLatestThreadsExpand.setImageDrawable(this.fragment.getResources().getDrawable(this.fragment.isLatestThreadsCollapsed ? R.drawable.icon_profile_list_off : R.drawable.icon_profile_list_on));
            }
            // The flag is flipped last so the animation and the icon above both read the old
            // state.
            this.fragment.isLatestThreadsCollapsed ^= true;
        }
    }
}
