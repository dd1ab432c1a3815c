package soldelia.forum.app;

import android.view.View;

import soldelia.ui.util.AnimUtil;

import unnamed.ForumHelper;

/**
 * Toggles the latest-threads section between expanded and collapsed, and swaps its arrow icon.
 */
public class UserProfileFragment$43 implements View.OnClickListener {
    public final UserProfileFragment this$0;

    public UserProfileFragment$43(UserProfileFragment this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onClick(View v) {
        String tag = this.this$0.TAG;
        // Logs whether the threads wrapper exists. Clicks do nothing until it does.
        ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("robin >>> wrapperLatestThreads != null "), this.this$0.wrapperLatestThreads != null, tag);
        if (this.this$0.wrapperLatestThreads != null) {
            tag = this.this$0.TAG;
            ForumHelper.appendBooleanAndLogTu(ForumHelper.newBuilderFromString("robin >>> wrapperLatestThreads isLatestThreadsCollapsed "), this.this$0.isLatestThreadsCollapsed, tag);
            if (this.this$0.isLatestThreadsCollapsed) {
                AnimUtil.expand(this.this$0.latestThreadsCollapseWrapper);
            } else {
                AnimUtil.collapse(this.this$0.latestThreadsCollapseWrapper);
            }
            if (this.this$0.btnLatestThreadsExpand != null) {
                // The icon is chosen from the state before the toggle. If the section was
                // collapsed, it is now expanding and gets list_off.
                this.this$0.btnLatestThreadsExpand.setImageDrawable(this.this$0.getResources().getDrawable(this.this$0.isLatestThreadsCollapsed ? R.drawable.icon_profile_list_off : R.drawable.icon_profile_list_on));
            }
            // The flag is flipped last so the animation and the icon above both read the old
            // state.
            this.this$0.isLatestThreadsCollapsed ^= true;
        }
    }
}
