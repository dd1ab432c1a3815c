/*
 * Fills the "mine" list ad cell. onCreateAdView inflates and attaches the layout and hides its
 * time label. renderNativeAdCell, after the base class has run, hides the divider and sets the
 * headline and call-to-action. It then hands the ad-logo and gid placeholders to NWAd.replaceView
 * with an AdOptionsView and the inherited adIconView. A one-shot global-layout listener on the
 * call-to-action button sizes the forum-name label, which shows the advertiser name, so that it
 * ends 25 dp before the button. registerViewForInteraction is called last.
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
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWFbNativeAdView_CellMine extends NWBaseFbNativeAdView {

    public NWFbNativeAdView_CellMine(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_mine, null);
        addView(view);
        View tvTime = view.findViewById(R.id.tvTime);
        if (tvTime != null)
            tvTime.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void renderNativeAdCell(final NativeAd adBase) {
        super.renderNativeAdCell(adBase);
        if (getVisibility() == View.GONE) { return; }

        View cellDivider = getAdView().findViewById(R.id.cellDivider);
        if (cellDivider != null) {
            cellDivider.setVisibility(View.GONE);
        }
        if (adBase.getAdHeadline() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            // The headline is set but, unlike the button, is not added to clickableViews.
            tvSubject.setText(adBase.getAdHeadline());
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
        // The forum-name label is reused for the advertiser name and is captured by the layout
        // listener below.
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvForumName);

        final View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
        imgAdLogo.setVisibility(View.VISIBLE);
        AdOptionsView adOptions = new AdOptionsView(getContext(), adBase, this);
        NWAd.replaceView(imgAdLogo, adOptions);

        ImageView imgGid = (ImageView) getAdView().findViewById(R.id.imgGid);
        if (imgGid != null) {
            // adIconView is not created here; whatever the inherited field holds at this point is
            // used.
            NWAd.replaceView(imgGid, adIconView);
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
                // A GONE button has no meaningful position, so the listener removes itself at once
                // and only sets the name, leaving the label's width unchanged.
                if (btnCTA.getVisibility() == View.GONE) {
                    btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    replaceChildTextViews(adBase, tvAdvertiser);
                    return;
                }

                // Initial State
                if (size2[0] <= 0)
                    return;

                // Removed on the first pass where the button has a positive x, which makes the
                // resize one-shot.
                btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));
                // For example, a button at x=800, a label at x=100 and a margin that converts to
                // 50 px give a width of 650 px.
                int finalWidth = size2[0] - margin - size1[0];
                tvAdvertiser.getLayoutParams().width = finalWidth;
                tvAdvertiser.setWidth(finalWidth);

                replaceChildTextViews(adBase, tvAdvertiser);
            }

            private void replaceChildTextViews(NativeAdBase adBase, TextView parent) {
                if (parent != null) {
                    if (TUtil.isNotEmpty(adBase.getAdvertiserName())) {
                        // Allowing two lines lets a long name wrap inside the narrowed label.
                        parent.setMaxLines(2);
                        parent.setText(adBase.getAdvertiserName());
                    }
                }
            }
        });

        registerViewForInteraction(adBase);
    }
}
