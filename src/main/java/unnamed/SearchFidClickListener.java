/*
 * Puts back the forum filter the screen was opened with, then has the fragment refresh its scope
 * views and resubmit the search, the counterpart of the all-forums listener.
 */
package unnamed;

import android.view.View;

import soldelia.forum.app.SearchFragment;

/**
 * Searches the last text again within the forum that the screen was opened from.
 */
public final class SearchFidClickListener implements View.OnClickListener {
    public final SearchFragment searchFragment;

    public SearchFidClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SearchFragment searchFragment = this.searchFragment;
        // If mParamSrchfid is itself null, this ends the same way as the all-forums listener,
        // which sets this field to null.
        searchFragment.mCurrentSrchfid = searchFragment.mParamSrchfid;
        // The toggle and the hint show the new scope before the search is resubmitted.
        searchFragment.updateSearchByViews();
        searchFragment.startSearchBy();
    }
}
