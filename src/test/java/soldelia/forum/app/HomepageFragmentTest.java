/*
 * Starts ContentActivity with the intent from Screens.passOpening and waits until the active
 * NavigationFragment holds a HomepageFragment whose ViewPager has an adapter. It then checks the
 * home screen against a running ForumServerStandIn: the tab titles and default tab, each tab
 * kind's fragment class and listed threads, the follower ranking a URL opens, the global message
 * dialog and its daily limit, and the toolbar chat action. Several things these tests touch are
 * static: the system property that carries the global message, BaseFragmentActivity's config-check
 * timestamp and flags, FeatureManager's wrapper and the logged-in member. A test that sets the
 * property clears it in finally. Each test calls openHome itself, after any server-side setup, so
 * the screen loads with that data.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;

import soldelia.forum.dto.TFeatureWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.HomeTabManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.ui.TPureInAppBrowserActivity;

/**
 * The home screen, ContentActivity's first page once the config check is through: HomepageFragment
 * shows the tabs of the synced homepage_tabs config, each tab a list from the forum server's
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomepageFragmentTest {

    private ContentActivity home;
    /**
     * Kept so that leave and the tests can drive the activity's lifecycle after setup.
     */
    private ActivityController<ContentActivity> homeController;
    /**
     * Set before every test. A test that needs a second opening replaces it before calling
     * openHome.
     */
    private Intent homeIntent;

    @Before
    public void passTheOpening() throws Exception {
        // The server must be running before passOpening, because the opening goes through the
        // config check.
        ForumServerStandIn.ensureStarted();
        homeIntent = Screens.passOpening();
    }

    private void openHome() throws Exception {
        // setup() takes the activity through creation to a resumed, visible state in one call.
        homeController = Robolectric.buildActivity(ContentActivity.class, homeIntent).setup();
        home = homeController.get();
        // The tabs arrive asynchronously, so this polls for up to 20 seconds. On failure, the
        // message dumps the screen's text.
        assertTrue("the home page shows no tabs:\n" + Screens.text(home), Screens.idleUntil(() -> homepage() != null
                && homepage().mViewPager != null && homepage().mViewPager.getAdapter() != null, 20_000));
    }

    /** The user leaves the app: the home screen goes, with the views it keeps for its next start. */
    @After
    public void leave() {
        // Null when a test failed before it reached openHome.
        if (homeController != null) homeController.pause().stop().destroy();
    }

    /**
     * Returns null while the navigation container holds no NavigationFragment or its active
     * fragment is some other screen. Polling callers must handle that null.
     */
    private HomepageFragment homepage() {
        Fragment navi = home.getSupportFragmentManager().findFragmentById(R.id.navi_container);
        Fragment active = navi instanceof NavigationFragment ? ((NavigationFragment) navi).getActiveFragment() : null;
        return active instanceof HomepageFragment ? (HomepageFragment) active : null;
    }

    @Test
    public void theHomeTabsAreTheConfigsAndTheFirstListsTheForumsThreads() throws Exception {
        openHome();
        PagerAdapter tabs = homepage().mViewPager.getAdapter();
        List<String> titles = new ArrayList<String>();
        // String.valueOf turns a missing title into "null", so the gap shows in the assertion diff
        // instead of throwing.
        for (int i = 0; i < tabs.getCount(); i++) titles.add(String.valueOf(tabs.getPageTitle(i)));
        // The stand-in's config: the latest threads, the ranking, each forum, then one tab of each other kind, by priority.
        assertEquals(List.of("Latest", "Ranking", "General chat", "News", "Photography", "Games", "Style", "Shoes", "Watches",
                "Hot", "Groups", "Coats", "Mine", "Videos"), titles);
        // It opens on the app's default kind of tab, the hot threads.
        assertEquals(titles.indexOf("Hot"), homepage().mViewPager.getCurrentItem());
        // The seeded thread's subject appears only after the tab's list request completes.
        assertTrue("the home tabs do not list the seeded thread:\n" + Screens.text(home),
                Screens.idleUntil(() -> Screens.text(home).contains("Welcome to the forum"), 20_000));
        assertTrue(homepage().getHomeTabFragment(0) instanceof HomeLatestThreadsFragment);
    }

    @Test
    public void eachKindOfTabListsTheThreadsThatANewMemberWrote() throws Exception {
        // A new member writes of coats and links a video in General chat, a forum that they keep on their home (Mine).
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "newbie");
        // Both posts are created in forum "11" before the home screen opens. Each call is awaited
        // through its callback, so the tabs load with both threads present.
        for (String[] thread : new String[][] {{"Rain coats", "Which coats keep you dry?"},
                {"A walk in the rain", "https://www.youtube.com/watch?v=dQw4w9WgXcQ"}}) {
            AtomicBoolean created = new AtomicBoolean();
            TPhoneService.newInstance("test").createPost(r -> created.set(true), null, null, "11", "0", null,
                    thread[0], thread[1], false, null, null, null, null, null);
            assertTrue(Screens.idleUntil(created::get));
        }
        openHome();

        // After the latest, the ranking and the seven forums: one tab of each other kind, in the stand-in's order.
        List<Class<?>> kinds = List.of(HomeFocusFragment.class, HomeGroupHotTopicsFragment.class,
                HomeThematicThreadsFragment.class, HomePersonalizeFragment.class, VideoChannelFragment.class);
        List<String> shown = List.of("Rain coats", "Rain coats", "Rain coats", "Rain coats", "A walk in the rain");
        // Nine tabs come first: latest, ranking and the seven forums. The tab kinds start at
        // position 9.
        assertEquals(9 + kinds.size(), homepage().mViewPager.getAdapter().getCount());
        for (int i = 0; i < kinds.size(); i++) {
            final int position = 9 + i;
            // The pager creates a tab's fragment only near the current item, so the tab is
            // selected first and then polled for.
            homepage().mViewPager.setCurrentItem(position);
            assertTrue(Screens.idleUntil(() -> homepage().getHomeTabFragment(position) != null, 5_000));
            Fragment tab = homepage().getHomeTabFragment(position);
            assertEquals(kinds.get(i), tab.getClass());
            // The personalize tab lists threads only after a forum is chosen. The tap goes to
            // btnAdd on every row whose text names General chat, then to btnUpdate.
            if (tab instanceof HomePersonalizeFragment) {
                // Mine: the new member picks General chat among the popular forums and taps Done.
                ViewGroup forums = tab.getView().findViewById(R.id.rvForums);
                assertTrue(Screens.idleUntil(() -> Screens.text(forums).contains("General chat"), 20_000));
                for (int r = 0; r < forums.getChildCount(); r++) {
                    View row = forums.getChildAt(r);
                    if (Screens.text(row).contains("General chat")) row.findViewById(R.id.btnAdd).performClick();
                }
                tab.getView().findViewById(R.id.btnUpdate).performClick();
            }
            String subject = shown.get(i);
            // The message names the tab class and the missing subject and dumps the tab's text, so
            // a failure shows which kind broke.
            assertTrue(kinds.get(i).getSimpleName() + " does not list " + subject + ":\n" + Screens.text(tab.getView()),
                    Screens.idleUntil(() -> Screens.text(tab.getView()).contains(subject), 20_000));
            // Once a forum is picked, the hot-forums picker must be hidden.
            if (tab instanceof HomePersonalizeFragment) assertFalse(tab.getView().findViewById(R.id.wrapperHotForums).isShown());
        }
    }

    /** A followrank.php link tapped on the home screen opens the ranking tab on the members ranked by their followers. */
    @Test
    public void theFollowRankLinkShowsTheMembersRankedByFollowers() throws Exception {
        // The follow is awaited before openHome, so the ranking already counts it. The error
        // callback does nothing, so a failed follow shows up only as the idleUntil timeout.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "fan");
        AtomicBoolean followed = new AtomicBoolean();
        TPhoneService.newInstance("test").followUser(r -> followed.set(true), e -> { }, "2", "", "");
        assertTrue(Screens.idleUntil(followed::get));
        openHome();

        // handleUrl starts an activity rather than switching in place. Robolectric records that
        // intent, and Screens.deliver hands it to the running home activity through its
        // controller.
        NaviManager.handleUrl(home, "https://www.forum.example/followrank.php", null, false);
        Screens.deliver(homeController, shadowOf(home).getNextStartedActivity());
        assertTrue("no follower ranking:\n" + Screens.text(home), Screens.idleUntil(() -> {
            RankingFollowersFragment followers = Screens.find(home.getSupportFragmentManager(), RankingFollowersFragment.class);
            // Only a resumed fragment's view counts, so an earlier instance that still exists
            // cannot satisfy the check.
            View first = followers != null && followers.isResumed() ? followers.getView().findViewById(R.id.followerRankingFirstContainer) : null;
            // The first place must be shown, and its text must begin with the expected member name
            // followed by a line reading 1.
            return first != null && first.isShown() && Screens.text(first).startsWith("alice\n1\n");
        }, 20_000));
        // The expected index comes from HomeTabManager's lookup of the "hotrank" type, so a change
        // in tab order does not break the check.
        assertEquals(HomeTabManager.getInstance(home).getTabIndexByType("hotrank"), homepage().mViewPager.getCurrentItem());
    }

    /**
     * The server's global message shows over the home screen when the hourly config check runs there, and its confirm
     * opens the message's thread; once it has shown as often a day as it says (once), the next check doesn't show it.
     */
    @Test
    public void theConfigsGlobalMessageShowsOnTheHomeScreenOnceADay() throws Exception {
        // The message has an id, a text, a daily frequency of one and a thread URL. It is the
        // global message that the config check then finds.
        System.setProperty("forum.global_message", "{\"id\":\"g1\",\"message\":\"Planned downtime tonight\","
                + "\"daily_frequency\":\"1\",\"url\":\"http://www.forum.example/viewthread.php?tid=1\"}");
        try {
            // Moving the last check time back by a full interval makes the check due again by the
            // time openHome runs. Otherwise a recent check from the opening would skip it.
            BaseFragmentActivity.sLastAppConfigCheckTimeStamp -= BaseFragmentActivity.DEFAULT_APP_CONFIG_CHECK_TIME_INTERVAL;
            openHome();
            assertTrue("no global message on the home screen", Screens.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
            Dialog shown = ShadowDialog.getLatestDialog();
            assertEquals("Planned downtime tonight", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
            ((android.app.AlertDialog) shown).getButton(Dialog.BUTTON_POSITIVE).performClick();
            // The positive button starts a thread screen. Its DL_THREAD_SELECTION extra must carry
            // the tid given in the message's URL.
            assertTrue(Screens.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 2_000));
            Intent thread = shadowOf(home).getNextStartedActivity();
            assertEquals("1", ((ContentActivity.ThreadSelection) thread.getSerializableExtra("DL_THREAD_SELECTION")).thread.getTid());

            // The check is made due again and triggered by pause and resume. The test waits until
            // it has finished.
            BaseFragmentActivity.sLastAppConfigCheckTimeStamp -= BaseFragmentActivity.DEFAULT_APP_CONFIG_CHECK_TIME_INTERVAL;
            homeController.pause().resume();
            assertTrue(Screens.idleUntil(() -> BaseFragmentActivity.isAppConfigChecked && !BaseFragmentActivity.isAppConfigChecking));
            // A condition that is always false makes idleUntil run the loopers for the full 500
            // ms. That gives a late dialog time to appear before the next assertion.
            Screens.idleUntil(() -> false, 500);
            // The same dialog is still the latest, so the second check showed nothing. The daily
            // frequency of one was already used.
            assertSame(shown, ShadowDialog.getLatestDialog());
        } finally {
            // Clearing the property keeps the message out of the other tests.
            System.clearProperty("forum.global_message");
        }
    }

    /** A cold start from the launcher with a global message set shows it on the home screen, once (not on the opening). */
    @Test
    public void aColdStartShowsTheGlobalMessageOnTheHomeScreenOnce() throws Exception {
        // This message has no url, so its dialog opens no thread.
        System.setProperty("forum.global_message", "{\"id\":\"g2\",\"message\":\"Welcome back\",\"daily_frequency\":\"1\"}");
        try {
            // The launcher again, in a new process, now that the server has the message.
            homeIntent = Screens.passOpening();
            openHome();
            // Searches every dialog shown so far, not just the latest. Exactly one match means the
            // message did not also show during the opening.
            List<Dialog> shown = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(android.R.id.message) != null
                    && "Welcome back".equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())).toList();
            assertEquals(1, shown.size());
            // The dialog's context wraps the home activity, which shows the message was raised on
            // the home screen.
            assertSame(home, ((ContextWrapper) shown.get(0).getContext()).getBaseContext());
        } finally {
            System.clearProperty("forum.global_message");
        }
    }

    /**
     * The toolbar's chat action (shown while the config turns the IM feature on) opens the outside chat app, or its
     * store page in the app's browser while the app isn't installed.
     */
    @Test
    public void theChatActionOpensTheChatAppOrItsStorePage() throws Exception {
        // Switches the chat feature on through FeatureManager's static wrapper before the toolbar
        // menu is built, so the item is visible.
        FeatureManager.setWrapper(new Gson().fromJson("{\"feature_list\":[{\"name\":\"nd_im_system\",\"value\":\"1\"}]}",
                TFeatureWrapper.class));
        openHome();
        MenuItem chat = homepage().mToolbar.getMenu().findItem(R.id.action_neard_im);
        assertTrue(chat.isVisible());

        // No chat app is installed yet, so the tap opens the in-app browser with the store page's
        // URL in its URL extra.
        homepage().mToolbar.getMenu().performIdentifierAction(R.id.action_neard_im, 0);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(TPureInAppBrowserActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=com.neard.app2", store.getStringExtra("URL"));

        // Registers a launcher activity for the chat app's package in Robolectric's package
        // manager. After this, the next tap must start exactly that component.
        ComponentName app = new ComponentName("com.neard.app2", "com.neard.app2.Main");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(app, launcher);
        homepage().mToolbar.getMenu().performIdentifierAction(R.id.action_neard_im, 0);
        assertEquals(app, shadowOf(home).getNextStartedActivity().getComponent());

        // A member's tap asks the server for the member's chat status first: not activated, and no page to activate it on.
        Members.login(home, "alice", "alice123");
        homepage().mToolbar.getMenu().performIdentifierAction(R.id.action_neard_im, 0);
        assertTrue(Screens.idleUntil(() -> MyInfoManager.getInstance(home).getMemberInfo() != null
                && "0".equals(MyInfoManager.getInstance(home).getMemberInfo().getNeardImStatus())));
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
