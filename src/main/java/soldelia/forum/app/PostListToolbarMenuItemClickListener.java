/*
 * Routes toolbar menu clicks on the post list to the fragment. Admin confirm defers hiding the
 * selected posts, and the app-menu item toggles the host's right drawer. The control-panel item
 * opens the search panel and logs an analytics event. Create, favourite and more call straight
 * into the fragment, and ids with no case do nothing.
 */
package soldelia.forum.app;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import de.greenrobot.event.EventBus;

import soldelia.forum.interfaces.DrawerLayoutManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

// menu item click
public class PostListToolbarMenuItemClickListener implements Toolbar.OnMenuItemClickListener {
    /**
     * Fragment that every branch reads state from or delegates to.
     */
    public final PostListFragment postListFragment;

    public PostListToolbarMenuItemClickListener(final PostListFragment postListFragment) {
        this.postListFragment = postListFragment;
    }

    /**
     * Always returns false, whichever item was handled.
     */
    @Override
    public boolean onMenuItemClick(final MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // Listed first, but only reached for ids that no case matches.
            default:
                break;
            case R.id.action_admin_confirm: {
                // Confirm acts only with at least one selected post and an attached view.
                // PostListAdminHidePostsRunnable is then posted 250 ms later; otherwise nothing but a log
                // happens.
                if (this.postListFragment.mAdminPostSelectedList != null && this.postListFragment.mAdminPostSelectedList.size() > 0) {
                    if (this.postListFragment.getView() != null) {
                        // The delayed task is posted on the fragment's view; with a selection but
                        // no view the confirm is dropped, and no log is written.
                        this.postListFragment.getView().postDelayed(new PostListAdminHidePostsRunnable(this.postListFragment), 250L);
                        break;
                    }
                    break;
                } else {
                    TUtil.logError(PostListFragment.TAG, "action_admin_confirm, no post is selected");
                    break;
                }
            }
            case R.id.action_app_menu: {
                // The right menu toggles only when the host activity implements
                // DrawerLayoutManager. The click event and the menu update are posted before the
                // toggle.
                if (this.postListFragment.getLifecycleActivity() != null && this.postListFragment.getLifecycleActivity() instanceof DrawerLayoutManager) {
                    GAHelper.log_my_btn_clicked_event(this.postListFragment.getLifecycleActivity(), this.postListFragment.getString(R.string.xd_ga_postList));
                    ForumHelper.postMenuUpdate(EventBus.getDefault());
                    ((DrawerLayoutManager) this.postListFragment.getLifecycleActivity()).toggleRightMenu();
                    break;
                }
                break;
            }
            case R.id.action_control_panel: {
                // The panel opens before the activity check, so it appears even when the analytics
                // event is skipped.
                this.postListFragment.showSearchThreadPanel(null);
                // Everything after this needs the activity, for the name lookups and for the
                // analytics call.
                if (this.postListFragment.getLifecycleActivity() == null) {
                    break;
                }
                String fid = null;
                String gid = null;
                String groupName = null;
                String forumName = null;
                // Without navigation, gid, fid and both names stay null, and the event is logged
                // with those nulls plus the tid.
                if (this.postListFragment.getNavigation() != null) {
                    // getGroup is not null-checked, so navigation is expected to carry a group
                    // here.
                    gid = this.postListFragment.getNavigation().getGroup().getGid();
                    // The fid comes from ForumHelper using the fragment, while the gid comes from
                    // the navigation's group.
                    fid = ForumHelper.getForumFid(this.postListFragment);
                    // Both names are looked up by id through ForumTreeManager; the group lookup is
                    // given the gid.
                    groupName = ForumTreeManager.getGroupNameByGidOrFid(this.postListFragment.getLifecycleActivity(), gid);
                    forumName = ForumTreeManager.getForumNameByFid(this.postListFragment.getLifecycleActivity(), fid);
                }
                // The tid is read from the fragment in every case, with or without navigation.
                GAHelper.log_click_on_control_panel_event(this.postListFragment.getLifecycleActivity(), gid, groupName, fid, forumName, this.postListFragment.getTid());
                break;
            }
            case R.id.action_create_post: {
                // createPost is a static helper that takes the fragment.
                PostListFragment.createPost(this.postListFragment);
                break;
            }
            case R.id.action_favorite: {
                this.postListFragment.toggleBtnFavorite();
                break;
            }
            case R.id.action_more: {
                // The more item is handled by clickOnShareBtn.
                this.postListFragment.clickOnShareBtn();
                break;
            }
        }
        return false;
    }
}
