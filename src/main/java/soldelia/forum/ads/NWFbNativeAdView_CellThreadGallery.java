/*
 * Fills a Facebook native ad into a thread-gallery cell. onCreateAdView inflates the cell and adds
 * it under this view. renderNativeAdCell then runs the base render and fills the headline,
 * call-to-action and body text. It places the media, AdChoices and icon views over the layout's
 * placeholders, hides the views and reply wrappers, and registers the ad. The advertiser name is
 * written only from a layout listener, once the button has been placed, so the name can be sized
 * to end before the button.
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

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWFbNativeAdView_CellThreadGallery extends NWBaseFbNativeAdView {

    /**
     * Index of the x coordinate in the two-element arrays filled by getLocationInWindow.
     */
    public static final int DEFAULT_INDEX                = 0;

    public NWFbNativeAdView_CellThreadGallery(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // With a null root, the layout root's layout_ attributes are not applied, and the addView
        // call below attaches it.
        View vwFbAdView = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_thread_gallery, null);
        addView(vwFbAdView);
        return vwFbAdView;
    }

    @Override
    public void renderNativeAdCell(final NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);
        // If this view is GONE after the base render, the cell is left unfilled.
        if (getVisibility() == View.GONE)
            return;

        // === Text Data ===
        if (nativeAd.getAdHeadline() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(nativeAd.getAdHeadline());
        }

        final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            // Only a non-empty call-to-action shows the button and adds it to clickableViews;
            // otherwise the button is GONE, and the layout listener then leaves the name's width
            // alone.
            if (TUtil.isNotEmpty(nativeAd.getAdCallToAction())) {
                btnCTA.setText(nativeAd.getAdCallToAction());
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaFbNative));
                btnCTA.setVisibility(View.VISIBLE);
                clickableViews.add(btnCTA);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }

        // Body text goes in only on a tablet held in portrait, and the preview line is hidden
        // anywhere else. With no body text the preview line keeps its layout state.
        if (nativeAd.getAdBodyText() != null && TUtil.isNotEmpty(nativeAd.getAdBodyText())) {
            TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
            if (tvPreMessage != null) {
                if (DeviceUtil.isTablet(getContext()) && DeviceUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT)
                    tvPreMessage.setText(nativeAd.getAdBodyText());
                else
                    tvPreMessage.setVisibility(View.GONE);
            }
        }

        // === Image Data ===
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
        ImageView imgAdCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if (imgAdCover != null)
            NWAd.replaceView(imgAdCover, mediaView);

        View imgAvatarFrame = getAdView().findViewById(R.id.imgAdLogo);
        imgAvatarFrame.setVisibility(View.VISIBLE);
        // Create native UI using the ad metadata.

        AdOptionsView adOptionsView = new AdOptionsView(getContext(), nativeAd, this);
        // Add the AdChoices icon
        NWAd.replaceView(imgAvatarFrame, adOptionsView);

        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null)
            NWAd.replaceView(imgAvatar, adIconView);

        // Nothing here fills these two groups for an ad, so both are taken out of layout.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(View.GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(View.GONE);

        // Listens on the button's tree because the width below is measured from where the button
        // lands.
        ViewTreeObserver vtAdvertiser = btnCTA.getViewTreeObserver();
        vtAdvertiser.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] llAdvertiserLoc = new int[2];
                int[] llCTALoc        = new int[2];
                tvAdvertiser.getLocationInWindow(llAdvertiserLoc);
                btnCTA.getLocationInWindow(llCTALoc);
                // Until a shown button has a positive x, layout has not placed it yet. The listener
                // stays attached and tries again on the next pass.
                boolean ctaShown = btnCTA.getVisibility() != View.GONE;
                if (ctaShown && llCTALoc[DEFAULT_INDEX] <= 0)
                    return;

                ViewTreeObserver vtAdvertiser = btnCTA.getViewTreeObserver();
                vtAdvertiser.removeGlobalOnLayoutListener(this);
                // With the button shown, the name runs from its own x to 25 dp short of the
                // button. For a button at x=600, a name at x=100 and a gap converting to 50, the
                // name gets 450 px.
                if (ctaShown) {
                    int anotherSpace   = Math.round(DeviceUtil.dp2px(NWFbNativeAdView_CellThreadGallery.this.getContext(), 25));
                    int advertiserW    = llCTALoc[DEFAULT_INDEX] - anotherSpace - llAdvertiserLoc[DEFAULT_INDEX];
                    tvAdvertiser.getLayoutParams().width = advertiserW;
                    tvAdvertiser.setWidth(advertiserW);
                }

                if (tvAdvertiser != null && TUtil.isNotEmpty(nativeAd.getAdvertiserName()))
                    tvAdvertiser.setText(nativeAd.getAdvertiserName());
            }
        });

        // Called last, after every clickable view above has been added to clickableViews.
        registerViewForInteraction(nativeAd);
    }
}
