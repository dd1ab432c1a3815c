/*
 * Renders a Flurry native ad into a thread-gallery cell. onCreateAdView inflates the layout
 * straight into this view. After the base class has run, renderNativeAdCell fills the headline,
 * summary, call-to-action, cover image, branding logo and avatar from named assets. Each image
 * slot tries asset names in a fixed order and hides itself when none exists. The advertiser name
 * is written only after a layout pass has placed the CTA button, so its width can be capped to end
 * before the button.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;

import unnamed.ForumHelper;

public class NWFlurryNativeAdView_CellThreadGallery extends NWBaseFlurryNativeAdView {

    public static final int DEFAULT_VALUE = 0;

    public NWFlurryNativeAdView_CellThreadGallery (Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Because this view is passed as root, the inflated layout is attached to it, and inflate
        // returns this view rather than the layout's top element.
        return LayoutInflater.from(this.getContext()).inflate(R.layout.cell_flurry_adview_thread_gallery, this);
    }

    @Override
    public void renderNativeAdCell(FlurryAdNative nativeAd) {
        // The base render runs first so the visibility check below sees the state it leaves; a
        // GONE cell is not filled at all.
        super.renderNativeAdCell(nativeAd);

        if (getVisibility() == GONE) {
            return;
        }

        // Title (headline)
        if (nativeAd.getAsset("headline") != null) {
            // tvSubject is not null-checked, so the layout must contain it or this line throws.
            TextView tvSubject = (TextView) this.getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(nativeAd.getAsset("headline").getValue());
        }

        // Description (summary), only shown on tablets in portrait
        if (nativeAd.getAsset("summary") != null) {
            TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
            if (tvPreMessage != null) {
                // When the summary asset is missing, tvPreMessage is left as the layout defines
                // it; it is hidden only when a summary exists but the device is not a tablet in
                // portrait.
                if (DeviceUtil.isTablet(this.getContext()) && DeviceUtil.getOrientation(this.getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    tvPreMessage.setText(nativeAd.getAsset("summary").getValue());
                } else {
                    tvPreMessage.setVisibility(GONE);
                }
            }
        }

        // Call To Action Button
        final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        decoCTA(nativeAd, btnCTA);

        // Held in a final local so the layout listener below can reach it after this method
        // returns.
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);

        // Image Background (Cover)
        ImageView imgCover = (ImageView) this.getAdView().findViewById(R.id.imgCover);
        // Cover sources are tried from secHqImage to secOrigImg to secImage; INVISIBLE rather than
        // GONE keeps the cover's space in the cell when none exists.
        if (nativeAd.getAsset("secHqImage") != null) {
            nativeAd.getAsset("secHqImage").loadAssetIntoView(imgCover);
        } else if (nativeAd.getAsset("secOrigImg") != null) {
            nativeAd.getAsset("secOrigImg").loadAssetIntoView(imgCover);
        } else if (nativeAd.getAsset("secImage") != null) {
            nativeAd.getAsset("secImage").loadAssetIntoView(imgCover);
        } else {
            imgCover.setVisibility(INVISIBLE);
        }

        final ImageView imgAdLogo = (ImageView) this.getAdView().findViewById(R.id.imgAdLogo);
        final View wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdLogo);
        // The logo image is made visible before a source is chosen; when neither branding logo
        // exists, the whole wrapper is hidden instead of the image.
        imgAdLogo.setVisibility(VISIBLE);
        if (nativeAd.getAsset("secHqBrandingLogo") != null) {
            nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else if (nativeAd.getAsset("secBrandingLogo") != null) {
            nativeAd.getAsset("secBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else {
            wrapperAdLogo.setVisibility(GONE);
        }

        // The avatar is optional in the layout and uses only secImage, which can be the same asset
        // the cover falls back to.
        final ImageView imgAvatar = (ImageView) this.getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            if (nativeAd.getAsset("secImage") != null) {
                nativeAd.getAsset("secImage").loadAssetIntoView(imgAvatar);
            } else {
                imgAvatar.setVisibility(INVISIBLE);
            }
        }

        // Window positions are not known until layout, so the advertiser width is worked out in a
        // global layout callback.
        btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] locationSource = new int[2];
                    int[] locationCTA = new int[2];
                    tvAdvertiser.getLocationInWindow(locationSource);
                    btnCTA.getLocationInWindow(locationCTA);
                    // A CTA x of zero or less is treated as not yet placed; the listener stays
                    // registered and runs again on the next layout pass.
                    if (locationCTA[0] <= 0) {
                        return;
                    }
                    // Removed once a real position is seen, so the width is set only once.
                    btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Limit the advertiser text so it ends before the CTA button
                    int padding = Math.round(DeviceUtil.dp2px(getContext(), 25));
                    // If dp2px gives 50 for 25, a CTA at x 900 and an advertiser at x 200 give 900
                    // - 50 - 200 = 650 pixels.
                    int valueDes = locationCTA[0]-padding-locationSource[0];
                    // The width is written both to the layout params and through setWidth, which
                    // pins the TextView's minimum and maximum width to the same value.
                    tvAdvertiser.getLayoutParams().width = valueDes;
                    tvAdvertiser.setWidth(valueDes);
                    // The text is set only when the source asset exists and ForumHelper reports a
                    // value; otherwise the width is still narrowed, but the text stays as the
                    // layout defines it.
                    if (tvAdvertiser != null && nativeAd.getAsset("source") != null && ForumHelper.hasAssetValue(nativeAd, "source")) {
                        tvAdvertiser.setSingleLine();
                        tvAdvertiser.setEllipsize(TextUtils.TruncateAt.END);
                        tvAdvertiser.setText(nativeAd.getAsset("source").getValue());
                    }
                }
            }
        );

        // The view-count and reply areas of the thread cell are hidden for the ad.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(GONE);
    }

}
