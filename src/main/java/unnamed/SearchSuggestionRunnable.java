/*
 * Starts a forum suggestion search task for a query, unless that query equals the last one
 * handled.
 */
package unnamed;

import java.util.Objects;

import soldelia.forum.app.ForumPickerFragment;

public final class SearchSuggestionRunnable implements Runnable {
    public final ForumPickerFragment fragment;
    public final String query;

    public SearchSuggestionRunnable(ForumPickerFragment forumPickerFragment, String query) {
        this.fragment = forumPickerFragment;
        this.query = query;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ForumPickerFragment forumPickerFragment = this.fragment;
        String query = this.query;
        Objects.requireNonNull(forumPickerFragment);
        // A null or repeated query is skipped. Running "sh" twice starts one task, while "sh" then
        // "sho" starts two.
        if (query != null && !query.equals(forumPickerFragment.mLastQueryTextChanged)) {
            forumPickerFragment.mLastQueryTextChanged = query;
            ForumPickerFragment.ForumPickerSuggestionSearchTask task = new ForumPickerFragment.ForumPickerSuggestionSearchTask(forumPickerFragment, query);
            // The last query and the task are stored on the fragment before execution, so the
            // fragment always holds the newest task.
            forumPickerFragment.mSearchSuggestionTask = task;
            task.execute(new Void[0]);
        }
    }
}
