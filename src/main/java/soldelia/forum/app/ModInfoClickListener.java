/*
 * Opens, through NaviManager.viewAdminControlRecord, the moderation record of the thread shown by
 * the PostListFragment.
 */
package soldelia.forum.app;

import android.view.View;

import soldelia.forum.navigation.NaviManager;

/**
 * A tap on the thread header's moderation or rating mark opens the thread's moderation record.
 */
public class ModInfoClickListener implements View.OnClickListener {
    public final PostListFragment fragment;

    public ModInfoClickListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A tap does nothing when the fragment is detached or has no tid yet. The third argument
        // is passed as null.
        if (fragment.getLifecycleActivity() == null || fragment.getTid() == null) {
            return;
        }
        NaviManager.viewAdminControlRecord(fragment.getLifecycleActivity(), fragment.getTid(), null);
    }
}
