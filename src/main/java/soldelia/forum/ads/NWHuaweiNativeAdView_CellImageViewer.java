/*
 * Renders a Huawei native ad into an image-viewer cell. It follows the browser cell's steps but
 * leaves out the description and root background. The title and advertiser text are grey, the
 * title size comes from a dimension resource, and the logo wrapper gets a grey background. Title,
 * media, icon, CTA and advertiser views are registered with a NativeView built on each render,
 * which then wraps the unattached layout and is added to this view.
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

import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;

public class NWHuaweiNativeAdView_CellImageViewer extends NWBaseHuaweiNativeAdView {

    public NWHuaweiNativeAdView_CellImageViewer(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Inflated with no parent, so the view stays detached until nativeView.addView below.
        return LayoutInflater.from(this.getContext()).inflate(R.layout.cell_flurry_adview_image_viewer, null);
    }

    @Override
    public void renderNativeAdCell(NativeAd ad) {
        super.renderNativeAdCell(ad);

        if (getVisibility() == GONE) {
            return;
        }

        NativeView nativeView = new NativeView(this.getContext());
        nativeView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        if (ad.getTitle() != null) {
            TextView tvTitle = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvTitle.setTextColor(getResources().getColor(R.color.text_grey));
            // getDimension already returns pixels, so COMPLEX_UNIT_PX stops the size from being
            // scaled a second time.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.imageviewer_ad_title_size));
            tvTitle.setText(HtmlUtils.fromHtml(getContext(), ad.getTitle()));
            nativeView.setTitleView(tvTitle);
        }

        ImageView imgCover = (ImageView) this.getAdView().findViewById(R.id.imgCover);
        MediaView mediaView = new MediaView(this.getAdView().getContext());
        nativeView.setMediaView(mediaView);
        NWAd.replaceView(imgCover, mediaView);

        ImageView imgIcon = (ImageView) this.getAdView().findViewById(R.id.imgAvatar);
        if (imgIcon != null) {
            if (ad.getIcon() != null) {
                // The icon is loaded from its URI and registered only when one exists.
                NWAd.downloadAndDisplayImage(ad.getIcon().getUri().toString(), imgIcon, -1);
                nativeView.setIconView(imgIcon);
            } else {
                // Making it invisible and setting its width to 0 removes its horizontal space but
                // keeps the row height.
                imgIcon.setVisibility(INVISIBLE);
                imgIcon.getLayoutParams().width = 0;
            }
        }

        Button btnCTA = (Button) this.getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            if (ad.getCallToAction() != null) {
                // With no CTA text the button is hidden and never registered.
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
        // wrapperAdLogo is used without a null check, so the layout must contain it; it turns grey
        // even when no advertiser is shown.
        wrapperAdLogo.setBackgroundColor(getResources().getColor(R.color.text_grey));
        TextView tvUsername = (TextView) getAdView().findViewById(R.id.tvUsername);
        // The grey text color is set before each showAdvertiser call; when both source and market
        // exist, the market call runs last on the same TextView.
        if (tvUsername != null && ad.getAdSource() != null) {
            tvUsername.setTextColor(getResources().getColor(R.color.text_grey));
            showAdvertiser(ad.getAdSource(), wrapperAdLogo, tvUsername);
            nativeView.setAdSourceView(tvUsername);
        }
        if (tvUsername != null && ad.getMarket() != null) {
            tvUsername.setTextColor(getResources().getColor(R.color.text_grey));
            showAdvertiser(ad.getMarket(), wrapperAdLogo, tvUsername);
            nativeView.setMarketView(tvUsername);
        }

        // The ad is bound only after the layout sits inside the NativeView with its views
        // registered; the NativeView is then added to this view.
        nativeView.addView(getAdView());
        nativeView.setNativeAd(ad);
        addView(nativeView);

        // The view-count and reply areas of the layout are hidden for the ad.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(GONE);
    }

}
