/*
 * Renders a Vpon native ad into an info-bar cell. onCreateAdView inflates and attaches the layout.
 * After the base-class rendering, renderNativeAdCell fills the title, call-to-action button, body
 * text and cover media, then registers the native ad for interaction. Except for the title, it
 * only touches views it actually finds in the inflated layout.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerio.ads.VponNativeAd;

import soldelia.forum.app.R;
import soldelia.forum.util.TUtil;

public class NWVponNativeAdView_CellInfoBar extends NWBaseVponNativeAdView {

    public NWVponNativeAdView_CellInfoBar(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Inflating with a null parent drops the layout root's layout_ attributes; addView then
        // attaches it with this container's own defaults.
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_info_bar, null);
        this.addView(v);
        return v;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData ad) {
        super.renderNativeAdCell(ad);

        // Skipped when this container is GONE or no ad view exists, so a hidden cell is neither
        // filled nor registered.
        if (this.getVisibility() != View.GONE && getAdView() != null) {
            // Render the info bar cell view.
            if (ad.getTitle() != null) {
                TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
                tvSubject.setText(ad.getTitle());
            }

            Button btnFbCallToAction = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
            if (btnFbCallToAction != null) {
                // With no call-to-action text the button is GONE and its color is not applied in
                // this render.
                if (TUtil.isNotEmpty(ad.getCallToAction())) {
                    btnFbCallToAction.setBackgroundColor(getResources().getColor(R.color.btnCtaVponNative));
                    btnFbCallToAction.setText(ad.getCallToAction());
                    btnFbCallToAction.setVisibility(View.VISIBLE);
                } else {
                    btnFbCallToAction.setVisibility(View.GONE);
                }
            }

            // Message
            if (!TextUtils.isEmpty(ad.getBody())) {
                // Only a non-empty body touches the message view; otherwise its visibility stays
                // as the layout sets it.
                TextView tvMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
                if (tvMessage != null) {
                    tvMessage.setText(ad.getBody());
                    tvMessage.setVisibility(View.VISIBLE);
                }
            }

            final ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
            if (imgCover != null) {
                NWAd.replaceView(imgCover, mediaView);
                mediaView.setNativeAd(nativeAd, ad);
            }

            registerViewForInteraction(nativeAd);
        }
    }

}
