/*
 * Click listener for the header's share and bookmark images. It forwards to the fragment's
 * clickOnShareBtn and toggleBtnFavorite.
 */
package soldelia.forum.app;

import android.view.View;

// image buttons
public class PostListHeaderShareBookmarkClickListener implements View.OnClickListener {
    /**
     * One instance can serve both images, because the clicked view's id picks the action.
     */
    public final PostListFragment postListFragment;

    public PostListHeaderShareBookmarkClickListener(final PostListFragment postListFragment) {
        this.postListFragment = postListFragment;
    }

    @Override
    public void onClick(final View view) {
        // Share and bookmark header images map to the same actions as the toolbar share and
        // favorite items. Any other view id is ignored.
        switch (view.getId()) {
            default: {
                break;
            }
            case R.id.imgHeaderShare: {
                if (view.getParent() != null) {
                    ((View) view.getParent()).findViewById(R.id.tvShares);
                }
                this.postListFragment.clickOnShareBtn();
                break;
            }
            case R.id.imgHeaderBookmark: {
                // Calls toggleBtnFavorite directly, without the isBtnFavoriteSelected check that
                // PostListBookmarkThreadRunnable makes.
                this.postListFragment.toggleBtnFavorite();
                return;
            }
        }
    }
}
