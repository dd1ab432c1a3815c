/*
 * Tests the reply form end to end under Robolectric: each test builds the intent the post list
 * would send, opens PostReplyActivity through open, fills in etContent, clicks btnSubmit, then
 * reads thread 1 back through Network to see what was stored. logIn runs before every test, so
 * each form opens for a member who is already signed in. A successful reply is checked both in the
 * thread's last post and in the result intent the form hands back.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TPostListWrapper;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Network;
import soldelia.forum.testing.Screens;

/**
 * Replying and quoting: the reply form as the post list's reply button and a post's quote item open it
 * (PostListBaseFragment.gotoPostReply / gotoPostQuote: fid, tid, pid and the action 1 or 2), against the stand-in's
 * seeded thread 1 of forum 11.
 */
@RunWith(RobolectricTestRunner.class)
public class PostReplyTest {

    @Before
    public void logIn() throws Exception {
        // The order matters: the work manager is started, then the forum tree is loaded, then
        // alice logs in, so every form is opened by a logged-in member.
        Network.startWorkManager();
        Members.loadForumTree(RuntimeEnvironment.getApplication());
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
    }

    @Test
    public void theReplyFormAddsTheReplyToTheThread() throws Exception {
        PostReplyActivity form = open(replyIntent(1, null));
        ((EditText) form.findViewById(R.id.etContent)).setText("Hello, I am new here.");
        form.findViewById(R.id.btnSubmit).performClick();

        // idleUntil reports whether the condition came true while idling, and the form finishes
        // itself only after a send that went through.
        assertTrue(Screens.idleUntil(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The actionMsg extra carries the pid of the new post, and it must match the last post in
        // a fresh fetch of the thread.
        PostListBaseFragment.RefreshListByPageActionMsg msg = (PostListBaseFragment.RefreshListByPageActionMsg)
                shadowOf(form).getResultIntent().getSerializableExtra("actionMsg");
        TPostListWrapper thread = Network.postList("1");
        // This relies on a new reply being appended at the end of the thread's post list.
        TPost last = thread.getPost().get(thread.getPost().size() - 1);
        assertEquals("Hello, I am new here.", last.getContent());
        assertEquals(last.getPid(), msg.pid);
    }

    @Test
    public void aQuoteRepliesToThePostItQuotes() throws Exception {
        // The first post of thread 1 is quoted, and its pid goes into the intent with action 2.
        String quoted = Network.postList("1").getPost().get(0).getPid();
        PostReplyActivity form = open(replyIntent(2, quoted));
        ((EditText) form.findViewById(R.id.etContent)).setText("Thanks for the welcome.");
        form.findViewById(R.id.btnSubmit).performClick();

        assertTrue(Screens.idleUntil(form::isFinishing));
        TPostListWrapper thread = Network.postList("1");
        TPost last = thread.getPost().get(thread.getPost().size() - 1);
        // Only the end of the stored content is compared, and the link to the quoted post is
        // checked through getQuoteToPid.
        assertTrue(last.getContent().endsWith("Thanks for the welcome."));
        assertEquals(quoted, last.getQuoteToPid());
    }

    @Test
    public void anEmptyReplyIsMarkedAndNotSent() throws Exception {
        PostReplyActivity form = open(replyIntent(1, null));
        form.findViewById(R.id.btnSubmit).performClick();
        // The wait gives a send time to happen if one was wrongly started, so the checks below are
        // meaningful.
        Network.idleFor(1500);

        TextView error = form.findViewById(R.id.tvErrContent);
        assertEquals("Please enter your message", error.getText().toString());
        // The form staying open shows the empty message was refused, not sent.
        assertFalse(form.isFinishing());
    }

    /** The extras that the post list's reply (action 1) and quote (action 2, with the quoted pid) put in. */
    static Intent replyIntent(int action, String pid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostReplyActivity.class)
                .putExtra("fid", "11").putExtra("tid", "1").putExtra("BUNDLE_KEY_POST_ACTION", action);
        // A pid is added only for a quote; a plain reply has none.
        if (pid != null) intent.putExtra("pid", pid);
        return intent;
    }

    static PostReplyActivity open(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume, and the idle afterwards
        // lets the form's own loading finish before the test types into it.
        PostReplyActivity form = Robolectric.buildActivity(PostReplyActivity.class, intent).setup().get();
        Network.idleFor(1500);
        return form;
    }
}
