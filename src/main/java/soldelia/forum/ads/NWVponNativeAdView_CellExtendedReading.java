/*
 * Vpon native ad cell for the extended-reading list. After the base render and the check for
 * visibility and an ad view, it sets the title with 15 dp of right padding and shows or hides the
 * call-to-action button. It puts the ad icon into a cover image shrunk to a square, hides the ad
 * logo and registers nativeAd for interaction. Unlike the browser cell it uses no media view and
 * no layout listener.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerio.ads.VponNativeAd;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWVponNativeAdView_CellExtendedReading extends NWBaseVponNativeAdView {
    public NWVponNativeAdView_CellExtendedReading(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Inflated without a parent and then added to this view, so this view becomes its parent.
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_extended_reading, null);
        addView(view);
        return view;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData nativeAdData) {
        super.renderNativeAdCell(nativeAdData);
        if(getVisibility()==GONE || getAdView() == null){
            return;
        }
        TUtil.log(NWAdManager.TAG, "Render Ad Cell (Extended Reading)");
        if (nativeAdData.getTitle() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            String adSubjectStr = nativeAdData.getTitle();
            // Only the right padding changes; the other three sides keep their current values.
            tvSubject.setPadding(tvSubject.getPaddingLeft(), tvSubject.getPaddingTop(), Math.round(DeviceUtil.dp2px(getContext(), 15)), tvSubject.getPaddingBottom());
            tvSubject.setText(adSubjectStr);
        }
        Button btnFbCallToAction = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnFbCallToAction != null) {
            String calltoAction_str = nativeAdData.getCallToAction();
            // An empty call to action hides the button; otherwise it shows the text with no colour
            // change.
            if (TUtil.isNotEmpty(calltoAction_str)) {
                btnFbCallToAction.setText(nativeAdData.getCallToAction());
                btnFbCallToAction.setVisibility(VISIBLE);
            } else {
                btnFbCallToAction.setVisibility(GONE);
            }
        }

        ImageView imgMediaCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if (imgMediaCover!=null) {
            // Scales whatever width is current to 90% and uses it for both sides; for example, 200
            // px becomes a 180 by 180 square.
            int w = Math.round(imgMediaCover.getLayoutParams().width*0.90f);
            imgMediaCover.getLayoutParams().width = w;
            imgMediaCover.getLayoutParams().height = w;
            // The icon, not a media view, fills the cover; with no URL the cover goes INVISIBLE
            // and its image is recycled.
            if(nativeAdData.getIcon() != null && TUtil.isNotEmpty(nativeAdData.getIcon().getUrl())){
                NWAd.downloadAndDisplayImage(nativeAdData.getIcon().getUrl(), imgMediaCover, -1);
            }else{
                imgMediaCover.setVisibility(INVISIBLE);
                TUtil.recycleImageView(imgMediaCover);
            }
        }
        View adLogoView = getAdView().findViewById(R.id.imgAdLogo);
        if(adLogoView != null) {
            adLogoView.setVisibility(GONE);
        }
        // Registered after all fields are set.
        registerViewForInteraction(nativeAd);
    }
}
