/*
 * Fills the image-viewer ad cell from a Flurry native ad. onCreateAdView inflates the layout into
 * this view. renderNativeAdCell runs the base render first, then copies the headline,
 * call-to-action, cover, brand logo and avatar assets into the cell in grey-on-dark styling. The
 * advertiser name is set later, in a one-shot global layout listener, because its width depends on
 * where the call-to-action button lands on screen. Nothing is bound if the base render left the
 * cell GONE.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.util.TypedValue;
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

public class NWFlurryNativeAdView_CellImageViewer extends NWBaseFlurryNativeAdView {

    public NWFlurryNativeAdView_CellImageViewer(Context context, TAdParam param) {
        super(context, param);
    }

    @Override
    public View onCreateAdView() {
        // Inflates with this view as the attached parent, so the returned view is this container,
        // not the layout's own root.
        final View cellView =
                LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_image_viewer, this);
        return cellView;
    }

    @Override
    public void renderNativeAdCell(final FlurryAdNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // The check follows super.renderNativeAdCell, so it sees whatever visibility the base
        // render chose; a GONE cell gets no asset binding.
        if (getVisibility() == View.GONE) {
            return;
        }

        // The title size is read as a dimension in px and passed with COMPLEX_UNIT_PX, so it is
        // not scaled a second time.
        if (nativeAd.getAsset("headline") != null) {
            TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
            tvSubject.setTextColor(getResources().getColor(R.color.text_grey));
            tvSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.imageviewer_ad_title_size));
            tvSubject.setText(nativeAd.getAsset("headline").getValue());
        }

        final Button btnCTA = getAdView().findViewById(R.id.btnFbCallToAction);
        // decoCTA runs first, and the background and text colors set right after it are applied
        // last, so they override any colors decoCTA gives the button.
        decoCTA(nativeAd, btnCTA);
        btnCTA.setBackgroundColor(getResources().getColor(R.color.lightblack));
        btnCTA.setTextColor(getResources().getColor(R.color.text_grey));

        final TextView tvAdvertiser = getAdView().findViewById(R.id.tvUsername);

        // The cover uses the first asset present, in the order secHqImage, secOrigImg, secImage;
        // with none it turns INVISIBLE and keeps its space in the layout.
        ImageView imgCover = getAdView().findViewById(R.id.imgCover);
        imgCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (nativeAd.getAsset("secHqImage") != null) {
            nativeAd.getAsset("secHqImage").loadAssetIntoView(imgCover);
        } else if (nativeAd.getAsset("secOrigImg") != null) {
            nativeAd.getAsset("secOrigImg").loadAssetIntoView(imgCover);
        } else if (nativeAd.getAsset("secImage") != null) {
            nativeAd.getAsset("secImage").loadAssetIntoView(imgCover);
        } else {
            imgCover.setVisibility(INVISIBLE);
        }

        // Taller cover image on tablets
        if (DeviceUtil.isTablet(getContext())) {
            // The height is written into the existing layout params object; 350 dp is converted to
            // px and rounded.
            imgCover.getLayoutParams().height = Math.round(DeviceUtil.dp2px(getContext(), 350));
        }

        final ImageView imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
        final View wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdLogo);
        // The logo is forced VISIBLE before loading; if neither branding-logo asset exists, the
        // whole wrapperAdLogo is hidden rather than just the image.
        imgAdLogo.setVisibility(VISIBLE);
        if (nativeAd.getAsset("secHqBrandingLogo") != null) {
            nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else if (nativeAd.getAsset("secBrandingLogo") != null) {
            nativeAd.getAsset("secBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else {
            wrapperAdLogo.setVisibility(GONE);
        }

        ImageView imgAvatar = getAdView().findViewById(R.id.imgAvatar);
        // imgAvatar may be absent from this layout, and only the secImage asset is used for it.
        if (imgAvatar != null) {
            if (nativeAd.getAsset("secImage") != null) {
                nativeAd.getAsset("secImage").loadAssetIntoView(imgAvatar);
            } else {
                imgAvatar.setVisibility(INVISIBLE);
            }
        }

        // View positions are known only after layout, so the advertiser width is computed in a
        // global layout listener on the CTA button.
        btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int[] txtLocations = new int[2];
                final int[] ctaLocations = new int[2];
                tvAdvertiser.getLocationInWindow(txtLocations);
                btnCTA.getLocationInWindow(ctaLocations);
                // Until the button has a positive x in the window it counts as not yet placed, and
                // the listener stays registered for the next layout pass.
                if (ctaLocations[0] <= 0) {
                    return;
                }
                // The listener is removed once real positions exist, so the width is set a single
                // time.
                btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int marginDP = 25;
                int margin = Math.round(DeviceUtil.dp2px(getContext(), marginDP));
                // The width runs from the advertiser text's left edge to the button's left edge,
                // minus the margin; for example, button x 900, text x 120 and a 50 px margin give
                // 730 px.
                int wrapperWidth = ctaLocations[0] - margin - txtLocations[0];
                tvAdvertiser.getLayoutParams().width = wrapperWidth;
                tvAdvertiser.setWidth(wrapperWidth);
                tvAdvertiser.setTextColor(getResources().getColor(R.color.text_grey));
                // Text is set only when the source asset exists and ForumHelper.hasAssetValue
                // accepts it; otherwise the view keeps its layout text.
                if (tvAdvertiser != null && nativeAd.getAsset("source") != null
                        && ForumHelper.hasAssetValue(nativeAd, "source")) {
                    tvAdvertiser.setText(nativeAd.getAsset("source").getValue());
                }
            }
        });

        // Hide original views
        getAdView().findViewById(R.id.wrapperViews).setVisibility(GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(GONE);
    }
}
