package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soldelia.forum.service.TPhoneServiceBase;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;

/**
 * A config check that the server stops with its "maintenance" status ends the opening; the
 * launcher then shows the maintenance screen, which asks the server again on reload and goes on
 * to the home screen once the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class TServerMaintenanceActivityTest {

    @After
    public void serverBack() {
        // Runs after every test, pass or fail, because a flag left set would send later tests in
        // the same process to maintenance.
        TPhoneServiceBase.sIsUnderMaintenance = false;
    }

    @Test
    public void theMaintenanceScreenReturnsToTheHomeScreenWhenTheServerAnswersAgain() throws Exception {
        ForumServerStandIn.ensureStarted();
        Screens.startProcess();
        OpeningActivity opening = Robolectric.buildActivity(OpeningActivity.class).create().get();
        // What a "maintenance" answer to the config check leaves: the flag, and the opening ended.
        TPhoneServiceBase.sIsUnderMaintenance = true;
        opening.onOpeningFinished(false);
        Intent next = shadowOf(opening).getNextStartedActivity();
        assertEquals(TServerMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(opening.isFinishing());

        // Built from the intent the opening started, so the maintenance screen gets exactly what
        // the opening handed it.
        TServerMaintenanceActivity maintenance = Robolectric.buildActivity(TServerMaintenanceActivity.class, next).setup().get();
        TextView message = maintenance.findViewById(R.id.tvMaintenanceMsg);
        assertEquals(maintenance.getString(R.string.xd_maintenance_title), message.getText().toString());

        maintenance.btnReload.performClick();
        // The reload's answer arrives later, so idleUntil waits up to 20 000 ms for the message
        // view to show the server-up text. The flag is read only after that wait.
        String up = maintenance.getString(R.string.xd_maintenance_serverUpMessage);
        assertTrue("the server's answer did not end the maintenance: " + message.getText(),
                Screens.idleUntil(() -> up.contentEquals(message.getText()), 20_000));
        assertFalse(TPhoneServiceBase.sIsUnderMaintenance);
        // A one-element array carries the intent out of the lambda, which can only capture
        // effectively final locals. A second wait of up to 5 000 ms lets the start of the home
        // screen happen.
        Intent[] home = new Intent[1];
        Screens.idleUntil(() -> (home[0] = shadowOf(maintenance).getNextStartedActivity()) != null, 5_000);
        assertEquals(ContentActivity.class.getName(), home[0].getComponent().getClassName());
        // Defaulting to false makes a missing extra fail the check as surely as a false one.
        assertTrue(home[0].getBooleanExtra("ARGS_RECREATE_ACTIVITY", false));
    }
}
