package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPoll;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;
import soldelia.forum.ui.ThreadPulldownView;

/**
 * Reading the forum as a member does, in ContentActivity against the forum server's stand-in (its
 * seed: the "Talk" group with "General chat" and "News", the welcome thread in General chat): the left
 * drawer's forum tree and a forum's thread list.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadForumTest {

    ActivityController<ContentActivity> controller;
    ContentActivity activity;

    @Before
    public void setUp() throws Exception {
        Screens.startProcess(RuntimeEnvironment.getApplication());
        // The home screen as the config check opens it, with every config synced (a forum's
        // thread list reads the bookmark suggestions' settings).
        controller = Robolectric.buildActivity(ContentActivity.class, Screens.passOpening()).setup();
        activity = controller.get();
    }

    /** Ends the activity, so that it leaves the event bus to the next test's. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    List<String> screen() {
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** Opens the drawer, picks the seed's "Talk" group (gid 1) and its "General chat" forum. */
    void pickGeneralChat() throws Exception {
        LeftForumTreeFragment tree = Screens.pickGroup(activity, "1");
        assertNotNull(tree.fidListView.getAdapter());
        assertEquals("General chat", ((TForum) tree.fidListView.getAdapter().getItem(0)).getName());
        assertEquals("News", ((TForum) tree.fidListView.getAdapter().getItem(1)).getName());
        tree.fidListView.performItemClick(null, 0, 0);
    }

    @Test
    public void aForumPickedInTheDrawerShowsItsThreads() throws Exception {
        pickGeneralChat();
        assertTrue("the forum's threads did not show: " + screen(),
                Screens.idleUntil(() -> screen().contains("Welcome to the forum")));
        assertTrue(screen().contains("General chat"));
    }

    /** The poll filter of the thread list's panel (its own view: the more button's wrapper, PullDownMenuHelper, wants
     * views that panel_thread_list.xml lacks yet) narrows the forum's list to its polls. */
    @Test
    public void thePanelsPollFilterNarrowsTheForumsThreadsToItsPolls() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "asker");
        TPoll poll = new TPoll();
        poll.setPollTitle("Tea?");
        poll.setPolloptionsStr("Green\nBlack");
        PostListTest.newThread("Which tea", poll);
        pickGeneralChat();
        assertTrue("the forum's threads did not show: " + screen(), Screens.idleUntil(() ->
                screen().contains("Which tea") && screen().contains("Welcome to the forum")));

        ThreadFragment list = Screens.find(activity.getSupportFragmentManager(), ThreadFragment.class);
        new ThreadPulldownView(activity, list, list).findViewById(R.id.cbThreadFilterPoll).performClick();
        assertTrue("the list did not narrow to the poll: " + screen(), Screens.idleUntil(() ->
                list.mThreads.size() == 1 && !screen().contains("Welcome to the forum")));
        assertEquals("Which tea", list.mThreads.get(0).getSubject());
    }
}
