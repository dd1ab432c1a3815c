/*
 * One Robolectric test of the shortcut selector against the server. Setup logs out, syncs the
 * forum tree through ForumTreeManager and waits for its callback, then logs in a new member. The
 * test opens MyShortCutSelectorActivity with forum "12" preselected and submits. It then reloads
 * the member's subscriptions through PersonalizeManager to confirm the server kept forum 12.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soldelia.forum.app.MemberScreens.waitFor;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.PersonalizeManager;

/** The forum shortcuts of the home screen, picked in the shortcut selector. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    @Before
    public void setUp() throws Exception {
        MemberScreens.loggedOut();
        // The selector lists the forum tree that the start fetches.
        AtomicReference<Boolean> tree = new AtomicReference<>();
        // Only the first callback argument is kept; waiting for it to be non-null waits for the
        // sync to end, whether it succeeded or not.
        ForumTreeManager.sync(RuntimeEnvironment.getApplication(), (ok, wrapper, error) -> tree.set(ok));
        waitFor(() -> tree.get() != null);
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
    }

    @Test
    public void forumAddedInTheSelectorIsAShortcutOnTheServer() throws Exception {
        MyShortCutSelectorActivity selector = MemberScreens.open(MyShortCutSelectorActivity.class,
                from -> NaviManager.viewShortcutSelector(from, new ArrayList<>(Arrays.asList("12"))));
        // Submit is clicked only once the button exists and PersonalizeManager's pending list
        // already holds "12".
        waitFor(() -> selector.findViewById(R.id.btnSubmit) != null && PersonalizeManager.getInstance(selector).getPendingSubscriptionList() != null
                && PersonalizeManager.getInstance(selector).getPendingSubscriptionList().contains("12"));

        selector.findViewById(R.id.btnSubmit).performClick();
        // If the selector never finishes, the failure message is the text of the dialog it showed.
        waitFor(selector::isFinishing, MemberScreens::dialogText);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());

        // Read back from the server.
        AtomicReference<Boolean> reloaded = new AtomicReference<>();
        // reload refreshes the list read next; waiting for a non-null ok covers success and
        // failure alike, and the assertion decides.
        PersonalizeManager.getInstance(selector).reload(selector, (action, ok, response, error) -> reloaded.set(ok));
        waitFor(() -> reloaded.get() != null);
        assertTrue(PersonalizeManager.getInstance(selector).getSubscriptionList().contains("12"));
    }
}
