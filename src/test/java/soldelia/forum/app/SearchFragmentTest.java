package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;

/**
 * Search as a thread's hashtag opens it: SearchFragment in SimpleContentActivity, against the
 * forum server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Before
    public void startServer() throws Exception {
        ForumServerStandIn.ensureStarted();
        Screens.passOpening();
    }

    private static Activity openSearch(String keyword, String from) {
        Activity host = Robolectric.setupActivity(Activity.class);
        NaviManager.viewSearch(host, keyword, from, "1", null, null, null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(SimpleContentActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SimpleContentActivity.class, started).setup().get();
    }

    @Test
    public void aHashtagSearchListsTheThreadsThatHoldTheWord() throws Exception {
        Activity search = openSearch("Welcome", "tid_hashtag");
        assertTrue("no search result shows the seeded thread:\n" + Screens.text(search),
                Screens.idleUntil(() -> Screens.text(search).contains("Welcome to the forum"), 20_000));
    }
}
