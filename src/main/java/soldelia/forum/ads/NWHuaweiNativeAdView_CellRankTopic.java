/*
 * Renders a Huawei native ad into a ranked-topic cell. onCreateAdView inflates the layout and
 * hides its wrapperViews block. renderNativeAdCell paints the ad background, then fills the title,
 * call-to-action, sponsor label, icon, optional media view and advertiser text, registering each
 * on a new NativeView. After the layout is wrapped, bound and attached, the rank column is
 * collapsed to zero width.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import soldelia.ad.util.TUtil;
import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;

public class NWHuaweiNativeAdView_CellRankTopic extends NWBaseHuaweiNativeAdView {
    public NWHuaweiNativeAdView_CellRankTopic(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View adView = inflater.inflate(R.layout.cell_flurry_adview_rank_topic, null);
        View wrapperViews = adView.findViewById(R.id.wrapperViews);
        // The wrapperViews block is hidden once at inflation; rendering never shows it again.
        if (wrapperViews != null)
            wrapperViews.setVisibility(GONE);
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

        // Both root views and the NativeView get bgFlurryAd, so no other background shows through
        // around the cell.
        View cellFlurryRootView = getAdView().findViewById(R.id.cellFlurryAd);
        if (cellFlurryRootView != null) {
            cellFlurryRootView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
            nativeView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
        }

        View rootCellRankTopics = getAdView().findViewById(R.id.rootCellRankTopics);
        if (rootCellRankTopics != null)
            rootCellRankTopics.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));

        // Reference to TextView for displaying title.
        if (nativeAd.getTitle() != null) {
            TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getTitle()));
            nativeView.setTitleView(tvSubject);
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

        // The sponsor label is updated after the call-to-action button is configured.
        super.updateSponsorLabel();

        // Reference to ImageView for the advertiser's logo.
        ImageView imgAvatar = getAdView().findViewById(R.id.imgAvatar);
        // With an icon, its URI is downloaded into the avatar, which is registered as the icon
        // view. Otherwise the avatar is made invisible and its width zeroed.
        if (imgAvatar != null) {
            if (nativeAd.getIcon() != null) {
                String imageURL = nativeAd.getIcon().getUri().toString();
                NWAd.downloadAndDisplayImage(imageURL, imgAvatar, -1);
                nativeView.setIconView(imgAvatar);
            }
            else {
                imgAvatar.setVisibility(INVISIBLE);
                imgAvatar.getLayoutParams().width = 0;
            }
        }

        // A MediaView is created only when the ad has at least one image. With none, the cover
        // placeholder stays in place and no media view is registered.
        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
            // Replace the cover image with the ad's media view.
            ImageView imgCover = getAdView().findViewById(R.id.imgCover);
            MediaView mediaView = new MediaView(getAdView().getContext());
            nativeView.setMediaView(mediaView);
            NWAd.replaceView(imgCover, mediaView);
            // This TUtil comes from soldelia.ad.util. The media view is shifted 36 dp, and the
            // negative factor moves it left.
            mediaView.setTranslationX(TUtil.dp2px(getContext(), 36) * -1.0f);
        }

        // Reference to TextView for the advertiser's name.
        TextView tvAdvertiser = getAdView().findViewById(R.id.tvUsername);
        // If market text is also present, the next block overwrites the advertiser text, and the
        // same view is registered as both source and market view.
        if (tvAdvertiser != null && nativeAd.getAdSource() != null) {
            String advertiser = nativeAd.getAdSource();
            showAdvertiser(advertiser, btnCTA, tvAdvertiser);
            nativeView.setAdSourceView(tvAdvertiser);
        }

        if (tvAdvertiser != null && nativeAd.getMarket() != null) {
            String advertiser = nativeAd.getMarket();
            showAdvertiser(advertiser, btnCTA, tvAdvertiser);
            nativeView.setMarketView(tvAdvertiser);
        }

        // Filled views go inside the NativeView before setNativeAd binds them, and the wrapper is
        // attached only afterwards.
        nativeView.addView(getAdView());
        nativeView.setNativeAd(nativeAd);
        addView(nativeView);

        // This runs after attaching. Zeroing the width in the existing layout params collapses the
        // rank column without replacing its params.
        View viewRank = getAdView().findViewById(R.id.wrapperRank);
        ViewGroup.LayoutParams layoutParams = viewRank.getLayoutParams();
        layoutParams.width = 0;
    }
}
