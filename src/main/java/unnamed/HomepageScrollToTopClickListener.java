/*
 * Click listener that scrolls the held homepage fragment back to the top; the clicked view is not
 * used.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.HomepageFragment;

public final class HomepageScrollToTopClickListener implements View.OnClickListener {
    public final HomepageFragment fragment;

    public HomepageScrollToTopClickListener(HomepageFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        fragment.scrollToTop();
    }
}
