/*
 * Handles the toolbar's navigation icon on the post list by choosing one of three actions in
 * order. It leaves admin selection, expands the post container in two-pane mode, or toggles the
 * left menu when the fragment does not handle back navigation itself. The first two are sent as
 * messages on the default EventBus instead of calling the activity.
 */
package soldelia.forum.app;

import android.view.View;

import de.greenrobot.event.EventBus;

import soldelia.forum.interfaces.MenuManager;
import soldelia.forum.util.GAHelper;

/**
 * Toolbar navigation click. Each state takes priority over the next.
 */
public class PostListToolbarNavigationClickListener implements View.OnClickListener {
    public final PostListFragment fragment;

    public PostListToolbarNavigationClickListener(PostListFragment postListFragment) {
        this.fragment = postListFragment;
    }

    @Override
    public void onClick(View v) {
        // Admin selection mode is exited first, before any navigation happens.
        if (this.fragment.isAdminSelectionMode()) {
            EventBus.getDefault().post(new PostListBaseFragment.EnableAdminSelectionViewModeActionMsg(false));
        } else if (this.fragment.isTwoPane()) {
            // In two-pane layout, the post container is expanded instead of opening the menu.
            EventBus.getDefault().post(new ContentActivity.PostContainerExpandActionMsg(null));
        } else if (!this.fragment.handleBackNavigationIfApplicable() && this.fragment.getLifecycleActivity() != null && (this.fragment.getLifecycleActivity() instanceof MenuManager)) {
            ((MenuManager) this.fragment.getLifecycleActivity()).toggleMenu();
            // Logged only when the menu was toggled by this button.
            GAHelper.log_leftMenuOpen_event(this.fragment.getLifecycleActivity().getApplication(), this.fragment.getString(R.string.xd_ga_postList), "button");
        }
    }
}
