/*
 * Receives suggestion query results for the search fragment. On success the wrapper goes to
 * handleSuggestionQueryResponse, and on failure a simple error dialog shows the Volley error.
 */
package unnamed;

import com.android.volley.VolleyError;

import java.util.Objects;

import soldelia.forum.app.SearchFragment;
import soldelia.forum.dto.TSearchWrapper;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GoogleSuggestHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

public final class SearchSuggestCallback implements GoogleSuggestHelper.Callbacks {
    public final SearchFragment searchFragment;

    public SearchSuggestCallback(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    @Override // soldelia.forum.util.GoogleSuggestHelper.Callbacks
    public final void onSuggestQueryDone(boolean success, TSearchWrapper tSearchWrapper, VolleyError volleyError) {
        SearchFragment searchFragment = this.searchFragment;
        Objects.requireNonNull(searchFragment);
        // The log always says SUCCESS and shows the real flag in parentheses. A null wrapper is
        // serialised as "null".
        TUtil.log(SearchFragment.TAG, String.format("fireSuggestionQuery SUCCESS (%s) , response: %s", Boolean.valueOf(success), GsonHelper.getGson().toJson(tSearchWrapper)));
        if (success) {
            searchFragment.handleSuggestionQueryResponse(tSearchWrapper);
        } else {
            // On failure the error dialog receives whatever activity is current, which may be null
            // if the fragment has detached.
            AppUtil.showSimpleErrorDialog(searchFragment.getLifecycleActivity(), volleyError);
        }
    }
}
