/*
 * Binds an AdMob native ad to the extended-reading ad layout and wraps that layout in a
 * NativeAdView that is added to this view. Only the headline, the media and the call-to-action are
 * filled and registered. The whole layout is registered as the body view, and no icon or
 * advertiser is bound. Nothing is built when the base render leaves this view GONE.
 */
package soldelia.forum.ads;

import android.content.Context;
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

public class NWAdmobNativeAdView_CellExtendedReading extends NWBaseAdmobNativeAdView {

    public NWAdmobNativeAdView_CellExtendedReading(Context context, TAdParam ap) {
        super(context, ap);

    }

    @Override
    public View onCreateAdView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_extended_reading, null);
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
            tvSubject.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getHeadline()));
            // Only the right padding changes: it is set to DeviceUtil.dp2px of 15, rounded to
            // whole pixels. The left, top and bottom paddings keep their layout values.
            tvSubject.setPadding(tvSubject.getPaddingLeft(), tvSubject.getPaddingTop(), Math.round(DeviceUtil.dp2px(getContext(), 15)), tvSubject.getPaddingBottom());
            nativeAdView.setHeadlineView(tvSubject);
        }

        // 2. Main Image
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        // The MediaView is registered before it replaces the imgCover placeholder through
        // NWAd.replaceView.
        MediaView nativeAdIcon = new MediaView(getAdView().getContext());
        nativeAdView.setMediaView(nativeAdIcon);
        NWAd.replaceView(imgCover, nativeAdIcon);

        // 6. CallToAction Button
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if ( btnCTA != null ) {
            // The button is shown and registered only for a non-null call-to-action; otherwise it
            // is GONE.
            if ( nativeAd.getCallToAction() != null ) {
                btnCTA.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getCallToAction()));
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaAdmobNative));
                btnCTA.setVisibility(View.VISIBLE);
                nativeAdView.setCallToActionView(btnCTA);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }

        // 7. Sponsor label
        super.updateSponsorLabel();

        // The layout is attached and registered as the body view before setNativeAd. setNativeAd
        // must come after every asset view is registered, and the wrapper is added to this view
        // last.
        nativeAdView.addView(getAdView());
        nativeAdView.setBodyView(getAdView());
        nativeAdView.setNativeAd(nativeAd);

        addView(nativeAdView);
    }
}
