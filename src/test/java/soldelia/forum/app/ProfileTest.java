/*
 * Robolectric tests that open a member's profile, menu, follows list, avatar frame picker and
 * camera capture through NaviManager, each starting logged out and mostly logging in a fresh
 * member first. Screens are checked by polling with waitFor until MemberScreens.texts of a view
 * holds the expected strings; each text there is followed by "|", so "admin|" matches a text that
 * ends in admin and not a longer one running on past it. Server work finishes asynchronously, so
 * most steps wait rather than assert at once.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static soldelia.forum.app.MemberScreens.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.OutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TMember;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.MemberManager;

/** A member's profile as an avatar tap opens it, and following the member from there. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        // Every test begins logged out; firstProfileShowsTheMessageTutorialOnce relies on this, as
        // it opens a profile without logging in.
        MemberScreens.loggedOut();
    }

    /**
     * The profile shows the member and, among the latest threads, the newest (the seed's welcome thread); its basic
     * information the registration day and the hours online. The viewer, registered today, has this month's registration.
     */
    @Test
    public void profileShowsTheMember() throws Exception {
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        // The stored registration is six digits, year then month, so it equals today's value
        // formatted the same way.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMM")), MemberManager.memberRegDate());
        // Uid "1" is the seeded admin, whose profile several tests open.
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class,
                from -> NaviManager.viewUserProfile(from, "1", "", null));
        // All four strings must be present at once: name, UID label, role and the welcome thread's
        // title among the latest threads.
        waitFor(() -> {
            String shown = MemberScreens.texts(profile.getWindow().getDecorView());
            return shown.contains("admin|") && shown.contains("UID: 1|") && shown.contains("Moderator")
                    && shown.contains("Welcome to the forum|");
        }, () -> MemberScreens.texts(profile.getWindow().getDecorView()));
        // The shown registration day is a full year-month-day date with dashes, unlike the
        // six-digit value stored for the member.
        assertTrue(((TextView) profile.findViewById(R.id.tvRegDate)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
        // A missing online total would surface as the word "null" in the text.
        assertFalse(((TextView) profile.findViewById(R.id.tvTotalOnline)).getText().toString().contains("null"));
    }

    /**
     * A member with more threads than the profile's short list holds (3): the entry under it shows once the threads are
     * in, and opens the member's threads as a list of their own.
     */
    @Test
    public void latestThreadsEntryListsTheMembersThreads() throws Exception {
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "writer");
        String uid = MemberManager.getInstance(RuntimeEnvironment.getApplication()).getMember().getUid();
        // Four threads, one more than the profile's list of three, so the "more" entry has reason
        // to show.
        for (int i = 1; i <= 4; i++) PostListTest.newThread("Thread number " + i, null);
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class,
                from -> NaviManager.viewUserProfile(from, uid, "", null));
        // The entry is looked up once, so the wait below checks the same view that is clicked
        // later.
        View entry = profile.findViewById(R.id.wrapperLatestThreadsMore);
        String more = profile.getString(R.string.ls_more_threads);
        // The entry's only text must be the ls_more_threads string, and it must be visible, not
        // just laid out.
        waitFor(() -> MemberScreens.texts(profile.getWindow().getDecorView()).contains("Thread number 4|")
                && entry.isShown() && MemberScreens.texts(entry).equals(more + "|"), () -> MemberScreens.texts(profile.getWindow().getDecorView()));

        entry.performClick();
        Screens.startProcess(RuntimeEnvironment.getApplication());
        // Thread number 1, the oldest, is left out of the profile's three, so finding it here
        // shows the full list opened.
        SimpleContentActivity threads = Screens.open(profile, SimpleContentActivity.class);
        waitFor(() -> MemberScreens.texts(threads.getWindow().getDecorView()).contains("Thread number 1|"),
                () -> MemberScreens.texts(threads.getWindow().getDecorView()));
    }

    /** The member's menu as a screen of its own (NaviManager.viewMyMenu) shows the member and the menu's rows. */
    @Test
    public void myMenuShowsTheMemberAndTheMenu() throws Exception {
        String name = MemberScreens.newMember();
        MemberScreens.login(name, MemberScreens.PASSWORD);
        MyMenuActivity menu = MemberScreens.open(MyMenuActivity.class, NaviManager::viewMyMenu);
        waitFor(() -> {
            String shown = MemberScreens.texts(menu.getWindow().getDecorView());
            // The four rows must appear next to one another in this order.
            return shown.contains(name + "|") && shown.contains("History|Bookmarks|Notifications|Messages|");
        }, () -> MemberScreens.texts(menu.getWindow().getDecorView()));
    }

    /**
     * Follows the admin from the profile, then opens the following list until the admin shows
     * there.
     */
    @Test
    public void followedMemberIsListedAmongTheFollows() throws Exception {
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class,
                from -> NaviManager.viewUserProfile(from, "1", "", null));
        waitFor(() -> MemberScreens.texts(profile.getWindow().getDecorView()).contains("admin|"));

        profile.findViewById(R.id.wrapperFollow).performClick();
        // A one-element array, because the lambda can only capture effectively final locals yet
        // must keep the activity it opens.
        UserFollowingActivity[] follows = new UserFollowingActivity[1];
        waitFor(() -> {
            // The list is asked for again until the follow has reached the server.
            follows[0] = MemberScreens.open(UserFollowingActivity.class, from -> NaviManager.viewFollingSection(from, "following"));
            // Each open of the list gets up to 2 seconds: the main looper is idled 10 ms and the
            // thread sleeps 10 ms per turn, so replies from background work can post back.
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end
                    && !MemberScreens.texts(follows[0].getWindow().getDecorView()).contains("admin|")) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                // On interrupt the attempt returns false, leaving the outer wait to decide whether
                // to try again.
                try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
            }
            // Checked once more after the loop, which ends either on a match or on the 2-second
            // limit.
            return MemberScreens.texts(follows[0].getWindow().getDecorView()).contains("admin|");
        });
    }

    /** The follows' list refreshed after the member's session has ended: the spinner stops and "loading" goes. */
    @Test
    public void followsRefreshThatFailsStopsLoading() throws Exception {
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        UserFollowingActivity follows = MemberScreens.open(UserFollowingActivity.class, from -> NaviManager.viewFollingSection(from, "following"));
        UserFollowingFragment list = Screens.find(follows.getSupportFragmentManager(), UserFollowingFragment.class);
        String loading = follows.getString(R.string.xd_follow_data_loading);
        // The empty-list message means the first load is over; a fresh member follows no one.
        waitFor(() -> follows.getString(R.string.xd_follow_followList_empty_page).equals(list.mEmptyView.getText().toString()));
        // Clearing the cookies ends the session, so the reload's request fails.
        CookieManager.getInstance().clearStore();
        // The spinner is set by hand as a swipe would, so the test can see that the failure path
        // turns it off.
        list.mSwipeLayout.setRefreshing(true);
        list.reload();
        // Both must hold: the spinner stopped, and the empty view no longer says loading.
        waitFor(() -> !list.mSwipeLayout.isRefreshing() && !loading.equals(list.mEmptyView.getText().toString()));
    }

    /**
     * Opens the frame picker from the avatar dialog, picks a frame at random, confirms, and checks
     * the reloaded member carries it.
     */
    @Test
    public void memberPutsAFrameOnTheAvatar() throws Exception {
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class, from -> NaviManager.viewMyProfile(from, null, null));
        View change = profile.findViewById(R.id.btnChangeProfileImg);
        waitFor(() -> MemberScreens.texts(profile.getWindow().getDecorView()).contains("UID: "));
        change.performClick();
        // Runs the queued main-looper work so the options dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 2 with id 2, the third option, is the one that starts the frame screen.
        options.performItemClick(null, 2, 2);
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);

        Screens.startProcess(RuntimeEnvironment.getApplication());
        // getNextStartedActivity takes the intent off the queue, unlike the peek in the wait
        // above, and the frame screen is built from it.
        SimpleContentActivity frames = Robolectric.buildActivity(SimpleContentActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        AvatarDecorationFragment decoration = Screens.find(frames.getSupportFragmentManager(), AvatarDecorationFragment.class);
        // The tabs come from the server, so the random pick is only clicked once some exist.
        waitFor(() -> decoration.mExistTabList != null && !decoration.mExistTabList.isEmpty());
        decoration.getView().findViewById(R.id.tvRandom).performClick();
        decoration.getView().findViewById(R.id.btnConfirm).performClick();
        // Confirming finishes the screen once the change is done, and only then is the member
        // reloaded.
        waitFor(frames::isFinishing);

        TMember me = SettingsTest.reloadedMember(frames);
        assertNotNull(me.getAvatarOverlay());
        assertEquals("1", me.getAvatarOverlay().getTabId());
    }

    /** The camera entry gives the camera a file of the app's to write, and the photo taken there becomes the avatar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberTakesTheAvatarWithTheCamera() throws Exception {
        // Native graphics mode makes Bitmap.compress write real JPEG bytes, so the file the camera
        // should fill holds an actual image.
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class, from -> NaviManager.viewMyProfile(from, null, null));
        waitFor(() -> MemberScreens.texts(profile.getWindow().getDecorView()).contains("UID: "));
        // The avatar before the change, to be compared with the one after.
        String before = SettingsTest.reloadedMember(profile).getAvatar();
        // As on a phone, the public folders (where the camera's file is made) are in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A made-up camera activity registered for ACTION_IMAGE_CAPTURE, so the capture intent
        // resolves to a handler.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Camera";
        shadowOf(profile.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Storage permissions are granted up front, so the camera path goes ahead without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.btnChangeProfileImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Option 1, the second in the dialog, is the camera; the wait ends when it starts an
        // activity for a result.
        waitFor(() -> shadowOf(profile).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult shot = shadowOf(profile).getNextStartedActivityForResult();
        // Plays the camera's part by writing a 400×300 JPEG at quality 90 to the uri passed in
        // EXTRA_OUTPUT.
        try (OutputStream out = profile.getContentResolver().openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result intent is empty; the photo is found only in the file written above.
        shadowOf(profile).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
        String after = before;
        // Up to 50 turns of 100 ms looper time, 5 seconds in all, stopping as soon as the reloaded
        // avatar differs.
        for (int i = 0; i < 50 && Objects.equals(before, after); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            after = SettingsTest.reloadedMember(profile).getAvatar();
        }
        assertNotEquals(before, after);
    }

    /**
     * Dismissing the message tutorial on a first profile view keeps it from showing when a profile
     * is opened again.
     */
    @Test
    public void firstProfileShowsTheMessageTutorialOnce() throws Exception {
        String tip = RuntimeEnvironment.getApplication().getString(R.string.xd_tutorial_profile_sendPM);
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class, from -> NaviManager.viewUserProfile(from, "1", "", null));
        waitFor(() -> MemberScreens.texts(profile.getWindow().getDecorView()).contains(tip + "|"));
        // The tutorial is closed with its skip text, found among the shown views.
        shown(profile.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.xd_register_skip)).performClick();
        // A second of looper time lets the dismissal finish before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(MemberScreens.texts(profile.getWindow().getDecorView()).contains(tip + "|"));

        UserProfileActivity again = MemberScreens.open(UserProfileActivity.class, from -> NaviManager.viewUserProfile(from, "1", "", null));
        waitFor(() -> MemberScreens.texts(again.getWindow().getDecorView()).contains("admin|"));
        // Two seconds of looper time, giving the tutorial time to appear if it were going to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(MemberScreens.texts(again.getWindow().getDecorView()).contains(tip + "|"));
    }

    /** The shown view of the text under root, or null. */
    static View shown(View root, String text) {
        // A hidden view makes its whole subtree hidden, so the search stops here without visiting
        // the children.
        if (!root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return root;
        // Depth-first in child order, so the first visible match wins; the instanceof test comes
        // first, keeping the cast safe for plain views.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
