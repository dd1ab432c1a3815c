/*
 * Click handler that turns on the swipe-refresh spinner, if the layout exists, and then asks the
 * fragment to reload.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.HomeFocusFragment;

/*
    Handling a click by showing the refresh indicator and reloading.
 */
public final class HomeRefreshClickListener implements View.OnClickListener {
    public final HomeFocusFragment fragment;

    public HomeRefreshClickListener(HomeFocusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.mSwipeLayout != null) {
            fragment.mSwipeLayout.setRefreshing(true);
        }

        // Reload runs even when there is no swipe layout to show the spinner.
        fragment.reload();
    }
}
