/*
 * Handles a click on the post list that opens the current thread's style-page view. It sets the
 * analytics origin to the post list, builds the style-page URL from the thread info and passes it
 * to NaviManager.handleUrl.
 */
package unnamed;

import android.view.View;

import java.util.Objects;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.R;
import soldelia.forum.app.stylepage.vm.StylePageBaseViewModel;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public final class StylepageThreadOpener implements View.OnClickListener {
    public final PostListFragment postListFragment;

    public StylepageThreadOpener(PostListFragment postListFragment) {
        this.postListFragment = postListFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        PostListFragment postListFragment = this.postListFragment;
        Objects.requireNonNull(postListFragment);
        // A null view, a detached fragment, missing resources or missing thread info each end the
        // click without effect.
        if (view != null && postListFragment.getLifecycleActivity() != null) {
            if (postListFragment.getResources() != null) {
                if (postListFragment.getThreadInfo() == null) {
                    return;
                }
                // The origin is set before the URL is built, so it is updated even when no URL
                // results.
                GAHelper.setGa_from(postListFragment.getResources().getString(R.string.xd_ga_postList));
                String urlForStylepageViewThread = StylePageBaseViewModel.getUrlForStylepageViewThread(postListFragment.getThreadInfo());
                if (urlForStylepageViewThread != null) {
                    // The URL is handled only when it is non-null, with null and false as the
                    // remaining arguments.
                    NaviManager.handleUrl(postListFragment.getLifecycleActivity(), urlForStylepageViewThread, null, false);
                }
            }
        }
    }
}
