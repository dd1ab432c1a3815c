/*
 * Fills the "mine" ad cell from a Flurry native ad. onCreateAdView inflates the layout into this
 * view and hides its tvTime view. renderNativeAdCell runs the base render, then sets the ad
 * background and hides the divider. It binds a two-line headline, the call-to-action via decoCTA,
 * the branding logo and an image in imgGid. As in the image-viewer cell, the advertiser name is
 * bound in a one-shot layout listener once the call-to-action button has a screen position, so its
 * width can stop short of the button.
 */
package soldelia.forum.ads;

import android.content.Context;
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

public class NWFlurryNativeAdView_CellMine extends NWBaseFlurryNativeAdView {

    public NWFlurryNativeAdView_CellMine(Context context, TAdParam param) {
        super(context, param);
    }

    @Override
    public View onCreateAdView() {
        final View cellView =
                LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_mine, this);

        // The view found here is tvTime, held in a variable named cellDivider; it is hidden only
        // when the layout contains it.
        View cellDivider = cellView.findViewById(R.id.tvTime);
        if (cellDivider != null) {
            cellDivider.setVisibility(GONE);
        }
        return cellView;
    }

    @Override
    public void renderNativeAdCell(final FlurryAdNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // The check follows the base render, so a cell it left GONE gets no further binding.
        if (getVisibility() == View.GONE) {
            return;
        }

        // The root id comes from soldelia.ad.R, not the app's R. The background is set only if the
        // layout has that id.
        View cellRoot = getAdView().findViewById(soldelia.ad.R.id.root);
        if (cellRoot != null) {
            cellRoot.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
        }

        // This is the real divider id, hidden when present.
        View cellDivider = getAdView().findViewById(R.id.cellDivider);
        if (cellDivider != null) {
            cellDivider.setVisibility(GONE);
        }

        if (getAdView() != null) {
            if (nativeAd.getAsset("headline") != null) {
                TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
                String subject = nativeAd.getAsset("headline").getValue();
                // The headline is capped at two lines with an end ellipsis.
                tvSubject.setMaxLines(2);
                tvSubject.setEllipsize(TextUtils.TruncateAt.END);
                tvSubject.setText(subject);
            }
        }

        final Button btnCTA = getAdView().findViewById(R.id.btnFbCallToAction);
        decoCTA(nativeAd, btnCTA);

        final ImageView imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
        final TextView tvAdvertiser = getAdView().findViewById(R.id.tvForumName);

        if (getAdView() != null) {
            // The logo is made VISIBLE before loading; with no branding-logo asset, wrapperAdLogo
            // is hidden if the layout has one.
            imgAdLogo.setVisibility(VISIBLE);
            if (nativeAd.getAsset("secHqBrandingLogo") != null) {
                nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(imgAdLogo);
            } else if (nativeAd.getAsset("secBrandingLogo") != null) {
                nativeAd.getAsset("secBrandingLogo").loadAssetIntoView(imgAdLogo);
            } else {
                View wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdLogo);
                if (wrapperAdLogo != null) {
                    wrapperAdLogo.setVisibility(GONE);
                }
            }
        }

        ImageView imgGid = getAdView().findViewById(R.id.imgGid);
        // imgGid tries secImage, then secOrigImg, then secHqImage, the reverse of the cover order
        // used in the other cells, and stays unchanged when none exists.
        if (imgGid != null) {
            if (nativeAd.getAsset("secImage") != null) {
                nativeAd.getAsset("secImage").loadAssetIntoView(imgGid);
            } else if (nativeAd.getAsset("secOrigImg") != null) {
                nativeAd.getAsset("secOrigImg").loadAssetIntoView(imgGid);
            } else if (nativeAd.getAsset("secHqImage") != null) {
                nativeAd.getAsset("secHqImage").loadAssetIntoView(imgGid);
            }
        }

        // The listener is attached only when the layout has the button, since the button's
        // position drives the advertiser width.
        if (btnCTA != null) {
            btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    final int[] txtLocations = new int[2];
                    final int[] ctaLocations = new int[2];
                    tvAdvertiser.getLocationInWindow(txtLocations);
                    btnCTA.getLocationInWindow(ctaLocations);
                    // A button not yet placed at a positive x keeps the listener registered for
                    // another layout pass.
                    if (ctaLocations[0] <= 0) {
                        return;
                    }
                    btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    int marginDP = 25;
                    int margin = Math.round(DeviceUtil.dp2px(getContext(), marginDP));
                    // For example, button x 700, text x 150 and a 25 dp margin that comes to 50 px
                    // leave 500 px for the advertiser.
                    int wrapperWidth = ctaLocations[0] - margin - txtLocations[0];
                    tvAdvertiser.getLayoutParams().width = wrapperWidth;
                    tvAdvertiser.setWidth(wrapperWidth);
                    if (tvAdvertiser != null && nativeAd.getAsset("source") != null) {
                        String advertiser = nativeAd.getAsset("source").getValue();
                        // An empty source string leaves the text unchanged; a non-empty one is
                        // shown on a single ellipsized line.
                        if (advertiser.length() > 0) {
                            tvAdvertiser.setSingleLine();
                            tvAdvertiser.setEllipsize(TextUtils.TruncateAt.END);
                            tvAdvertiser.setText(advertiser);
                        }
                    }
                }
            });
        }
    }
}
