/* A stand-in for the IAB Open Measurement SDK AdSessionContext as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it only holds the partner. */
package com.iab.omid.library.vpon.adsession;

import android.webkit.WebView;

import java.util.List;

public final class AdSessionContext {
    private final Partner partner;

    private AdSessionContext(Partner partner) { this.partner = partner; }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl, String customReferenceData) {
        // Keeps only the partner; the script, resources, URL and reference data are dropped.
        return new AdSessionContext(partner);
    }

    public static AdSessionContext createHtmlAdSessionContext(Partner partner, WebView webView,
            String contentUrl, String customReferenceData) {
        return new AdSessionContext(partner);
    }

    public Partner getPartner() { return partner; }
}
