/*
 * Checks the post edit form against the server. reply() posts as the logged-in member through
 * TPhoneService and returns the new pid. open() builds PostEditActivity with the extras for that
 * pid and idles briefly, and post() reads thread 1 again to see what the server holds. One test
 * changes the member's own reply and finds the new text on the server; the other opens someone
 * else's post and expects the server's refusal in a dialog, with the post left as it was.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;


import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.dto.TPost;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Network;
import soldelia.forum.testing.Screens;

/** Editing one's own post: the form that the post menu's edit item opens (PostListBaseFragment.gotoPostEdit). */
@RunWith(RobolectricTestRunner.class)
public class PostEditTest {

    /**
     * Every test starts logged in as the same member, after WorkManager and the forum tree are set
     * up.
     */
    @Before
    public void logIn() throws Exception {
        Network.startWorkManager();
        Members.loadForumTree(RuntimeEnvironment.getApplication());
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
    }

    @Test
    public void theEditFormShowsTheOwnPostAndSavesTheChange() throws Exception {
        String pid = reply("My first try");
        PostEditActivity form = open(pid);
        EditText content = form.findViewById(R.id.etContent);
        // Waits for the post's text to arrive in the field before typing, so the new text replaces
        // the loaded one instead of coming before it.
        assertTrue(Screens.idleUntil(() -> content.getText().toString().contains("My first try")));
        content.setText("My second try");
        form.findViewById(R.id.btnSubmit).performClick();

        assertTrue(Screens.idleUntil(form::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The saved content is read back from the server through post(), not from the form.
        assertEquals("My second try", post(pid).getContent());
    }

    @Test
    public void anotherMembersPostIsRefusedWithTheServersReason() throws Exception {
        // The first post of thread 1 is another member's, so the edit form opens on a post the
        // logged-in member did not write.
        String adminsPost = Network.postList("1").getPost().get(0).getPid();
        open(adminsPost);

        assertTrue(Screens.idleUntil(() -> Network.dialogSaying("Only the author edits a post.") != null));
        // The post on the server still has its text, so the refusal left it unchanged.
        assertEquals("Say hello here.", post(adminsPost).getContent());
    }

    /** The extras that gotoPostEdit puts in for a post of thread 1 (forum 11). */
    static PostEditActivity open(String pid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostEditActivity.class)
                .putExtra("fid", "11").putExtra("tid", "1").putExtra("pid", pid)
                .putExtra("BUNDLE_KEY_POST_NUM", "2").putExtra("BUNDLE_KEY_POST_ACTION", 3);
        PostEditActivity form = Robolectric.buildActivity(PostEditActivity.class, intent).setup().get();
        // A fixed wait of half a second only starts the loading; callers wait further for what
        // they need.
        Network.idleFor(500);
        return form;
    }

    /** The logged-in member's reply to thread 1, sent through the app's service. */
    static String reply(String content) throws Exception {
        AtomicReference<TReplyPostWrapper> sent = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // Only the success callback ends the wait; on failure sent stays null, and the assertion
        // fails once idleUntil gives up.
        TPhoneService.newInstance("test").replyPost(sent::set, error::set, null, "1", "", content, false, "11", "");
        assertTrue(Screens.idleUntil(() -> sent.get() != null));
        return sent.get().getPid();
    }

    static TPost post(String pid) throws Exception {
        // Scans the posts of thread 1 as the server returns them; a pid that is not among them
        // throws AssertionError, so the test fails with that pid named.
        for (TPost p : Network.postList("1").getPost()) if (p.getPid().equals(pid)) return p;
        throw new AssertionError("no post " + pid);
    }
}
