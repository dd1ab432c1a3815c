/*
 * Robolectric tests that read the forum through ContentActivity as a registered member: the group
 * tree in the left drawer, a forum's thread list, and the panel the toolbar's More opens. setUp
 * builds one ContentActivity per test from the home intent that the opening screens yield, after a
 * member named from "reader" is registered and logged in. tearDown runs it through its whole
 * shutdown. Each test polls the screen's texts with Screens.idleUntil, because the lists fill only
 * after the server answers. pickGeneralChat is the shared path into the thread list.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPoll;
import soldelia.forum.dto.TForumFilterOption;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;

/**
 * Reading the forum as a member does, in ContentActivity against the forum server's stand-in (its
 * seed: the "Talk" group with "General chat" and "News", the welcome thread in General chat): the left
 * drawer's forum tree and a forum's thread list, with its panel (the toolbar's More).
 */
@RunWith(RobolectricTestRunner.class)
public class ReadForumTest {

    /**
     * Kept so tearDown can run the activity's later lifecycle steps.
     */
    ActivityController<ContentActivity> controller;
    ContentActivity activity;

    @Before
    public void setUp() throws Exception {
        Screens.startProcess(RuntimeEnvironment.getApplication());
        // The home screen as the config check opens it, with every config synced (a forum's
        // thread list reads the bookmark suggestions' settings), for a member logged in.
        android.content.Intent home = Screens.passOpening();
        // The member must be logged in before the activity is created, so the first screen is
        // built for that member.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "reader");
        // setup() takes the activity through create, start and resume, leaving it ready for
        // clicks.
        controller = Robolectric.buildActivity(ContentActivity.class, home).setup();
        activity = controller.get();
    }

    /** Ends the activity, so that it leaves the event bus to the next test's. */
    @After
    public void tearDown() {
        // The steps run in lifecycle order: pause, then stop, then destroy.
        controller.pause().stop().destroy();
    }

    List<String> screen() {
        // The list keeps the screen's order, which is why indexOf positions below are read as
        // top-to-bottom order.
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** Opens the drawer, picks the seed's "Talk" group (gid 1) and its "General chat" forum. */
    void pickGeneralChat() throws Exception {
        LeftForumTreeFragment tree = Screens.pickGroup(activity, "1");
        assertNotNull(tree.fidListView.getAdapter());
        // Checks the tree's order, because the click below picks by position.
        assertEquals("General chat", ((TForum) tree.fidListView.getAdapter().getItem(0)).getName());
        assertEquals("News", ((TForum) tree.fidListView.getAdapter().getItem(1)).getName());
        // Position 0 is General chat, as asserted two lines above.
        tree.fidListView.performItemClick(null, 0, 0);
    }

    @Test
    public void aForumPickedInTheDrawerShowsItsThreads() throws Exception {
        pickGeneralChat();
        assertTrue("the forum's threads did not show: " + screen(),
                Screens.idleUntil(() -> screen().contains("Welcome to the forum")));
        assertTrue(screen().contains("General chat"));
    }

    /** The poll filter of the thread list's panel, opened from the toolbar's More, narrows the forum's list to its polls. */
    @Test
    public void thePanelsPollFilterNarrowsTheForumsThreadsToItsPolls() throws Exception {
        TPoll poll = new TPoll();
        poll.setPollTitle("Tea?");
        poll.setPolloptionsStr("Green\nBlack");
        // The poll thread goes into General chat beside the welcome thread, so the list holds at
        // least two threads.
        PostListTest.newThread("Which tea", poll);
        pickGeneralChat();
        // A one-element array so the lambda can hand out the fragment it finds.
        ThreadFragment[] list = new ThreadFragment[1];
        assertTrue("the forum's threads did not show: " + screen(), Screens.idleUntil(() ->
                (list[0] = Screens.find(activity.getSupportFragmentManager(), ThreadFragment.class)) != null
                        && list[0].mThreads.size() > 1 && Screens.texts(list[0].getView()).contains("Which tea")));

        list[0].mToolbar.getMenu().performIdentifierAction(R.id.action_more, 0);
        list[0].getView().findViewById(R.id.cbThreadFilterPoll).performClick();
        // Down to one thread: only the poll is left.
        assertTrue("the list did not narrow to the poll: " + screen(), Screens.idleUntil(() -> list[0].mThreads.size() == 1));
        assertEquals("Which tea", list[0].mThreads.get(0).getSubject());
    }

    /**
     * The toolbar's More opens the thread list's panel; its sort by replies puts a replied thread above a newer one
     * (which the list shows first by last reply).
     */
    @Test
    public void thePanelOpensFromTheToolbarAndItsSortOrdersTheThreads() throws Exception {
        // newThread returns the new thread's id, which replyPost takes as the thread to reply to.
        String replied = PostListTest.newThread("A replied thread", null);
        boolean[] done = {false};
        // The callback only flags completion, and the wait below polls that flag.
        TPhoneService.newInstance("test").replyPost(r -> done[0] = true, null, null, replied, "", "A reply", false, "11", "");
        assertTrue("the reply", Screens.idleUntil(() -> done[0]));
        // Made after the reply, so by creation time it is newer than the replied thread.
        PostListTest.newThread("A newer thread", null);
        pickGeneralChat();
        assertTrue("the threads did not show by their last reply: " + screen(), Screens.idleUntil(() ->
                screen().contains("A replied thread") && screen().indexOf("A newer thread") < screen().indexOf("A replied thread")));

        ThreadFragment threads = Screens.find(activity.getSupportFragmentManager(), ThreadFragment.class);
        threads.mToolbar.getMenu().performIdentifierAction(R.id.action_more, 0);
        // More must open the panel before its order button can be pressed.
        assertTrue(threads.getView().findViewById(R.id.pullDownMenuLayout).isShown());
        threads.getView().findViewById(R.id.btnOrderBy).performClick();
        ListView orders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Options are matched by display name, not position, so any order of the sort list works.
        for (int i = 0; i < orders.getCount(); i++) {
            if (activity.getString(R.string.xd_threadList_sort_reply_num).equals(((TForumFilterOption) orders.getItemAtPosition(i)).getDisplayName())) {
                orders.performItemClick(null, i, i);
            }
        }
        assertTrue("the threads did not show by their replies: " + screen(), Screens.idleUntil(() ->
                screen().contains("A newer thread") && screen().indexOf("A replied thread") < screen().indexOf("A newer thread")));
        // Picking an order also closes the panel.
        assertFalse(threads.getView().findViewById(R.id.pullDownMenuLayout).isShown());
    }
}
