/*
 * Vpon native ad cell for the image viewer. It follows the browser cell but styles the title grey
 * at a size from the image-viewer dimension, makes the cover 350 dp tall on tablets and shows no
 * body text. After the base render and the check for visibility and an ad view, it fills the
 * title, button, media view and icon, then hides the counts and ad logo. A one-time layout
 * listener sizes the grey advertiser text to end 25 dp before the logo wrapper. nativeAd is
 * registered for interaction last.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.util.TypedValue;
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

public class NWVponNativeAdView_CellImageViewer extends NWBaseVponNativeAdView {
    public static final int cellViewType = 0;

    public NWVponNativeAdView_CellImageViewer(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Inflated without a parent and then added to this view, so this view becomes its parent.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_image_viewer, null);
        addView(view);
        return view;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData nativeAdData) {
        super.renderNativeAdCell(nativeAdData);
        if(getVisibility()==GONE || getAdView() == null){
            return;
        }
        if (nativeAdData.getTitle() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setTextColor(getResources().getColor(R.color.text_grey));
            // Uses COMPLEX_UNIT_PX because getDimension already returns pixels, so the size is not
            // scaled a second time.
            tvSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.imageviewer_ad_title_size));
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
        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
        // Set MediaView
        final ImageView imgMediaCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if(imgMediaCover != null) {
            // On tablets the cover height is forced to 350 dp (1050 px at density 3) before it is
            // swapped for mediaView, which takes over these layout params.
            if (DeviceUtil.isTablet(getContext())) {
                imgMediaCover.getLayoutParams().height = Math.round(DeviceUtil.dp2px(getContext(), 350));
            }
            NWAd.replaceView(imgMediaCover, mediaView);
            mediaView.setNativeAd(nativeAd, nativeAdData);
        }
        // Set Icon
        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar!=null) {
            // Without an icon URL, the avatar goes INVISIBLE so it keeps its space, and its image
            // is recycled.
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
                    // The listener waits for a layout pass in which the logo wrapper has a
                    // positive x, then removes itself. For example, 600 - 75 (25 dp at density 3)
                    // - 40 gives a width of 485.
                    if (location2[0] > 0) {
                        wrapperAdLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        return;
                    }
                    int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));
                    int width = location2[0] - margin - location[0];
                    tvAdvertiser.getLayoutParams().width = width;
                    tvAdvertiser.setWidth(width);
                    // The grey colour is applied even when no social content replaces the text.
                    tvAdvertiser.setTextColor(getResources().getColor(R.color.text_grey));
                    if (tvAdvertiser != null && TUtil.isNotEmpty(nativeAdData.getSocialContent())) {
                        tvAdvertiser.setText(TUtil.Null2Str(nativeAdData.getSocialContent()));
                    }
                }
            });
        }
        registerViewForInteraction(nativeAd);
    }
}
