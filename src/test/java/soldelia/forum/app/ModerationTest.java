/*
 * Exercises moderation end to end under Robolectric against the forum server: members are
 * registered and logged in, content is created through TPhoneService, and then the admin logs in
 * and drives screens, dialogs and helper starters. The content field holds the home
 * ContentActivity that openThreadList builds. tearDown destroys it and clears the admin session,
 * so each test starts unverified unless it calls updateAdminSession itself. Admin screens that
 * open forum pages finish at once and pass the page in the "URL" extra of the activity they start;
 * pageOf reads it. Results are confirmed by fetching the server's lists again and not by trusting
 * the screen.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

import soldelia.forum.dto.TModRateListWrapper;
import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TThread;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.dto.TThreadWrapper;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Network;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.ForumAdminUtil;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;

/** Moderation: the admin session that guards the actions; the thread list's admin panel for a moderator; the post
 * list's admin actions through the starters that its control panel calls; a member's refused action; the ban screen;
 * the admin screens that open the forum's own pages (bump, close, remove, rate, ratings, record) and focusing a thread. */
@RunWith(RobolectricTestRunner.class)
public class ModerationTest {

    /**
     * Set only by openThreadList, so it stays null in tests that never open the thread list.
     */
    ActivityController<ContentActivity> content;

    @After
    public void tearDown() {
        // Clearing the session here means a later test, such as the one that waits for the admin
        // password, does not inherit a verified session.
        ForumAdminUtil.clearAdminSession();
        // Drives the activity through the rest of its lifecycle so its fragments and listeners are
        // released before the next test.
        if (content != null) content.pause().stop().destroy();
    }

