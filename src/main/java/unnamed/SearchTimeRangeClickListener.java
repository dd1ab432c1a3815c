/*
 * Opens the dialog for choosing the search time range. It builds an option adapter from a copy of
 * the fragment's range names, preselects the current range and wires the choice to
 * SearchTimeRangeOptionClickListener. Without an attached activity nothing is shown.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;

import soldelia.forum.app.R;
import soldelia.forum.app.SearchFragment;
import soldelia.forum.app.SearchTimeRangeOptionClickListener;

public final class SearchTimeRangeClickListener implements View.OnClickListener {
    public final SearchFragment searchFragment;

    public SearchTimeRangeClickListener(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SearchFragment searchFragment = this.searchFragment;
        if (searchFragment.getLifecycleActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(searchFragment.getLifecycleActivity());
            builder.setTitle(R.string.xd_search_time_range_title);
            // The names are copied into a new list, so the adapter does not share the fragment's
            // list object.
            ArrayList arrayList = new ArrayList();
            arrayList.addAll(searchFragment.mSearchTimeRangeNames);
            SearchFragment.GeneralDialogOptionAdapter generalDialogOptionAdapter = searchFragment.new GeneralDialogOptionAdapter(searchFragment.getLifecycleActivity(), -1, arrayList);
            // getSearchTimeRangeIndex turns the stored mSearchResultTimeRange into the row index
            // that the adapter marks as selected.
            generalDialogOptionAdapter.mSelection = searchFragment.getSearchTimeRangeIndex(searchFragment.mSearchResultTimeRange);
            // The SearchTimeRangeOptionClickListener receives the adapter so it can apply the option that was picked.
            builder.setAdapter(generalDialogOptionAdapter, new SearchTimeRangeOptionClickListener(searchFragment, generalDialogOptionAdapter));
            builder.show();
        }
    }
}
