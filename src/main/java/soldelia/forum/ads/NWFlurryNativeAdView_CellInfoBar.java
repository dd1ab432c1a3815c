/*
 * Fills the info-bar ad cell from a Flurry native ad. onCreateAdView inflates the info-bar layout
 * into this view. renderNativeAdCell runs the base render first, then binds the headline, summary,
 * call-to-action, cover image and a branding logo. Unlike the cells that look up a logo view, it
 * builds the logo ImageView in code and inserts it into the wrapperAdChoice container.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;

import soldelia.forum.app.R;

public class NWFlurryNativeAdView_CellInfoBar extends NWBaseFlurryNativeAdView {

    public NWFlurryNativeAdView_CellInfoBar(Context context, TAdParam param) {
        super(context, param);
    }

    @Override
    public View onCreateAdView() {
        final View cellView =
                LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_info_bar, this);
        return cellView;
    }

    @Override
    public void renderNativeAdCell(FlurryAdNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        if (getVisibility() == View.GONE) {
            return;
        }

        // The headline is set only when the asset exists; otherwise tvSubject keeps what the
        // layout holds.
        if(nativeAd.getAsset("headline") != null) {
            ((TextView) getAdView().findViewById(R.id.tvSubject)).setText(nativeAd.getAsset("headline").getValue());
        }

        // With no summary asset, tvPreMessage is left untouched; an asset with empty text hides it
        // instead.
        if(nativeAd.getAsset("summary") != null)
        {
            TextView tvSummary = getAdView().findViewById(R.id.tvPreMessage);
            if (tvSummary != null) {
                String summary = nativeAd.getAsset("summary").getValue();
                if (!TextUtils.isEmpty(summary)) {
                    tvSummary.setText(summary);
                    tvSummary.setVisibility(VISIBLE);
                } else {
                    tvSummary.setVisibility(GONE);
                }
            }
        }

        Button btnCallToAction = getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCallToAction != null) {
            // The button is shown only for a non-empty callToAction value, and it is styled here
            // directly rather than through decoCTA.
            if (nativeAd.getAsset("callToAction") != null && !TextUtils.isEmpty(nativeAd.getAsset("callToAction").getValue())) {
                btnCallToAction.setText(nativeAd.getAsset("callToAction").getValue());
                btnCallToAction.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_round_grey_progress_small));
                btnCallToAction.setTextColor(getResources().getColor(R.color.smallColor));
                btnCallToAction.setVisibility(VISIBLE);
            } else {
                btnCallToAction.setVisibility(GONE);
            }
        }

        ImageView imgCover = getAdView().findViewById(R.id.imgCover);
        // The cover uses the same fallback order as the other cells: secHqImage, then secOrigImg,
        // then secImage, and otherwise INVISIBLE.
        if (nativeAd.getAsset("secHqImage") != null) {
            nativeAd.getAsset("secHqImage").loadAssetIntoView(imgCover);
        } else if (nativeAd.getAsset("secOrigImg") != null) {
            nativeAd.getAsset("secOrigImg").loadAssetIntoView(imgCover);
        } else if (nativeAd.getAsset("secImage") != null) {
            nativeAd.getAsset("secImage").loadAssetIntoView(imgCover);
        } else {
            imgCover.setVisibility(INVISIBLE);
        }

        // The logo view is created here and inserted at index 0, so it sits before any children
        // the layout already gives wrapperAdChoice.
        final ImageView imgAdLogo = new ImageView(getContext());
        final ViewGroup wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdChoice);
        wrapperAdLogo.addView(imgAdLogo,0);
        if (nativeAd.getAsset("secHqBrandingLogo") != null) {
            nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else if (nativeAd.getAsset("secBrandingLogo") != null) {
            nativeAd.getAsset("secBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else {
            // Only the new ImageView is hidden when no branding logo exists; wrapperAdChoice
            // itself stays visible.
            imgAdLogo.setVisibility(GONE);
        }
    }
}