    /** Long-presses the thread list's row and taps the cell of the admin panel's grid that shows the title. */
    static void tap(ThreadFragment list, int row, int titleId) throws Exception {
        // Callers first wait until the row's view holder exists; the long press is what opens the
        // admin bottom sheet.
        list.mRvThread.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        assertTrue(Screens.idleUntil(list.mBottomSheet::isShown));
        // Cells are matched by their label and not by position, so the test still finds an action
        // if the panel shows a different set.
        String title = list.getString(titleId);
        GridView grid = list.mBottomSheet.mView.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Passing null as the convert view builds a fresh cell for reading its label; the
            // click is then sent to the grid at that cell's index.
            View cell = grid.getAdapter().getView(i, null, grid);
            if (title.equals(((TextView) cell.findViewById(R.id.text)).getText().toString())) {
                // Position and id are both the index, as the grid's listener receives them.
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        // Reached only when no cell has the label, naming it in the failure.
        throw new AssertionError("no " + title + " in the admin panel");
    }

    /** The forum's thread list as a link opens it in the home screen that the program starts (past its config check). */
    ThreadFragment openThreadList(Intent home, String fid) throws Exception {
        // setup() takes the activity through create, start and resume, so the fragment manager is
        // ready for the navigation below.
        content = Robolectric.buildActivity(ContentActivity.class, home).setup();
        // Routes a forum-display link for the given fid through NaviManager, the same path a
        // tapped link takes.
        NaviManager.handleUrl(content.get(), "http://www.forum.example/forumdisplay.php?fid=" + fid, null, false);
        // One-element array so the lambda can hand the fragment it found back out.
        ThreadFragment[] list = new ThreadFragment[1];
        // The fragment is looked up again on every poll, because it is added asynchronously, and
        // counts only once its thread list has entries.
        assertTrue("the thread list did not load", Screens.idleUntil(() ->
                (list[0] = Screens.find(content.get().getSupportFragmentManager(), ThreadFragment.class)) != null
                        && list[0].mThreads != null && !list[0].mThreads.isEmpty()));
        return list[0];
    }

    /** A new member's reply to the welcome thread (tid 1 in General chat); its pid. */
    static String replyAsNewMember(String prefix, String text) throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), prefix);
        AtomicReference<String> pid = new AtomicReference<>();
        // Replies to thread "1" in forum "11" with no error listener, so a failed reply surfaces
        // only as the wait below timing out. The new member stays logged in; callers log the admin
        // in afterwards.
        TPhoneService.newInstance("test").replyPost(r -> pid.set(r.getPid()), null, null, "1", "", text, false, "11", "");
        assertTrue(Screens.idleUntil(() -> pid.get() != null));
        return pid.get();
    }

    /** The forum's thread list, its first row tapped: the post list, once its thread and first page are in. */
    PostListFragment openFirstThread(Intent home, String fid) throws Exception {
        ThreadFragment list = openThreadList(home, fid);
        // Header rows come before the threads in the adapter, so the first thread sits at the
        // header count; with one header it is position 1.
        int row = list.mHeaderViewAdpater.getHeaderViewCount();
        assertTrue(Screens.idleUntil(() -> list.mRvThread.findViewHolderForAdapterPosition(row) != null));
        list.mRvThread.findViewHolderForAdapterPosition(row).itemView.performClick();
        PostListFragment[] posts = new PostListFragment[1];
        assertTrue("the post list did not open", Screens.idleUntil(() ->
                (posts[0] = Screens.find(content.get().getSupportFragmentManager(), PostListFragment.class)) != null
                        && posts[0].mThreadInfo != null && posts[0].mDataset.get(1) != null && !posts[0].mDataset.get(1).isEmpty()));
        return posts[0];
    }

    /** The forum page that the admin screen, started last from the activity, opens in the in-app browser; it steps aside. */
    static String pageOf(Activity from, Class<? extends Activity> screen) throws Exception {
        // Screens.open builds the screen that the activity started last.
        Activity opened = Screens.open(from, screen);
        // The admin screen only forwards to the page, so it should already be finishing.
        assertTrue(opened.isFinishing());
        // The screen's own started intent carries the page in its "URL" extra.
        return shadowOf(opened).getNextStartedActivity().getStringExtra("URL");
    }

    /** The thread list's admin panel's bump/sink and lock, and the remove screen that its recycle starts in the other
     * flavours, each open the forum's moderation page of the thread (the API has no call for these). */
    @Test
    public void threadListAdminPanelOpensTheBumpCloseAndRemovePages() throws Exception {
        Intent home = Screens.passOpening();
        Members.login(RuntimeEnvironment.getApplication(), "admin", "admin123", "1", "blue");
        // Marks the admin session verified, so the panel's actions go straight on instead of
        // starting the password screen.
        ForumAdminUtil.updateAdminSession();
        ThreadFragment list = openThreadList(home, "11");
        TThread thread = list.mThreads.get(0);
        // The %s is filled with each action's operation below: "bump", "close" and "delete".
        String page = AdminForumPageActivity.FORUM_HOST + "topicadmin.php?action=moderate&operation=%s&fid=11&tid=" + thread.getTid();
        int row = list.mHeaderViewAdpater.getHeaderViewCount();
        assertTrue(Screens.idleUntil(() -> list.mRvThread.findViewHolderForAdapterPosition(row) != null));

        tap(list, row, R.string.xd_admin_function_button_bumpsink);
        assertEquals(String.format(page, "bump"), pageOf(content.get(), AdminBumpThreadReasonActivity.class));

        tap(list, row, R.string.xd_admin_lock_thread);
        assertEquals(String.format(page, "close"), pageOf(content.get(), AdminCloseThreadReasonActivity.class));

        // The remove runnable is run directly here rather than through the panel grid.
        new ThreadListAdminRemoveReasonRunnable(list, thread).run();
        assertEquals(String.format(page, "delete"), pageOf(content.get(), AdminRmThreadReasonActivity.class));
    }

    /** Focusing a thread from the thread list (ThreadListAdminMoveFocusRunnable, which its recycle starts for a focus thread in the other
     * flavours): confirmed, the server keeps the thread as a focus thread, and the screen closes telling the lists it is done. */
    @Test
    public void moveFocusScreenMakesTheThreadAFocusThread() throws Exception {
        Intent home = Screens.passOpening();
        Members.login(RuntimeEnvironment.getApplication(), "admin", "admin123", "1", "blue");
        ThreadFragment list = openThreadList(home, "11");
        TThread thread = list.mThreads.get(0);
        // Checks the first thread does not start as a focus thread, so the assertion at the end
        // shows a change.
        assertFalse(ForumAdminUtil.isFocusThread(thread));

        new ThreadListAdminMoveFocusRunnable(list, thread).run();
        AdminMoveFocusThreadActivity focus = Screens.open(content.get(), AdminMoveFocusThreadActivity.class);
        // The confirm dialog is the latest one shown; it must name the thread's subject.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(confirm.getWindow().getDecorView()).contains(thread.getSubject()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the screen did not close", Screens.idleUntil(focus::isFinishing));
        // Removing the sticky event both reads its action and keeps it from reaching later tests;
        // the action string is compared exactly as the app posts it.
        assertEquals("adminMoveFocsuThread", EventBus.getDefault().removeStickyEvent(EventBusMsg.AdminReasonDoneActionMsg.class).action);

        AtomicReference<TThreadWrapper> threads = new AtomicReference<>();
        // Refetches page 1 of forum "11", 20 per page, oldest first, to read the server's state
        // rather than the screen's.
        TPhoneService.newInstance("test").getThreadList(threads::set, null, "11", "1", "", "20", "", "", "dateline", "asc", null);
        assertTrue(Screens.idleUntil(() -> threads.get() != null));
        assertTrue(threads.get().getThreadList().getThreads().stream()
                .anyMatch(t -> t.getTid().equals(thread.getTid()) && ForumAdminUtil.isFocusThread(t)));
    }

    /** The post list's admin screens for a moderator: rating a post from its menu (accepted, the rate screen gets the
     * server's rate list), a post's ratings and the thread's moderation record each open the forum's page; the admin
     * password verified for closing the thread asks for the reason with the thread's close-thread menu entry. */
    @Test
    public void postListRatePostRatingsAndRecordOpenTheForumsPages() throws Exception {
        Intent home = Screens.passOpening();
        Members.login(RuntimeEnvironment.getApplication(), "admin", "admin123", "1", "blue");
        ForumAdminUtil.updateAdminSession();
        PostListFragment posts = openFirstThread(home, "11");
        String tid = posts.getThreadId();
        // The list opens where the moderator last read (earlier tests replied to the thread): rate a post it shows.
        List<TPost> thread = Network.postList(tid).getPost();
        TPost[] shown = new TPost[1];
        // Picks the first server post whose content appears among the fragment's visible texts,
        // polling until the list has drawn one.
        assertTrue("no post shows", Screens.idleUntil(() -> (shown[0] = thread.stream()
                .filter(p -> Screens.texts(posts.getView()).contains(p.getContent())).findFirst().orElse(null)) != null));
        TPost post = shown[0];

        PostListTest.tapPostMenu(PostListTest.cellOf(posts, post.getContent()), R.id.btnAdminRatePost);
        String title = posts.getString(R.string.str_admin_action_post_rate_dialog_title);
        assertTrue("no rate dialog", Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title)));
        // Confirming the rate dialog is what starts the rate screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        AdminRatePostReasonActivity rate = Screens.open(content.get(), AdminRatePostReasonActivity.class);
        // The rate list reaches the screen as a serialized intent extra.
        TModRateListWrapper rates = (TModRateListWrapper) rate.getIntent().getSerializableExtra("ARGS_MOD_RATE_LIST_WRAPPER");
        // Joining the three values gives one assertion that reports all of them: min -5, max 5 and
        // 20 for today.
        assertEquals("-5 5 20", rates.getMin() + " " + rates.getMax() + " " + rates.getMaxRateToday());
        assertEquals(AdminForumPageActivity.FORUM_HOST + "misc.php?action=rate&tid=" + tid + "&pid=" + post.getPid(),
                shadowOf(rate).getNextStartedActivity().getStringExtra("URL"));
        posts.gotoViewRatingByPid(post);
        assertEquals(AdminForumPageActivity.FORUM_HOST + "misc.php?action=viewratings&tid=" + tid + "&pid=" + post.getPid(),
                pageOf(content.get(), AdminViewRatingsActivity.class));
        // Called with no view; the listener opens the thread's moderation record.
        new ModInfoClickListener(posts).onClick(null);
        // The record page is for the whole thread, so the pid parameter is empty.
        assertEquals(AdminForumPageActivity.FORUM_HOST + "misc.php?action=viewthreadmod&tid=" + tid + "&pid=",
                pageOf(content.get(), AdminControlRecordActivity.class));

        // Posting the verification's sticky result makes the post list continue the close action
        // as if the password screen had just finished.
        EventBus.getDefault().postSticky(new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("adminCloseThread"));
        assertTrue("no reason asked for", Screens.idleUntil(() -> EventBus.getDefault().getStickyEvent(ReasonSelectorActionMsg.class) != null));
        // Removing it reads the request and clears it so no other test sees it.
        ReasonSelectorActionMsg reason = EventBus.getDefault().removeStickyEvent(ReasonSelectorActionMsg.class);
        assertEquals(tid, reason.post.getTid());
        assertEquals("adminCloseThread", reason.menu.action);
        assertEquals(posts.getString(R.string.xd_admin_close_thread), reason.menu.title);
    }

    /** The thread list's admin panel, long-pressing a thread as a moderator: highlighting it reaches the server and
     * shows in the list; "Recycle" opens the forum's moderation page that moves it (this app's flavour). */
    @Test
    public void threadListAdminPanelHighlightsAndRecyclesAThread() throws Exception {
        Intent home = Screens.passOpening();
        Members.login(RuntimeEnvironment.getApplication(), "admin", "admin123", "1", "blue");
        ForumAdminUtil.updateAdminSession();
        ThreadFragment list = openThreadList(home, "11");
        int row = list.mHeaderViewAdpater.getHeaderViewCount();
        assertTrue(Screens.idleUntil(() -> list.mRvThread.findViewHolderForAdapterPosition(row) != null));

        // After the highlight entry is chosen, the same grid shows the colour palette.
        tap(list, row, R.string.xd_admin_function_button_highlight);
        GridView palette = list.mBottomSheet.mView.findViewById(R.id.gridView);
        // Takes the palette's first colour; the server is then expected to report "Red".
        palette.performItemClick(palette.getAdapter().getView(0, null, palette), 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polls the list's first thread until the refreshed highlight comes back from the server.
        assertTrue("the highlight did not come back from the server", Screens.idleUntil(() ->
                list.mThreads.get(0).getHighlight() != null && "Red".equals(list.mThreads.get(0).getHighlight().getColor_code())));

        tap(list, row, R.string.xd_admin_function_button_recycle);
        Intent[] next = new Intent[1];
        // Each poll takes one started intent off the queue, so intents for other screens are
        // passed over until the move screen appears.
        assertTrue(Screens.idleUntil(() -> (next[0] = shadowOf(content.get()).getNextStartedActivity()) != null
                && next[0].getComponent().getClassName().equals(AdminMoveThreadActivity.class.getName())));
        // Built with the caught intent so the screen gets the thread's extras.
        AdminMoveThreadActivity recycle = Robolectric.buildActivity(AdminMoveThreadActivity.class, next[0]).setup().get();
        Intent page = shadowOf(recycle).getNextStartedActivity();
        assertEquals(AdminForumPageActivity.FORUM_HOST + "topicadmin.php?action=moderate&operation=move&fid=11&tid="
                + list.mThreads.get(0).getTid(), page.getStringExtra("URL"));
        assertTrue(recycle.isFinishing());
    }

    /** The post list's control panel's actions, through the starters it calls: removing a member's reply and moving
     * their thread away reach the server, and each action's follow-up runs once it is done. */
    @Test
    public void postListAdminActionsRemoveAReplyAndMoveTheThreadAway() throws Exception {
        // The member posts in forum "12" so its content is separate from the threads the other
        // tests use.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "spam");
        String uid = MemberManager.getInstance(RuntimeEnvironment.getApplication()).getMember().getUid();
        AtomicReference<String> tid = new AtomicReference<>();
        TPhoneService.newInstance("test").createPost(r -> tid.set(r.getTid()), null, null, "12", "0", null,
                "Cheap watches", "Buy now", false, null, null, null, null, null);
        assertTrue(Screens.idleUntil(() -> tid.get() != null));
        AtomicReference<String> pid = new AtomicReference<>();
        TPhoneService.newInstance("test").replyPost(r -> pid.set(r.getPid()), null, null, tid.get(), "", "Really cheap", false, "12", "");
        assertTrue(Screens.idleUntil(() -> pid.get() != null));
        // The admin logs in only after the member's thread and reply exist.
        Members.login(RuntimeEnvironment.getApplication(), "admin", "admin123", "1", "blue");
        // A bare FragmentActivity hosts the helpers' dialogs and started screens.
        FragmentActivity postList = Robolectric.setupActivity(FragmentActivity.class);

        AtomicBoolean removed = new AtomicBoolean();
        // Arguments are host, uid, tid, pid, an empty reason and the follow-up that records
        // completion.
        ForumAdminUtil.doRemoveAction(postList, uid, tid.get(), pid.get(), "", () -> removed.set(true));
        assertTrue(Screens.idleUntil(removed::get));
        AtomicReference<TPostListWrapper> posts = new AtomicReference<>();
        TPhoneService.newInstance("test").getPostList(posts::set, null, tid.get(), "1", "", "20", "", "");
        assertTrue(Screens.idleUntil(() -> posts.get() != null));
        // Only the opening post is left once the reply is removed.
        assertEquals(1, posts.get().getPost().size());

        AtomicBoolean moved = new AtomicBoolean();
        // MOVE_AWAY_TYPE_ALL moves the member's thread away, along with anything else the type
        // covers.
        ForumAdminUtil.doMoveAwayAction(postList, tid.get(), uid, "", ForumAdminUtil.MOVE_AWAY_TYPE_ALL, () -> moved.set(true));
        assertTrue(Screens.idleUntil(moved::get));
        AtomicReference<TThreadWrapper> recycled = new AtomicReference<>();
        // The moved thread is expected as the first thread of forum "10" when sorted oldest first.
        TPhoneService.newInstance("test").getThreadList(recycled::set, null, "10", "1", "", "20", "", "", "dateline", "asc", null);
        assertTrue(Screens.idleUntil(() -> recycled.get() != null));
        assertEquals(tid.get(), recycled.get().getThreadList().getThreads().get(0).getTid());
    }

    /** Hiding the posts a moderator selected, on the screen the post list opens for them: with a reason picked, "OK"
     * hides them on the server. */
    @Test
    public void hidePostScreenHidesTheSelectedPost() throws Exception {
        String pid = replyAsNewMember("loud", "SHOUTING");
        Members.login(RuntimeEnvironment.getApplication(), "admin", "admin123", "1", "blue");
        AtomicReference<TPostListWrapper> thread = new AtomicReference<>();
        TPhoneService.newInstance("test").getPostList(thread::set, null, "1", "1", "", "20", "", "");
        assertTrue(Screens.idleUntil(() -> thread.get() != null));

        Intent hide = new Intent(RuntimeEnvironment.getApplication(), AdminHidePostReasonActivity.class);
        // The screen takes a list of pids; here it holds only the new reply.
        hide.putExtra("ARGS_PIDLIST", new ArrayList<>(List.of(pid)));
        hide.putExtra("ARGS_THREAD", thread.get().getThread());
        hide.putExtra("ARGS_ADMIN", MemberManager.getInstance(RuntimeEnvironment.getApplication()).isAdmin());
        AdminHidePostReasonActivity activity = Robolectric.buildActivity(AdminHidePostReasonActivity.class, hide).setup().get();
        AdminHidePostReasonActivity.AdminHidePostFragment form = Screens.find(activity.getSupportFragmentManager(),
                AdminHidePostReasonActivity.AdminHidePostFragment.class);
        // Opens the reason chooser; pick(0) then takes the first reason.
        form.mTvPrimaryReason.performClick();
        pick(0);
        ViewGroup root = (ViewGroup) form.getView();
        // Relies on the OK control being the last child of the fragment's root view; reordering
        // the layout breaks this step.
        root.getChildAt(root.getChildCount() - 1).performClick();
        // The screen finishes only after the server accepts the hide.
        assertTrue("the posts were not hidden", Screens.idleUntil(activity::isFinishing));

        AtomicReference<TPostListWrapper> after = new AtomicReference<>();
        TPhoneService.newInstance("test").getPostList(after::set, null, "1", "1", "", "20", "", pid);
        assertTrue(Screens.idleUntil(() -> after.get() != null));
        TPost hidden = after.get().getPost().stream().filter(p -> p.getPid().equals(pid)).findFirst().get();
        // The server marks a hidden reply with "1".
        assertEquals("1", hidden.getHiddenReply());
    }

    /** A moderator's menu on a member's reply in the post list, the thread tapped in its forum's list: hiding the reply
     * (once the moderator gives the admin password and security answer again) hides it on the server; banning its
     * author hands the reply on to the post list's ban. */
    @Test
    public void postListMenuHidesAMembersReplyAndBansItsAuthor() throws Exception {
        String pid = replyAsNewMember("noisy", "Too loud");
        Intent home = Screens.passOpening();
        Members.login(RuntimeEnvironment.getApplication(), "admin", "admin123", "1", "blue");
        PostListFragment posts = openFirstThread(home, "11");

        PostListTest.tapPostMenu(PostListTest.cellOf(posts, "Too loud"), R.id.btnAdminHideReply);
        // Choosing hide starts the password screen first, because the admin session is not
        // verified in this test.
        UserInfoUpdateVerifyFragment verify = Screens.find(Screens.open(content.get(), AdminPasswordVerifyActivity.class)
                .getSupportFragmentManager(), UserInfoUpdateVerifyFragment.class);
        verify.mEtPassword.setText("admin123");
        // The first submit checks the password; the server then asks for the security question
        // too.
        verify.mBtnSubmit.performClick();
        assertTrue("no security question asked", Screens.idleUntil(() -> verify.isSecurityQuestionRequired));
        verify.mTvSecurityQuestion.performClick();
        // The second question, answered "blue", the same "1" and "blue" that were passed to
        // Members.login for the admin.
        pick(1);
        verify.mEtSecurityAnswer.setText("blue");
        verify.mBtnSubmit.performClick();
        // Polls the server, not the screen, for the reply's hidden flag.
        assertTrue("the reply was not hidden", PostListTest.serverShows(() -> Network.postList("1").getPost().stream()
                .anyMatch(p -> p.getPid().equals(pid) && "1".equals(p.getHiddenReply()))));

        PostListTest.tapPostMenu(PostListTest.cellOf(posts, "Too loud"), R.id.btnAdminBanMember);
        AdminBanMemberReasonActivity ban = Screens.open(content.get(), AdminBanMemberReasonActivity.class);
        // The ban screen gets the reply's pid, through which it identifies the author.
        assertEquals(pid, ban.getIntent().getStringExtra("ARGS_PID"));
    }

    /** Pushing a thread as marketing, as the post list's control panel asks: confirmed, it opens the forum's page for it. */
    @Test
    public void marketingPushOpensTheForumsPageForTheThread() throws Exception {
        Members.login(RuntimeEnvironment.getApplication(), "admin", "admin123", "1", "blue");
        AtomicReference<TThreadWrapper> threads = new AtomicReference<>();
        TPhoneService.newInstance("test").getThreadList(threads::set, null, "11", "1", "", "20", "", "", "dateline", "asc", null);
        assertTrue(Screens.idleUntil(() -> threads.get() != null));
        FragmentActivity postList = Robolectric.setupActivity(FragmentActivity.class);
        AtomicBoolean done = new AtomicBoolean();

        // Builds the confirm dialog for a marketing push of forum "11"'s first thread, using the
        // admin's session; the last argument is the follow-up.
        ForumAdminUtil.createAdminAddPushThreadDialog(R.string.pb_admin_control_panel_thread_push_marketing, postList,
                threads.get().getThreadList().getThreads().get(0), MemberManager.getInstance(postList).getSession(),
                AdminAddPushThreadActivity.ACTION_ADD_MARKETING_PUSH, false, () -> done.set(true));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AdminAddPushThreadActivity push = Screens.open(postList, AdminAddPushThreadActivity.class);
        // The first thread, oldest first, has tid 1, so the page is for thread 1.
        assertEquals(AdminForumPageActivity.FORUM_HOST + "topicadmin.php?action=moderate&operation=marketingpush&fid=11&tid=1",
                shadowOf(push).getNextStartedActivity().getStringExtra("URL"));
        // The follow-up has already run by the time the push screen is open.
        assertTrue(done.get());
    }

    /** Without a verified admin session the action waits for the admin password; once verified, it may go on. */
    @Test
    public void actionsWaitForTheAdminPasswordUntilTheSessionIsVerified() throws Exception {
        // A freshly registered member with no verified session; tearDown has cleared any session
        // an earlier test left behind.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "mod");
        AtomicBoolean info = new AtomicBoolean();
        // The member's info is reloaded first so the session check has the current member to go
        // on.
        MyInfoManager.getInstance(RuntimeEnvironment.getApplication()).reload(RuntimeEnvironment.getApplication(),
                (ok, member, error) -> info.set(true), "test");
        assertTrue("waited too long for the member's info", Screens.idleUntil(info::get));
        FragmentActivity postList = Robolectric.setupActivity(FragmentActivity.class);

        // With no verified session the check returns false and starts the password screen instead
        // of going on.
        assertFalse(ForumAdminUtil.checkIfAdminSessionActive(postList, new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("remove")));
        Intent verify = shadowOf(postList).getNextStartedActivity();
        assertEquals(AdminPasswordVerifyActivity.class.getName(), verify.getComponent().getClassName());

        // Once the session is marked verified, the same check passes without starting anything.
        ForumAdminUtil.updateAdminSession();
        assertTrue(ForumAdminUtil.checkIfAdminSessionActive(postList, new EventBusMsg.AdminPasswordVerifiedDoneActionMsg("remove")));
    }

    /** Removing a post: the call goes out, its error closes the wait dialog, and the action's follow-up doesn't run. */
    @Test
    public void removeActionsErrorReachesItsListener() throws Exception {
        // The member has no moderator rights, so the call is expected to fail.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "mod");
        FragmentActivity postList = Robolectric.setupActivity(FragmentActivity.class);
        AtomicBoolean done = new AtomicBoolean();
        // Removes pid "1" of thread "1" by uid "2" with reason "Spam".
        ForumAdminUtil.doRemoveAction(postList, "2", "1", "1", "Spam", () -> done.set(true));
        // The wait dialog is shown synchronously as the call goes out.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // Only the error handler closes it here; the follow-up flag shows that the success path
        // never ran.
        assertTrue("waited too long for the call's error", Screens.idleUntil(() -> !wait.isShowing()));
        assertFalse(done.get());
    }

    /** Picks the item of the single-choice dialog that shows last. */
    static void pick(int item) {
        // getView with a null convert view builds the row, and the click goes to the list at that
        // position.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(dialog.getListView().getAdapter().getView(item, null, dialog.getListView()), item, item);
    }

    /** The ban screen opened from a post's menu, as the post list starts it for a moderator: it names the member and
     * gets the periods a ban may take; with a type, a period and a reason picked, "done" bans the post's author from
     * the forum, and they may post there no more. */
    @Test
    public void banScreenBansThePostsAuthorFromTheForum() throws Exception {
        // Loads the forum tree before the ban screen needs it.
        Members.loadForumTree(RuntimeEnvironment.getApplication());
        // Members.registerAndLogin returns the new name; the password is the name plus "123", as
        // used in the login at the end.
        String name = Members.registerAndLogin(RuntimeEnvironment.getApplication(), "rude");
        AtomicReference<String> tid = new AtomicReference<>();
        TPhoneService.newInstance("test").createPost(r -> tid.set(r.getTid()), null, null, "11", "0", null,
                "Rude words", "Very rude", false, null, null, null, null, null);
        assertTrue(Screens.idleUntil(() -> tid.get() != null));
        AtomicReference<TPostListWrapper> posts = new AtomicReference<>();
        TPhoneService.newInstance("test").getPostList(posts::set, null, tid.get(), "1", "", "20", "", "");
        assertTrue(Screens.idleUntil(() -> posts.get() != null));
        Members.login(RuntimeEnvironment.getApplication(), "admin", "admin123", "1", "blue");

        Intent ban = new Intent(RuntimeEnvironment.getApplication(), AdminBanMemberReasonActivity.class);
        ban.putExtra("ARGS_USERNAME", name);
        ban.putExtra("ARGS_ADMIN", MemberManager.getInstance(RuntimeEnvironment.getApplication()).isAdmin());
        ban.putExtra("ARGS_FID", "11");
        ban.putExtra("ARGS_TID", tid.get());
        ban.putExtra("ARGS_PID", posts.get().getPost().get(0).getPid());
        ban.putExtra("ARGS_NUMBER", "1");
        ban.putExtra("ARGS_IS_MODERATOR", true);
        AdminBanMemberReasonActivity activity = Robolectric.buildActivity(AdminBanMemberReasonActivity.class, ban).setup().get();
        // The form is the fragment placed in R.id.content.
        AdminBanMemberFragment fragment = (AdminBanMemberFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertNotNull(fragment);
        assertEquals(fragment.getString(R.string.xd_admin_username_pattern, name), fragment.mTvSubject.getText().toString());
        // The latest dialog is the wait shown while the ban periods load.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue("waited too long for the ban days' call", Screens.idleUntil(() -> !wait.isShowing()));
        // hasBeenDismissed tells a dismissed dialog apart from one that was only hidden.
        assertTrue(shadowOf(wait).hasBeenDismissed());
        // The periods loaded from the server fill banMemberByFidDays, which the period picker
        // offers.
        assertFalse(fragment.banMemberByFidDays.isEmpty());

        // Each picker takes its first entry: type, period, then primary reason.
        fragment.mTvType.performClick();
        pick(0);
        fragment.mTvPeriod.performClick();
        pick(0);
        fragment.mTvPrimaryReason.performClick();
        pick(0);
        ((Toolbar) fragment.getView().findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishes only after the server accepts the ban.
        assertTrue("the ban did not go through", Screens.idleUntil(activity::isFinishing));

        // Logs in as the banned member to try posting in the same thread.
        Members.login(RuntimeEnvironment.getApplication(), name, name + "123");
        AtomicReference<VolleyError> refused = new AtomicReference<>();
        TPhoneService.newInstance("test").replyPost(r -> { }, refused::set, null, tid.get(), "", "Still here", false, "11", "");
        assertTrue(Screens.idleUntil(() -> refused.get() != null));
        // The server's refusal text is compared exactly.
        assertEquals("You are banned from posting here.", refused.get().getMessage());
    }
}
