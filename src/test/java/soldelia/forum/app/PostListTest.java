/*
 * Drives a thread's post list inside ContentActivity against the running forum server. Before each
 * test the server is started, the opening screen is passed, a new member is registered and logged
 * in, and ContentActivity is built from the resulting intent; after each test it is paused,
 * stopped and destroyed. Tests seed threads and replies through TPhoneService, open a thread with
 * openThread, which picks a group in the drawer and taps the thread's row, then act on the post
 * list's views or fields. What the app sent is checked by asking the server again through
 * serverPosts inside serverShows, which retries, because the app's own request may still be on its
 * way. Static helpers find views by type, by text or by the start of a post's content among the
 * bound cells.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import soldelia.forum.dto.TPoll;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostReactionElement;
import soldelia.forum.dto.TThread;
import soldelia.forum.exception.NWServiceStatusError;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;
import soldelia.forum.ui.ForumLikeBarView;
import soldelia.forum.ui.VoteView;
import soldelia.forum.ui.simple_webview.CustomQuoteSpan;
import soldelia.forum.ui.simple_webview.SimpleWebView;
import soldelia.forum.util.VideoHelper;

/**
 * Reading a thread's posts, as a member taps the thread in General chat's list (ContentActivity, against the
 * stand-in): its posts, its pages, and what the post list does: vote in a poll, react to a post, quick reply,
 * bookmark the thread or a post, play a post's video link in its header.
 */
@RunWith(RobolectricTestRunner.class)
public class PostListTest {

    /**
     * Replaced in the draft test by a second controller, so tearDown always takes down whichever
     * controller is current.
     */
    ActivityController<ContentActivity> controller;
    /**
     * The ContentActivity of the current controller; reassigned together with controller.
     */
    ContentActivity activity;

