/*
 * Click handler that flips the post list's water-post filter for the current thread and logs the
 * choice. It reads the current filter value for the thread id, passes the opposite to the
 * fragment, and, when navigation data exists, logs an analytics event with group and forum ids and
 * names.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.WaterPostFilterManager;

/*
    Toggles the water-post filter and logs the choice.
 */
public final class WaterPostFilterClickListener implements View.OnClickListener {
    public final PostListFragment fragment;

    public WaterPostFilterClickListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getLifecycleActivity() != null) {
            int isFilterEnabled = WaterPostFilterManager.getInstance(fragment.getLifecycleActivity())
                    .isFilterEnabled(fragment.getTid());
            // Only the value 1 counts as isAll: a value of 1 sends false to
            // updateWaterPostFilterStatus and logs "all", while 0 sends true and logs
            // "hide_water".
            boolean isAll = ((1 == isFilterEnabled) ? true : false);
            fragment.updateWaterPostFilterStatus(!isAll);

            // Without navigation no event is logged, though the filter has already been updated.
            if (null != fragment.getNavigation()) {
                String groupId = fragment.getNavigation().getGroup().getGid();
                String fromId = ForumHelper.getForumFid(fragment);
                String groupName = ForumTreeManager.getGroupNameByGidOrFid(fragment.getLifecycleActivity(), groupId);
                String fromName = ForumTreeManager.getForumNameByFid(fragment.getLifecycleActivity(), fromId);
                // chooseType reflects the value read before the toggle, not the new one.
                String chooseType = ((isAll == true) ? "all" : "hide_water");
                GAHelper.log_click_on_water_post_filter_event(fragment.getLifecycleActivity()
                        , "Post List"
                        , groupId
                        , groupName
                        , fromId
                        , fromName
                        , fragment.getTid()
                        , chooseType);
            }
        }
    }
}
