/*
 * Runs the points screens end to end under Robolectric. Every test first logs a member in through
 * Members; most then open a screen from a plain FragmentActivity host through NaviManager or a
 * my.php link, and Screens.idleUntil polls until the server's answers have filled the screen's
 * fields. Some tests first create threads or a buddy through TPhoneService, so the member has
 * coins or a recipient, and wait for those callbacks before opening anything. Providers are
 * installed and the forum tree is loaded before the host activity exists, and the providers are
 * removed after each test. Assertions read fragment and activity fields directly as well as their
 * views.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;
import soldelia.forum.testing.Providers;

/** Points: the redeem store, gifts, the coins' history, achievements, the rewarded video, the earn-points tutorial. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    /**
     * The host that every NaviManager call in these tests starts screens from; Screens.open is
     * given it with the class of the screen that was started.
     */
    private FragmentActivity menu;

    /**
     * Runs before every test in this order: providers and the forum tree go into the application,
     * and only then is the host activity set up.
     */
    @Before
    public void setUp() throws Exception {
        Providers.install(RuntimeEnvironment.getApplication());
        Members.loadForumTree(RuntimeEnvironment.getApplication());
        menu = Robolectric.setupActivity(FragmentActivity.class);
    }

    @After
    public void tearDown() {
        Providers.uninstall();
    }

    /** The menu's "redeem store": the "all" tab lists the store's items, the coupons' tab tapped its coupons. */
    @Test
    public void storeListsItsItems() throws Exception {
        // A newly registered member is logged in before the store opens.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "shop");
        NaviManager.viewStickerStore(menu);
        RedeemStoreActivity store = Screens.open(menu, RedeemStoreActivity.class);
        RedeemStoreListFragment all = Screens.find(store.getSupportFragmentManager(), RedeemStoreAllFragment.class);
        // items stays null until the store's answer has been taken, so the count and first name
        // are checked only after this wait.
        assertTrue("waited too long for the store's items", Screens.idleUntil(() -> all.items != null));
        assertEquals("Smiley pack", all.items.get(0).getName());
        // The "all" tab is expected to hold exactly three items, led by the smiley pack.
        assertEquals(3, all.items.size());

        RedeemStoreFragment tabs = Screens.find(store.getSupportFragmentManager(), RedeemStoreFragment.class);
        // Tab titles in order; index 1 is the coupons tab, which the next line taps through its
        // text view.
        assertEquals(java.util.List.of("All", "Coupons", "Stickers", "Others"), Screens.texts(tabs.indicator));
        tabs.indicator.mTabLayout.getChildAt(1).findViewById(R.id.tvTabView).performClick();
        // A one-element array lets the lambda keep the fragment it finds; the coupons fragment may
        // not exist until the tab has been shown, so the lookup is repeated on every poll.
        RedeemStoreListFragment[] coupons = new RedeemStoreListFragment[1];
        assertTrue("the coupons did not load", Screens.idleUntil(() ->
                (coupons[0] = Screens.find(store.getSupportFragmentManager(), RedeemStoreCouponFragment.class)) != null && coupons[0].items != null));
        assertEquals(1, coupons[0].items.size());
        assertEquals("Coffee coupon", coupons[0].items.get(0).getName());
    }

    /** An item's "give": with the coins for it, the member picks a buddy among the recipients and confirms; the gift
     * is sent, and the picker closes. */
    @Test
    public void itemIsGivenToABuddyPickedAmongTheRecipients() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "giver");
        // Counts answered requests: five createPost calls and one addBuddy call, so a count of 6
        // means all six answers came back.
        AtomicInteger calls = new AtomicInteger();
        // Five new threads earn the member the coins the gift needs.
        for (int i = 0; i < 5; i++) {
            TPhoneService.newInstance("test").createPost(r -> calls.incrementAndGet(), null, new ArrayList<>(), "11", "0",
                    new ArrayList<>(), "Thread " + i, "For the coins", false, null, "", "", "", "");
        }
        // Makes member "2" a buddy, so the picker has someone to list as a recipient.
        TPhoneService.newInstance("test").addBuddy(r -> calls.incrementAndGet(), null, "2");
        assertTrue(Screens.idleUntil(() -> calls.get() == 6));

        NaviManager.viewStickerStore(menu);
        RedeemStoreActivity store = Screens.open(menu, RedeemStoreActivity.class);
        RedeemStoreListFragment all = Screens.find(store.getSupportFragmentManager(), RedeemStoreListFragment.class);
        assertTrue(Screens.idleUntil(() -> all.items != null));
        // Taps the card at index 2, the third one, whose detail is expected to be "Flowers".
        all.listener.OnCardViewClick(2);
        RedeemDetailFragment[] detail = new RedeemDetailFragment[1];
        // The detail fragment only appears after the card tap, and itemDetails is filled when the
        // server answers, so both are polled for together.
        assertTrue(Screens.idleUntil(() -> (detail[0] = Screens.find(store.getSupportFragmentManager(), RedeemDetailFragment.class)) != null
                && detail[0].itemDetails != null));
        assertEquals("Flowers", detail[0].itemName.getText().toString());

        // The gift button starts RedeemBuddyActivity from the store, which is why Screens.open
        // gets the store and not the menu.
        detail[0].btnGift.performClick();
        RedeemBuddyActivity pick = Screens.open(store, RedeemBuddyActivity.class);
        // Recipients load asynchronously; the adapter's first entry is then the expected buddy.
        assertTrue(Screens.idleUntil(() -> !pick.mRecipients.isEmpty()));
        assertEquals("alice", pick.mAdapter.getItem(0));
        // The picker's ListView is the first child of its content frame; clicking position 0 picks
        // the first recipient.
        ListView recipients = (ListView) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
        recipients.performItemClick(null, 0, 0);
        RedeemGiftDialog[] gift = new RedeemGiftDialog[1];
        // The confirmation is a dialog fragment tagged with its class name; getDialog() is
        // non-null only once it is showing.
        assertTrue(Screens.idleUntil(() -> (gift[0] = (RedeemGiftDialog) pick.getSupportFragmentManager()
                .findFragmentByTag(RedeemGiftDialog.class.getName())) != null && gift[0].getDialog() != null));
        ((AlertDialog) gift[0].getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A finishing picker is the sign that the gift went through; the toast then names both the
        // item and its recipient.
        assertTrue("the gift was not sent", Screens.idleUntil(pick::isFinishing));
        assertEquals("Flowers sent to alice.", ShadowToast.getTextOfLatestToast());
    }

    /** my.php?item=redeem&redeemid=..&mode=gift: the gift opens with its giver and message; one that isn't there closes. */
    @Test
    public void giftOpensWithItsMessageAndAMissingOneCloses() throws Exception {
        // Logs in with an existing account instead of a new one; gift 3 is expected to show it
        // "Welcome!" from admin.
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        // The my.php link with mode=gift is routed to OpenGiftActivity, and redeemid selects which
        // gift it loads.
        NaviManager.handleUrl(menu, "http://www.forum.example/my.php?item=redeem&redeemid=3&mode=gift", null, false);
        OpenGiftActivity gift = Screens.open(menu, OpenGiftActivity.class);
        assertTrue("waited too long for the gift", Screens.idleUntil(() -> gift.gift != null));
        assertEquals("Welcome!", gift.tvMessage.getText().toString());
        assertTrue(gift.tvUsername.getText().toString().contains("admin"));

        // redeemid=99 has no gift behind it, so the screen is expected to finish on its own and
        // toast the no-data string.
        NaviManager.handleUrl(menu, "http://www.forum.example/my.php?item=redeem&redeemid=99&mode=gift", null, false);
        OpenGiftActivity none = Screens.open(menu, OpenGiftActivity.class);
        assertTrue("waited too long for the empty gift to close", Screens.idleUntil(none::isFinishing));
        assertEquals(none.getString(R.string.xd_general_noData), ShadowToast.getTextOfLatestToast());
    }

    /** A gift's screen left before the server answers: the late answer is taken without crashing the app. */
    @Test
    public void giftLeftBeforeItsAnswerTakesTheAnswer() throws Exception {
        Members.login(RuntimeEnvironment.getApplication(), "alice", "alice123");
        NaviManager.handleUrl(menu, "http://www.forum.example/my.php?item=redeem&redeemid=3&mode=gift", null, false);
        // Peeks without taking the start intent, because the next line takes it to build the
        // screen by hand instead of through Screens.open.
        assertTrue(Screens.idleUntil(() -> shadowOf(menu).peekNextStartedActivity() != null));
        // Only create() runs, and destroy() follows at once, so the gift request is still
        // unanswered when the screen goes; the wait then shows the answer still lands on the
        // destroyed instance.
        ActivityController<OpenGiftActivity> gift = Robolectric.buildActivity(OpenGiftActivity.class, shadowOf(menu).getNextStartedActivity()).create();
        gift.destroy();
        assertTrue("waited too long for the gift", Screens.idleUntil(() -> gift.get().gift != null));
    }

    /** The coins' history: a new thread's coins are income; there is no expense. */
    @Test
    public void coinsHistoryShowsTheCoinsOfANewThread() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "coin");
        // Set by the createPost callback; the wait below polls it, because the answer arrives
        // while the looper idles.
        AtomicBoolean created = new AtomicBoolean();
        TPhoneService.newInstance("test").createPost(r -> created.set(true), null, new ArrayList<>(), "11", "0",
                new ArrayList<>(), "Hello all", "I am new here", false, null, "", "", "", "");
        assertTrue("waited too long for the new thread", Screens.idleUntil(created::get));

        // Opens the coins history, whose income tab should list the coins the new thread earned.
        NaviManager.viewCoinsHistory(menu);
        CoinsHistoryActivity history = Screens.open(menu, CoinsHistoryActivity.class);
        MyCoinsIncomeFragment income = Screens.find(history.getSupportFragmentManager(), MyCoinsIncomeFragment.class);
        // Polls the income adapter until it has a row; the hidden empty-state text then confirms
        // the list is not empty.
        assertTrue("waited too long for the income", Screens.idleUntil(() -> income.adapter.getItemCount() > 0));
        assertEquals(View.GONE, income.tvNoItem.getVisibility());
    }

    /** my.php?item=achievement: the member's achievements, with the first post reached after posting; a tapped one
     * opens its detail (a reached one with its date), and a link naming an achievement opens that one's detail by
     * itself (one not reached with the member's progress). */
    @Test
    public void achievementsShowTheMembersProgress() throws Exception {
        // A fresh member with one new thread should have exactly one achievement reached: the
        // first post.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "ach");
        AtomicBoolean created = new AtomicBoolean();
        TPhoneService.newInstance("test").createPost(r -> created.set(true), null, new ArrayList<>(), "11", "0",
                new ArrayList<>(), "My first", "Hello", false, null, "", "", "", "");
        assertTrue("waited too long for the new thread", Screens.idleUntil(created::get));
        NaviManager.handleUrl(menu, "http://www.forum.example/my.php?item=achievement", null, false);
        AchievementMainActivity activity = Screens.open(menu, AchievementMainActivity.class);
        AchievementFragment achievements = Screens.find(activity.getSupportFragmentManager(), AchievementFragment.class);
        assertTrue("waited too long for the achievements", Screens.idleUntil(() -> achievements.mAchievementWrapper != null));
        assertEquals("First post", achievements.mAchievementWrapper.getListAchievements().get(0).getName());
        // The completed count comes back as a string, "1" for the single reached achievement.
        assertEquals("1", achievements.mAchievementWrapper.getCompletedAchievementCount());

        // The grid has no child views until it is laid out with data, and performItemClick needs
        // the first child.
        assertTrue(Screens.idleUntil(() -> achievements.mGvAchievement.getChildCount() > 0));
        achievements.mGvAchievement.performItemClick(achievements.mGvAchievement.getChildAt(0), 0, 0);
        AchievementDetailActivity detail = Screens.open(activity, AchievementDetailActivity.class);
        assertEquals("First post", detail.tvTitle.getText().toString());
        // A reached achievement's date reads as "Achieved on" followed by a yyyy-MM-dd date; the
        // text is passed as the message so a mismatch shows it.
        assertTrue(detail.tvDate.getText().toString(), detail.tvDate.getText().toString().matches("Achieved on \\d{4}-\\d\\d-\\d\\d"));

        // achievement_id=3 opens the main screen, which then starts the detail itself, so the
        // detail is opened from the linked screen and not from the menu.
        NaviManager.handleUrl(menu, "http://www.forum.example/my.php?item=achievement&achievement_id=3", null, false);
        AchievementMainActivity linked = Screens.open(menu, AchievementMainActivity.class);
        AchievementDetailActivity fan = Screens.open(linked, AchievementDetailActivity.class);
        assertEquals("First fan", fan.tvTitle.getText().toString());
        // Progress and total are joined as "0/1": the new member has no fan yet.
        assertEquals("0/1", fan.tvNum_progress.getText() + "/" + fan.tvNum_total.getText());
    }

    /** The rewarded video: the reward is available, and "watch" goes as far as the ad service, which has no video. */
    @Test
    public void rewardedVideoRunsUpToTheAdServiceThatHasNoVideo() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "video");
        // The empty second argument is passed as it stands to the rewarded video screen.
        NaviManager.viewRewardedVideo(menu, "");
        RewardedVideoActivity video = Screens.open(menu, RewardedVideoActivity.class);
        // The button is enabled before the answer comes too (the layout's state): the answer's text tells it came.
        String watch = video.getString(R.string.xd_redeem_store_buttontitle_videoearn);
        assertTrue("waited too long for the reward to be available", Screens.idleUntil(() ->
                video.watchVideoContainer.isEnabled() && watch.equals(video.tvWatchVideo.getText().toString())));

        // Calls the watch handler directly with its container as the view, as a tap on it would.
        video.onWatchVideo(video.watchVideoContainer);
        // When the ad service has no video, the video fragment is removed, so an empty fragment
        // list ends the wait.
        assertTrue("waited too long for the video to give up", Screens.idleUntil(() -> video.getSupportFragmentManager().getFragments().isEmpty()));
        androidx.fragment.app.Fragment fragment = video.getSupportFragmentManager().findFragmentByTag(RewardedVideoFragment.class.getName());
        // A tag lookup may still find a fragment that has been removed; either no fragment or one
        // not added counts as gone.
        assertTrue(fragment == null || !fragment.isAdded());
    }

    /** The earn-points tutorial opens on its first step; back asks, and confirming leaves it. */
    @Test
    public void earnPointsTutorialOpensAndBackLeavesAfterConfirming() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "tut");
        // Built directly rather than through navigation; setup() takes it through create, start
        // and resume so its first step is in place.
        EarnPointsTutorialActivity tutorial = Robolectric.buildActivity(EarnPointsTutorialActivity.class).setup().get();
        assertTrue(tutorial.getSupportFragmentManager().findFragmentById(R.id.earnPoints_tutorial_container)
                instanceof EarnPointsTutorial_CreatepostFragment);

        // Back does not leave at once: it shows a confirmation, which is taken as the latest
        // dialog.
        tutorial.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(tutorial.getString(R.string.xd_earnPoints_cancelMessage),
                ((android.widget.TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Confirming finishes the tutorial with RESULT_OK, which the last lines check.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("waited too long for the tutorial to close", Screens.idleUntil(tutorial::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
    }
}
