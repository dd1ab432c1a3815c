package soldelia.forum.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import soldelia.forum.app.BaseFragmentActivity;
import soldelia.forum.dto.TAppUpdate;
import soldelia.forum.dto.TCheckConfig;
import soldelia.forum.dto.TGlobalMessage;

/**
 * What the config check may prompt for (the installed version is 4.93): a newer version, once
 * per notice unless it is forced, and the server's global message, as often a day as it says.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCheckPromptsTest {

    private static TAppUpdate update(String version, String lastForced) {
        return GsonHelper.getGson().fromJson("{\"version\":\"" + version + "\",\"last_force_update_version\":\"" + lastForced
                + "\",\"title\":\"New version\",\"content\":\"Faster lists\"}", TAppUpdate.class);
    }

    private static boolean prompt(BaseFragmentActivity activity, TAppUpdate update) {
        return AppUpdateManager.isUpdateNeeded(activity, update, (d, w) -> { }, (d, w) -> { });
    }

    @Test
    public void anOptionalUpdateIsOfferedOnceAndAForcedOneEveryTimeWithoutLater() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        assertFalse(prompt(activity, update("4.93", "4.0")));

        assertTrue(prompt(activity, update("4.95", "4.0")));
        AlertDialog optional = AppUpdateManager.mAlertDialog.get();
        assertTrue(optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == Button.VISIBLE);
        assertFalse("the same notice shows again", prompt(activity, update("4.95", "4.0")));

        assertTrue(prompt(activity, update("5.0", "4.95")));
        assertTrue(prompt(activity, update("5.0", "4.95")));
        AlertDialog forced = AppUpdateManager.mAlertDialog.get();
        assertEquals(Button.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(optional.isShowing());
    }

    @Test
    public void theGlobalMessageShowsAfterTheCheckUpToItsDailyFrequency() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        TGlobalMessage message = new TGlobalMessage();
        message.setId("g7");
        message.setMessage("Planned downtime tonight");
        message.setDailyFrequency("1");
        TCheckConfig check = new TCheckConfig();
        check.setGlobalMessage(message);
        ConfigCheckManager.save(activity, check);

        activity.onOpeningFinished(true);
        ShadowLooper.idleMainLooper();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("Planned downtime tonight", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        shown.dismiss();

        activity.onOpeningFinished(true);
        ShadowLooper.idleMainLooper();
        assertSame(shown, ShadowDialog.getLatestDialog());
    }
}
