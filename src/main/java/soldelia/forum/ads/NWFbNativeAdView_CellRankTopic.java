/*
 * Fills the rank-topic ad cell. onCreateAdView inflates and attaches the layout with its views
 * wrapper hidden. renderNativeAdCell, after the base class has run, sets the headline and
 * call-to-action. It hands the ad-logo, avatar and cover placeholders to NWAd.replaceView with an
 * AdOptionsView, a new icon MediaView and mediaView, and collects tappable views in
 * clickableViews. A one-shot global-layout listener on the button sizes the advertiser label and
 * writes the advertiser name. The rank column's width is set to 0 before
 * registerViewForInteraction.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWFbNativeAdView_CellRankTopic extends NWBaseFbNativeAdView {

    public NWFbNativeAdView_CellRankTopic(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_rank_topic, null);
        addView(view);
        View wrapperViews = view.findViewById(R.id.wrapperViews);
        if (wrapperViews != null)
            wrapperViews.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void renderNativeAdCell(final NativeAd adBase) {
        super.renderNativeAdCell(adBase);
        if (getVisibility() == View.GONE) { return; }

        if (adBase.getAdHeadline() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(adBase.getAdHeadline());
            clickableViews.add(tvSubject);
        }
        final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            if (TUtil.isNotEmpty(adBase.getAdCallToAction())) {
                btnCTA.setText(adBase.getAdCallToAction());
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaFbNative));
                btnCTA.setVisibility(View.VISIBLE);
                clickableViews.add(btnCTA);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
        final View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
        imgAdLogo.setVisibility(View.VISIBLE);
        AdOptionsView adOptions = new AdOptionsView(getContext(), adBase, this);
        NWAd.replaceView(imgAdLogo, adOptions);

        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            // A fresh icon MediaView is created on each render, stored in the inherited adIconView
            // field and made clickable.
            adIconView = new MediaView(getContext());
            NWAd.replaceView(imgAvatar, adIconView);
            if (adIconView != null) {
                clickableViews.add(adIconView);
            }
        }

        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if (imgCover != null) {
            NWAd.replaceView(imgCover, mediaView);
            if (mediaView != null)
                clickableViews.add(mediaView);
        }

        // === Refresh Label Size ===
        btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private final int INITIAL_STATE = 0;

            @Override
            public void onGlobalLayout() {
                int[] size1 = { INITIAL_STATE, INITIAL_STATE };
                int[] size2 = { INITIAL_STATE, INITIAL_STATE };

                tvAdvertiser.getLocationInWindow(size1);
                btnCTA.getLocationInWindow(size2);

                // Initial State
                boolean ctaShown = btnCTA.getVisibility() != View.GONE;
                // Only a button that is not GONE must wait for a positive x; a GONE button lets
                // the listener finish on its first pass.
                if (ctaShown && size2[0] <= 0)
                    return;

                // Reached once per render, either because the button is GONE or because it has
                // been positioned, so the listener detaches before doing its work.
                btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                if (ctaShown) {
                    int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));
                    // For example, a button at x=1000, a label at x=200 and a margin that converts
                    // to 50 px leave 750 px for the label; with the button GONE, the width is left
                    // as laid out.
                    int finalWidth = size2[0] - margin - size1[0];
                    tvAdvertiser.getLayoutParams().width = finalWidth;
                    tvAdvertiser.setWidth(finalWidth);
                }

                // The name is written in both cases, but only when it is non-empty.
                replaceChildTextViews(adBase, tvAdvertiser);
            }

            private void replaceChildTextViews(NativeAdBase adBase, TextView parent) {
                if (parent != null) {
                    if (TUtil.isNotEmpty(adBase.getAdvertiserName()))
                        parent.setText(adBase.getAdvertiserName());
                }
            }
        });

        View wrapperRank = getAdView().findViewById(R.id.wrapperRank);
        // The rank column's layout width is set to 0 on every render, after the other views are
        // filled.
        wrapperRank.getLayoutParams().width = 0;
        registerViewForInteraction(adBase);
    }
}
