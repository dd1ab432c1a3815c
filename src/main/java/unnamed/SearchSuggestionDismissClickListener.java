/*
 * Click handler that closes the forum picker search result view's suggestion list, delegating
 * entirely to dismissSuggestionList().
 */
package unnamed;

import android.view.View;

import soldelia.forum.ui.ForumPickerSearchResultView;

public final class SearchSuggestionDismissClickListener implements View.OnClickListener {
    public final ForumPickerSearchResultView resultView;

    public SearchSuggestionDismissClickListener(ForumPickerSearchResultView resultView) {
        this.resultView = resultView;
    }

    @Override
    public void onClick(View v) {
        resultView.dismissSuggestionList();
    }
}
