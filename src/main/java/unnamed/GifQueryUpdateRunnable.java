/*
 * Runnable that reloads the GIF keyboard view when queryText differs from the last recorded query,
 * recording newQuery as the last query first.
 */
package unnamed;

import soldelia.forum.ui.GifSearchKeyboardView;

/*
    Runnable to apply the new query.
 */
public final class GifQueryUpdateRunnable implements Runnable {
    public final GifSearchKeyboardView keyboardView;
    public final String queryText;
    public final String newQuery;

    public GifQueryUpdateRunnable(GifSearchKeyboardView keyboardView, String queryText, String newQuery) {
        this.keyboardView = keyboardView;
        this.queryText = queryText;
        this.newQuery = newQuery;
    }

    @Override
    public void run() {
        // A null queryText, or one equal to mLastQueryTextChanged, leaves the view untouched.
        if (null != queryText
                && !queryText.equals(keyboardView.mLastQueryTextChanged)) {
            // Set before reload() so the view already holds the new value when it reloads.
            keyboardView.mLastQueryTextChanged = newQuery;
            keyboardView.reload();
        }
    }
}
