/*
 * Starts each case from a bare FragmentActivity and lets NaviManager start the next screen. It
 * then builds that screen from the recorded intent and reads the last URL its WebView shadow
 * loaded. The second case logs a member in first, so the login cookie exists by the time the forum
 * page is opened.
 */
package soldelia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import soldelia.forum.app.InAppBrowerFragment;
import soldelia.forum.app.R;
import soldelia.forum.app.UserRightActivity;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.testing.Members;
import soldelia.forum.testing.Screens;

/** The in-app browsers: an outside link, and the forum's own web pages, which get the member's login. */
@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {

    /** A link without a scheme opens in the in-app browser as an http address. */
    @Test
    public void outsideLinkLoadsInTheBrowser() {
        FragmentActivity from = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.viewInAppBrowser(from, "example.org/page");
        // getNextStartedActivity returns the intent NaviManager fired, so the browser is built
        // with the same extras a real start would get.
        TPureInAppBrowserActivity browser = Robolectric.buildActivity(TPureInAppBrowserActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView web = browser.findViewById(R.id.inAppwebView);
        assertEquals("http://example.org/page", shadowOf(web).getLastLoadedUrl());
    }

    /** my.php?item=grouppermission: the member's rights page loads, the member's login cookie handed to the web view for the forum's domain. */
    @Test
    public void userRightsPageLoadsWithTheMembersLogin() throws Exception {
        // Must come before navigation, so the member's login exists when the rights page and its
        // cookie are set up.
        Members.registerAndLogin(RuntimeEnvironment.getApplication(), "web");
        FragmentActivity from = Robolectric.setupActivity(FragmentActivity.class);
        NaviManager.handleUrl(from, "http://www.forum.example/my.php?item=grouppermission", null, false);
        UserRightActivity rights = Screens.open(from, UserRightActivity.class);
        InAppBrowerFragment page = (InAppBrowerFragment) rights.getSupportFragmentManager().findFragmentById(R.id.container);
        String url = shadowOf(page.wvContent).getLastLoadedUrl();
        // The www http link is turned into an https address on the m. host with action=user_right.
        // Only the prefix is checked, so more parameters may follow it.
        assertTrue(url, url.startsWith("https://m.forum.example/index.php?action=user_right"));
        // The cookie is read for the forum domain with a leading dot. The failure message prints
        // whatever cookies were found, or null.
        String cookies = CookieManager.getInstance().getCookie(".forum.example");
        assertTrue(String.valueOf(cookies), cookies != null && cookies.contains("cdb_auth="));
    }
}
