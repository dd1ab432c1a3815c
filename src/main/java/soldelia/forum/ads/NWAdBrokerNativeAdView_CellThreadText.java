/*
 * Fills an ad-broker native ad into a text-only thread-list cell after the base render leaves the
 * view visible, and logs the render. It sets the title, call-to-action button and avatar, and
 * hides the info block and ad logo. The advertiser name waits on a layout listener on the CTA
 * button. The name is sized to end 25dp before the button, or written unsized when the button is
 * hidden.
 */
package soldelia.forum.ads;

import android.content.Context;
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

// Adbroker style - Cell (Thread text)
public class NWAdBrokerNativeAdView_CellThreadText extends NWBaseAdBrokerNativeAdView {

    public final static int defaultFlags = 0;

    public NWAdBrokerNativeAdView_CellThreadText(Context context, TAdParam adParam, AdBrokerNative nativeAdData) {
        super(context, adParam, nativeAdData);
    }

    @Override
    public View onCreateAdView() {
        // Passing this as the root attaches the layout here and returns this view itself.
        View __view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_thread_list, this);
        return __view;
    }

    @Override
    public void renderNativeAdCell(final AdBrokerNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // A view left GONE by the base render gets no fields, no log line and no listener.
        if (getVisibility() == View.GONE)
            return;
        TUtil.log(NWAdManager.TAG, "Render Ad Cell (Thread list - text)");

        if (nativeAd.getAdTitle() != null) {
            TextView adTitle = (TextView) getAdView().findViewById(R.id.tvSubject);
            adTitle.setText(nativeAd.getAdTitle());
        }

        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null){
            if (TUtil.isNotEmpty(nativeAd.getAdCallToAction())){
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
            // The avatar loads only with an icon and URL; INVISIBLE keeps its space so the row
            // does not shift.
            if (nativeAd.getAdIcon() != null && TUtil.isNotEmpty(nativeAd.getAdIcon().getUrl()))
                AdBrokerNative.downloadAndDisplayImage(nativeAd.getAdIcon(), imgAvatar);
            else
                imgAvatar.setVisibility(View.INVISIBLE);
        }

        // The info block and ad logo are hidden for every rendered ad, before the listener is
        // registered.
        getAdView().findViewById(R.id.loInfo).setVisibility(View.GONE);
        getAdView().findViewById(R.id.imgAdLogo).setVisibility(View.GONE);

        // The advertiser width waits for the CTA's final position. Until a visible CTA has an x above 0,
        // the listener keeps firing and the name stays unset.
        btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int[] adAdvertiserCoord = new int[2], ctaCoord = new int[2];
                    tvAdvertiser.getLocationInWindow(adAdvertiserCoord);
                    btnCTA.getLocationInWindow(ctaCoord);
                    // A hidden button never gets a position, so this branch drops the listener on
                    // its first pass and writes the name without sizing.
                    if (btnCTA.getVisibility() == View.GONE) {
                        btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        updateResponsiveAdvertiserName(nativeAd, tvAdvertiser);
                        return;
                    }
                    if (ctaCoord[0] <= 0)
                        return;

                    // The listener is removed before resizing, so the pass caused by the width
                    // change does not resize again.
                    btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));

                    // Example: CTA at x=600, name at x=120 and 25dp = 25px at 1x density give 600
                    // - 25 - 120 = 455px.
                    int w = ctaCoord[0] - margin - adAdvertiserCoord[0];
                    tvAdvertiser.getLayoutParams().width = w;
                    tvAdvertiser.setWidth(w);

                    updateResponsiveAdvertiserName(nativeAd, tvAdvertiser);
                }
            }
        );
    }

    /**
     * Leaves the current text when the ad has no advertiser.
     */
    private void updateResponsiveAdvertiserName(AdBrokerNative nativeAd, TextView tvAdvertiser) {
        if (tvAdvertiser != null && TUtil.isNotEmpty(nativeAd.getAdvertiser()))
            tvAdvertiser.setText(TUtil.Null2Str(nativeAd.getAdvertiser()));
    }
}
