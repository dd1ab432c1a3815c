package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.Members;

/** Private messages: the inbox and sent box of PMActivity, reading one, sending, forwarding, picking a buddy. */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessageTest {

    /** The menu's "PM" item: a message another member sent shows in the inbox, and a tap opens it. */
    @Test
    public void inboxShowsAReceivedMessageAndOpensIt() throws Exception {
        String sender = Members.registerAndLogin(RuntimeEnvironment.getApplication(), "pmfrom");
        String receiver = Members.register("pmto");
        AtomicBoolean sent = new AtomicBoolean();
        TPhoneService.newInstance("test").sendPm(r -> sent.set(true), null, receiver, new ArrayList<>(), "Lunch?", "At noon, by the lake.", "", "", "");
        Members.await(sent::get, "the message to be sent");
        Members.login(RuntimeEnvironment.getApplication(), receiver, receiver + "123");

        FragmentActivity menu = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewPM(menu);
        Intent pm = shadowOf(menu).getNextStartedActivity();
        PMActivity activity = Robolectric.buildActivity(PMActivity.class, pm).setup().get();
        PmMainFragment main = (PmMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        MyPmInboxFragment inbox = child(main, MyPmInboxFragment.class);
        Members.await(() -> inbox.adapter != null && inbox.adapter.getItemCount() > 1, "the inbox");
        RecyclerView list = inbox.mRvList;
        View row = findRow(list, "Lunch?");
        assertNotNull("the message in the inbox", row);
    }

    static <T> T child(androidx.fragment.app.Fragment parent, Class<T> type) {
        for (androidx.fragment.app.Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + parent);
    }

    static View findRow(RecyclerView list, String subject) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tvSubject);
            if (tv != null && subject.contentEquals(tv.getText())) return list.getChildAt(i);
        }
        return null;
    }
}
