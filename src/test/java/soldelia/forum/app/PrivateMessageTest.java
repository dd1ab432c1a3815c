/*
 * Tests private messages as a member sees them: messages are seeded through TPhoneService, a
 * member logs in through Members, and then the real activities are built from the intents the
 * screens themselves start. Every step that goes through the network is awaited with
 * Screens.idleUntil, which returns false when its wait runs out, so each assert names what it was
 * waiting for. openSendForm, child and findRow hold the navigation the tests share: opening the
 * send form from the toolbar, finding an inbox or sent-box fragment inside PmMainFragment, and
 * locating a list row by its subject.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;

/** Private messages: the inbox and sent box of PMActivity, reading one, sending, forwarding, picking a buddy. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

    /** The menu's "PM" item: a message another member sent shows in the inbox, and a tap opens it. */
    @Test
    public void inboxShowsAReceivedMessageAndOpensIt() throws Exception {
        // The sender registers and stays logged in so that sendPm runs as that member, and the
        // receiver is only registered.
        String sender = Members.registerAndLogin(RuntimeEnvironment.getApplication(), "pmfrom");
        String receiver = Members.register("pmto");
        AtomicBoolean sent = new AtomicBoolean();
        // The success callback only raises a flag, so the wait below ends once the send has
        // finished.
        TPhoneService.newInstance("test").sendPm(r -> sent.set(true), null, receiver, new ArrayList<>(), "Lunch?", "At noon, by the lake.", "", "", "");
        assertTrue("waited too long for the message to be sent", Screens.idleUntil(sent::get));
        // The test switches to the receiver, whose password follows the name-plus-123 pattern used
        // throughout this class.
        Members.login(RuntimeEnvironment.getApplication(), receiver, receiver + "123");

        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        // NaviManager only starts an activity, so the test reads the started intent and builds
        // PMActivity from it.
        NaviManager.viewPM(menu);
        Intent pm = shadowOf(menu).getNextStartedActivity();
        PMActivity activity = Robolectric.buildActivity(PMActivity.class, pm).setup().get();
        PmMainFragment main = (PmMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        MyPmInboxFragment inbox = child(main, MyPmInboxFragment.class);
        // The wait is for more than one item, not just for the adapter to exist.
        assertTrue("waited too long for the inbox", Screens.idleUntil(() -> inbox.adapter != null && inbox.adapter.getItemCount() > 1));
        RecyclerView list = inbox.mRvList;
        View row = findRow(list, "Lunch?");
        assertNotNull("the message in the inbox", row);

        // The item listener is called directly with the row and its adapter position, the same
        // pair a real tap would pass.
        inbox.onItemClickListener.onItemClick(row, list.getChildAdapterPosition(row));
        Intent read = shadowOf(activity).getNextStartedActivity();
        PMContentActivity content = Robolectric.buildActivity(PMContentActivity.class, read).setup().get();
        PMContentFragment fragment = (PMContentFragment) content.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue("waited too long for the message", Screens.idleUntil(() -> fragment.mPmContent != null));
        assertEquals("Lunch?", fragment.tvPmContentSubject.getText().toString());
        assertEquals("At noon, by the lake.", fragment.mPmContent.getMessage());
        // The sender line is built from the xd_pm_from string with the sender's name, and it is
        // trimmed because the view text may carry surrounding whitespace.
        assertEquals(fragment.getString(R.string.xd_pm_from, sender), fragment.tvPmContentFrom.getText().toString().trim());
    }

    /** "New message" in the PM screen's toolbar opens the send form; the sent message is in the sent box. */
    @Test
    public void sendsAMessageFromTheMenuAndListsItInTheSentBox() throws Exception {
        String receiver = Members.register("pmrcv");
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        PMSendFragment form = openSendForm();
        form.mEtSendTo.setText(receiver);
        form.mEtTitle.setText("Board games night");
        form.mEtContent.setText("Friday at eight.");
        form.btnSubmit.performClick();
        assertTrue("waited too long for the sent message's toast", Screens.idleUntil(() -> "Message sent.".equals(ShadowToast.getTextOfLatestToast())));
        // This extra idle runs the main-looper work queued after the toast, which includes the
        // activity finishing.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(form.requireActivity().isFinishing());

        // A PMActivity with no intent opens on PmMainFragment, and its sent-box child fragment
        // should list the message just sent.
        PMActivity box = Robolectric.buildActivity(PMActivity.class).setup().get();
        MyPmSentboxFragment sent = child((PmMainFragment) box.getSupportFragmentManager().findFragmentById(R.id.content), MyPmSentboxFragment.class);
        assertTrue("waited too long for the sent box", Screens.idleUntil(() -> sent.adapter != null && findRow(sent.mRvList, "Board games night") != null));
    }

    /** A name the forum doesn't know: the server's error reaches the form's dialog, and the form stays open. */
    @Test
    public void unknownReceiverShowsTheServersMessage() throws Exception {
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        PMSendFragment form = openSendForm();
        form.mEtSendTo.setText("nobody_here");
        form.mEtTitle.setText("Hello");
        form.mEtContent.setText("Anyone?");
        form.btnSubmit.performClick();
        // The test waits until the dialog is showing and has its message view, because the dialog
        // can exist before its content is in place.
        assertTrue("waited too long for the error dialog", Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("No member is called nobody_here.", message.getText().toString());
        // The form stays open on a server error, so the member can correct the name.
        assertFalse(form.requireActivity().isFinishing());
    }

    /** Forward from a message's menu in the inbox: the form opens with the forwarded subject and text. */
    @Test
    public void forwardFromTheInboxFillsTheFormWithTheMessage() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "pmfw");
        AtomicBoolean sent = new AtomicBoolean();
        // The message is sent to alice because the test later reads it in alice's inbox.
        TPhoneService.newInstance("test").sendPm(r -> sent.set(true), null, "alice", new ArrayList<>(), "Recipe", "Two eggs, flour.", "", "", "");
        assertTrue("waited too long for the message to be sent", Screens.idleUntil(sent::get));
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");

        PMActivity activity = Robolectric.buildActivity(PMActivity.class).setup().get();
        MyPmInboxFragment inbox = child((PmMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content), MyPmInboxFragment.class);
        assertTrue("waited too long for the inbox", Screens.idleUntil(() -> inbox.adapter != null && findRow(inbox.mRvList, "Recipe") != null));
        View row = findRow(inbox.mRvList, "Recipe");
        // A long click opens the dialog whose negative button is the forward action, as the "do"
        // extra below confirms.
        inbox.onItemClickListener.onItemLongClick(row, inbox.mRvList.getChildAdapterPosition(row));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue("waited too long for the send form", Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals("forward", forward.getStringExtra("do"));
        PMSendActivity send = Robolectric.buildActivity(PMSendActivity.class, forward).setup().get();
        PMSendFragment form = (PMSendFragment) send.getSupportFragmentManager().findFragmentById(R.id.content);
        // mPmPrepare is set once the form has loaded the forwarded message, and the title and
        // draft are read only after that.
        assertTrue("waited too long for the forwarded message", Screens.idleUntil(() -> form.mPmPrepare != null));
        // Forwarding prefixes the original subject with "Fw: " and copies the message body into
        // the draft.
        assertEquals("Fw: Recipe", form.mEtTitle.getText().toString());
        assertEquals("Two eggs, flour.", form.getPostDraft().getContent());
    }

    /** The form's buddy button opens the picker on the member's buddies, up to a tenth of the inbox's size. */
    @Test
    public void buddyPickerListsTheMembersBuddies() throws Exception {
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        AtomicBoolean added = new AtomicBoolean();
        // The error callback also sets the flag, so the wait ends whether or not the add succeeds,
        // and the picker's list is what gets checked.
        TPhoneService.newInstance("test").addBuddy(r -> added.set(true), e -> added.set(true), "1");
        assertTrue("waited too long for the buddy", Screens.idleUntil(added::get));
        PMSendFragment form = openSendForm();
        // The buddy button's cap comes from the member's limits, so the test waits for
        // mMaxMsgToBuddys before clicking.
        assertTrue("waited too long for the member's limits", Screens.idleUntil(() -> form.mMaxMsgToBuddys > 0));
        form.btnPmAdd.performClick();
        Intent pick = shadowOf(form.requireActivity()).getNextStartedActivity();
        // The picker receives its selection cap in ARGS_MAX_SELECTION, and the default of 0 would
        // show if the extra were absent.
        assertEquals(20, pick.getIntExtra("ARGS_MAX_SELECTION", 0));
        PMBuddyListActivity picker = Robolectric.buildActivity(PMBuddyListActivity.class, pick).setup().get();
        PMBuddyListFragment buddies = (PMBuddyListFragment) picker.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue("waited too long for the buddies", Screens.idleUntil(() -> !buddies.mMyBuddies.isEmpty()));
        assertEquals("admin", buddies.mMyBuddies.get(0).getUsername());
    }

    private static PMSendFragment openSendForm() throws InterruptedException {
        PMActivity activity = Robolectric.buildActivity(PMActivity.class).setup().get();
        PmMainFragment main = (PmMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The toolbar listener is called with the real menu item, so the same code path runs as
        // when the create action is tapped.
        main.mOnMenuItemClickListener.onMenuItemClick(main.mToolbar.getMenu().findItem(R.id.action_create_pm));
        // Starting the send activity goes through the network first, so the test waits for the
        // intent before taking it.
        assertTrue("waited too long for the send form", Screens.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null));
        PMSendActivity send = Robolectric.buildActivity(PMSendActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        return (PMSendFragment) send.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * The first child fragment of the requested type is returned, which assumes PmMainFragment
     * holds one of each box.
     */
    static <T> T child(androidx.fragment.app.Fragment parent, Class<T> type) {
        for (androidx.fragment.app.Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // Failing with an AssertionError marks the test as failed rather than errored, and names
        // the missing fragment type.
        throw new AssertionError("no " + type.getSimpleName() + " in " + parent);
    }

    static View findRow(RecyclerView list, String subject) {
        // Measuring and laying the list out at 1000 by 4000 makes the RecyclerView create its
        // child views; rows past that height are never created, so they cannot be found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvSubject);
            // contentEquals compares against any CharSequence, so styled text in the subject view
            // still matches.
            if (tv != null && subject.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        // A null result lets callers use findRow as a condition to poll until the row appears.
        return null;
    }
}
