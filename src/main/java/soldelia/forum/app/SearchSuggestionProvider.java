/*
 * Serves recent search queries as Android search suggestions, configured once in the constructor
 * with a fixed authority and mode.
 */
package soldelia.forum.app;

import android.content.SearchRecentSuggestionsProvider;

public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
  public final static String AUTHORITY = "soldelia.discuss2.SearchSuggestionProvider";
  /**
   * 1 equals DATABASE_MODE_QUERIES, so each suggestion stores a single query line.
   */
  public final static int MODE = 1;

  public SearchSuggestionProvider() {
    setupSuggestions(AUTHORITY, MODE);
  }
}
