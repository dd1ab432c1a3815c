/*
 * Logs in a newly registered member, then adds a buddy through the add-buddy screen and blocks a
 * member through the block screen, each opened via NaviManager. Each result is then looked for in
 * the matching list screen. The views are found by depth-first search over the view tree, by a
 * button's label or by the first EditText. waitFor polls a condition and takes a second supplier
 * whose text becomes the failure message.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soldelia.forum.app.MemberScreens.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.navigation.NaviManager;

/** Adding a buddy and blocking a member, each seen afterwards in its list. */
@RunWith(RobolectricTestRunner.class)
public class BuddyTest {

    @Before
    public void setUp() throws Exception {
        // Every test logs out and registers a new member, so that member's buddy and block lists
        // start empty.
        MemberScreens.loggedOut();
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
    }

    /**
     * The search is depth first and returns the first Button whose text equals the label exactly,
     * or null if there is none.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = button(((ViewGroup) view).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    @Test
    public void addedBuddyIsInTheBuddyList() throws Exception {
        AddBuddyActivity add = MemberScreens.open(AddBuddyActivity.class, NaviManager::viewAddBuddy);
        View root = add.getWindow().getDecorView();
        // The name field is taken as the focused view under the content; if nothing has focus, the
        // first EditText in the tree is used instead.
        EditText name = (EditText) root.findViewById(android.R.id.content).findFocus();
        if (name == null) name = findEdit(root);
        name.setText("alice");
        // Buttons are found by their localised labels, because the test uses no ids for them.
        button(root, add.getString(R.string.xd_ga_search)).performClick();
        // The add button is already in the tree while it is hidden; it shows once the search finds
        // the member.
        Button addButton = button(root, add.getString(R.string.xd_buddylist_addFriend));
        // If the wait fails, the screen's texts are reported.
        waitFor(() -> addButton.getVisibility() == View.VISIBLE, () -> MemberScreens.texts(root));
        addButton.performClick();
        // The button disappears once the add has gone through.
        waitFor(() -> addButton.getVisibility() == View.GONE);

        // The menu's buddy item.
        BuddyListActivity buddies = MemberScreens.open(BuddyListActivity.class,
                from -> from.startActivity(new Intent(from, BuddyListActivity.class)));
        waitFor(() -> MemberScreens.texts(buddies.getWindow().getDecorView()).contains("alice"));
    }

    /**
     * The search is depth first and returns the first EditText found, or null if there is none.
     */
    static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = findEdit(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    @Test
    public void blockedMemberIsInTheBlockList() throws Exception {
        // The last texts seen are kept for the failure message. A one-element array lets the
        // lambda update them.
        String[] last = {""};
        AddBlockUserActivity add = MemberScreens.open(AddBlockUserActivity.class, NaviManager::viewAddBlockUser);
        EditText search = add.findViewById(R.id.searchView);
        search.setText("alice");
        // The Enter key sends the search.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        View block = add.findViewById(R.id.tvAddUser);
        waitFor(() -> add.findViewById(R.id.loUserInfo).getVisibility() == View.VISIBLE,
                () -> MemberScreens.texts(add.getWindow().getDecorView()));
        assertTrue(MemberScreens.texts(add.getWindow().getDecorView()), MemberScreens.texts(add.getWindow().getDecorView()).contains("alice"));
        block.performClick();
        // Running the main looper lets the confirm dialog appear before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> {
            // Each attempt reopens the block list, so it loads fresh from the server.
            MyBlockUserActivity blocks = MemberScreens.open(MyBlockUserActivity.class, NaviManager::viewMyUserBlockList);
            long end = System.currentTimeMillis() + 2000;
            // For up to 2 seconds, the main looper is advanced 10 ms at a time and the thread
            // sleeps 10 ms, so both UI work and network threads can move on.
            while (System.currentTimeMillis() < end && !MemberScreens.texts(blocks.getWindow().getDecorView()).contains("alice")) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                // An interrupt ends this attempt with false.
                try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
            }
            last[0] = MemberScreens.texts(blocks.getWindow().getDecorView());
            return last[0].contains("alice");
        }, () -> last[0]);
    }
}
