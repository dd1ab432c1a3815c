/*
 * Clickable span for the terms phrase in the cookie consent text. A tap asks NaviManager to open
 * the fixed legal page for the hosting ContentActivity, with no extra argument and false as the
 * last flag.
 */
package soldelia.forum.app;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import soldelia.forum.navigation.NaviManager;

/**
 * The terms and conditions phrase of the cookie consent banner: a tap opens that page, as in the settings.
 */
public class ContentCookieConsentTermsSpan extends ClickableSpan {
    public final ContentActivity activity;

    public ContentCookieConsentTermsSpan(ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View widget) {
        // Taps that arrive while the activity is finishing are ignored, so no navigation starts
        // from a closing screen.
        if (activity.isFinishing()) return;
        NaviManager.handleUrl(activity, "https://www.forum-portal.example/legal.html", null, false);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // super applies the default link styling first, and only the underline is removed here.
        ds.setUnderlineText(false);
    }
}
