/*
 * Robolectric tests that build each ad content view on a plain Activity under the HK locale, then
 * the JP one, so each locale's layouts must contain every view the classes look up. A second test
 * checks the in-app browser's buttons.
 */
package com.lorvera.sdk.ad.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.lorvera.sdk.R;
import com.lorvera.sdk.ad.landing.InAppBrowserActivity;
import com.lorvera.sdk.settings.LorveraSettingsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ad contents and the in-app browser find their views in their layouts (the synthetic view properties), in both locales. */
@RunWith(RobolectricTestRunner.class)
public class AdContentViewsTest {

    /**
     * The locale is static, so this resets it and a test ending on JP does not affect others.
     */
    @After
    public void tearDown() {
        LorveraSettingsManager.setLocale(LorveraSettingsManager.Locale.HK);
    }

    @Test
    public void everyContentBindsItsViewsInEitherLocale() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every content is rebuilt after each setLocale call, so both locales' layouts get
        // inflated.
        for (LorveraSettingsManager.Locale locale : new LorveraSettingsManager.Locale[] {LorveraSettingsManager.Locale.HK, LorveraSettingsManager.Locale.JP}) {
            LorveraSettingsManager.setLocale(locale);
            HTMLBanner htmlBanner = new HTMLBanner(activity);
            htmlBanner.showWithSize(320, 50);
            assertEquals(View.VISIBLE, htmlBanner.getAdWebView().getVisibility());
            htmlBanner.destroy();
            new HTMLInterstitial(activity).destroy();
            VideoBanner videoBanner = new VideoBanner(activity);
            videoBanner.showWithSize(320, 180);
            // The video view takes the requested height, 180 of 320x180.
            assertEquals(180, videoBanner.getVideoView().getLayoutParams().height);
            videoBanner.destroy();
            VideoInterstitial interstitial = new VideoInterstitial(activity);
            Configuration landscape = new Configuration();
            landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
            // The configuration is passed straight in instead of rotating the activity; in
            // landscape the interstitial's web view must be gone.
            interstitial.onConfigurationChanged(landscape);
            assertEquals(View.GONE, interstitial.getAdWebView().getVisibility());
            interstitial.destroy();
        }
    }

    @Test
    public void theInAppBrowserClosesOnItsCloseButton() {
        // The activity gets its landing URL through this extra.
        Intent intent = new Intent().putExtra(InAppBrowserActivity.IN_APP_LANDING_URL, "http://www.forum.example/");
        InAppBrowserActivity browser = Robolectric.buildActivity(InAppBrowserActivity.class, intent).setup().get();
        // Forward is tapped before close, and close must still finish the activity.
        browser.findViewById(R.id.inappForwardButton).performClick();
        browser.findViewById(R.id.inappCloseButton).performClick();
        assertTrue(browser.isFinishing());
    }
}
