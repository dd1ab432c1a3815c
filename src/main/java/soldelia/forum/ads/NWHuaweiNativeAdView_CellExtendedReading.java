/*
 * Renders a Huawei native ad into an extended-reading cell. It uses only the title, media and
 * call-to-action, registers each with a NativeView created on each render, then nests the
 * unattached layout in that NativeView and binds the ad. There are no icon, advertiser or
 * background steps, unlike the other Huawei cells.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.DeviceUtil;

public class NWHuaweiNativeAdView_CellExtendedReading extends NWBaseHuaweiNativeAdView {

    public NWHuaweiNativeAdView_CellExtendedReading(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // A null root leaves the layout unattached until it is added to the NativeView below.
        return LayoutInflater.from(this.getContext()).inflate(R.layout.cell_flurry_adview_extended_reading, null);
    }

    @Override
    public void renderNativeAdCell(NativeAd ad) {
        super.renderNativeAdCell(ad);

        if (getVisibility() == GONE) {
            return;
        }

        NativeView nativeView = new NativeView(this.getContext());
        nativeView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        if (ad.getTitle() != null) {
            TextView tvTitle = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvTitle.setText(HtmlUtils.fromHtml(getContext(), ad.getTitle()));
            // Only the right padding changes: it becomes 15 dp in pixels, rounded, while the other
            // three sides keep the layout's values.
            tvTitle.setPadding(
                tvTitle.getPaddingLeft(), tvTitle.getPaddingTop(),
                Math.round(DeviceUtil.dp2px(getContext(), 15)), tvTitle.getPaddingBottom()
            );
            nativeView.setTitleView(tvTitle);
        }

        ImageView imgCover = (ImageView) this.getAdView().findViewById(R.id.imgCover);
        MediaView mediaView = new MediaView(this.getAdView().getContext());
        // The MediaView is registered first, then handed to NWAd.replaceView along with the cover
        // image.
        nativeView.setMediaView(mediaView);
        NWAd.replaceView(imgCover, mediaView);

        Button btnCTA = (Button) this.getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            // Without CTA text the button is GONE and is not registered with the NativeView.
            if (ad.getCallToAction() != null) {
                btnCTA.setText(HtmlUtils.fromHtml(getContext(), ad.getCallToAction()));
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaHuaweiNative));
                btnCTA.setVisibility(VISIBLE);
                nativeView.setCallToActionView(btnCTA);
            } else {
                btnCTA.setVisibility(GONE);
            }
        }

        super.updateSponsorLabel();

        // Order matters: nest the layout, bind the ad to the registered views, then attach the
        // NativeView to this view.
        nativeView.addView(getAdView());
        nativeView.setNativeAd(ad);
        addView(nativeView);
    }

}
