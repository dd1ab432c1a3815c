/* A stand-in for the Google Mobile Ads 20.x Ad Manager AdManagerAdRequest, which play-services-ads 19.0.1 (the version served here) lacks: it keeps what the request is built with. */
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the SDK's AdManagerAdRequest, this class does not extend AdRequest.
 */
public class AdManagerAdRequest {
    private final Bundle customTargeting;
    private final List<NetworkExtras> networkExtras;
    private final String contentUrl;
    private final String publisherProvidedId;

    private AdManagerAdRequest(Builder b) {
        customTargeting = b.customTargeting;
        networkExtras = b.networkExtras;
        contentUrl = b.contentUrl;
        publisherProvidedId = b.publisherProvidedId;
    }

    public Bundle getCustomTargeting() { return customTargeting; }

    public String getContentUrl() { return contentUrl; }

    public String getPublisherProvidedId() { return publisherProvidedId; }

    public static class Builder {
        private final Bundle customTargeting = new Bundle();
        private final List<NetworkExtras> networkExtras = new ArrayList<>();
        private String contentUrl;
        private String publisherProvidedId;

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            if (values != null) customTargeting.putString(key, android.text.TextUtils.join(",", values));
            return this;
        }

        public Builder addNetworkExtras(NetworkExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        public AdManagerAdRequest build() { return new AdManagerAdRequest(this); }
    }
}
