/*
 * A Runnable that, when it runs, sends its captured query to the keyword-only suggestion call and
 * routes the answer to handleSuggestionQueryResponse. Each task carries its own query, but it
 * checks isSubmitRequest and mLastQueryTextChanged only at run time. So a task scheduled for older
 * text is judged against the fragment's state at that later moment. Several tasks for the same
 * text lead to one request at most, as long as no other text is sent in between.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.SearchFragment;
import soldelia.forum.dto.TSearchWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

/**
 * Asks the server for the keyword suggestions of the text typed into the search box, once the
 * text has stayed unchanged for the debounce delay.
 */
public final class SearchSuggestionTask implements Runnable {
    public final SearchFragment fragment;
    public final String query;

    public SearchSuggestionTask(SearchFragment fragment, String query) {
        this.fragment = fragment;
        this.query = query;
    }

    @Override // java.lang.Runnable
    public final void run() {
        final SearchFragment fragment = this.fragment;
        // A submit may have started meanwhile, and the text last sent is not fetched twice.
        if (fragment.isSubmitRequest || query.equals(fragment.mLastQueryTextChanged)) {
            return;
        }
        // The text is recorded before the request goes out, so a repeat task for it is dropped
        // even if this request later fails.
        fragment.mLastQueryTextChanged = query;
        // A TPhoneService instance is made per call from the fragment, and the query goes last,
        // after the two listeners.
        TPhoneService.newInstance(fragment).getSearchSuggestionList_KeywordOnly(
                new Response.Listener<TSearchWrapper>() {
                    @Override
                    public void onResponse(TSearchWrapper r) {
                        // The fragment alone decides how the suggestion list changes from this
                        // answer.
                        fragment.handleSuggestionQueryResponse(r);
                    }
                }, new ToastErrorListener(fragment.getLifecycleActivity()) {
                    // A failed suggestion lookup is dropped silently; the list keeps what it shows.
                    @Override
                    public boolean handleErrorResponse(VolleyError error) {
                        return true;
                    }
                }, query);
    }
}
