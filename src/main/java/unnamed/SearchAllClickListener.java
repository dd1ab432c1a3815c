/*
 * Clears the fragment's forum filter, then has the fragment refresh its scope views and resubmit
 * the last search, so the same text is searched with no forum set.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.SearchFragment;

/**
 * Searches the last text in all forums again.
 */
public final class SearchAllClickListener implements View.OnClickListener {
    public final SearchFragment searchFragment;

    public SearchAllClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SearchFragment searchFragment = this.searchFragment;
        // Null means no forum filter, and both the views and the resubmitted search read this
        // field, so it has to be set first.
        searchFragment.mCurrentSrchfid = null;
        // The toggle and the hint show the new scope before the search is resubmitted.
        searchFragment.updateSearchByViews();
        searchFragment.startSearchBy();
    }
}
