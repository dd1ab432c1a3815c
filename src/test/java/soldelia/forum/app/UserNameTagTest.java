/*
 * Checks the reply editor's @mention list end to end. The @Before loads the forum tree and logs
 * alice in, and that login syncs the feature list. The test waits for the user_tag feature before
 * building PostReplyActivity. Typing "@" makes the form add UserNameTagFragment, whose tag is its
 * class name, and its list fills with members from the server.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.testing.Members;
import soldelia.forum.testing.Network;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.FeatureManager;

/** The @mention list: the editor asks for it (an "@" typed, with the server's user_tag feature on) and it lists the members. */
@RunWith(RobolectricTestRunner.class)
public class UserNameTagTest {

    /**
     * Runs before each test, so every test here starts with the work manager up, the forum tree
     * loaded and alice logged in.
     */
    @Before
    public void logIn() throws Exception {
        Network.startWorkManager();
        Members.loadForumTree(RuntimeEnvironment.getApplication());
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
    }

    @Test
    public void theEditorsMentionListShowsTheThreadsMembers() throws Exception {
        // The extras point the editor at forum "11" and thread "1" of the loaded tree. The action
        // value is passed through as it stands.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostReplyActivity.class)
                .putExtra("fid", "11").putExtra("tid", "1").putExtra("BUNDLE_KEY_POST_ACTION", 1);
        // The login's sync of the feature list: the stand-in's turns member tagging on.
        assertTrue(Screens.idleUntil(() -> FeatureManager.shouldFeatureOn(RuntimeEnvironment.getApplication(), "user_tag")));
        // Built only after the wait above, so the feature flag is already on when the editor
        // starts.
        PostReplyActivity form = Robolectric.buildActivity(PostReplyActivity.class, intent).setup().get();
        // Lets one second of pending network work run before the "@" is typed.
        Network.idleFor(1000);
        ((EditText) form.findViewById(R.id.etContent)).getText().append("@");

        // Waiting first keeps the lookup and cast on the next line from meeting a null fragment.
        assertTrue(Screens.idleUntil(() -> form.getSupportFragmentManager().findFragmentByTag(UserNameTagFragment.class.getName()) != null));
        UserNameTagFragment list = (UserNameTagFragment) form.getSupportFragmentManager().findFragmentByTag(UserNameTagFragment.class.getName());
        RecyclerView users = list.getView().findViewById(R.id.rvUserList);
        // The adapter is set and filled later, so the wait needs both a non-null adapter and at
        // least one row before the data list is read.
        assertTrue(Screens.idleUntil(() -> users.getAdapter() != null && users.getAdapter().getItemCount() > 0));
        assertEquals("admin", list.userNameTagList.get(0).getName());
    }
}
