/*
 * Renders a Huawei native ad as a thread list cell without a media view. renderNativeAdCell paints
 * the root with the ad background and shows the ad's first image in the avatar slot. It fills the
 * title, call-to-action and advertiser text, registers each on a new NativeView, and updates the
 * sponsor label. The layout is then wrapped, bound and attached, and its info block hidden.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hms.ads.Image;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;

public class NWHuaweiNativeAdView_CellThreadText extends NWBaseHuaweiNativeAdView {
    public NWHuaweiNativeAdView_CellThreadText(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View adView = inflater.inflate(R.layout.cell_flurry_adview_thread_list, null);
        return adView;
    }

    @Override
    public void renderNativeAdCell(NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);
        // Nothing is built when the base call has left this view GONE.
        if (getVisibility() == GONE)
            return;

        NativeView nativeView = new NativeView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeView.setLayoutParams(lp);

        // The tablet root id is tried first, then the root id from the soldelia.ad resources. If
        // neither is found, no background colour is applied.
        View rootView = getAdView().findViewById(R.id.root_cell_thread_gallery_tablet);
        if (rootView == null)
            rootView = getAdView().findViewById(soldelia.ad.R.id.root);

        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
            nativeView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
        }

        // Reference to TextView for displaying title.
        if (nativeAd.getTitle() != null) {
            TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getTitle()));
            nativeView.setTitleView(tvSubject);
        }

        // Show the ad's first image as the icon.
        ImageView imgAvatar = getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            // The avatar shows the first entry of getImages rather than the icon. It is downloaded
            // from its URI and registered as the icon view. With no images, the avatar is hidden
            // and its width zeroed.
            if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                Image image = nativeAd.getImages().get(0);
                String imageURL = image.getUri().toString();
                NWAd.downloadAndDisplayImage(imageURL, imgAvatar, -1);
                nativeView.setIconView(imgAvatar);
            }
            else {
                imgAvatar.setVisibility(INVISIBLE);
                imgAvatar.getLayoutParams().width = 0;
            }
        }

        // Reference to Button for the call action button
        Button btnCTA = getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            if (nativeAd.getCallToAction() != null) {
                btnCTA.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getCallToAction()));
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaHuaweiNative));
                btnCTA.setVisibility(VISIBLE);
                nativeView.setCallToActionView(btnCTA);
            }
            else
                btnCTA.setVisibility(GONE);
        }

        // Reference to TextView for the advertiser's name.
        TextView tvAdvertiser = getAdView().findViewById(R.id.tvUsername);
        // The ad source is written straight into tvUsername as HTML, while the market text below
        // goes through showAdvertiser. When both exist, the market block runs last and overwrites
        // the text.
        if (tvAdvertiser != null && nativeAd.getAdSource() != null) {
            String advertiser = nativeAd.getAdSource();
            tvAdvertiser.setText(HtmlUtils.fromHtml(getContext(), advertiser));
            nativeView.setAdSourceView(tvAdvertiser);
        }

        if (tvAdvertiser != null && nativeAd.getMarket() != null) {
            String advertiser = nativeAd.getMarket();
            showAdvertiser(advertiser, btnCTA, tvAdvertiser);
            nativeView.setMarketView(tvAdvertiser);
        }

        // The sponsor label is updated after all content views are filled and before wrapping.
        super.updateSponsorLabel();

        // Filled views go inside the NativeView before setNativeAd binds them, and the wrapper is
        // attached only afterwards.
        nativeView.addView(getAdView());
        nativeView.setNativeAd(nativeAd);
        addView(nativeView);

        // The info block is hidden after the cell is attached, and only if the layout has it.
        View loInfo = getAdView().findViewById(R.id.loInfo);
        if (loInfo != null)
            loInfo.setVisibility(GONE);
    }
}
