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

/**
 * Shows an AdMob native ad in the thread gallery cell. The inflated cell is wrapped in a
 * NativeAdView and each shown asset is registered as its matching asset view. The other thread
 * cells reuse this rendering with their own layouts, so every view but the subject is optional.
 */
public class NWAdmobNativeAdView_CellThreadGallery extends NWBaseAdmobNativeAdView {

    public NWAdmobNativeAdView_CellThreadGallery(Context context, TAdParam ap) {
        super(context, ap);
    }

    @Override
    public View onCreateAdView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_thread_gallery, null);
    }

    @Override
    public void renderNativeAdCell(final NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // If the view is GONE after the base render, no NativeAdView is built or added.
        if ( getVisibility() == View.GONE ) return;

        NativeAdView nativeAdView = new NativeAdView(getContext());
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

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

        // 2. Main Image: the MediaView takes the cover's place (the reaction slot in text cells).
        View imgCover = getAdView().findViewById(R.id.imgCover);
        if ( imgCover == null )
            imgCover = getAdView().findViewById(R.id.imgReaction);
        if ( imgCover != null ) {
            MediaView mediaView = new MediaView(getAdView().getContext());
            nativeAdView.setMediaView(mediaView);
            NWAd.replaceView(imgCover, mediaView);
        }

        // 3. Avatar Image
        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if ( imgAvatar != null ) {
            if ( nativeAd.getIcon() != null ) {
                NWAd.downloadAndDisplayImage(nativeAd.getIcon().getUri().toString(), imgAvatar, -1);
                nativeAdView.setIconView(imgAvatar);
            } else {
                imgAvatar.setVisibility(View.INVISIBLE);
                imgAvatar.getLayoutParams().width=0;
            }
        }

        // 4. Body, shown only on a tablet in portrait
        TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
        if ( tvPreMessage != null && nativeAd.getBody() != null ) {
            if ( !DeviceUtil.isTablet ( getContext() ) || DeviceUtil.getOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
                tvPreMessage.setVisibility(View.GONE);
            } else {
                tvPreMessage.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getBody()));
                nativeAdView.setBodyView(tvPreMessage);
            }
        }

        // 6. CallToAction Button
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if ( btnCTA != null ) {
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

        // 8. Username: the advertiser, or the store when there is one; it ends before the CTA.
        TextView tvUsername = (TextView) getAdView().findViewById(R.id.tvUsername);
        if ( tvUsername != null && btnCTA != null && nativeAd.getAdvertiser() != null ) {
            showAdvertiser(nativeAd.getAdvertiser(), btnCTA, tvUsername);
            nativeAdView.setAdvertiserView(tvUsername);
        }
        if ( tvUsername != null && btnCTA != null && nativeAd.getStore() != null ) {
            showAdvertiser(nativeAd.getStore(), btnCTA, tvUsername);
            nativeAdView.setStoreView(tvUsername);
        }

        nativeAdView.addView(getAdView());
        nativeAdView.setNativeAd(nativeAd);

        addView(nativeAdView);

        // The thread's views, replies, info row and rank are not shown for an ad.
        hide(R.id.wrapperViews);
        hide(R.id.wrapperReply);
        hide(R.id.loInfo);
        hide(R.id.wrapperRank);
    }

    private void hide(int id) {
        View v = getAdView().findViewById(id);
        if ( v != null ) v.setVisibility(View.GONE);
    }
}
