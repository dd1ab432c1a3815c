/*
 * Click listener for a suggestion section header that asks the search fragment to repopulate its
 * search suggestion data.
 */
package unnamed;

import android.view.View;

import java.util.Objects;

import soldelia.forum.app.SearchFragment;

public final class SuggestionSectionHeaderClickListener implements View.OnClickListener {
    public final SearchFragment.SuggestionSectionedItemViewHolder holder;

    public SuggestionSectionHeaderClickListener(SearchFragment.SuggestionSectionedItemViewHolder holder) {
        this.holder = holder;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SearchFragment.SuggestionSectionedItemViewHolder holder = this.holder;
        SearchFragment fragment = holder.searchFragment;
        String tag = SearchFragment.TAG;
        // Throws NullPointerException if the holder has no fragment, before any repopulation runs.
        Objects.requireNonNull(fragment);
        holder.searchFragment.populateSearchSuggestionData();
    }
}
