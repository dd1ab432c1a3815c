/*
 * Renders a Huawei native ad as a thread gallery cell with its backgrounds cleared. onCreateAdView
 * inflates the gallery layout. renderNativeAdCell fills the title, media view, avatar,
 * description, call-to-action and advertiser text, and registers each on a new NativeView. It then
 * updates the sponsor label and attaches a video listener for ads with video. The layout is
 * wrapped, bound and attached, and finally its views and reply blocks are hidden.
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

import com.huawei.hms.ads.VideoOperator;
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.DeviceUtil;

public class NWHuaweiNativeAdView_CellThreadGallery extends NWBaseHuaweiNativeAdView {
    public NWHuaweiNativeAdView_CellThreadGallery(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View adView = inflater.inflate(R.layout.cell_flurry_adview_thread_gallery, null);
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
        // neither exists, the backgrounds are left as they are.
        View rootView = getAdView().findViewById(R.id.root_cell_thread_gallery_tablet);
        if (rootView == null)
            rootView = getAdView().findViewById(soldelia.ad.R.id.root);
        if (rootView != null) {
            // The background is removed from both the layout root and the NativeView wrapper.
            rootView.setBackground(null);
            nativeView.setBackground(null);
        }

        // Reference to TextView for displaying title.
        if (nativeAd.getTitle() != null) {
            TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getTitle()));
            nativeView.setTitleView(tvSubject);
        }

        // Replace the cover image with the ad's media view.
        ImageView imgCover = getAdView().findViewById(R.id.imgCover);
        // Unlike the rank-topic cell, a MediaView is created here whether or not the ad reports
        // images.
        MediaView mediaView = new MediaView(getAdView().getContext());
        nativeView.setMediaView(mediaView);
        NWAd.replaceView(imgCover, mediaView);

        // Reference to ImageView for the advertiser's logo.
        ImageView imgAvatar = getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            if (nativeAd.getIcon() != null) {
                // The icon's drawable is set directly with no download. Without an icon, the
                // avatar is hidden and its width zeroed.
                imgAvatar.setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeView.setIconView(imgAvatar);
            } else {
                imgAvatar.setVisibility(INVISIBLE);
                imgAvatar.getLayoutParams().width = 0;
            }
        }

        if (nativeAd.getDescription() != null) {
            // Reference to TextView for the description.
            TextView tvPreMessage = getAdView().findViewById(R.id.tvPreMessage);
            if (tvPreMessage != null) {
                // The description shows only on a tablet in portrait. On a phone, or on a tablet
                // in landscape, the view is hidden. With no description at all, the view is left
                // as inflated.
                if (!DeviceUtil.isTablet(getContext()) || DeviceUtil.getOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT)
                    tvPreMessage.setVisibility(GONE);
                else
                    tvPreMessage.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getDescription()));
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
        if (tvAdvertiser != null && nativeAd.getAdSource() != null) {
            String advertiser = nativeAd.getAdSource();
            showAdvertiser(advertiser, btnCTA, tvAdvertiser);
            nativeView.setAdSourceView(tvAdvertiser);
        }

        // When both source and market are present, the market text is written last and the same
        // view is registered for both.
        if (tvAdvertiser != null && nativeAd.getMarket() != null) {
            String advertiser = nativeAd.getMarket();
            showAdvertiser(advertiser, btnCTA, tvAdvertiser);
            nativeView.setMarketView(tvAdvertiser);
        }

        super.updateSponsorLabel();

        // A lifecycle listener is attached only when the ad's video operator reports video.
        VideoOperator operator = nativeAd.getVideoOperator();
        if (operator.hasVideo()) {
            operator.setVideoLifecycleListener(videoLifecycleListener);
        }

        // Filled views go inside the NativeView before setNativeAd binds them, and the wrapper is
        // attached only afterwards.
        nativeView.addView(getAdView());
        nativeView.setNativeAd(nativeAd);
        addView(nativeView);

        // These two blocks are hidden after the cell is attached; both are looked up by id in the
        // inflated layout.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(GONE);
    }

    public VideoOperator.VideoLifecycleListener videoLifecycleListener = new VideoOperator.VideoLifecycleListener() {
        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoPlay() {
        }

        @Override
        public void onVideoEnd() {
        }
    };
}
