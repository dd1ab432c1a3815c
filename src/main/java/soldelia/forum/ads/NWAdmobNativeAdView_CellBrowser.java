/*
 * Fills the browser-cell ad layout from an AdMob native ad and wraps it in a NativeAdView so the
 * SDK knows which widget shows which asset. renderNativeAdCell lets the base class render first
 * and stops if that left this view GONE. Otherwise it copies the headline, media, icon, body,
 * call-to-action and advertiser or store into widgets of the layout returned by getAdView,
 * registering each one with the wrapper. The layout is attached to the wrapper and the ad is set
 * only after every asset view is registered, and the wrapper is then added to this view.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.content.res.Configuration;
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

public class NWAdmobNativeAdView_CellBrowser extends NWBaseAdmobNativeAdView {

    public NWAdmobNativeAdView_CellBrowser(Context context, TAdParam ap) {
        super(context, ap);
    }

    @Override
    public View onCreateAdView() {
        // The layout is inflated with a null parent, so the root's XML layout_ attributes are not
        // applied; it gets real layout params only when it is added to the NativeAdView in
        // renderNativeAdCell.
        return LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_browser, null);
    }

    @Override
    public void renderNativeAdCell(final NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // When the base render has hidden this view, no wrapper is built or added.
        if ( getVisibility() == View.GONE ) return;

        // A new wrapper is made on each render; it fills the cell's width and grows in height with
        // the ad content.
        NativeAdView nativeAdView = new NativeAdView(getContext());
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The tablet gallery root id is tried first and the ad library's root id second. Whichever
        // is found gets the ad background colour, and the wrapper gets the same colour.
        View topParentLayout = getAdView().findViewById(R.id.root_cell_thread_gallery_tablet);
        if ( topParentLayout == null )
            topParentLayout = getAdView().findViewById(soldelia.ad.R.id.root);

        if ( topParentLayout != null ) {
            topParentLayout.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
            nativeAdView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
        }

        // 1. Subject
        if ( nativeAd.getHeadline() != null ) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getHeadline()));
            nativeAdView.setHeadlineView(tvSubject);
        }


        // 2. Main Image
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        // The MediaView is registered with the wrapper first, then handed with the imgCover
        // placeholder to NWAd.replaceView, so the SDK-drawn media sits where the placeholder was.
        MediaView nativeAdIcon = new MediaView(getAdView().getContext());
        nativeAdView.setMediaView(nativeAdIcon);
        NWAd.replaceView(imgCover, nativeAdIcon);


        // 3. Avatar Image
        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if ( imgAvatar != null ) {
            if ( nativeAd.getIcon() != null ) {
                // The icon is loaded from its URI into the avatar. Without an icon, the avatar is
                // made invisible and given zero width, so it keeps its place in the hierarchy but
                // takes no horizontal room.
                NWAd.downloadAndDisplayImage(nativeAd.getIcon().getUri().toString(), imgAvatar, -1);
                nativeAdView.setIconView(imgAvatar);
            } else {
                imgAvatar.setVisibility(View.INVISIBLE);
                imgAvatar.getLayoutParams().width=0;
            }
        }
        
        // The body is only shown on tablets in portrait
        if ( nativeAd.getBody() != null ) {
            TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
            if ( tvPreMessage != null ) {
                // When the body is hidden, its text is never set. The body TextView is not
                // registered on its own, because the whole layout is registered as the body view
                // further down.
                if ( !DeviceUtil.isTablet ( getContext() ) || DeviceUtil.getOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
                    tvPreMessage.setVisibility(View.GONE);
                }
                else
                    tvPreMessage.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getBody()));
            }
        }

        // 6. CallToAction Button
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if ( btnCTA != null ) {
            // A call-to-action that is present is shown in the ad's CTA colour and registered.
            // When it is null, the button is hidden and not registered.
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

        // 8. Username
        ViewGroup wrapperAdLogo = (ViewGroup) getAdView().findViewById(R.id.wrapperAdLogo);
        // The advertiser and the store both go into the same tvUsername. When both are present,
        // the store call runs second, and the same view ends up registered as both the advertiser
        // view and the store view.
        TextView tvUsername = (TextView) getAdView().findViewById(R.id.tvUsername);
        if ( tvUsername != null && nativeAd.getAdvertiser() != null ) {
            showAdvertiser(nativeAd.getAdvertiser(), wrapperAdLogo, tvUsername);
            nativeAdView.setAdvertiserView(tvUsername);
        }
        if ( tvUsername != null && nativeAd.getStore() != null ) {
            showAdvertiser(nativeAd.getStore(), wrapperAdLogo, tvUsername);
            nativeAdView.setStoreView(tvUsername);
        }

        // The layout goes under the wrapper and is registered as the body view, so a tap anywhere
        // on it counts. setNativeAd comes last, after all asset views are registered, as the
        // Google Mobile Ads SDK requires.
        nativeAdView.addView(getAdView());
        nativeAdView.setBodyView(getAdView());
        nativeAdView.setNativeAd(nativeAd);

        addView(nativeAdView);

        // These two lookups are not null-checked, so the inflated layout must contain both
        // wrapperViews and wrapperReply.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(View.GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(View.GONE);
    }

}
