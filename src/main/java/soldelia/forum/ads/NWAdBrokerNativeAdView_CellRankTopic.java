/*
 * Fills an ad-broker native ad into a rank-topic list cell. The layout is inflated into this view
 * with its views wrapper hidden. Once the base render leaves the view visible, renderNativeAdCell
 * sets the title, call-to-action button, avatar and cover from the ad data. The advertiser name is
 * written last, from a layout listener on the CTA button, because its width is cut to end 25dp
 * before the button's on-screen x. For every rendered ad the rank column is collapsed to zero
 * width and the ad logo is hidden.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import soldelia.ad.AdBroker.AdBrokerNative;
import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWAdBrokerNativeAdView_CellRankTopic extends NWBaseAdBrokerNativeAdView {

    public final static int defaultFlags = 0;

    public NWAdBrokerNativeAdView_CellRankTopic(Context context, TAdParam adParam, AdBrokerNative adData) {
        super(context, adParam, adData);
    }

    @Override
    public View onCreateAdView() {
        // Passing this as the root attaches the layout here and returns this view itself rather
        // than the layout's top element.
        View __view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_rank_topic, this);
        View wrapperViews = __view.findViewById(R.id.wrapperViews);
        // The null check lets a layout lack wrapperViews; when it exists it is hidden at creation,
        // before any ad data arrives.
        if (wrapperViews != null)
            wrapperViews.setVisibility(View.GONE);
        return __view;
    }
    
    @Override
    public void renderNativeAdCell(final AdBrokerNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // The base render may leave this view GONE; then no field is filled and no layout listener
        // is added.
        if (getVisibility() == View.GONE)
            return;
        
        if (nativeAd.getAdTitle() != null) {
            TextView adTitle = (TextView) getAdView().findViewById(R.id.tvSubject);
            adTitle.setText(nativeAd.getAdTitle());
        }
        
        final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            if (TUtil.isNotEmpty(nativeAd.getAdCallToAction())) {
                updateCtaColor(nativeAd, btnCTA);

                btnCTA.setText(nativeAd.getAdCallToAction());
                btnCTA.setVisibility(View.VISIBLE);
            }
            else
                btnCTA.setVisibility(View.GONE);
        }
        
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
        
        final ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            // The avatar loads only when the icon and its URL are present; INVISIBLE rather than
            // GONE keeps the avatar's space in the row.
            if (nativeAd.getAdIcon() != null && TUtil.isNotEmpty(nativeAd.getAdIcon().getUrl()))
                AdBrokerNative.downloadAndDisplayImage(nativeAd.getAdIcon(), imgAvatar);
            else
                imgAvatar.setVisibility(View.INVISIBLE);
        }
        
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        String adCover = nativeAd.getAdCoverImage().getUrl();
        // The cover is loaded only when a URL is present; otherwise imgCover keeps what the layout
        // gives it.
        if (imgCover != null && !TUtil.isEmpty(adCover)) {
            Glide.with(getContext()).load(adCover).into(imgCover);
        }
        
        // The advertiser width depends on where the CTA lands, so it is sized after layout. Until
        // the CTA reports an x above 0, the listener stays registered and the name is not set. A
        // hidden CTA gives no position, so the name is then written without sizing.
        btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] tvCoord = new int[2], btnCoord = new int[2];
                    tvAdvertiser.getLocationInWindow(tvCoord);
                    btnCTA.getLocationInWindow(btnCoord);
                    if (btnCTA.getVisibility() == View.GONE) {
                        btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        updateResponsiveAdvertiserName(nativeAd, tvAdvertiser);
                        return;
                    }
                    if (btnCoord[0] <= 0)
                        return;

                    // The listener is removed before resizing, since the width change below causes
                    // another layout pass that would otherwise run this sizing again.
                    btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));
                    // Example: CTA at x=900, name at x=200 and 25dp = 50px on a 2x screen give a
                    // width of 900 - 50 - 200 = 650px.
                    int width = btnCoord[0] - margin - tvCoord[0];
                    // The value goes into the layout params and into setWidth, which also fixes
                    // the TextView's min and max width.
                    tvAdvertiser.getLayoutParams().width = width;
                    tvAdvertiser.setWidth(width);

                    updateResponsiveAdvertiserName(nativeAd, tvAdvertiser);
                }
            }
        );
        
        // A zero width collapses the rank column in this ad cell.
        getAdView().findViewById(R.id.wrapperRank).getLayoutParams().width = 0;
        getAdView().findViewById(R.id.imgAdLogo).setVisibility(View.GONE);
    }

    /**
     * Leaves the current text when the ad has no advertiser; it runs only after sizing or once the
     * CTA is found hidden.
     */
    private void updateResponsiveAdvertiserName(AdBrokerNative nativeAd, TextView tvAdvertiser) {
        if (tvAdvertiser != null && TUtil.isNotEmpty(nativeAd.getAdvertiser()))
            tvAdvertiser.setText(TUtil.Null2Str(nativeAd.getAdvertiser()));
    }
}
