/*
 * Shows an AdMob native ad in the compact info-bar layout, wrapped in a NativeAdView. Its
 * secondary line shows the advertiser name, or the store name when there is no advertiser. The
 * call-to-action is restyled as a small rounded button, and the sponsor label is sized and padded
 * here directly instead of through updateSponsorLabel. As in the other cells, the base render runs
 * first, a GONE view stops rendering, and setNativeAd comes only after the asset views are
 * registered.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.DeviceUtil;

public class NWAdmobNativeAdView_CellInfoBar extends NWBaseAdmobNativeAdView {

    public NWAdmobNativeAdView_CellInfoBar(Context context, TAdParam ap) {
        super(context, ap);

    }

    @Override
    public View onCreateAdView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_info_bar, null);
    }

    @Override
    public void renderNativeAdCell(final NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);

        if ( getVisibility() == View.GONE ) return;

        NativeAdView nativeAdView = new NativeAdView(getContext());
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 1. Subject
        if ( nativeAd.getHeadline() != null ) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(HtmlUtils.fromHtml(getContext(),nativeAd.getHeadline()));
            nativeAdView.setHeadlineView(tvSubject);
        }

        // 2. Main Image
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        // The MediaView is registered, then passed with the imgCover placeholder to
        // NWAd.replaceView.
        MediaView nativeAdIcon = new MediaView(getAdView().getContext());
        nativeAdView.setMediaView(nativeAdIcon);
        NWAd.replaceView(imgCover, nativeAdIcon);


        // 5. PreMessage
        TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
        if ( tvPreMessage != null ) {
            // The advertiser wins over the store. When neither is present, the TextView keeps
            // whatever text and visibility the layout gave it. It is never registered as the
            // advertiser or store view, so it only displays the text.
            Spanned strPreMessage = null;
            if ( nativeAd.getAdvertiser() != null )
                strPreMessage = HtmlUtils.fromHtml(getContext(), nativeAd.getAdvertiser());
            else if ( nativeAd.getStore() != null )
                strPreMessage = HtmlUtils.fromHtml(getContext(), nativeAd.getStore());

            if ( strPreMessage != null ) {
                tvPreMessage.setText(strPreMessage);
                tvPreMessage.setVisibility(View.VISIBLE);
            }
        }

        // 6. CallToAction Button
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if ( btnCTA != null ) {
            if ( nativeAd.getCallToAction() != null ) {
                btnCTA.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getCallToAction()));
                // The button gets a rounded drawable instead of a flat colour, and its text is 12
                // dip. It is registered only when a call-to-action exists.
                btnCTA.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_round_green_progress_small));
                btnCTA.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                btnCTA.setVisibility(View.VISIBLE);
                nativeAdView.setCallToActionView(btnCTA);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }

        // 7. Sponsor label
        TextView tvSponsorLabel = (TextView) getAdView().findViewById(R.id.tvSponsorLabel);
        // The label text is 10 dip. Its padding is 16 dp on the left, 1 dp on top and bottom, and
        // none on the right. The (int) casts cut off any fractional pixels from the dp conversion.
        // The label lookup is not null-checked.
        tvSponsorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        int ps = (int) DeviceUtil.dp2px(getContext(), 16);
        int pt = (int) DeviceUtil.dp2px(getContext(), 1);
        tvSponsorLabel.setPadding(ps, pt, 0, pt);

        // The layout is attached and registered as the body view, and only then is the ad set on
        // the wrapper.
        nativeAdView.addView(getAdView());
        nativeAdView.setBodyView(getAdView());
        nativeAdView.setNativeAd(nativeAd);

        addView(nativeAdView);
    }

}