    @Before
    public void setUp() throws Exception {
        // Started before the opening screen and the login, which both run against the server.
        ForumServerStandIn.ensureStarted();
        // The intent that passOpening returns is the one ContentActivity is built with, both here
        // and in the draft test.
        android.content.Intent home = Screens.passOpening();
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "reader");
        // setup() runs create, start, postCreate, resume and makes the activity visible, so the
        // drawer and lists can be used at once.
        controller = Robolectric.buildActivity(ContentActivity.class, home).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Takes the activity all the way down so its fragments and pending work do not carry into
        // the next test.
        controller.pause().stop().destroy();
    }

    List<String> screen() {
        // Every text in the whole window, used both for waits and for failure messages.
        return Screens.texts(activity.getWindow().getDecorView());
    }

    /** Picks General chat in the drawer and taps the thread of that subject in its list. */
    PostListFragment openThread(String subject) throws Exception {
        // Picks group "1" in the drawer; the next line taps the first forum it lists.
        LeftForumTreeFragment tree = Screens.pickGroup(activity, "1");
        tree.fidListView.performItemClick(null, 0, 0);
        // A one-element array lets the polling lambda keep the row it found.
        View[] row = new View[1];
        assertTrue("the thread is not in the list: " + screen(), Screens.idleUntil(() -> {
            ThreadFragment threads = Screens.find(activity.getSupportFragmentManager(), ThreadFragment.class);
            // threads may be null until the thread list fragment is attached, so the loop checks
            // it on each pass; only laid-out children are searched.
            for (int i = 0; threads != null && i < threads.mRvThread.getChildCount(); i++) {
                View child = threads.mRvThread.getChildAt(i);
                // If more than one row shows the subject, the last one in child order is kept.
                if (Screens.texts(child).contains(subject)) row[0] = child;
            }
            // A RecyclerView has children only for visible rows, so when the subject is not yet on
            // screen the list scrolls half its height and the next poll looks again.
            if (row[0] == null && threads != null) threads.mRvThread.scrollBy(0, threads.mRvThread.getHeight() / 2);
            return row[0] != null;
        }));
        // Tapping the row opens the thread's post list in the same activity.
        row[0].performClick();
        PostListFragment[] posts = new PostListFragment[1];
        // Waits for the first page's posts: the adapter counts one placeholder row before any answer.
        assertTrue("the post list did not open", Screens.idleUntil(() ->
                (posts[0] = Screens.find(activity.getSupportFragmentManager(), PostListFragment.class)) != null
                        && posts[0].mDataset.get(1) != null && !posts[0].mDataset.get(1).isEmpty()));
        return posts[0];
    }

    /** The first view of the type under the root, or null. */
    static <T extends View> T viewOf(View root, Class<T> type) {
        // Depth-first and pre-order: the root is tested first, then each child subtree in index
        // order, and the first match is returned, so a view's own type wins over its descendants.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = viewOf(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The thread's posts (page 1, 20 a page, or of one author) as the server answers them. */
    static List<TPost> serverPosts(String tid, String page, String authorId) throws Exception {
        // Filled by the success callback with the post list; no error callback is given, so
        // without an answer the wait below fails with the tid in its message.
        AtomicReference<List<TPost>> posts = new AtomicReference<>();
        // Arguments after the callbacks: tid, page, an empty string, a page size of "20", the
        // author id ("" for all authors) and a last empty string.
        TPhoneService.newInstance("test").getPostList(r -> posts.set(r.getPost()), null, tid, page, "", "20", authorId, "");
        assertTrue("the posts of " + tid, Screens.idleUntil(() -> posts.get() != null));
        return posts.get();
    }

    /** Asks the server until the check holds on its answer (the app's own call may still be on its way). */
    static boolean serverShows(Callable<Boolean> check) throws Exception {
        // At most 20 checks; between them a condition that never holds makes idleUntil run the
        // looper for its whole 500 ms, so the wait lasts up to about ten seconds before giving up.
        for (int i = 0; i < 20; i++) {
            // The check usually calls serverPosts, which runs its own request and wait on every
            // try.
            if (check.call()) return true;
            Screens.idleUntil(() -> false, 500);
        }
        return false;
    }

    static String newThread(String subject, TPoll poll) throws Exception {
        // Filled with the new thread's tid by the createPost callback.
        AtomicReference<String> tid = new AtomicReference<>();
        // Creates the thread in forum "11" with a first post of "The first post of " plus the
        // subject, the text later tests look for; poll may be null for a thread without a poll.
        TPhoneService.newInstance("test").createPost(r -> tid.set(r.getTid()), null, new ArrayList<>(), "11", "0",
                new ArrayList<>(), subject, "The first post of " + subject, false, poll, "", "", "", "");
        assertTrue("the thread " + subject, Screens.idleUntil(() -> tid.get() != null));
        return tid.get();
    }

    /** The post list's cell that shows the text, once it is bound. */
    static View cellOf(PostListFragment posts, String text) throws Exception {
        // Same pattern as openThread: the last bound child whose texts contain the text is kept.
        View[] cell = new View[1];
        assertTrue("no post shows " + text, Screens.idleUntil(() -> {
            // Only cells that are laid out are searched, so the text must belong to a visible
            // post.
            for (int i = 0; i < posts.lvPost.getChildCount(); i++) {
                if (Screens.texts(posts.lvPost.getChildAt(i)).contains(text)) cell[0] = posts.lvPost.getChildAt(i);
            }
            return cell[0] != null;
        }));
        return cell[0];
    }

    /** The post list's post content that starts with the text, once it is bound. */
    static SimpleWebView contentOf(PostListFragment posts, String text) throws Exception {
        SimpleWebView[] found = new SimpleWebView[1];
        assertTrue("no post starts with " + text, Screens.idleUntil(() -> {
            for (int i = 0; i < posts.lvPost.getChildCount(); i++) {
                // Not every cell's tvContent is a SimpleWebView, so the cast is guarded before its
                // text is read.
                View content = posts.lvPost.getChildAt(i).findViewById(R.id.tvContent);
                if (content instanceof SimpleWebView && ((SimpleWebView) content).getText().toString().startsWith(text)) {
                    found[0] = (SimpleWebView) content;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Taps the post's more button and then the item of its pop-up menu. */
    static void tapPostMenu(View cell, int item) throws Exception {
        // The more button opens the post's pop-up menu as a PopupWindow, found through the
        // application's shadow.
        cell.findViewById(R.id.btnPullDownRight).performClick();
        PopupWindow[] menu = new PopupWindow[1];
        assertTrue("the post menu did not open", Screens.idleUntil(() ->
                (menu[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null && menu[0].isShowing()));
        View button = menu[0].getContentView().findViewById(item);
        // performClick works on views that are not shown, so the button and its parent row are
        // both checked to be visible before the tap; a button hidden by the menu fails the test.
        assertEquals(View.VISIBLE, ((View) button.getParent()).getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    @Test
    public void aTappedThreadShowsItsPostsItsNextPageAndAPageJumpedTo() throws Exception {
        // Posts per page as the post list pages them; the numbers below follow from it.
        int perPage = PostListBaseFragment.NUM_POSTS_PER_PAGE;
        String tid = newThread("A long thread", null);
        // Posts 2 to 2*perPage+1 are replies, each numbered by its place in the thread: with a
        // page size of 10, replies 2 to 21 make 21 posts, page 2 starts with reply 11 and page 3
        // holds only reply 21.
        for (int i = 2; i <= 2 * perPage + 1; i++) {
            boolean[] done = {false};
            // Each reply is awaited before the next is sent, so the server keeps them in number
            // order.
            TPhoneService.newInstance("test").replyPost(r -> done[0] = true, null, null, tid, "", "Reply number " + i, false, "11", "");
            assertTrue("reply " + i, Screens.idleUntil(() -> done[0]));
        }
        PostListFragment posts = openThread("A long thread");
        assertTrue("the posts did not show: " + screen(), Screens.idleUntil(() -> screen().contains("Reply number 3")));
        // Each post shows the date and time it was written, and its author with the author's group.
        String time = ((TextView) cellOf(posts, "Reply number 3").findViewById(R.id.tvPostTime)).getText().toString();
        // The post time reads as yyyy-MM-dd HH:mm; the text is the failure message.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        String author = ((TextView) cellOf(posts, "Reply number 3").findViewById(R.id.tvUser)).getText().toString();
        assertTrue(author, author.endsWith(" | Member"));
        // Page 1 is full, holding the first post and replies 2 to perPage.
        assertEquals(perPage, posts.mDataset.get(1).size());

        // The floating button shows the page control, whose next button loads page 2.
        posts.getView().findViewById(R.id.fabPageControl).performClick();
        posts.mLoPageControl.findViewById(R.id.btnNext).performClick();
        // mDataset is keyed by page number, so a key of 2 means the second page has arrived.
        assertTrue("the second page did not load", Screens.idleUntil(() -> posts.mDataset.containsKey(2)));
        assertEquals("Reply number " + (perPage + 1), posts.mDataset.get(2).get(0).getContent());

        // Typing 3 and sending the GO action jumps straight to page 3, whose only post is the last
        // reply.
        EditText page = posts.mLoPageControl.findViewById(R.id.etPage);
        page.setText("3");
        page.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue("page 3 did not load", Screens.idleUntil(() -> posts.mDataset.containsKey(3)));
        assertEquals("Reply number " + (2 * perPage + 1), posts.mDataset.get(3).get(0).getContent());
    }

    @Test
    public void theControlPanelsAuthorOnlyShowsTheThreadAuthorsPostsAlone() throws Exception {
        boolean[] replied = {false};
        // A reply in thread "1" from the new member gives the thread a post not written by its
        // author, so narrowing has something to drop.
        TPhoneService.newInstance("test").replyPost(r -> replied[0] = true, null, null, "1", "", "A reader's reply", false, "11", "");
        assertTrue("the reply", Screens.idleUntil(() -> replied[0]));
        PostListFragment posts = openThread("Welcome to the forum");
        // Waits until page 1 holds more than the author's post, so the later count of one proves
        // the narrowing.
        assertTrue(Screens.idleUntil(() -> posts.mDataset.get(1) != null && posts.mDataset.get(1).size() > 1));

        PostListControlPanelFragment panel = openControlPanel(posts);
        // Index of the author-only item in the panel's grid, or -1 when there is none; the scan
        // keeps the last match.
        int authorOnly = -1;
        for (int i = 0; i < panel.mPanelFunctionList.size(); i++) {
            if (PostListControlPanelFragment.Action_Author_Only.equals(panel.mPanelFunctionList.get(i).action)) authorOnly = i;
        }
        assertTrue("no author-only item in the control panel", authorOnly >= 0);
        // The grid position is passed as both position and id.
        panel.gvPanelFunction.performItemClick(null, authorOnly, authorOnly);

        assertTrue("the list did not narrow to the author's posts", Screens.idleUntil(() ->
                posts.mDataset.get(1) != null && posts.mDataset.get(1).size() == 1));
        // The thread's author wrote only its first post, "Say hello here.".
        assertEquals("Say hello here.", posts.mDataset.get(1).get(0).getContent());
    }

    /** Opens the post list's control panel from its toolbar. */
    PostListControlPanelFragment openControlPanel(PostListFragment posts) throws Exception {
        // Runs the toolbar's control panel action as a menu tap would.
        posts.mToolbar.getMenu().performIdentifierAction(R.id.action_control_panel, 0);
        PostListControlPanelFragment[] panel = new PostListControlPanelFragment[1];
        // The panel is ready only once its grid has an adapter, which the item clicks later need.
        assertTrue("the control panel did not open", Screens.idleUntil(() ->
                (panel[0] = Screens.find(activity.getSupportFragmentManager(), PostListControlPanelFragment.class)) != null
                        && panel[0].gvPanelFunction != null && panel[0].gvPanelFunction.getAdapter() != null));
        return panel[0];
    }

    @Test
    public void aPostFoundByTheControlPanelsSearchIsOpenedInItsThreadFromItsOptions() throws Exception {
        String tid = newThread("A thread to search", null);
        boolean[] replied = {false};
        // Makes a reply whose text contains "find", so the search has a hit that is not the first
        // post.
        TPhoneService.newInstance("test").replyPost(r -> replied[0] = true, null, null, tid, "", "A reply to find", false, "11", "");
        assertTrue("the reply", Screens.idleUntil(() -> replied[0]));
        PostListFragment posts = openThread("A thread to search");
        PostListControlPanelFragment panel = openControlPanel(posts);
        // The second argument submits the query at once.
        panel.mSearchView.setQuery("find", true);
        View[] result = new View[1];
        // The first result sits at child index 1, so more than one child is needed before its more
        // button is read.
        assertTrue("nothing was found", Screens.idleUntil(() -> panel.mRvSearchList.getChildCount() > 1
                && (result[0] = panel.mRvSearchList.getChildAt(1).findViewById(R.id.btnPullDownRight)) != null));

        result[0].performClick();
        BottomSheetListDialog[] options = new BottomSheetListDialog[1];
        // The options sheet is a dialog fragment added under the tag "postSearchRightPulldown";
        // its view is the ListView of options.
        assertTrue("the options did not open", Screens.idleUntil(() -> (options[0] = (BottomSheetListDialog)
                panel.getParentFragmentManager().findFragmentByTag("postSearchRightPulldown")) != null && options[0].getView() != null));
        ListView list = (ListView) options[0].getView();
        // The first option is "view original thread", which is tapped next.
        assertEquals(activity.getString(R.string.xd_view_original_thread), list.getAdapter().getItem(0));
        list.performItemClick(null, 0, 0);

        // Post 1 of page 1 is the reply that was searched for; opening it in its thread should set
        // the activity's selection to this pid and tid.
        String pid = serverPosts(tid, "1", "").get(1).getPid();
        assertTrue("the post did not open in its thread", Screens.idleUntil(() -> activity.mThreadSelection != null
                && pid.equals(activity.mThreadSelection.pid) && tid.equals(activity.mThreadSelection.thread.getTid())));
    }

    @Test
    public void aVoteInThePostListsPollIsCountedByTheServer() throws Exception {
        // The options are separated by a newline, giving two: Pizza at position 0 and Soup at
        // position 1.
        TPoll poll = new TPoll();
        poll.setPollTitle("Lunch?");
        poll.setPolloptionsStr("Pizza\nSoup");
        String tid = newThread("What for lunch", poll);
        PostListFragment posts = openThread("What for lunch");
        VoteView[] found = new VoteView[1];
        assertTrue("no poll in the post list", Screens.idleUntil(() -> (found[0] = viewOf(posts.lvPost, VoteView.class)) != null));
        VoteView vote = found[0];

        // startVote shows the options; position 1 is picked and submitted.
        vote.startVote();
        vote.mListView.performItemClick(null, 1, 1);
        vote.mBtnSubmit.performClick();
        // Waits for the progress view to hide; the result is not asserted, as the server check
        // below decides.
        Screens.idleUntil(() -> posts.mProgressView.getVisibility() != View.VISIBLE);

        AtomicReference<Object> again = new AtomicReference<>();
        // Both callbacks set the same reference, so either answer ends the wait; a second vote
        // rejected with "You have voted already." proves the first one was counted.
        TPhoneService.newInstance("test").vote(again::set, again::set, "11", tid, List.of("1"));
        assertTrue("the second vote", Screens.idleUntil(() -> again.get() != null));
        assertTrue(again.get() instanceof NWServiceStatusError);
        assertEquals("You have voted already.", ((NWServiceStatusError) again.get()).getTstatus().getMessage());
    }

    @Test
    public void aLikeTappedUnderAPostIsCountedByTheServer() throws Exception {
        PostListFragment posts = openThread("Welcome to the forum");
        assertTrue(Screens.idleUntil(() -> viewOf(posts.lvPost, ForumLikeBarView.class) != null));
        // Taps the like button of the first like bar in the list, which belongs to the thread's
        // first post.
        viewOf(posts.lvPost, ForumLikeBarView.class).findViewWithTag("like").performClick();

        // The first post of thread "1" must show a like total of "1" in the server's answer.
        assertTrue("the like did not reach the server", serverShows(() -> {
            for (TPostReactionElement e : serverPosts("1", "1", "").get(0).getPostReaction().getReactionList()) {
                if ("like".equals(e.getType()) && "1".equals(e.getTotal())) return true;
            }
            return false;
        }));
    }

    /** A tap under a post whose finger drifts a pixel or two sideways still taps: here the post's like. */
    @Test
    public void aTapThatDriftsSidewaysStillLikesThePost() throws Exception {
        String tid = newThread("A thread to tap", null);
        View cell = cellOf(openThread("A thread to tap"), "The first post of A thread to tap");
        // Taps the like bar of the thread's first post, found by its tag "like".
        View like = viewOf(cell, ForumLikeBarView.class).findViewWithTag("like");
        ViewGroup container = activity.findViewById(R.id.detectHorSwipeContainer);
        Rect at = new Rect();
        // The like button's own rect is moved into the container's coordinates, so the touch lands
        // at its centre.
        like.getDrawingRect(at);
        container.offsetDescendantRectToMyCoords(like, at);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at the centre, moves 2 px right after 30 ms and lifts there after
        // 60 ms; sent through the container, so any gesture handling there sees the drift before
        // the button.
        container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, at.centerX() + 2, at.centerY(), 0));
        container.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, at.centerX() + 2, at.centerY(), 0));

        assertTrue("the like did not reach the server", serverShows(() -> {
            for (TPostReactionElement e : serverPosts(tid, "1", "").get(0).getPostReaction().getReactionList()) {
                if ("like".equals(e.getType()) && "1".equals(e.getTotal())) return true;
            }
            return false;
        }));
    }

    @Test
    public void aQuickReplyIsPostedAndShown() throws Exception {
        PostListFragment posts = openThread("Welcome to the forum");
        // The quick reply footer and its input are bound after the posts load, so both are polled
        // for.
        assertTrue(Screens.idleUntil(() -> posts.mFooterQuickReply != null && posts.mFooterQuickReply.etInput != null));
        posts.mFooterQuickReply.etInput.setText("Hello from the quick reply");
        posts.mFooterQuickReply.getBtnReplySend().performClick();

        assertTrue("the reply is not on the server", serverShows(() -> {
            List<TPost> list = serverPosts("1", "1", "");
            // The new reply must be the last post of page 1 on the server.
            return "Hello from the quick reply".equals(list.get(list.size() - 1).getContent());
        }));
        // Then the post list itself must show the reply.
        assertTrue("the reply is not shown: " + screen(), Screens.idleUntil(() -> screen().contains("Hello from the quick reply")));
    }

    @Test
    public void typingAQuickReplyEnablesItsSendButton() throws Exception {
        PostListFragment posts = openThread("Welcome to the forum");
        assertTrue(Screens.idleUntil(() -> posts.mFooterQuickReply != null && posts.mFooterQuickReply.etInput != null));
        posts.mFooterQuickReply.etInput.setText("Hello");
        // Text in the input alone enables the send button.
        assertTrue(posts.mFooterQuickReply.getBtnReplySend().isEnabled());
    }

    @Test
    public void aQuickReplyDraftIsNotShownToTheNextMemberInTheThread() throws Exception {
        PostListFragment posts = openThread("Welcome to the forum");
        assertTrue(Screens.idleUntil(() -> posts.mFooterQuickReply != null && posts.mFooterQuickReply.etInput != null));
        posts.mFooterQuickReply.etInput.setText("Half a reply");
        // Saves the draft explicitly before the screen is destroyed.
        posts.mFooterQuickReply.saveDraftIfPossible();
        controller.pause().stop().destroy();

        // A second, newly registered member takes over before the same thread is opened again.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "writer");
        controller = Robolectric.buildActivity(ContentActivity.class, Screens.passOpening()).setup();
        activity = controller.get();
        PostListFragment again = openThread("Welcome to the forum");
        // getTid() is non-null once the footer is bound to the thread, which is when a draft would
        // be restored.
        assertTrue(Screens.idleUntil(() -> again.mFooterQuickReply != null && again.mFooterQuickReply.getTid() != null));
        // Idles a further second so any late draft restore would have landed before the input is
        // checked empty.
        Screens.idleUntil(() -> false, 1000);
        assertEquals("", again.mFooterQuickReply.etInput.getText().toString());
    }

    @Test
    public void thePostListOutlivesLeavingTheAppAndComingBack() throws Exception {
        PostListFragment posts = openThread("Welcome to the forum");
        controller.pause().stop();
        // restart then resume brings the activity back the way returning to the app does; the same
        // fragment instance must be resumed again.
        controller.restart().resume();
        assertTrue(posts.isResumed());
        assertTrue(screen().contains("Welcome to the forum"));
    }

    @Test
    public void aPastedLinkKeepsItsAddressInTheQuickReply() throws Exception {
        String tid = newThread("A thread to link", null);
        PostListFragment posts = openThread("A thread to link");
        assertTrue(Screens.idleUntil(() -> posts.mFooterQuickReply != null && posts.mFooterQuickReply.etInput != null));
        // A link copied from a page: its words are not its address.
        SpannableString pasted = new SpannableString("See the rules page");
        // The URLSpan covers indices 4 to 18, the words "the rules page", so the link's address
        // differs from its shown text.
        pasted.setSpan(new URLSpan("http://www.forum.example/rules"), 4, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        posts.mFooterQuickReply.etInput.setText(pasted);
        posts.mFooterQuickReply.getBtnReplySend().performClick();

        assertTrue("the reply with its link is not on the server", serverShows(() -> {
            List<TPost> list = serverPosts(tid, "1", "");
            // The server must hold the link as [url=address]words[/url] with the rest of the text
            // left as it was.
            return "See [url=http://www.forum.example/rules]the rules page[/url]".equals(list.get(list.size() - 1).getContent());
        }));
    }

    @Test
    public void theBookmarkButtonBookmarksTheThread() throws Exception {
        PostListFragment posts = openThread("Welcome to the forum");
        // The bookmark button opens a dialog whose subscribe-all button is tapped next.
        posts.getView().findViewById(R.id.action_favorite).performClick();
        assertTrue(Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSubscribeAll).performClick();

        assertTrue("the thread is not among the member's bookmarks", serverShows(() -> {
            AtomicReference<List<TThread>> threads = new AtomicReference<>();
            // Asks for the member's thread bookmarks, page "1", 20 per page; the thread must be
            // the first one listed.
            TPhoneService.newInstance("test").getMyBookmarkList(r -> threads.set(r.getMyBookmark().getThread()), null, "thread", "1", "", "20");
            assertTrue("the bookmarks", Screens.idleUntil(() -> threads.get() != null));
            return !threads.get().isEmpty() && "Welcome to the forum".equals(threads.get().get(0).getSubject());
        }));
    }

    /** A post bookmarked from its menu is in the posts' tab of the collection that the member's menu opens. */
    @Test
    public void thePostMenusBookmarkPutsThePostInMyCollection() throws Exception {
        PostListFragment posts = openThread("Welcome to the forum");
        // Kept to check the flag that the bookmark's answer sets on this same post object.
        TPost first = posts.mDataset.get(1).get(0);
        tapPostMenu(cellOf(posts, "Say hello here."), R.id.btnBookmarkPost);
        // isBookmarked turns "1" when the server has confirmed the bookmark.
        assertTrue("the bookmark was not confirmed", Screens.idleUntil(() -> "1".equals(first.getIsBookmarked())));

        NaviManager.viewMyCollection(activity);
        // The member's collection opens in a SimpleContentActivity; its posts tab fragment is
        // found inside it.
        SimpleContentActivity collection = Screens.open(activity, SimpleContentActivity.class);
        MyBookmarkedPostFragment[] saved = new MyBookmarkedPostFragment[1];
        assertTrue("the collection's posts tab does not list the post", Screens.idleUntil(() ->
                (saved[0] = Screens.find(collection.getSupportFragmentManager(), MyBookmarkedPostFragment.class)) != null
                        && !saved[0].mPost.isEmpty()));
        // The bookmarked post is the first post of thread "1".
        assertEquals(first.getPid(), saved[0].mPost.get(0).getPid());
    }

    @Test
    public void thePostMenusQuoteIsRepliedQuotingThePost() throws Exception {
        String tid = newThread("A thread to quote", null);
        PostListFragment posts = openThread("A thread to quote");
        // pid of the thread's first post, which the quote should refer to.
        String quoted = posts.mDataset.get(1).get(0).getPid();
        tapPostMenu(cellOf(posts, "The first post of A thread to quote"), R.id.btnQuote);
        // The menu's quote sets the footer's quote post to the tapped post.
        assertEquals(quoted, posts.mFooterQuickReply.getQuotePost().getPid());
        // The quick reply bar shows the quoted post's number and author above the input.
        assertTrue(posts.mFooterQuickReply.wrapperQuote.isShown());
        // The first post is number 1, so the quoted author line starts with "#1 ".
        assertTrue(posts.mFooterQuickReply.tvUsername.getText().toString().startsWith("#1 "));
        posts.mFooterQuickReply.etInput.setText("Quoting the first post");
        posts.mFooterQuickReply.getBtnReplySend().performClick();

        assertTrue("the quoting reply is not on the server", serverShows(() -> {
            List<TPost> list = serverPosts(tid, "1", "");
            TPost last = list.get(list.size() - 1);
            // The server's last post must end with the typed text and name the quoted post in its
            // quote-to pid.
            return last.getContent().endsWith("Quoting the first post") && quoted.equals(last.getQuoteToPid());
        }));
        // The post list, gone to the new post, shows the quote as a quote (its quote span over the quoted words), not as
        // its tags.
        View[] toNewPost = new View[1];
        // After the reply, a button to go to the new post appears; it is found by its text in the
        // window.
        assertTrue(Screens.idleUntil(() -> (toNewPost[0] = ProfileTest.shown(activity.getWindow().getDecorView(),
                activity.getString(R.string.xd_createPost_toNewPost))) != null));
        toNewPost[0].performClick();
        SimpleWebView[] reply = new SimpleWebView[1];
        // The reply is found by its content ending with the typed text; the quote itself comes
        // before it.
        assertTrue("the quoting reply is not shown: " + screen(), Screens.idleUntil(() -> {
            for (int i = 0; i < posts.lvPost.getChildCount(); i++) {
                View content = posts.lvPost.getChildAt(i).findViewById(R.id.tvContent);
                if (content instanceof SimpleWebView && ((SimpleWebView) content).getText().toString().endsWith("Quoting the first post")) {
                    reply[0] = (SimpleWebView) content;
                }
            }
            return reply[0] != null;
        }));
        Spanned text = (Spanned) reply[0].getText();
        CustomQuoteSpan[] quotes = text.getSpans(0, text.length(), CustomQuoteSpan.class);
        // Exactly one quote span, over words from the first post, and no raw [quote] tag left in
        // the shown text.
        assertEquals(1, quotes.length);
        assertTrue(text.toString(), text.subSequence(text.getSpanStart(quotes[0]), text.getSpanEnd(quotes[0])).toString()
                .contains("The first post of A thread to quote"));
        assertFalse(text.toString(), text.toString().contains("[quote]"));
    }

    /** "Quoted by 1" under a post opens the list of the replies that quote it; a reply's quote there is written on the
     * reply form, and the server keeps it as a quote of that reply. */
    @Test
    public void aQuoteFromTheQuotedByListIsWrittenOnTheReplyForm() throws Exception {
        String tid = newThread("A quoted thread", null);
        AtomicReference<String> quoting = new AtomicReference<>();
        // The last argument is the first post's pid, so this reply quotes it and the first post
        // gets a quoted-by count.
        TPhoneService.newInstance("test").replyPost(r -> quoting.set(r.getPid()), null, null, tid, "",
                "I quote the first post", false, "11", serverPosts(tid, "1", "").get(0).getPid());
        assertTrue(Screens.idleUntil(() -> quoting.get() != null));
        PostListFragment posts = openThread("A quoted thread");
        // The quoted-by link under the first post opens the list of replies that quote it.
        cellOf(posts, "The first post of A quoted thread").findViewById(R.id.tvQuotedList).performClick();
        View[] row = new View[1];
        assertTrue("the quoted-by list did not show the reply", Screens.idleUntil(() -> {
            QuotedByListNewFragment quoted = Screens.find(activity.getSupportFragmentManager(), QuotedByListNewFragment.class);
            // quoted may be null until the fragment is added, so the loop checks it on each pass.
            for (int i = 0; quoted != null && i < quoted.rvQuotedList.getChildCount(); i++) {
                if (Screens.texts(quoted.rvQuotedList.getChildAt(i)).contains("I quote the first post")) row[0] = quoted.rvQuotedList.getChildAt(i);
            }
            return row[0] != null;
        }));
        // Quoting from the quoted-by list opens the full reply form rather than the quick reply.
        tapPostMenu(row[0], R.id.btnQuote);

        PostReplyActivity form = Screens.open(activity, PostReplyActivity.class);
        // The form carries the quoting reply's pid, so the new post quotes that reply and not the
        // first post.
        assertEquals(quoting.get(), form.getIntent().getStringExtra("pid"));
        ((EditText) form.findViewById(R.id.etContent)).setText("Quoting the quote");
        form.findViewById(R.id.btnSubmit).performClick();
        // A finishing form means the reply was sent; the server's last post is then checked.
        assertTrue("the reply form did not close", Screens.idleUntil(form::isFinishing));
        List<TPost> list = serverPosts(tid, "1", "");
        assertEquals(quoting.get(), list.get(list.size() - 1).getQuoteToPid());
    }

    @Test
    public void thePostMenuEditsTheMembersOwnPostAndReportsIt() throws Exception {
        newThread("A thread to edit", null);
        PostListFragment posts = openThread("A thread to edit");
        // The new member wrote the thread, so the menu offers edit on its first post.
        tapPostMenu(cellOf(posts, "The first post of A thread to edit"), R.id.btnEdit);
        String pid = posts.mDataset.get(1).get(0).getPid();
        // The edit screen gets the post's pid under "pid", the report screen under "ARGS_PID".
        Intent edit = nextScreen(PostEditActivity.class);
        assertEquals(pid, edit.getStringExtra("pid"));

        tapPostMenu(cellOf(posts, "The first post of A thread to edit"), R.id.btnReportThisUser);
        Intent report = nextScreen(ReportPostActivity.class);
        assertEquals(pid, report.getStringExtra("ARGS_PID"));
    }

    /** The screen that the post list started last, checked to be of the type. */
    Intent nextScreen(Class<?> type) throws Exception {
        // Peeks first so the wait does not take the intent, then takes it to check its target
        // screen.
        assertTrue(Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void aLeftSwipeOnAPostOpensTheControlPanel() throws Exception {
        newThread("A thread to swipe", null);
        View cell = cellOf(openThread("A thread to swipe"), "The first post of A thread to swipe");
        // The touches go to the post's root content, with coordinates moved from the content view
        // into the root's.
        ViewGroup post = cell.findViewById(R.id.rootContent);
        View content = cell.findViewById(R.id.tvContent);
        Rect at = new Rect();
        content.getDrawingRect(at);
        post.offsetDescendantRectToMyCoords(content, at);
        long t = SystemClock.uptimeMillis();
        post.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        // A move 100 px to the left with no up event is enough for the control panel to open.
        post.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at.centerX() - 100, at.centerY(), 0));

        assertTrue("the control panel did not open", Screens.idleUntil(() ->
                Screens.find(activity.getSupportFragmentManager(), PostListControlPanelFragment.class) != null));
    }

    /** The post cells' buttons reach the post list, which the post list hands its adapter as the listener. */
    @Test
    public void thePostCellsButtonsReachThePostList() throws Exception {
        newThread("A thread of buttons", null);
        PostListFragment posts = openThread("A thread of buttons");
        View cell = cellOf(posts, "The first post of A thread of buttons");
        // The listeners are built by hand on the list's own adapter, each passed the first post
        // and, where asked, its position 0.
        PostListAdapter adapter = posts.mListAdapter;
        TPost first = posts.mDataset.get(1).get(0);
        // Each hide and show pair flips its flag on the post object between "1" and "0".
        new PostCellWaterPostHideClickListener(adapter, first, 0).onClick(null);
        assertEquals("1", first.getIsWaterPostHidden());
        new PostCellWaterPostShowClickListener(adapter, first, 0).onClick(null);
        assertEquals("0", first.getIsWaterPostHidden());
        new PostCellReportedPostHideClickListener(adapter, first, 0).onClick(null);
        assertEquals("1", first.getIsReportPostAutoHidden());
        new PostCellReportedPostShowClickListener(adapter, first, 0).onClick(null);
        assertEquals("0", first.getIsReportPostAutoHidden());
        new PostCellQuoteClickListener(adapter, first).onClick(null);
        assertEquals(first.getPid(), posts.mFooterQuickReply.getQuotePost().getPid());
        // A single tap up is consumed, returning true.
        assertTrue(new PostCellHideQuickReplyTapListener(adapter).onSingleTapUp());
        // The avatar listener needs the cell's view holder, taken from the list for the bound
        // cell.
        new PostCellAvatarClickListener(adapter, (PostListAdapter.ViewHolder) posts.lvPost.getChildViewHolder(cell), first).onClick(null);
        nextScreen(UserProfileActivity.class);
        new PostCellHashTagCallbacks(adapter).onTagItemClick("hello");
        // A hashtag opens a search screen with the tag in its navigation fragment's extras under
        // ARGS_EXTRA_KEYWORD.
        assertEquals("hello", nextScreen(SimpleContentActivity.class).getBundleExtra("ARGS_INIT_NAVI_FRAGMENT_EXTRAS").getString("ARGS_EXTRA_KEYWORD"));
        new PostCellQuotedListClickListener(adapter, first).onClick(null);
        assertTrue(Screens.idleUntil(() -> Screens.find(activity.getSupportFragmentManager(), QuotedByListNewFragment.class) != null));
    }

    /** A post with a picture that has no address is shown in the post list. */
    @Test
    public void aPostsPictureWithoutAnAddressLeavesThePostShown() throws Exception {
        boolean[] posted = {false};
        TPhoneService.newInstance("test").createPost(r -> posted[0] = true, null, new ArrayList<>(), "11", "0", new ArrayList<>(),
                "A picture to come", "The picture comes later<img>", false, null, "", "", "", "");
        assertTrue("the thread", Screens.idleUntil(() -> posted[0]));
        assertTrue(contentOf(openThread("A picture to come"), "The picture comes later").isShown());
    }

    /**
     * On a phone without the YouTube app, a YouTube watch link tapped in a post plays in the post list's video header,
     * whose full-screen button opens the full-screen video screen.
     */
    @Test
    public void aYoutubeLinkInAPostPlaysInTheVideoHeaderAndItsFullScreenButtonOpensTheVideoScreen() throws Exception {
        boolean[] posted = {false};
        TPhoneService.newInstance("test").createPost(r -> posted[0] = true, null, new ArrayList<>(), "11", "0", new ArrayList<>(),
                "A video", "<a href=\"https://www.youtube.com/watch?v=abc123\">A video to watch</a>", false, null, "", "", "", "");
        assertTrue("the thread", Screens.idleUntil(() -> posted[0]));
        PostListFragment posts = openThread("A video");
        // Taps the post content at offset 0, where the link starts.
        StylePageTest.tap(cellOf(posts, "A video to watch").findViewById(R.id.tvContent), 0);

        ViewGroup header = posts.getView().findViewById(R.id.rlWebView);
        assertTrue("the video did not play in the header", Screens.idleUntil(() -> header.isShown()));
        // The header's web view loads the embed address for the same video id instead of the watch
        // link.
        String played = shadowOf(VideoHelper.getInstance().webView).getLastLoadedUrl();
        assertTrue(played, played.startsWith("https://www.youtube.com/embed/abc123"));
        // The header holds the video, its exit button and its full-screen button.
        header.getChildAt(2).performClick();
        nextScreen(FullScreenVideoActivity.class);
    }
}
