/*
 * Renders an AdBroker native ad as a cell in the "mine" layout. The base class does the shared
 * rendering, and this class then fills in the subject, call-to-action button, icon and advertiser
 * name. It hides the time field, divider and ad logo. The advertiser label is sized in a layout
 * listener so that it ends 25dp before the call-to-action button.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import soldelia.ad.AdBroker.AdBrokerNative;
import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWAdBrokerNativeAdView_CellMine extends NWBaseAdBrokerNativeAdView {
    public final static int DEFAULT_VALUE = 0;

    public NWAdBrokerNativeAdView_CellMine(Context context, TAdParam adParam, AdBrokerNative nativeAd) {
        super(context, adParam, nativeAd);
    }

    @Override
    public View onCreateAdView() {
        // Inflating with this as the root attaches the layout to this view and returns this view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_mine, this);

        View tvTime = v.findViewById(R.id.tvTime);
        if (tvTime != null) {
            tvTime.setVisibility(GONE);
        }

        return v;
    }

    @Override
    public void renderNativeAdCell(final AdBrokerNative nativeAd) {
        super.renderNativeAdCell(nativeAd);
        // The base class may hide the cell, and in that case nothing else is filled in. An
        // INVISIBLE cell is still rendered.
        if (getVisibility() == GONE) return;

        View cellDivider = getAdView().findViewById(R.id.cellDivider);
        if (cellDivider != null) {
            cellDivider.setVisibility(GONE);
        }

        if (nativeAd.getAdTitle() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(nativeAd.getAdTitle());
        }

        final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            // The button is shown only when the ad has call-to-action text, and its colour is
            // updated before the text is set.
            if (TUtil.isNotEmpty(nativeAd.getAdCallToAction())) {
                super.updateCtaColor(nativeAd, btnCTA);
                btnCTA.setText(nativeAd.getAdCallToAction());
                btnCTA.setVisibility(View.VISIBLE);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }

        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvForumName);
        ImageView imgGid = (ImageView) getAdView().findViewById(R.id.imgGid);
        if (imgGid != null) {
            if (nativeAd.getAdIcon() != null && TUtil.isNotEmpty(nativeAd.getAdIcon().getUrl())) {
                AdBrokerNative.downloadAndDisplayImage(nativeAd.getAdIcon(), imgGid);
            } else {
                imgGid.setVisibility(INVISIBLE);
            }
        }

        // The widths depend on on-screen positions, which are known only after layout, so the work
        // is deferred to a layout listener.
        btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int advertiserLoc[] = new int[2];
                int btnLoc[] = new int[2];
                tvAdvertiser.getLocationInWindow(advertiserLoc);
                btnCTA.getLocationInWindow(btnLoc);

                // Layout passes before a shown button has a positive x are ignored, and the listener
                // stays attached until it does.
                boolean ctaShown = btnCTA.getVisibility() != View.GONE;
                if (ctaShown && btnLoc[0] <= 0) return; // wait until x != 0

                btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (ctaShown) {
                    int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));
                    ViewGroup.LayoutParams params = tvAdvertiser.getLayoutParams();
                    // The label's width runs up to 25dp before the button. For example, with the
                    // button at x = 900, a density of 3 (margin 75px) and the label at x = 48, the
                    // width is 900 − 75 − 48 = 777px.
                    params.width = btnLoc[0] - margin - advertiserLoc[0];
                    tvAdvertiser.setWidth(params.width);
                }

                // The advertiser text is set only after the width is fixed, and it can wrap to at
                // most two lines.
                if (tvAdvertiser != null && TUtil.isNotEmpty(nativeAd.getAdvertiser())) {
                    String advertiser = TUtil.Null2Str(nativeAd.getAdvertiser());
                    tvAdvertiser.setMaxLines(2);
                    tvAdvertiser.setText(advertiser);
                }
            }
        });

        View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
        imgAdLogo.setVisibility(View.GONE);
    }
}
