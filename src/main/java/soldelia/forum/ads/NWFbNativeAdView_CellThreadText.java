/*
 * Fills a Facebook native ad into a text thread-list cell. renderNativeAdCell runs the base
 * render, sets the headline and call-to-action, and puts the AdChoices view on the logo
 * placeholder. It then shows the media in a 50 dp reaction slot, hides the info group and
 * registers the ad. The headline, the button and the media view join clickableViews when present.
 * A layout listener writes the advertiser name once the button is placed, narrowing the name so it
 * stops before the button.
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

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWFbNativeAdView_CellThreadText extends NWBaseFbNativeAdView {

    /**
     * Index of the x coordinate in getLocationInWindow's two-element arrays.
     */
    public static final int DEFAULT_INDEX                = 0;

    public NWFbNativeAdView_CellThreadText(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // A null root means the layout root's layout_ attributes are ignored; addView attaches it
        // here.
        View vwFbAdView = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_thread_list, null);
        addView(vwFbAdView);
        return vwFbAdView;
    }

    @Override
    public void renderNativeAdCell(final NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);
        // A view left GONE by the base render is logged and not filled.
        if (getVisibility() == View.GONE) {
            TUtil.log(NWAdManager.TAG, "Thread gone !!!");
            return;
        }
        TUtil.log(NWAdManager.TAG, "Render Ad Cell (Thread list - text)");

        // === Text Data ===
        if (nativeAd.getAdHeadline() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(nativeAd.getAdHeadline());
            clickableViews.add(tvSubject);
        }

        final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            // An empty call-to-action hides the button, and the layout listener then sets the name
            // without resizing it.
            if (TUtil.isNotEmpty(nativeAd.getAdCallToAction())) {
                btnCTA.setText(nativeAd.getAdCallToAction());
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaFbNative));
                btnCTA.setVisibility(View.VISIBLE);
                clickableViews.add(btnCTA);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }

        // === Image Data ===
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);

        View imgAvatarFrame = getAdView().findViewById(R.id.imgAdLogo);
        imgAvatarFrame.setVisibility(View.VISIBLE);
        // Create native UI using the ad metadata.

        AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, this);
        // Add the AdChoices icon
        NWAd.replaceView(imgAvatarFrame, adOptionsView);

        ImageView imgReaction = (ImageView) getAdView().findViewById(R.id.imgReaction);
        if (imgReaction != null) {
            // The reaction slot is forced to 50 dp square before it is passed to replaceView with
            // mediaView. The reaction wrapper is shown only when this slot exists.
            imgReaction.getLayoutParams().width = (int)DeviceUtil.dp2px(getContext(), 50) ;
            imgReaction.getLayoutParams().height = (int)DeviceUtil.dp2px(getContext(), 50);

            NWAd.replaceView(imgReaction, mediaView);
            if (mediaView != null)
                clickableViews.add(mediaView);

            View wrapReaction = getAdView().findViewById(R.id.wrapperPostReaction);
            if (wrapReaction != null)
                wrapReaction.setVisibility(View.VISIBLE);
        }

        View loInfo = getAdView().findViewById(R.id.loInfo);
        // The info group is hidden for every ad rendered here.
        loInfo.setVisibility(View.GONE);

        ViewTreeObserver vtAdvertiser = btnCTA.getViewTreeObserver();
        vtAdvertiser.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] llAdvertiserLoc = new int[2];
                int[] llCTALoc        = new int[2];
                tvAdvertiser.getLocationInWindow(llAdvertiserLoc);
                btnCTA.getLocationInWindow(llCTALoc);
                // With the button GONE there is nothing to fit against, so the listener is removed
                // at once and only the name text is set.
                if (btnCTA.getVisibility() == View.GONE) {
                    btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (TUtil.isNotEmpty(nativeAd.getAdvertiserName()))
                        tvAdvertiser.setText(nativeAd.getAdvertiserName());
                    return;
                }
                // A shown button at x 0 or less has not been placed yet, so the listener stays and
                // retries on the next layout pass.
                if (llCTALoc[DEFAULT_INDEX] <= 0)
                    return;

                ViewTreeObserver vtAdvertiser = btnCTA.getViewTreeObserver();
                vtAdvertiser.removeGlobalOnLayoutListener(this);
                int anotherSpace   = Math.round(DeviceUtil.dp2px(NWFbNativeAdView_CellThreadText.this.getContext(), 25));
                // Example: a button at x=600, a name at x=100 and a 25 dp gap converting to 50 px
                // leave the name 450 px wide.
                int advertiserW    = llCTALoc[DEFAULT_INDEX] - anotherSpace - llAdvertiserLoc[DEFAULT_INDEX];
                tvAdvertiser.getLayoutParams().width = advertiserW;
                tvAdvertiser.setWidth(advertiserW);

                if (tvAdvertiser != null && TUtil.isNotEmpty(nativeAd.getAdvertiserName()))
                    tvAdvertiser.setText(nativeAd.getAdvertiserName());
            }
        });

        // Called last, after clickableViews has been filled above.
        registerViewForInteraction(nativeAd);
    }
}
