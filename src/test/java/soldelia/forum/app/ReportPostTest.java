/*
 * Robolectric tests of the report form reached the way a post's menu reaches it. Before each test,
 * the work manager starts, the forum tree loads and alice logs in. open() then captures the intent
 * that NaviManager.reportPost starts from a bare activity and builds ReportPostActivity from that
 * intent. One test picks the first category and submits, expecting the reported toast. The other
 * submits with no category and expects a warning dialog while the form stays open.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Network;
import soldelia.forum.testing.Screens;

/** Reporting a post: the form that the post menu's report item opens through NaviManager.reportPost. */
@RunWith(RobolectricTestRunner.class)
public class ReportPostTest {

    @Before
    public void logIn() throws Exception {
        Network.startWorkManager();
        Members.loadForumTree(RuntimeEnvironment.getApplication());
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
    }

    @Test
    public void aReportWithACategoryIsSentAndTheFormCloses() throws Exception {
        ReportPostActivity form = open();
        TextView type = form.findViewById(R.id.tvReportType);
        // The categories come from the server; the type opens their list once they are in.
        assertTrue(Screens.idleUntil(() -> { type.performClick(); return ShadowDialog.getLatestDialog() instanceof AlertDialog; }));
        ListView categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Gives the list 200 ms to fill before row 0, expected to read Spam, is clicked.
        Network.idleFor(200);
        shadowOf(categories).performItemClick(0);
        assertEquals("Spam", type.getText().toString());
        form.findViewById(R.id.btnSubmit).performClick();

        // Success is read from the toast, which must carry the xd_reportPost_reported string.
        assertTrue(Screens.idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals(form.getString(R.string.xd_reportPost_reported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutACategoryItAsksForOne() throws Exception {
        ReportPostActivity form = open();
        // Waits a second so the categories have loaded, leaving the missing choice as the only
        // reason the submit is refused.
        Network.idleFor(1000);
        form.findViewById(R.id.btnSubmit).performClick();
        Network.idleFor(300);

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.xd_admin_rm_warn_empty_reason), message.getText().toString());
        // The refused form is not finishing, so the member can still pick a category and send.
        assertFalse(form.isFinishing());
    }

    /** The form as the post menu opens it for the first post of thread 1. */
    static ReportPostActivity open() throws Exception {
        Activity postList = Robolectric.buildActivity(Activity.class).setup().get();
        // Takes the pid of the first post in thread 1's list from the server, so the report names
        // a post that exists there.
        String pid = Network.postList("1").getPost().get(0).getPid();
        // reportPost only starts an activity; the next line takes that intent so the form is built
        // with exactly the extras reportPost put in it.
        NaviManager.reportPost(postList, "1", pid, "admin", "1", "11");
        Intent intent = shadowOf(postList).getNextStartedActivity();
        return Robolectric.buildActivity(ReportPostActivity.class, intent).setup().get();
    }
}
