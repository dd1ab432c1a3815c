/*
 * Robolectric tests of the search screen against ForumServerStandIn. openSearch builds
 * SimpleContentActivity from the intent that NaviManager.viewSearch starts, which the hashtag test
 * uses. The member test goes through the home screen's left drawer instead, starting from the home
 * intent that each setup takes from Screens.passOpening. The last test skips the screens and
 * queries the recent-queries suggestion provider through a ContentResolver, the way the system's
 * search UI would.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;

/**
 * Search as a thread's hashtag opens it, and as the left drawer opens it: SearchFragment in SimpleContentActivity,
 * against the forum server's stand-in; the recent queries' suggestions provider.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * Intent of the home screen past the opening, taken again before every test.
     */
    private Intent homeIntent;

    @Before
    public void startServer() throws Exception {
        ForumServerStandIn.ensureStarted();
        homeIntent = Screens.passOpening();
    }

    private static Activity openSearch(String keyword, String from) {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The started intent is checked to target SimpleContentActivity before it is built. This
        // way, a wrong route fails here and not later as a timed-out wait.
        NaviManager.viewSearch(host, keyword, from, "1", null, null, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SimpleContentActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SimpleContentActivity.class, started).setup().get();
    }

    @Test
    public void aHashtagSearchListsTheThreadsThatHoldTheWord() throws Exception {
        Activity search = openSearch("Welcome", "tid_hashtag");
        // Waits up to 20 seconds for the seeded thread's subject; on failure, the message dumps
        // the screen's text.
        assertTrue("no search result shows the seeded thread:\n" + Screens.text(search),
                Screens.idleUntil(() -> Screens.text(search).contains("Welcome to the forum"), 20_000));
    }

    /** A member's name typed in the search screen that the left drawer's search bar opens finds the member. */
    @Test
    public void aMembersNameFindsTheMember() throws Exception {
        // The drawer fragment sits under R.id.drawer, and the left menu is opened before its
        // search bar is clicked, as a member would do it.
        ContentActivity home = Robolectric.buildActivity(ContentActivity.class, homeIntent).setup().get();
        LeftForumTreeFragment drawer = (LeftForumTreeFragment) home.getSupportFragmentManager().findFragmentById(R.id.drawer);
        home.openLeftMenu();
        drawer.searchBar.performClick();
        Activity search = Screens.open(home, SimpleContentActivity.class);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("alice", true);
        // Passes only once userSection is shown and its tvUserName reads exactly "alice", not just
        // any text containing it.
        assertTrue("the search screen does not show the member:\n" + Screens.text(search), Screens.idleUntil(() ->
                search.findViewById(R.id.userSection).isShown()
                        && ((TextView) search.findViewById(R.id.userSection).findViewById(R.id.tvUserName)).getText().toString().equals("alice")));
        // The results are drawn over the hot searches that stay shown under them, and hide them.
        View results = search.findViewById(R.id.wrapperSearch);
        ViewGroup parent = (ViewGroup) results.getParent();
        // A later child of the same parent is drawn above an earlier one, so the results lie over
        // hotSearchHistory. The background checked next keeps the searches beneath from showing
        // through.
        assertTrue(parent.indexOfChild(results) > parent.indexOfChild(search.findViewById(R.id.hotSearchHistory)));
        assertNotNull(results.getBackground());
    }

    /** The recent queries provider under the manifest's authority: a saved query comes back as the suggestion for a word of it. */
    @Test
    public void aSavedQueryIsSuggestedForAWordOfIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Saves through the same AUTHORITY and MODE that SearchSuggestionProvider declares; null
        // means no second display line.
        new SearchRecentSuggestions(app, SearchSuggestionProvider.AUTHORITY, SearchSuggestionProvider.MODE).saveRecentQuery("board games night", null);
        // The suggestion-query path that SearchManager appends to a provider's authority.
        Uri suggest = Uri.parse("content://" + SearchSuggestionProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        // Polled because saveRecentQuery writes on a background thread, so the row may not be
        // there at once.
        assertTrue(Screens.idleUntil(() -> suggestions(app, suggest, "board").contains("board games night")));
        // "chess" matches no word of the saved query, so the cursor comes back empty.
        assertTrue(suggestions(app, suggest, "chess").isEmpty());
    }

    private static List<String> suggestions(Context context, Uri uri, String typed) {
        List<String> out = new ArrayList<>();
        // The typed text goes in as the only selection argument, which is where a
        // recent-suggestions provider takes the query from. Try-with-resources closes the cursor
        // even when getColumnIndexOrThrow throws.
        try (Cursor c = context.getContentResolver().query(uri, null, null, new String[] {typed}, null)) {
            while (c.moveToNext()) out.add(c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        return out;
    }
}
