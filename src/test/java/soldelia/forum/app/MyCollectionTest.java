/*
 * Robolectric tests of the member's collection screens, each run with providers installed and the
 * forum tree loaded by setUp, and removed by tearDown. A test first seeds the state it needs
 * through TPhoneService calls: a bookmark, a thread that was read, or a thread with a poll. It
 * waits with Screens.idleUntil until the call's callback has set an atomic flag. Then a bare
 * FragmentActivity acts as the menu and opens the screen through NaviManager. Screens.open and
 * Screens.find reach the fragment, whose list fields the asserts read. Seeding has to finish
 * before navigating, because every assert expects the seeded item to be in the first list loaded.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import soldelia.forum.dto.TForum;
import soldelia.forum.dto.TPoll;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Providers;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.VisitedThreadManager;

/** The member's collection: bookmarked threads, the reading history, the polls started and voted in. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectionTest {

    @Before
    public void setUp() throws Exception {
        // Runs before loadForumTree, which is given the same application, so every test starts
        // with both already done.
        Providers.install(RuntimeEnvironment.getApplication());
        Members.loadForumTree(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // JUnit runs this after each test, failed ones included, so the next test's install never
        // finds the previous one still in place.
        Providers.uninstall();
    }

    /** The menu's "my collection": a thread bookmarked from its post list is in the threads' tab. */
    @Test
    public void bookmarkedThreadIsListed() throws Exception {
        // Registers and logs in a new member whose name is built from this suffix; the bookmark
        // below belongs to that member.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "bm");
        AtomicBoolean added = new AtomicBoolean();
        // Bookmarks the thread whose subject the last assert expects; the callback only flips the
        // flag and does not look at the answer.
        TPhoneService.newInstance("test").addMyBookmark(r -> added.set(true), null, "thread", "1", "", "", "0");
        // idleUntil returns false when it gives up, so a callback that never runs fails here with
        // this message instead of a later assert failing.
        assertTrue("waited too long for the bookmark", Screens.idleUntil(added::get));
        // The login's sync of the feature list: the stand-in's gives the collection its tabs of threads and posts.
        assertTrue(Screens.idleUntil(() -> FeatureManager.shouldFeatureOn(RuntimeEnvironment.getApplication(), "bookmark_pid")));

        // A plain FragmentActivity is enough to start navigation from; nothing of a real menu
        // screen is needed.
        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewMyCollection(menu);
        SimpleContentActivity activity = Screens.open(menu, SimpleContentActivity.class);
        // A one-element array, because the lambda can only capture effectively final locals; the
        // predicate stores the fragment it finds here so the asserts after the wait can use it.
        MyBookmarkedThreadFragment[] list = new MyBookmarkedThreadFragment[1];
        // The fragment may not be attached yet, and its list stays empty until the answer arrives;
        // the && short-circuits, so mThread is never read on a null fragment.
        assertTrue("waited too long for the bookmarks", Screens.idleUntil(() ->
                (list[0] = Screens.find(activity.getSupportFragmentManager(), MyBookmarkedThreadFragment.class)) != null
                        && !list[0].mThread.isEmpty()));
        // Exactly one row: the single bookmark added above, not listed twice.
        assertEquals(1, list[0].mThread.size());
        assertEquals("Welcome to the forum", list[0].mThread.get(0).getSubject());
    }

    /** Back on the collection from a thread opened there (the screen stopped and started again), the bookmarks still show. */
    @Test
    public void bookmarksShowAgainAfterReturningToTheCollection() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "bmback");
        AtomicBoolean added = new AtomicBoolean();
        TPhoneService.newInstance("test").addMyBookmark(r -> added.set(true), null, "thread", "1", "", "", "0");
        assertTrue("waited too long for the bookmark", Screens.idleUntil(added::get));
        assertTrue(Screens.idleUntil(() -> FeatureManager.shouldFeatureOn(RuntimeEnvironment.getApplication(), "bookmark_pid")));

        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewMyCollection(menu);
        // Here the started intent is built into an ActivityController by hand instead of through
        // Screens.open, so that the test can drive the screen's lifecycle afterwards.
        assertTrue("waited too long for the collection", Screens.idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null));
        ActivityController<SimpleContentActivity> screen = Robolectric.buildActivity(SimpleContentActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        MyBookmarkedThreadFragment[] list = new MyBookmarkedThreadFragment[1];
        assertTrue("waited too long for the bookmarks", Screens.idleUntil(() ->
                (list[0] = Screens.find(screen.get().getSupportFragmentManager(), MyBookmarkedThreadFragment.class)) != null
                        && !list[0].mThread.isEmpty()));

        // Pause, stop, restart and resume stand for leaving to a thread and coming back. The
        // asserts then read the fragment instance captured before, so they check that the list was
        // neither cleared nor filled a second time.
        screen.pause().stop().restart().resume();
        assertEquals(1, list[0].mThread.size());
        assertEquals("Welcome to the forum", list[0].mThread.get(0).getSubject());
    }

    /** The menu's "history", then "recent": a thread read before is in the list. */
    @Test
    public void readThreadIsInTheHistory() throws Exception {
        // Nobody logs in for this test; the read thread is recorded only through
        // VisitedThreadManager below.
        AtomicReference<TThread> read = new AtomicReference<>();
        // The post list is fetched only to get a real TThread from the answer, which is what
        // addVisitedThread takes.
        TPhoneService.newInstance("test").getPostList(r -> read.set(r.getThread()), null, "1", "1", "", "20", "", "");
        assertTrue("waited too long for the thread", Screens.idleUntil(() -> read.get() != null));
        VisitedThreadManager.addVisitedThread(RuntimeEnvironment.getApplication(), read.get());

        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        // viewThread is given a TForum that carries this tag as its fid, and the screen it opens
        // holds MyFootPrintFragment instead of a forum's threads.
        TForum footPrint = new TForum();
        footPrint.setFid("list_myFootPrint");
        NaviManager.viewThread(menu, footPrint, "History");
        SimpleContentActivity activity = Screens.open(menu, SimpleContentActivity.class);
        MyFootPrintFragment footPrints = Screens.find(activity.getSupportFragmentManager(), MyFootPrintFragment.class);
        // Calls the item listener directly for position 0, with no parent or view, picking the
        // first entry ("recent") without laying out or tapping the list.
        footPrints.mOnItemClickListener.onItemClick(null, null, 0, 0);
        // The history fragment is added after the click, not at once, so the test waits for it
        // before looking it up.
        assertTrue("waited too long for the history", Screens.idleUntil(() -> Screens.find(activity.getSupportFragmentManager(), GuestHistoryFragment.class) != null));
        GuestHistoryFragment history = Screens.find(activity.getSupportFragmentManager(), GuestHistoryFragment.class);
        // The adapter stays null until the visited threads load; the && guards the item count
        // against that null.
        assertTrue("waited too long for the visited threads", Screens.idleUntil(() -> history.adapter != null && history.adapter.getItemCount() > 0));
        // A hidden empty view confirms that the list shows rows, not only that the adapter holds
        // them.
        assertEquals(View.GONE, history.emptyView.getVisibility());
    }

    /** my.php?item=polls: the polls the member started; type=join: those voted in, none for a new member. */
    @Test
    public void myPollsListsTheMembersPollAndJoinedPollsShowsEmpty() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "poll");
        TPoll poll = new TPoll();
        poll.setPollTitle("Lunch?");
        // Options are separated by a newline, so this poll has two options.
        poll.setPolloptionsStr("Pizza\nSoup");
        AtomicBoolean created = new AtomicBoolean();
        // A thread created with the TPoll attached, so it counts as a poll the member started.
        TPhoneService.newInstance("test").createPost(r -> created.set(true), null, new ArrayList<>(), "11", "0",
                new ArrayList<>(), "What for lunch", "Vote please", false, poll, "", "", "", "");
        assertTrue("waited too long for the poll thread", Screens.idleUntil(created::get));

        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        // handleUrl routes the my.php link, and type=poll opens MyVoteFragment.
        NaviManager.handleUrl(menu, "http://www.forum.example/my.php?item=polls&type=poll", null, false);
        SimpleContentActivity activity = Screens.open(menu, SimpleContentActivity.class);
        MyVoteFragment mine = Screens.find(activity.getSupportFragmentManager(), MyVoteFragment.class);
        // Once the adapter exists, index 0 is the new thread; the member is new, so it is the only
        // poll they started.
        assertTrue("waited too long for my polls", Screens.idleUntil(() -> mine.adapter != null));
        assertEquals("What for lunch", mine.mThread.get(0).getSubject());

        // The same menu starts a second screen, this time with type=join, which opens
        // MyJoinedVoteFragment.
        NaviManager.handleUrl(menu, "http://www.forum.example/my.php?item=polls&type=join", null, false);
        SimpleContentActivity joinedActivity = Screens.open(menu, SimpleContentActivity.class);
        MyJoinedVoteFragment joined = Screens.find(joinedActivity.getSupportFragmentManager(), MyJoinedVoteFragment.class);
        // The test waits for the empty view because an empty list is the expected answer; a
        // non-null adapter alone would not show that loading finished.
        assertTrue("waited too long for the empty joined polls", Screens.idleUntil(() -> joined.emptyView.getVisibility() == View.VISIBLE));
        assertTrue(joined.mThread.isEmpty());
    }
}
