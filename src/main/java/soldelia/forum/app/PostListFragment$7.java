package soldelia.forum.app;

import android.view.View;

import de.greenrobot.event.EventBus;

import soldelia.forum.interfaces.MenuManager;
import soldelia.forum.util.GAHelper;

/**
 * Toolbar navigation click. Each state takes priority over the next.
 */
public class PostListFragment$7 implements View.OnClickListener {
    public final PostListFragment partially;

    public PostListFragment$7(PostListFragment postListFragment) {
        this.partially = postListFragment;
    }

    @Override
    public void onClick(View v) {
        // Admin selection mode is exited first, before any navigation happens.
        if (this.partially.isAdminSelectionMode()) {
            EventBus.getDefault().post(new PostListBaseFragment.EnableAdminSelectionViewModeActionMsg(false));
        } else if (this.partially.isTwoPane()) {
            // In two-pane layout, the post container is expanded instead of opening the menu.
            EventBus.getDefault().post(new ContentActivity.PostContainerExpandActionMsg(null));
        } else if (!this.partially.handleBackNavigationIfApplicable() && this.partially.getLifecycleActivity() != null && (this.partially.getLifecycleActivity() instanceof MenuManager)) {
            ((MenuManager) this.partially.getLifecycleActivity()).toggleMenu();
            // Logged only when the menu was toggled by this button.
            GAHelper.log_leftMenuOpen_event(this.partially.getLifecycleActivity().getApplication(), this.partially.getString(R.string.xd_ga_postList), "button");
        }
    }
}
