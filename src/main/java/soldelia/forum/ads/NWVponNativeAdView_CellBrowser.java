/*
 * Vpon native ad cell for the browser list. It inflates its layout, then renderNativeAdCell fills
 * the title, call-to-action button, body, media view and icon from the ad data. It also hides the
 * view and reply counts and the ad logo, and registers nativeAd for interaction. After the first
 * layout pass in which the ad-logo wrapper has a positive x, the advertiser text is resized to end
 * 25 dp before it and filled with the social content. Rendering follows the base render and stops
 * when this view is gone or has no ad view.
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

import com.evrerio.ads.VponNativeAd;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWVponNativeAdView_CellBrowser extends NWBaseVponNativeAdView {
    public static final int cellViewType = 0;

    public NWVponNativeAdView_CellBrowser(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Inflated without a parent and then added to this view, so this view becomes its parent.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_browser, null);
        addView(view);
        return view;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData nativeAdData) {
        super.renderNativeAdCell(nativeAdData);
        // The base render runs first; the rest is skipped when the cell is gone or no ad view was
        // created.
        if(getVisibility()==GONE || getAdView() == null){
            return;
        }
        // tvSubject must exist in the layout; a null title leaves its current text.
        if (nativeAdData.getTitle() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(nativeAdData.getTitle());
        }
        Button btnFbCallToAction = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnFbCallToAction != null) {
            String calltoAction_str = nativeAdData.getCallToAction();
            // An empty call to action hides the button; otherwise it gets the Vpon button colour
            // and the text.
            if (TUtil.isNotEmpty(calltoAction_str)) {
                btnFbCallToAction.setBackgroundColor(getResources().getColor(R.color.btnCtaVponNative));
                btnFbCallToAction.setText(nativeAdData.getCallToAction());
                btnFbCallToAction.setVisibility(VISIBLE);
            } else {
                btnFbCallToAction.setVisibility(GONE);
            }
        }
        if(nativeAdData.getBody() != null){
            TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
            if(tvPreMessage != null) {
                // The body is shown only on tablets in portrait and hidden elsewhere; with a null
                // body the field is left unchanged.
                if (DeviceUtil.isTablet(getContext()) && DeviceUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                    tvPreMessage.setText(nativeAdData.getBody());
                } else {
                    tvPreMessage.setVisibility(GONE);
                }
            }
        }
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
        // Set MediaView
        final ImageView imgMediaCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if(imgMediaCover != null) {
            // The cover placeholder is swapped for the base class's mediaView, which then receives
            // nativeAd and the data.
            NWAd.replaceView(imgMediaCover, mediaView);
            mediaView.setNativeAd(nativeAd, nativeAdData);
        }
        // Set Icon
        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar!=null) {
            // Without an icon URL, the avatar goes INVISIBLE so it still takes up its space, and
            // its image is recycled.
            if(nativeAdData.getIcon() != null && TUtil.isNotEmpty(nativeAdData.getIcon().getUrl())){
                NWAd.downloadAndDisplayImage(nativeAdData.getIcon().getUrl(), imgAvatar, -1);
            }else{
                imgAvatar.setVisibility(INVISIBLE);
                TUtil.recycleImageView(imgAvatar);
            }
        }
        // These two lookups are not null-checked, so the layout must contain both views.
        getAdView().findViewById(R.id.wrapperViews).setVisibility(GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(GONE);

        View adLogoView = getAdView().findViewById(R.id.imgAdLogo);
        if(adLogoView != null) {
            adLogoView.setVisibility(GONE);
        }
        // Reset Advertiser Position
        final View wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdLogo);
        if(wrapperAdLogo != null) {
            wrapperAdLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // runs after layout, once the on-screen positions are known
                    int[] location = new int[2];
                    int[] location2 = new int[2];
                    tvAdvertiser.getLocationInWindow(location);
                    wrapperAdLogo.getLocationInWindow(location2);
                    // The listener returns early until the logo wrapper has a positive x, then
                    // removes itself so the width is set once. Example: advertiser at x 40, logo
                    // at x 600, and 25 dp = 75 px at density 3 give a width of 600 - 75 - 40 =
                    // 485.
                    if (location2[0] > 0) {
                        wrapperAdLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        return;
                    }
                    int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));
                    int width = location2[0] - margin - location[0];
                    tvAdvertiser.getLayoutParams().width = width;
                    tvAdvertiser.setWidth(width);
                    // Text is replaced only when the social content is non-empty; otherwise the
                    // layout's text stays.
                    if (tvAdvertiser != null && TUtil.isNotEmpty(nativeAdData.getSocialContent())) {
                        tvAdvertiser.setText(TUtil.Null2Str(nativeAdData.getSocialContent()));
                    }
                }
            });
        }
        // Registered after all fields are set, whether or not the layout listener has fired yet.
        registerViewForInteraction(nativeAd);
    }
}
