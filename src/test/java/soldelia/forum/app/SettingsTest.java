package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soldelia.forum.app.MemberScreens.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.comm.CookieManager;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.SettingManager;

/** The settings screen that the menu opens: its switches, and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        MemberScreens.loggedOut();
    }

    @Test
    public void memberLogsOutFromTheSettings() throws Exception {
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        View logout = settings.findViewById(R.id.loLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);

        assertFalse(MemberManager.getInstance(settings).isLogin());
        assertNull(CookieManager.getInstance().getCookie("cdb_auth"));
        // The home screen starts again, as the only screen.
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("ARGS_RECREATE_ACTIVITY", false));
    }

    @Test
    public void lowDataModeSwitchIsStored() throws Exception {
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        Switch lowData = settings.findViewById(R.id.swLowDataMode);
        boolean before = SettingManager.getInstance(settings).isLowDataModeEnabled();
        assertEquals(before, lowData.isChecked());

        lowData.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(!before, SettingManager.getInstance(settings).isLowDataModeEnabled());
    }
}
