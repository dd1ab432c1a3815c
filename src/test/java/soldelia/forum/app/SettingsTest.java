/*
 * Robolectric tests of SettingsActivity, opened through NaviManager::viewSettings with
 * MemberScreens. Every test starts logged out, and the ones that need a member log in a new one.
 * Each test checks that a control writes what the rest of the app reads back: SettingManager,
 * PrefUtil, CookieManager, the member info reloaded through MyInfoManager, and
 * HomeLivePersonalizeManager. The RelaunchedInTurn shadow is installed for the whole class by
 * @Config. It turns Activity.recreate into a queue that relaunch() drains one screen at a time,
 * which the night-mode tests rely on.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soldelia.forum.app.MemberScreens.waitFor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TThread;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.HomeLivePersonalizeManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.SettingManager;

/** The settings screen that the menu opens: its switches, and logging out from it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.RelaunchedInTurn.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        // Resets login state so no test inherits another's member or cookies.
        MemberScreens.loggedOut();
    }

    @Test
    public void memberLogsOutFromTheSettings() throws Exception {
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        View logout = settings.findViewById(R.id.loLogout);
        assertEquals(View.VISIBLE, logout.getVisibility());

        logout.performClick();
        // Runs the main looper so the confirmation dialog is showing before its positive button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logging out ends by starting an activity, so waiting for a started intent waits for the
        // logout to finish. Peeking leaves the intent for getNextStartedActivity below.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);

        assertFalse(MemberManager.getInstance(settings).isLogin());
        // Both the login flag and the cdb_auth cookie must be gone, so a later request carries no
        // session.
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
        // Whatever the stored default, the switch must open showing it; the test then only relies
        // on the click flipping it.
        boolean before = SettingManager.getInstance(settings).isLowDataModeEnabled();
        assertEquals(before, lowData.isChecked());

        lowData.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // One click inverts the stored value, e.g. true before gives false after.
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
        // Without this call the shadow's recreate has only recorded the requests, and no screen
        // would be relaunched.
        RelaunchedInTurn.relaunch();

        // The choice is stored as int 1 under KEY_NIGHT_MODE, with 0 as the default read when the
        // key is missing.
        assertEquals(1, PrefUtil.getInt(settings, "KEY_NIGHT_MODE", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void nightModeSwitchedOnAndOffRecreatesTheSettingsAndTheHomeBeneathInTheMode() throws Exception {
        ActivityController<ContentActivity> home =
                Robolectric.buildActivity(ContentActivity.class, Screens.passOpening()).setup();
        home.get().openRightMenu();
        MenuFragment menu = (MenuFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.drawer_right);
        // The menu's rows appear later, so the test waits for them. The settings row is found by
        // its tag, equal to the xd_menu_setting string, not by its position.
        waitFor(() -> menu.mListView != null && menu.mListView.getChildCount() > 0);
        for (int i = 0; i < menu.mListView.getChildCount(); i++) {
            if (home.get().getString(R.string.xd_menu_setting).equals(menu.mListView.getChildAt(i).getTag())) {
                // Position and id are both passed as i, the row's index among the visible
                // children.
                menu.mListView.performItemClick(menu.mListView.getChildAt(i), i, i);
            }
        }
        Intent toSettings = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        // As on a phone: the home screen pauses, the settings screen comes up on it and the home screen stops beneath.
        home.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup();
        home.stop();

        // The switch starts off, so the first pass turns night on and the second turns it off;
        // each pass expects the mode at its place in the array.
        for (int mode : new int[] {Configuration.UI_MODE_NIGHT_YES, Configuration.UI_MODE_NIGHT_NO}) {
            // Instances kept from before the click, so the checks below prove that recreation
            // produced new ones.
            Activity homeBefore = home.get(), settingsBefore = settings.get();
            settings.get().findViewById(R.id.swNightMode).performClick();
            RelaunchedInTurn.relaunch();

            assertNotSame(homeBefore, home.get());
            assertNotSame(settingsBefore, settings.get());
            // UI_MODE_NIGHT_MASK keeps only the night bits of uiMode, so the comparison ignores
            // the device-type bits sharing the field.
            assertEquals(mode, home.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            assertEquals(mode, settings.get().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
            assertEquals(mode == Configuration.UI_MODE_NIGHT_YES,
                    ((Switch) settings.get().findViewById(R.id.swNightMode)).isChecked());
            // The recreated home screen draws in the mode's colours: its drawer's background is primaryBackground.
            assertEquals(mode == Configuration.UI_MODE_NIGHT_YES ? 0xFF303030 : 0xFFFFFFFF,
                    ((ColorDrawable) home.get().findViewById(R.id.drawer).getBackground()).getColor());
        }
    }

    /**
     * Activity.recreate as a phone runs it: each screen of the process that AppCompat recreates is relaunched whole,
     * one after another. Robolectric's recreate runs the main looper from the new instance's visible(), so the other
     * screens' recreations ran inside the first one's, before it was back in its state; and AppCompat's list of
     * screens outlives the test, so it also recreated the earlier tests' screens (a home screen among them failed in
     * onPause, "Receiver not registered": each test starts with a new Application and Instrumentation, whose receivers
     * are its own) and the finished opening screen, which Robolectric never destroys. A phone's new process has neither.
     */
    @Implements(Activity.class)
    public static class RelaunchedInTurn extends ShadowActivity {
        /**
         * Controllers of the screens that asked to be recreated, in call order. Being static, the
         * list spans every screen and outlives a test until relaunch drains it.
         */
        private static final List<ActivityController<?>> asked = new ArrayList<>();
        /**
         * This shadow's own activity controller, kept when Robolectric attaches it so recreate can
         * queue the right screen.
         */
        private ActivityController<?> controller;

        @Override
        public <T extends Activity> void attachController(ActivityController controller) {
            super.attachController(controller);
            this.controller = controller;
        }

        @Implementation
        @Override
        protected void recreate() {
            // Only records the request; nothing is recreated until relaunch runs.
            asked.add(controller);
        }

        static void relaunch() {
            int relaunched = 0;
            // A relaunched screen can ask again while the loop runs, which appends to the list.
            // The loop takes those too, always the oldest first.
            while (!asked.isEmpty()) {
                ActivityController<?> next = asked.remove(0);
                // Requests left over from an earlier test's Application, and from finishing
                // screens such as the opening one, are dropped without recreating.
                if (next.get().getApplication() == RuntimeEnvironment.getApplication() && !next.get().isFinishing()) {
                    // Allows at most 19 recreations per drain; a twentieth fails the test instead
                    // of looping forever.
                    assertTrue("the screens are recreated without end", ++relaunched < 20);
                    next.recreate();
                }
            }
            // Idles once, after every queued screen has been relaunched, so pending work runs
            // against the new screens and not half-restored ones.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void textSizesPickedAreTheSizesThatThePostAndThreadListsRead() throws Exception {
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        // Opens the text-size dialog; idling lets the ChangeTextSizeFragment be added before it is
        // looked up by tag.
        settings.findViewById(R.id.loTextSize).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sizes = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("ChangeTextSizeFragment");
        // The parent of the first SeekBar holds the sliders and labels. The indexes below rely on
        // its child order: 1 and 3 are sliders, and 2 is a TextView.
        ViewGroup sliders = (ViewGroup) PostListTest.viewOf(sizes.getDialog().getWindow().getDecorView(), SeekBar.class).getParent();
        // Key presses move the sliders a step each: the thread lists' subjects one, the posts' content two.
        KeyEvent right = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        sliders.getChildAt(1).dispatchKeyEvent(right);
        sliders.getChildAt(3).dispatchKeyEvent(right);
        sliders.getChildAt(3).dispatchKeyEvent(right);

        SettingManager setting = SettingManager.getInstance(settings);
        // A delta of 0f demands the exact sizes: 14 after one step on the subject slider, and 18
        // after two on the content slider.
        assertEquals(14f, setting.getTextSize(SettingManager.TextSizeType.THREAD_LIST_SUBJECT), 0f);
        assertEquals(18f, setting.getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT), 0f);
        // The TextView between the sliders is already drawn at the new content size, 18.
        assertEquals(18f, ((TextView) sliders.getChildAt(2)).getTextSize(), 0f);
    }

    @Test
    public void doNotDisturbIsTurnedOnAndItsHoursPicked() throws Exception {
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        View hours = settings.findViewById(R.id.loNotificationDNDTimeSettings);
        ((Switch) settings.findViewById(R.id.swNotificationDND)).performClick();
        // The hours row becomes visible only once DND is on, so it is clicked only after that.
        waitFor(() -> hours.getVisibility() == View.VISIBLE);

        hours.performClick();
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(DNDTimePickerFragment.class.getName()) != null);
        View picker = settings.getSupportFragmentManager().findFragmentByTag(DNDTimePickerFragment.class.getName()).getView();
        // One step down the wheel of the end hour, as a key press turns it.
        NumberPicker to = picker.findViewById(R.id.numberPicker_to);
        // One DPAD_DOWN turns the end-hour wheel one step. After a second of idling, computeScroll
        // settles the wheel so getValue reads the new hour, 13.
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        to.computeScroll();
        assertEquals(13, to.getValue());
        picker.findViewById(R.id.tvConfirm).performClick();
        // Waiting for the picker's fragment to be removed waits until the confirm has been
        // handled.
        waitFor(() -> settings.getSupportFragmentManager().findFragmentByTag(DNDTimePickerFragment.class.getName()) == null);

        // Reads the member back from the server, not the screen, so the stored values are checked:
        // status "1" and end hour "13".
        TMember member = reloadedMember(settings);
        assertEquals("1", member.getDndStatus());
        assertEquals("13", member.getDndEndTime());
        // The row itself then shows the end hour as 13:00.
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
        // The URI is the failure message, so a failing run shows where the row led.
        assertTrue(page.toUri(0), page.toUri(0).contains("legal.html"));
    }

    @Test
    public void threadHiddenFromTheHomeIsShownAgainFromTheSettings() throws Exception {
        MemberScreens.loginWithFeature(MemberScreens.newMember(), "home_hot_extended_options");
        // A TThread with only tid and subject, built from JSON, is enough to hide it by tid.
        TThread thread = new com.google.gson.Gson().fromJson("{\"tid\":\"1\",\"subject\":\"Welcome to the forum\"}", TThread.class);
        HomeLivePersonalizeManager hidden = HomeLivePersonalizeManager.getInstance(RuntimeEnvironment.getApplication());
        hidden.addIgnoredThread(HomeLivePersonalizeManager.TYPE_IGNORE_THREAD_BY_TID, thread);

        SettingsActivity settings = MemberScreens.open(SettingsActivity.class, NaviManager::viewSettings);
        settings.findViewById(R.id.loHomeLivePersonalize).performClick();
        HomeLivePersonalizeEditActivity edit = Robolectric.buildActivity(HomeLivePersonalizeEditActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        RecyclerView list = edit.findViewById(R.id.rvList);
        // The second supplier gives the list's texts for the failure message.
        waitFor(() -> MemberScreens.texts(list).contains("Welcome to the forum|"), () -> MemberScreens.texts(list));

        // Child 1 is expected to be the hidden thread's row, after the row at index 0.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog empties the ignored list that the home screen reads.
        assertTrue(hidden.getIgnoredThreads().isEmpty());
    }

    static TMember reloadedMember(Activity from) throws Exception {
        AtomicReference<TMemberWrapper> info = new AtomicReference<>();
        // The callback stores the wrapper for the waiting test. A failed reload that passes a null
        // wrapper leaves the reference null, so waitFor keeps waiting.
        MyInfoManager.getInstance(from).reload(from, (success, wrapper, error) -> info.set(wrapper), "test");
        waitFor(() -> info.get() != null);
        return info.get().getMember();
    }
}
