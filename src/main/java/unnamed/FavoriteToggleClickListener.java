/*
 * Click handler that forwards any click to the held PostListFragment's toggleBtnFavorite,
 * whichever view was clicked.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.PostListFragment;

public final class FavoriteToggleClickListener implements View.OnClickListener {
    public final PostListFragment fragment;

    public FavoriteToggleClickListener(PostListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.toggleBtnFavorite();
    }
}
