/*
 * Fills a Flurry native ad into a browser cell. onCreateAdView inflates the layout straight into
 * this view. renderNativeAdCell sets the headline and summary text, hands the call-to-action
 * button to decoCTA, and loads cover, branding logo and avatar images from the first asset
 * present. It also hides the views and reply wrappers. A layout listener later narrows the
 * advertiser name to end before the button and sets it from the source asset.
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

import com.flurry.android.ads.FlurryAdNative;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;

import unnamed.ForumHelper;

public class NWFlurryNativeAdView_CellBrowser extends NWBaseFlurryNativeAdView {

    /**
     * Index of the x coordinate in getLocationInWindow's arrays.
     */
    public static final int DEFAULT_INDEX                = 0;

    public NWFlurryNativeAdView_CellBrowser(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Inflating with this as root attaches the layout here and returns this view itself, not
        // the layout's root.
        View vwFlurryAdView = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_browser, this);
        return vwFlurryAdView;
    }

    @Override
    public void renderNativeAdCell(final FlurryAdNative nativeAd) {
        super.renderNativeAdCell(nativeAd);
        if (getVisibility() == View.GONE)
            return;

        if (nativeAd.getAsset("headline") != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(nativeAd.getAsset("headline").getValue());
        }
        // The summary is shown only on a tablet in portrait and hidden otherwise; with no summary
        // asset the preview line keeps its layout state.
        if (nativeAd.getAsset("summary") != null) {
            TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
            if (tvPreMessage != null) {
                if (DeviceUtil.isTablet(getContext()) && DeviceUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT)
                    tvPreMessage.setText(nativeAd.getAsset("summary").getValue());
                else
                    tvPreMessage.setVisibility(View.GONE);
            }
        }

        final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        decoCTA(nativeAd, btnCTA);
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
        final ImageView imgAdCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        // The cover falls back from secHqImage to secOrigImg to secImage. With none of them the
        // cover turns INVISIBLE and keeps its space.
        if (nativeAd.getAsset("secHqImage") != null) {
            nativeAd.getAsset("secHqImage").loadAssetIntoView(imgAdCover);
        } else if (nativeAd.getAsset("secOrigImg") != null) {
            nativeAd.getAsset("secOrigImg").loadAssetIntoView(imgAdCover);
        } else if (nativeAd.getAsset("secImage") != null) {
            nativeAd.getAsset("secImage").loadAssetIntoView(imgAdCover);
        } else {
            imgAdCover.setVisibility(View.INVISIBLE);
        }

        ImageView imgAvatarFrame = (ImageView) getAdView().findViewById(R.id.imgAdLogo);
        View wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdLogo);
        imgAvatarFrame.setVisibility(View.VISIBLE);
        // Create native UI using the ad metadata.
        if (nativeAd.getAsset("secHqBrandingLogo") != null) {
            nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(imgAvatarFrame);
        } else if (nativeAd.getAsset("secBrandingLogo") != null) {
            nativeAd.getAsset("secBrandingLogo").loadAssetIntoView(imgAvatarFrame);
        } else {
            wrapperAdLogo.setVisibility(View.GONE);
        }

        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            // The avatar reuses secImage, the last cover fallback.
            if (nativeAd.getAsset("secImage") != null)
                nativeAd.getAsset("secImage").loadAssetIntoView(imgAvatar);
            else
                imgAvatar.setVisibility(View.INVISIBLE);
        }

        ViewTreeObserver vtAdvertiser = btnCTA.getViewTreeObserver();
        vtAdvertiser.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] llAdvertiserLoc = new int[2];
                int[] llCTALoc        = new int[2];
                tvAdvertiser.getLocationInWindow(llAdvertiserLoc);
                btnCTA.getLocationInWindow(llCTALoc);
                // Until the button has a positive x it has not been placed, so the listener stays
                // and retries on the next pass.
                if (llCTALoc[DEFAULT_INDEX] <= 0)
                    return;

                ViewTreeObserver vtAdvertiser = btnCTA.getViewTreeObserver();
                vtAdvertiser.removeGlobalOnLayoutListener(this);
                int anotherSpace   = Math.round(DeviceUtil.dp2px(NWFlurryNativeAdView_CellBrowser.this.getContext(), 25));
                // A button at x=600, a name at x=100 and a 25 dp gap converting to 50 px give a
                // 450 px name.
                int advertiserW    = llCTALoc[DEFAULT_INDEX] - anotherSpace - llAdvertiserLoc[DEFAULT_INDEX];
                tvAdvertiser.getLayoutParams().width = advertiserW;
                tvAdvertiser.setWidth(advertiserW);

                // The name is set only when the source asset exists and ForumHelper.hasAssetValue
                // accepts it.
                if (tvAdvertiser != null && nativeAd.getAsset("source") != null && ForumHelper.hasAssetValue(nativeAd, "source"))
                    tvAdvertiser.setText(nativeAd.getAsset("source").getValue());
            }
        });

        // These run before any layout pass can call the listener, so the button is positioned with
        // both wrappers already gone.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(View.GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(View.GONE);
    }
}
