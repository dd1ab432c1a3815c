/*
 * Builds an info-bar ad cell from a Huawei native ad. onCreateAdView inflates the cell layout.
 * renderNativeAdCell fills the title, advertiser line and call-to-action button, swaps the cover
 * image for an SDK MediaView, and registers each filled view on a fresh NativeView. The inflated
 * layout is then wrapped in that NativeView, the ad is bound, and the wrapper is attached to this
 * view. Last, the ad-choices icon found in the resulting tree is shrunk and nudged.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWHuaweiNativeAdView_CellInfoBar extends NWBaseHuaweiNativeAdView {
    public NWHuaweiNativeAdView_CellInfoBar(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent, so no container layout params are applied; renderNativeAdCell
        // later adds this view to the NativeView.
        View adView = inflater.inflate(R.layout.cell_flurry_adview_info_bar, null);
        return adView;
    }

    @Override
    public void renderNativeAdCell(NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);
        // The base call runs first and may leave this view hidden; when it is GONE, no NativeView
        // is built and nothing is attached.
        if (getVisibility() == GONE)
            return;

        NativeView nativeView = new NativeView(getContext());
        // The wrapper spans the full width, and its height wraps the inflated cell.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeView.setLayoutParams(lp);

        // Reference to TextView for displaying title.
        if (nativeAd.getTitle() != null) {
            TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getTitle()));
            nativeView.setTitleView(tvSubject);
        }

        // Replace the cover image with the ad's media view.
        ImageView imgCover = getAdView().findViewById(R.id.imgCover);
        MediaView mediaView = new MediaView(getAdView().getContext());
        // The MediaView is registered with the NativeView before it is handed to NWAd.replaceView
        // together with the imgCover placeholder.
        nativeView.setMediaView(mediaView);
        NWAd.replaceView(imgCover, mediaView);

        // Reference to TextView for the advertiser's name.
        TextView tvPreMessage = getAdView().findViewById(R.id.tvPreMessage);
        // The ad source is preferred; the market text is used only when the source is null. When
        // both are null, the view keeps the text and visibility it had after inflation.
        if (tvPreMessage != null) {
            Spanned html = null;
            if (nativeAd.getAdSource() != null)
                html = HtmlUtils.fromHtml(getContext(), nativeAd.getAdSource());
            else if (nativeAd.getMarket() != null)
                html = HtmlUtils.fromHtml(getContext(), nativeAd.getMarket());

            if (html != null) {
                tvPreMessage.setText(html);
                tvPreMessage.setVisibility(VISIBLE);
            }
        }

        // Reference to Button for the call action button
        Button btnCTA = getAdView().findViewById(R.id.btnFbCallToAction);
        // Without call-to-action text the button is hidden rather than shown empty, and only a
        // shown button is registered as the call-to-action view.
        if (btnCTA != null) {
            if (nativeAd.getCallToAction() != null) {
                btnCTA.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getCallToAction()));
                btnCTA.setBackground(getResources().getDrawable(R.drawable.bg_round_huawei_progress_small));
                btnCTA.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
                btnCTA.setVisibility(VISIBLE);
                nativeView.setCallToActionView(btnCTA);
            }
            else
                btnCTA.setVisibility(GONE);
        }

        TextView tvSponsorLabel = getAdView().findViewById(R.id.tvSponsorLabel);
        tvSponsorLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10f);
        // Sponsor label padding is 16 dp on the left, 1 dp on top and bottom, and none on the
        // right, each converted to pixels and truncated by the int cast.
        int padding = (int) DeviceUtil.dp2px(getContext(), 16);
        int paddingInVertical = (int) DeviceUtil.dp2px(getContext(), 1);
        int paddingInHorizontal = 0;
        tvSponsorLabel.setPadding(padding, paddingInVertical, paddingInHorizontal, paddingInVertical);

        // The filled views must sit inside the NativeView when setNativeAd binds the ad, and the
        // wrapper is attached to this view only once bound.
        nativeView.addView(getAdView());
        nativeView.setNativeAd(nativeAd);
        addView(nativeView);

        // The lookup searches this view's whole tree, so it must follow addView above; if no view
        // with this id exists, the adjustments are skipped.
        View choiceIcon = findViewById(R.id.hiad_choices_icon);
        if (choiceIcon != null) {
            // The icon is drawn at 60 percent of its size on both axes.
            choiceIcon.setScaleX(0.6f);
            choiceIcon.setScaleY(0.6f);
            // Only a RelativeLayout parent is adjusted: its padding is cleared, and it is moved 5
            // dip up (negative Y) and 5 dip right.
            if (choiceIcon.getParent() != null && choiceIcon.getParent() instanceof RelativeLayout) {

                RelativeLayout rl = (RelativeLayout) choiceIcon.getParent();
                rl.setPadding(0, 0, 0, 0);
                rl.setTranslationY(TUtil.convertDipToPx(getContext(), -5f));
                rl.setTranslationX(TUtil.convertDipToPx(getContext(), 5f));
            }
        }
    }
}
