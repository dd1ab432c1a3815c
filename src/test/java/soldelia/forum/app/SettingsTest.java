package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soldelia.forum.app.MemberScreens.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.PrefUtil;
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

    @Test
    public void nightModeSwitchedOnOneOfTwoSettingsScreensStaysOn() throws Exception {
        // AppCompat recreates both screens in the new mode; each shows the stored choice.
        MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        Switch night = settings.findViewById(R.id.swNightMode);
        assertFalse(night.isChecked());

        night.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, PrefUtil.getInt(settings, "KEY_NIGHT_MODE", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void textSizesPickedAreTheSizesThatThePostAndThreadListsRead() throws Exception {
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        settings.findViewById(R.id.loTextSize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sizes = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ChangeTextSizeFragment");
        ViewGroup sliders = (ViewGroup) PostListTest.viewOf(sizes.getDialog().getWindow().getDecorView(), SeekBar.class).getParent();
        // Key presses move the sliders a step each: the thread lists' subjects one, the posts' content two.
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        sliders.getChildAt(1).dispatchKeyEvent(right);
        sliders.getChildAt(3).dispatchKeyEvent(right);
        sliders.getChildAt(3).dispatchKeyEvent(right);

        SettingManager setting = SettingManager.getInstance(settings);
        assertEquals(14f, setting.getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT), 0f);
        assertEquals(18f, setting.getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT), 0f);
        assertEquals(18f, ((TextView) sliders.getChildAt(2)).getTextSize(), 0f);
    }

    @Test
    public void doNotDisturbIsTurnedOnAndItsHoursPicked() throws Exception {
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        View hours = settings.findViewById(R.id.loNotificationDNDTimeSettings);
        ((Switch) settings.findViewById(R.id.swNotificationDND)).performClick();
        waitFor(() -> hours.getVisibility() == View.VISIBLE);

        hours.performClick();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(DNDTimePickerFragment.class.getName()) != null);
        View picker = settings.getSupportFragmentManager().findFragmentByTag(DNDTimePickerFragment.class.getName()).getView();
        // One step down the wheel of the end hour, as a key press turns it.
        NumberPicker to = picker.findViewById(R.id.numberPicker_to);
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        to.computeScroll();
        assertEquals(13, to.getValue());
        picker.findViewById(R.id.tvConfirm).performClick();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(DNDTimePickerFragment.class.getName()) == null);

        TMember member = reloadedMember(settings);
        assertEquals("1", member.getDndStatus());
        assertEquals("13", member.getDndEndTime());
        assertTrue(MemberScreens.texts(hours).contains("13:00"));
    }

    @Test
    public void termsRowOpensTheTermsPage() throws Exception {
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        settings.findViewById(R.id.loTncRules).performClick();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(SettingsTncRulesFragment.class.getName()) != null);

        settings.getSupportFragmentManager().findFragmentByTag(SettingsTncRulesFragment.class.getName()).getView()
                .findViewById(R.id.loTNC).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        assertNotNull(page);
        assertTrue(page.toUri(0), page.toUri(0).contains("legal.html"));
    }

    @Test
    public void threadHiddenFromTheHomeIsShownAgainFromTheSettings() throws Exception {
        MemberScreens.loginWithFeature(MemberScreens.newMember(), "home_hot_extended_options");
        TThread thread = new com.google.gson.Gson().fromJson("{\"tid\":\"1\",\"subject\":\"Welcome to the forum\"}", TThread.class);
        HomeLivePersonalizeManager hidden = HomeLivePersonalizeManager.getInstance(RuntimeEnvironment.getApplication());
        hidden.addIgnoredThread(HomeLivePersonalizeManager.TYPE_IGNORE_THREAD_BY_TID, thread);

        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        settings.findViewById(R.id.loHomeLivePersonalize).performClick();
        HomeLivePersonalizeEditActivity edit = Robolectric.buildActivity(HomeLivePersonalizeEditActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = edit.findViewById(R.id.rvList);
        waitFor(() -> MemberScreens.texts(list).contains("Welcome to the forum|"), () -> MemberScreens.texts(list));

        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hidden.getIgnoredThreads().isEmpty());
    }

    static TMember reloadedMember(Activity from) throws Exception {
        AtomicReference<TMemberWrapper> info = new AtomicReference<>();
        MyInfoManager.getInstance(from).reload(from, (success, wrapper, error) -> info.set(wrapper), "test");
        waitFor(() -> info.get() != null);
        return info.get().getMember();
    }
}
