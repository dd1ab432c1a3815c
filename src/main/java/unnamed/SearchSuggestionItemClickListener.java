/*
 * Handles a tap on one search autocomplete suggestion, choosing an action by the suggestion's
 * type. A forum suggestion opens that forum's thread list; a thread suggestion builds a minimal
 * thread, logs the view and posts a ThreadSelection on the default EventBus; any other type
 * submits the suggestion's key as a search query. Each path sends its own analytics event, and the
 * forum and thread paths also set the ga_from source to the autocomplete string.
 */
package unnamed;

import android.view.View;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.R;
import soldelia.forum.app.SearchFragment;
import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TSearchSuggestion;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.GAHelper;

public final class SearchSuggestionItemClickListener implements View.OnClickListener {
    public final SearchFragment.SuggestionSectionedItemViewHolder holder;
    public final TSearchSuggestion suggestion;

    public SearchSuggestionItemClickListener(SearchFragment.SuggestionSectionedItemViewHolder holder, TSearchSuggestion suggestion) {
        this.holder = holder;
        this.suggestion = suggestion;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SearchFragment.SuggestionSectionedItemViewHolder holder = this.holder;
        TSearchSuggestion suggestion = this.suggestion;
        SearchFragment fragment = holder.searchFragment;
        String tag = SearchFragment.TAG;
        // Without an activity the fragment is detached, so the tap is ignored; a null suggestion
        // is ignored too.
        if (fragment.getLifecycleActivity() != null && suggestion != null) {
            // type 0: forum, type 2: thread, otherwise: keyword
            int type = suggestion.getType();
            if (type != 0) {
                if (type != 2) {
                    // A keyword suggestion does nothing when the search view is not set.
                    if (fragment.mSearchView != null) {
                        GAHelper.log_click_on_search_autocomplete_keywords(fragment.getContext(), suggestion.getKey());
                        // Set before setQuery, whose true argument submits the query at once, so
                        // the flag is already in place when the submit is handled.
                        fragment.isSubmitRequest = true;
                        fragment.mSearchView.setQuery(suggestion.getKey(), true);
                    }
                } else if (suggestion.getTid() != null) {
                    // Only fid, tid and subject are filled, with the subject taken from the
                    // suggestion's key.
                    TThread thread = new TThread();
                    thread.setFid(suggestion.getFid());
                    thread.setTid(suggestion.getTid());
                    thread.setSubject(suggestion.getKey());
                    fragment.generalLog_ViewThread(thread);
                    GAHelper.log_click_on_search_autocomplete_threads(fragment.getContext(), suggestion.getTid());
                    fragment.updateThreadsBank(null);
                    fragment.populateThreadDataIfItIsForStylepage(thread);
                    // The selection is posted on the default EventBus with 0 as its first
                    // argument.
                    ContentActivity.ThreadSelection selection = new ContentActivity.ThreadSelection(0, thread);
                    EventBus.getDefault().post(selection);
                    GAHelper.setGa_from(fragment.getString(R.string.xd_ga_search_v2_autocomplete));
                }
            } else if (suggestion.getFid() != null) {
                // Only fid and name are filled, with the name taken from the suggestion's key.
                TForum forum = new TForum();
                forum.setFid(suggestion.getFid());
                forum.setName(suggestion.getKey());
                GAHelper.log_click_on_search_autocomplete_forums(fragment.getContext(), forum.getFid());
                NaviManager.viewThread(fragment.getLifecycleActivity(), forum, null);
                GAHelper.setGa_from(fragment.getString(R.string.xd_ga_search_v2_autocomplete));
            }
        }
    }
}
