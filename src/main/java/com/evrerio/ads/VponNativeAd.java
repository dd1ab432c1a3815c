/*
 * Wraps a NativeAdController that does the loading and tracking. The host registers an
 * OnNativeAdLoadedListener, calls loadAd, lays out the NativeAdData fields in its own views and
 * passes their root to registerViewForInteraction. Lifecycle and event-listener calls come from
 * the ControlledAd defaults; only loadAd is replaced, so that each load gets a fresh data object.
 */
package com.evrerio.ads;

import android.content.Context;
import android.view.View;

import pelvarix.AbsAdnController;
import pelvarix.VponAdController;
import pelvarix.NativeAdController;

/**
 * A native ad: the server sends its texts and images, the host lays them out in its own views and
 * registers the root view here for clicks and impressions.
 */
public class VponNativeAd implements ControlledAd {
    public NativeAdController controller;

    public VponNativeAd(Context context, String adUnitId) {
        controller = new NativeAdController(context, adUnitId);
    }

    public VponNativeAd withNativeAdLoadedListener(OnNativeAdLoadedListener listener) {
        // Returns this so the call can be chained onto the constructor, e.g. new VponNativeAd(ctx,
        // id).withNativeAdLoadedListener(l).
        controller.setAdLoadedListener(listener);
        return this;
    }

    public void registerViewForInteraction(View view) {
        // Hands the host's root view to the controller's onViewAttached.
        controller.onViewAttached(view);
    }

    @Override
    public AbsAdnController controller() {
        return controller;
    }

    @Override
    public void loadAd(VponAdRequest adRequest) {
        // Like the default loadAd, it wraps the listener set so far, so setAdListener must come
        // first. Each call passes its own new, empty NativeAdData.
        controller.onNativeAdReady(adRequest.requestData, new VponAdController.AdListenerHolder(controller.adListener), new NativeAdData());
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData data);
    }

    /**
     * A plain holder: the strings stay null until set, and the images and rating stay null until
     * their setters build them.
     */
    public static class NativeAdData {
        public String title;
        public String body;
        public String callToAction;
        public String socialContent;
        public String coverUrl;
        public Image icon;
        public Image coverImage;
        public Rating rating;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getCallToAction() {
            return callToAction;
        }

        public void setCallToAction(String callToAction) {
            this.callToAction = callToAction;
        }

        public String getSocialContent() {
            return socialContent;
        }

        public void setSocialContent(String socialContent) {
            this.socialContent = socialContent;
        }

        /**
         * Only stores the URL; it does not create coverImage, which getCoverImage and
         * VponMediaView read.
         */
        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public Image getIcon() {
            return icon;
        }

        /**
         * The parameters come as width, height, url, but Image takes url, width, height, so the
         * setter reorders them: setIcon(64, 64, u) gives Image(u, 64, 64).
         */
        public void setIcon(int width, int height, String url) {
            icon = new Image(url, width, height);
        }

        public Image getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(int width, int height, String url) {
            coverImage = new Image(url, width, height);
        }

        public Rating getRating() {
            return rating;
        }

        /**
         * Stores the value together with its scale, e.g. value 4.5 with scale 5.0 for four and a
         * half out of five.
         */
        public void setRating(double value, double scale) {
            rating = new Rating(value, scale);
        }

        public static class Image {
            public final String url;
            public final int width;
            public final int height;

            public Image(String url, int width, int height) {
                this.url = url;
                this.width = width;
                this.height = height;
            }

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }

        public static class Rating {
            public final double value;
            public final double scale;

            public Rating(double value, double scale) {
                this.value = value;
                this.scale = scale;
            }

            public double getValue() {
                return value;
            }

            public double getScale() {
                return scale;
            }
        }
    }
}
