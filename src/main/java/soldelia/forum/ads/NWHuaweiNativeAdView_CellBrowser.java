/*
 * Renders a Huawei native ad into a browser cell. The layout is inflated unattached; each render
 * then builds a NativeView and fills title, icon, description, CTA and advertiser. Each filled
 * view is registered with the NativeView, and a MediaView is handed to NWAd.replaceView with the
 * cover image. Finally, the layout is nested in the NativeView, the ad is bound and the NativeView
 * is added to this view.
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

import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.DeviceUtil;

public class NWHuaweiNativeAdView_CellBrowser extends NWBaseHuaweiNativeAdView {

    public NWHuaweiNativeAdView_CellBrowser(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // With a null root, the layout's own top view is returned unattached, so it can be added
        // to the NativeView later.
        return LayoutInflater.from(this.getContext()).inflate(R.layout.cell_flurry_adview_browser, null);
    }

    @Override
    public void renderNativeAdCell(NativeAd ad) {
        super.renderNativeAdCell(ad);

        if (getVisibility() == GONE) {
            return;
        }

        // A new NativeView is built on every render to hold the registered views and the whole
        // layout.
        NativeView nativeView = new NativeView(this.getContext());
        nativeView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        // The tablet gallery root id is tried first, then the generic root from the ad R class;
        // the NativeView gets the same color only when one of them is found.
        View root = getAdView().findViewById(R.id.root_cell_thread_gallery_tablet);
        if (root == null) {
            root = getAdView().findViewById(soldelia.ad.R.id.root);
        }
        if (root != null) {
            root.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
            nativeView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
        }

        if (ad.getTitle() != null) {
            TextView tvTitle = (TextView) getAdView().findViewById(R.id.tvSubject);
            // The title passes through HtmlUtils.fromHtml, and tvTitle is registered only when a
            // title exists.
            tvTitle.setText(HtmlUtils.fromHtml(getContext(), ad.getTitle()));
            nativeView.setTitleView(tvTitle);
        }

        ImageView imgCover = (ImageView) this.getAdView().findViewById(R.id.imgCover);
        MediaView mediaView = new MediaView(this.getAdView().getContext());
        // The MediaView is registered with the NativeView before it is passed to NWAd.replaceView
        // together with the cover image.
        nativeView.setMediaView(mediaView);
        NWAd.replaceView(imgCover, mediaView);

        ImageView imgIcon = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgIcon != null) {
            if (ad.getIcon() != null) {
                // The icon is loaded from its URI string and registered as the icon view only when
                // the ad has an icon.
                NWAd.downloadAndDisplayImage(ad.getIcon().getUri().toString(), imgIcon, -1);
                nativeView.setIconView(imgIcon);
            } else {
                // INVISIBLE alone would keep the icon's space; setting the width to 0 as well
                // collapses it horizontally.
                imgIcon.setVisibility(INVISIBLE);
                imgIcon.getLayoutParams().width = 0;
            }
        }

        if (ad.getDescription() != null) {
            TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
            if (tvPreMessage != null) {
                // The description appears only on a tablet in portrait; in every other case
                // tvPreMessage is hidden.
                if (DeviceUtil.isTablet(this.getContext()) && DeviceUtil.getOrientation(this.getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    tvPreMessage.setText(HtmlUtils.fromHtml(getContext(), ad.getDescription()));
                } else {
                    tvPreMessage.setVisibility(GONE);
                }
            }
        }

        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            // The button is colored, shown and registered only when there is call-to-action text;
            // otherwise it is GONE and never registered.
            if (ad.getCallToAction() != null) {
                btnCTA.setText(HtmlUtils.fromHtml(getContext(), ad.getCallToAction()));
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaHuaweiNative));
                btnCTA.setVisibility(VISIBLE);
                nativeView.setCallToActionView(btnCTA);
            } else {
                btnCTA.setVisibility(GONE);
            }
        }

        super.updateSponsorLabel();

        ViewGroup wrapperAdLogo = (ViewGroup) getAdView().findViewById(R.id.wrapperAdLogo);
        TextView tvUsername = (TextView) getAdView().findViewById(R.id.tvUsername);
        // Source and market both go to tvUsername; when both exist, the market call runs second,
        // and the same TextView is registered in both roles.
        if (tvUsername != null && ad.getAdSource() != null) {
            showAdvertiser(ad.getAdSource(), wrapperAdLogo, tvUsername);
            nativeView.setAdSourceView(tvUsername);
        }
        if (tvUsername != null && ad.getMarket() != null) {
            showAdvertiser(ad.getMarket(), wrapperAdLogo, tvUsername);
            nativeView.setMarketView(tvUsername);
        }

        // The layout is put inside the NativeView before setNativeAd binds the ad to the
        // registered views, and the NativeView is attached to this view last.
        nativeView.addView(getAdView());
        nativeView.setNativeAd(ad);
        addView(nativeView);

        // The view-count and reply areas of the shared cell layout are hidden for the ad.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(GONE);
    }
}
