/*
 * Shows a cookie consent banner inside the activity's consent container. When run, it skips
 * SimpleContentActivity instances, and logs an error and returns if the cookieconsent_popup
 * feature is off or the stored confirmation flag is already true. Otherwise it inflates the banner
 * into the container, but only if that container exists and is empty. The banner text gets two
 * clickable blue spans over the terms and privacy substrings, and its button gets a
 * ConsentDismissListener that holds the whole inflated banner.
 */
package unnamed;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.ContentCookieConsentTermsSpan;
import soldelia.forum.app.ContentCookieConsentPrivacySpan;
import soldelia.forum.app.R;
import soldelia.forum.app.SimpleContentActivity;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.TUtil;

public final class CookieConsentRunnable implements Runnable {
    public final ContentActivity activity;

    public CookieConsentRunnable(final ContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        final ContentActivity activity = this.activity;
        // A null activity throws NullPointerException here, before any feature or preference check
        // runs.
        Objects.requireNonNull(activity);
        if (!(activity instanceof SimpleContentActivity)) {
            if (!FeatureManager.shouldFeatureOn(activity, "cookieconsent_popup")) {
                TUtil.logError(activity.TAG, "checkIfShowingCookieConsentMessageIsRequired() This feature is not applicable!");
            }
            else if (PrefUtil.getBoolean(activity, "KEY_COOKIE_CONSENT_MESSAGE_CONFIRMED", false)) {
                TUtil.logError(activity.TAG, "checkIfShowingCookieConsentMessageIsRequired() User was confirmed the consent message!");
            }
            else {
                final ViewGroup viewGroup = (ViewGroup)activity.findViewById(R.id.consent_message_container);
                // The empty-container check stops repeated runs from stacking a second banner. A
                // layout without the container is left unchanged.
                if (viewGroup != null && 0 == viewGroup.getChildCount()) {
                    // The banner is inflated without a parent and is attached by addView only at
                    // the end, after its listener and text are set.
                    final View inflate = View.inflate(activity, R.layout.view_cookie_consent_message, (ViewGroup)null);
                    final View consentButton = inflate.findViewById(R.id.btnConsent);
                    if (consentButton != null) {
                        // The listener receives the whole inflated banner rather than the button.
                        consentButton.setOnClickListener(new ConsentDismissListener(inflate));
                    }
                    final TextView textView = (TextView)inflate.findViewById(R.id.tvConsent);
                    final String string = activity.getString(R.string.xd_general_cookie_consent_message);
                    final SpannableString text = new SpannableString(string);
                    final String string2 = activity.getString(R.string.xd_general_cookie_consent_message_tnc);
                    // Each span is placed by searching the full message for the link text, so the
                    // terms and privacy strings must appear verbatim inside it. For example, link
                    // text found at index 40 with length 12 gets spans over characters 40 to 52.
                    final int index = string.indexOf(string2);
                    // Flag 18 is Spanned.SPAN_INCLUSIVE_INCLUSIVE, so text inserted at either edge
                    // of the link joins the span.
                    text.setSpan(new ContentCookieConsentTermsSpan(activity), index, string2.length() + index, 18);
                    text.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), index, string2.length() + index, 18);
                    final String string3 = activity.getString(R.string.xd_general_cookie_consent_message_privacy);
                    final int index2 = string.indexOf(string3);
                    text.setSpan(new ContentCookieConsentPrivacySpan(activity), index2, string3.length() + index2, 18);
                    text.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue)), index2, string3.length() + index2, 18);
                    textView.setText(text);
                    // Without LinkMovementMethod the clickable spans would only render and would
                    // not receive taps.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    viewGroup.addView(inflate);
                    TUtil.log(activity.TAG, "checkIfShowingCookieConsentMessageIsRequired() shown!");
                }
            }
        }
    }
}
