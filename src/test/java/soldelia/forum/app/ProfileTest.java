package soldelia.forum.app;

import static org.junit.Assert.assertTrue;
import static soldelia.forum.app.MemberScreens.waitFor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import soldelia.forum.navigation.NaviManager;

/** A member's profile as an avatar tap opens it, and following the member from there. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        MemberScreens.loggedOut();
    }

    @Test
    public void profileShowsTheMember() throws Exception {
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class,
                from -> NaviManager.viewUserProfile(from, "1", "", null));
        waitFor(() -> {
            String shown = MemberScreens.texts(profile.getWindow().getDecorView());
            return shown.contains("admin|") && shown.contains("UID: 1|") && shown.contains("Moderator");
        }, () -> MemberScreens.texts(profile.getWindow().getDecorView()));
    }

    @Test
    public void followedMemberIsListedAmongTheFollows() throws Exception {
        MemberScreens.login(MemberScreens.newMember(), MemberScreens.PASSWORD);
        UserProfileActivity profile = MemberScreens.open(UserProfileActivity.class,
                from -> NaviManager.viewUserProfile(from, "1", "", null));
        waitFor(() -> MemberScreens.texts(profile.getWindow().getDecorView()).contains("admin|"));

        profile.findViewById(R.id.wrapperFollow).performClick();
        UserFollowingActivity[] follows = new UserFollowingActivity[1];
        waitFor(() -> {
            // The list is asked for again until the follow has reached the server.
            follows[0] = MemberScreens.open(UserFollowingActivity.class, from -> NaviManager.viewFollingSection(from, "following"));
            long end = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end
                    && !MemberScreens.texts(follows[0].getWindow().getDecorView()).contains("admin|")) {
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
                try { Thread.sleep(10); } catch (InterruptedException e) { return false; }
            }
            return MemberScreens.texts(follows[0].getWindow().getDecorView()).contains("admin|");
        });
    }
}
