/*
 * Wraps parsed native ad data so that the app can build its own ad view. The getters read fields
 * from the TNativeAd and return null when no data is held. The image getters wrap URLs in Image
 * objects, which downloadAndDisplayImage loads into an ImageView with Picasso. When the app's view
 * is ready, registerViewForInteraction adds it to the container given by AdBroker and reports
 * onAdRendered to the listener that AdBroker set after construction.
 */
package soldelia.ad.AdBroker;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import soldelia.ad.AdBroker.dto.TNativeAd;

public class AdBrokerNative {
    public View mAdView;
    public AdBroker.OnBannerAdListener mOnBannerAdListener;
    public TNativeAd mNativeAd;
    public ViewGroup mAdContainer;

    /**
     * Only NONE changes behaviour in downloadAndDisplayImage; IMAGE and ALL both keep Picasso's
     * default caching.
     */
    public enum MediaCacheFlag {
        NONE,
        IMAGE,
        ALL
    }

    /**
     * An inner, non-static class, so each Image holds a reference to the AdBrokerNative that made
     * it.
     */
    public class Image {
        public String url;

        public Image(String url) {
            super();
            this.url = url;
        }

        public String getUrl() {
            return this.url;
        }
    }

    public AdBrokerNative(TNativeAd nativeAd, ViewGroup adContainer) {
        super();
        this.mNativeAd = nativeAd;
        this.mAdContainer = adContainer;
    }

    /**
     * Uses IMAGE, which means Picasso's normal memory and disk caching.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        downloadAndDisplayImage(image, imageView, MediaCacheFlag.IMAGE);
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView, MediaCacheFlag flag) {
        // With a null image, URL or view, nothing is loaded and the view keeps its current
        // content.
        if (image != null && image.getUrl() != null && imageView != null) {
            RequestCreator creator = Picasso.with(imageView.getContext()).load(image.getUrl());
            if (flag == MediaCacheFlag.NONE) {
                // Bypass both memory and disk caches
                creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(imageView);
            } else {
                creator.into(imageView);
            }
        }
    }

    public String getAdBody() {
        TNativeAd nativeAd = this.mNativeAd;
        return nativeAd != null ? nativeAd.getBody() : null;
    }

    public String getAdCallToAction() {
        TNativeAd nativeAd = this.mNativeAd;
        return nativeAd != null ? nativeAd.getCta() : null;
    }

    public String getAdCallToActionColor() {
        TNativeAd nativeAd = this.mNativeAd;
        return nativeAd != null ? nativeAd.getCtaColor() : null;
    }

    /**
     * When data is present, an Image is returned even if its cover URL is null;
     * downloadAndDisplayImage then loads nothing.
     */
    public Image getAdCoverImage() {
        TNativeAd nativeAd = this.mNativeAd;
        Object image;
        if (nativeAd != null) {
            String coverImageUrl = nativeAd.getCoverImageUrl();
            image = new Image(coverImageUrl);
        } else {
            image = null;
        }

        return (Image) image;
    }

    public Image getAdIcon() {
        TNativeAd nativeAd = this.mNativeAd;
        Object image;
        if (nativeAd != null) {
            String iconUrl = nativeAd.getIconUrl();
            image = new Image(iconUrl);
        } else {
            image = null;
        }

        return (Image) image;
    }

    public String getAdTitle() {
        TNativeAd nativeAd = this.mNativeAd;
        return nativeAd != null ? nativeAd.getTitle() : null;
    }

    public String getAdvertiser() {
        TNativeAd nativeAd = this.mNativeAd;
        return nativeAd != null ? nativeAd.getAdvertiser() : null;
    }

    /**
     * A null view is ignored. Each call adds its view to the container again, and
     * ViewGroup.addView throws if that view already has a parent.
     */
    public void registerViewForInteraction(View view) {
        if (view == null) {
            return;
        }

        this.mAdView = view;
        // mAdContainer is the AdBrokerView that fetchAd returned, so the native view appears
        // wherever the app placed that container.
        this.mAdContainer.addView(view);
        final AdBroker.AdType adType = AdBroker.AdType.NATIVE;
        AdBroker.OnBannerAdListener onBannerAdListener = this.mOnBannerAdListener;
        if (onBannerAdListener != null) {
            onBannerAdListener.onAdRendered(adType);
        }

    }

    public void setOnBannerAdListener(AdBroker.OnBannerAdListener value) {
        this.mOnBannerAdListener = value;
    }
}
