/*
 * Shows an NWDialog in a bare FragmentActivity and checks its message, the confirm button's
 * callback and its dismissal. It idles the main looper after show and again after the click, so
 * that the fragment transactions have run before each assert.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NWDialogTest {
    @Test
    public void showsTheMessageAndTheConfirmButtonClosesAndCallsBack() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        NWDialog dialog = NWDialog.newInstance("Saved", android.R.drawable.ic_dialog_info);
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        final boolean[] called = {false};
        dialog.setCallback(() -> called[0] = true);
        dialog.show(activity.getSupportFragmentManager(), "nw");
        // show only queues the fragment transaction; without idling, getView below would still be
        // null.
        ShadowLooper.idleMainLooper();

        assertEquals("Saved", ((TextView) dialog.getView().findViewById(R.id.tvMessage)).getText().toString());
        dialog.btnConfirm.performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(called[0]);
        // Not added any more means the click also dismissed the dialog, besides calling back.
        assertFalse(dialog.isAdded());
    }
}
