/*
 * Runs AppUpdateManager.isUpdateNeeded on update notices parsed from JSON, then checks both its
 * answer and the dialog it keeps in mAlertDialog. One activity serves every call, so whatever the
 * manager remembers about a notice it has shown carries into the next call. The assertions must
 * therefore run in this order.
 */
package soldelia.forum.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import soldelia.forum.app.BaseFragmentActivity;
import soldelia.forum.dto.TAppUpdate;

/**
 * What the config check may prompt for (the installed version is 4.93): a newer version, once
 * per notice unless it is forced (the global message: HomepageFragmentTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigCheckPromptsTest {

    private static TAppUpdate update(String version, String lastForced) {
        // Parses through the app's own Gson so the snake_case keys map as they do in the app. Only
        // the offered version and the last forced version vary; the title and text are fixed.
        return GsonHelper.getGson().fromJson("{\"version\":\"" + version + "\",\"last_force_update_version\":\"" + lastForced
                + "\",\"title\":\"New version\",\"content\":\"Faster lists\"}", TAppUpdate.class);
    }

    private static boolean prompt(BaseFragmentActivity activity, TAppUpdate update) {
        // Both button listeners do nothing, so only the returned flag and the dialog left in
        // mAlertDialog are observed.
        return AppUpdateManager.isUpdateNeeded(activity, update, (d, w) -> { }, (d, w) -> { });
    }

    @Test
    public void anOptionalUpdateIsOfferedOnceAndAForcedOneEveryTimeWithoutLater() {
        BaseFragmentActivity activity = Robolectric.buildActivity(BaseFragmentActivity.class).setup().get();
        // A notice for the version already installed gives no prompt.
        assertFalse(prompt(activity, update("4.93", "4.0")));

        assertTrue(prompt(activity, update("4.95", "4.0")));
        AlertDialog optional = AppUpdateManager.mAlertDialog.get();
        // An optional update keeps its negative (later) button visible.
        assertTrue(optional.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility() == Button.VISIBLE);
        assertFalse("the same notice shows again", prompt(activity, update("4.95", "4.0")));

        // The last forced version, 4.95, is above the installed one, so the update is forced and
        // is offered on every check, even for the same notice.
        assertTrue(prompt(activity, update("5.0", "4.95")));
        assertTrue(prompt(activity, update("5.0", "4.95")));
        AlertDialog forced = AppUpdateManager.mAlertDialog.get();
        // A forced dialog hides its negative button, and the optional dialog shown earlier is no
        // longer showing.
        assertEquals(Button.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(optional.isShowing());
    }
}
