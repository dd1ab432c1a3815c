/*
 * Switches the search fragment to view mode 2 on any click. The fragment's setViewMode decides
 * what that mode shows, and this listener holds only the fragment.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.SearchFragment;

/**
 * Opens the list of all threads of the user that the search found (view mode 2); back returns to
 * the results.
 */
public final class UserThreadsClickListener implements View.OnClickListener {
    public final SearchFragment searchFragment;

    public UserThreadsClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.searchFragment.setViewMode(2);
    }
}
