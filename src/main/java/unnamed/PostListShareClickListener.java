/*
 * Click listener that forwards any click to the post list fragment's share button handler,
 * ignoring which view was clicked.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.PostListFragment;

public final class PostListShareClickListener implements View.OnClickListener {
    public final PostListFragment fragment;

    public PostListShareClickListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        fragment.clickOnShareBtn();
    }
}
