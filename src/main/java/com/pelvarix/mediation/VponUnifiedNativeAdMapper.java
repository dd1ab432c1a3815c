/*
 * Adapts a VponNativeAd and its data to the Google Mobile Ads unified native mapper used in
 * mediation. The constructor copies headline, body, call to action and an optional star rating,
 * and installs a VponMediaView bound to the same ad. When a map of preloaded drawables is given,
 * it also sets the icon and the image list. Clicks and impressions are taken over from the SDK,
 * and trackViews hands the rendered view to the native ad so it can record them.
 */
package com.pelvarix.mediation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.pelvarix.ads.PelvarixMediaView;
import com.evrerio.ads.VponMediaView;
import com.evrerio.ads.VponNativeAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class VponUnifiedNativeAdMapper extends UnifiedNativeAdMapper {
    private static final String TAG = "VponNativeAdMapper";
    /**
     * Lookup keys for preloaded drawables in the constructor's keyValuesMap.
     */
    public static final String KEY_ICON = "_vpon_icon";
    public static final String KEY_COVER_IMAGE = "_vpon_cover_image";
    private final VponNativeAd nativeAd;
    private PelvarixMediaView pelvarixMediaView = null;

    public VponUnifiedNativeAdMapper(Context context, VponNativeAd nativeAd, VponNativeAd.NativeAdData data, HashMap<String, Drawable> keyValuesMap) {
        this.nativeAd = nativeAd;
        setHeadline(data.getTitle());
        setBody(data.getBody());
        setCallToAction(data.getCallToAction());
        // Star rating is set only when the data carries a rating; otherwise it is left unset.
        if (data.getRating() != null) {
            setStarRating(data.getRating().getValue());
        }
        // Both overrides are set to true, so the SDK leaves click and impression recording to this
        // mapper, which delegates it through registerViewForInteraction.
        setOverrideClickHandling(true);
        setOverrideImpressionRecording(true);
        VponMediaView mediaView = new VponMediaView(context);
        mediaView.setNativeAd(nativeAd, data);
        setMediaView(mediaView);
        // A null map skips icon and images entirely; when the map is present, data must have an
        // icon and a cover image, and a missing key yields a null drawable with the URL still set.
        if (keyValuesMap != null) {
            VponNativeMappingImage iconImage = new VponNativeMappingImage(keyValuesMap.get(KEY_ICON), Uri.parse(data.getIcon().getUrl()));
            setIcon(iconImage);
            VponNativeMappingImage coverImage = new VponNativeMappingImage(keyValuesMap.get(KEY_COVER_IMAGE), Uri.parse(data.getCoverImage().getUrl()));
            ArrayList<NativeAd.Image> images = new ArrayList<>();
            // Icon goes first and cover image second.
            images.add(iconImage);
            images.add(coverImage);
            setImages(images);
        }
    }

    public static String getMimeType(String url) {
        // Example: for a URL ending in "a.png" the extension is "png" and the result is
        // "image/png"; no extension or an unknown one returns "".
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeType != null) {
                return mimeType;
            }
            return "";
        }
        return "";
    }

    @Override // com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
    public void trackViews(View view, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
        super.trackViews(view, clickableAssetViews, nonClickableAssetViews);
        // Registers the root ad view with the native ad after the superclass has done its own
        // tracking.
        this.nativeAd.registerViewForInteraction(view);
    }

    public class VponNativeMappingImage extends NativeAd.Image {
        private Drawable drawable;
        private Uri uri;

        public VponNativeMappingImage(Drawable drawable, Uri uri) {
            this.drawable = drawable;
            this.uri = uri;
        }

        @Override // com.google.android.gms.ads.formats.NativeAd.Image
        public Drawable getDrawable() {
            return this.drawable;
        }

        @Override // com.google.android.gms.ads.formats.NativeAd.Image
        public Uri getUri() {
            return this.uri;
        }

        @Override // com.google.android.gms.ads.formats.NativeAd.Image
        public double getScale() {
            // A fixed scale of 1.0 is reported for both the icon and the cover image.
            return 1.0d;
        }
    }
}
