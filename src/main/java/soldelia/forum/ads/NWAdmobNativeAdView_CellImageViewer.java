/*
 * Renders an AdMob native ad into the image-viewer ad layout inside a NativeAdView. The headline,
 * advertiser and logo wrapper get grey styling, presumably to suit a viewer screen. The flow
 * matches the other cells: the base render runs first and a GONE view stops rendering. Headline,
 * media, icon, call-to-action and advertiser or store are then bound and registered, the layout is
 * attached and the ad set, and the wrapper is added, after which the views and reply rows are
 * hidden.
 */
package soldelia.forum.ads;

import android.content.Context;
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

public class NWAdmobNativeAdView_CellImageViewer extends NWBaseAdmobNativeAdView {

    public NWAdmobNativeAdView_CellImageViewer(Context context, TAdParam ap) {
        super(context, ap);
    }

    @Override
    public View onCreateAdView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_image_viewer, null);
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
            // The size comes from a dimension resource, which getDimension already returns in
            // pixels. COMPLEX_UNIT_PX applies it without scaling it again.
            tvSubject.setTextColor(getResources().getColor(R.color.text_grey));
            tvSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) getResources().getDimension(R.dimen.imageviewer_ad_title_size));
            tvSubject.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getHeadline()));
            nativeAdView.setHeadlineView(tvSubject);
        }


        // 2. Main Image
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        // The MediaView is registered, then swapped in for the imgCover placeholder through
        // NWAd.replaceView.
        MediaView nativeAdIcon = new MediaView(getAdView().getContext());
        nativeAdView.setMediaView(nativeAdIcon);
        NWAd.replaceView(imgCover, nativeAdIcon);


        // 3. Avatar Image
        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if ( imgAvatar != null ) {
            if ( nativeAd.getIcon() != null ) {
                // With an icon, the image is loaded from its URI and the avatar is registered.
                // Without one, the avatar is made invisible and given zero width so it takes no
                // room.
                NWAd.downloadAndDisplayImage(nativeAd.getIcon().getUri().toString(), imgAvatar, -1);
                nativeAdView.setIconView(imgAvatar);
            } else {
                imgAvatar.setVisibility(View.INVISIBLE);
                imgAvatar.getLayoutParams().width = 0;
            }
        }

        // 6. CallToAction Button
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if ( btnCTA != null ) {
            if ( nativeAd.getCallToAction() != null ) {
                // The button is shown in the CTA colour only when a call-to-action exists;
                // otherwise it is GONE and not registered.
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

        // 8. Username
        ViewGroup wrapperAdLogo = (ViewGroup) getAdView().findViewById(R.id.wrapperAdLogo);
        // The grey background is set whether or not any advertiser or store text follows. The
        // result of the lookup is used without a null check, so the layout must contain
        // wrapperAdLogo.
        wrapperAdLogo.setBackgroundColor(getResources().getColor(R.color.text_grey));
        TextView tvUsername = (TextView) getAdView().findViewById(R.id.tvUsername);
        if ( tvUsername != null && nativeAd.getAdvertiser() != null ) {
            tvUsername.setTextColor(getResources().getColor(R.color.text_grey));
            showAdvertiser(nativeAd.getAdvertiser(), wrapperAdLogo, tvUsername);
            nativeAdView.setAdvertiserView(tvUsername);
        }
        // The store is handled after the advertiser in the same TextView, so when both are present
        // the store is applied last.
        if ( tvUsername != null && nativeAd.getStore() != null ) {
            tvUsername.setTextColor(getResources().getColor(R.color.text_grey));
            showAdvertiser(nativeAd.getStore(), wrapperAdLogo, tvUsername);
            nativeAdView.setStoreView(tvUsername);
        }

        // setNativeAd runs only after the layout is attached and every asset view is registered,
        // including the whole layout as the body view.
        nativeAdView.addView(getAdView());
        nativeAdView.setBodyView(getAdView());
        nativeAdView.setNativeAd(nativeAd);

        addView(nativeAdView);

        // Like wrapperAdLogo, these ids must exist in the layout because the lookups are not
        // null-checked.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(View.GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(View.GONE);
    }
}
