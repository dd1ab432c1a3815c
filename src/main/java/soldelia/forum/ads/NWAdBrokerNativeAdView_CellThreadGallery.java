/*
 * Fills an ad-broker native ad into a thread-gallery cell after the base render leaves the view
 * visible. It sets the title, the call-to-action button, a body text shown only on tablets in
 * portrait, the cover, the avatar and the advertiser name. The views, reply and ad logo parts of
 * the layout are hidden for every rendered ad. When the CTA is hidden the name is set at once;
 * otherwise a one-shot layout listener waits for the button's position, narrows the name to end
 * 25dp before it and then writes the name.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import soldelia.ad.AdBroker.AdBrokerNative;
import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

// Adbroker style - Cell (Thread gallery)
public class NWAdBrokerNativeAdView_CellThreadGallery extends NWBaseAdBrokerNativeAdView {

    public final static int defaultFlags = 0;

    public NWAdBrokerNativeAdView_CellThreadGallery(Context context, TAdParam adParam, AdBrokerNative nativeAdData) {
        super(context, adParam, nativeAdData);
    }

    @Override
    public View onCreateAdView() {
        // Passing this as the root attaches the layout here and returns this view, not the
        // layout's top element.
        View __view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_thread_gallery, this);
        return __view;
    }

    @Override
    public void renderNativeAdCell(final AdBrokerNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // If the base render left this view GONE, nothing is filled and no listener is registered.
        if (getVisibility() == View.GONE)
            return;
        
        if (nativeAd.getAdTitle() != null) {
            TextView adTitle = (TextView) getAdView().findViewById(R.id.tvSubject);
            adTitle.setText(nativeAd.getAdTitle());
        }
        
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null){
            if (TUtil.isNotEmpty(nativeAd.getAdCallToAction())) {
                updateCtaColor(nativeAd, btnCTA);
                btnCTA.setText(nativeAd.getAdCallToAction());
                btnCTA.setVisibility(View.VISIBLE);
            }
            else
                btnCTA.setVisibility(View.GONE);
        }
        
        if (nativeAd.getAdBody() != null) {
            TextView adBody = (TextView) getAdView().findViewById(R.id.tvPreMessage);
            if (adBody != null) {
                // The body shows only on a tablet in portrait; in any other case its view is
                // hidden, and with a null body it stays as laid out.
                if (DeviceUtil.isTablet(getContext()) && DeviceUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT)
                    adBody.setText(nativeAd.getAdBody());
                else
                    adBody.setVisibility(View.GONE);
            }
        }
        
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
        
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        
        // The cover URL goes straight to NWAd's loader together with R.drawable.empty_image, with
        // no emptiness check like the one used for the avatar.
        NWAd.downloadAndDisplayImage(nativeAd.getAdCoverImage().getUrl().toString(), imgCover, R.drawable.empty_image);
        
        final ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            // The avatar loads only with an icon URL; INVISIBLE keeps its space in the row.
            if (nativeAd.getAdIcon() != null && TUtil.isNotEmpty(nativeAd.getAdIcon().getUrl()))
                AdBrokerNative.downloadAndDisplayImage(nativeAd.getAdIcon(), imgAvatar);
            else
                imgAvatar.setVisibility(View.INVISIBLE);
        }
        
        // These parts are hidden for every rendered ad, before the early return for a hidden CTA.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(View.GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(View.GONE);
        getAdView().findViewById(R.id.imgAdLogo).setVisibility(View.GONE);
        
        // With no CTA shown there is no position to size from, so the name is set directly.
        if (btnCTA.getVisibility() == View.GONE) {
            // Returning here skips the listener, so none is ever registered on a hidden button.
            updateResponsiveAdvertiserName(nativeAd, tvAdvertiser);
            return;
        }

        btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int[] tvCoord = new int[2], btnCoord = new int[2];
                        tvAdvertiser.getLocationInWindow(tvCoord);
                        btnCTA.getLocationInWindow(btnCoord);
                        // An x of 0 or less means the button is not placed yet; returning keeps
                        // the listener for a later pass, and the name stays unset until then.
                        if (btnCoord[0] <= 0)
                            return;

                        // The listener is removed before resizing, so the layout pass caused by
                        // the width change does not run this sizing again.
                        btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));
                        // Example: CTA at x=700, name at x=150 and 25dp = 75px at 3x density give
                        // 700 - 75 - 150 = 475px.
                        int width = btnCoord[0] - margin - tvCoord[0];
                        tvAdvertiser.getLayoutParams().width = width;
                        tvAdvertiser.setWidth(width);

                        updateResponsiveAdvertiserName(nativeAd, tvAdvertiser);
                    }
                }
            );
    }

    /**
     * Leaves the current text when the ad has no advertiser; it runs either directly for a hidden
     * CTA or after sizing.
     */
    private void updateResponsiveAdvertiserName(AdBrokerNative nativeAd, TextView tvAdvertiser) {
        if (tvAdvertiser != null && TUtil.isNotEmpty(nativeAd.getAdvertiser()))
            tvAdvertiser.setText(TUtil.Null2Str(nativeAd.getAdvertiser()));
    }
}
