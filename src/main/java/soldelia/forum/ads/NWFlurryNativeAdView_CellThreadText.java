/*
 * Renders a Flurry native ad into a text thread-list cell. onCreateAdView inflates the list layout
 * into this view and hides its loInfo block. renderNativeAdCell hides the whole cell when the ad
 * has no image data. Otherwise it tints the root, sets the headline at the user's list text size,
 * and fills the CTA, branding logo and avatar. After layout, it sizes the advertiser name so the
 * name ends before the CTA button.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.PrefUtil;

import unnamed.ForumHelper;

public class NWFlurryNativeAdView_CellThreadText extends NWBaseFlurryNativeAdView {

    public static final int DEFAULT_VALUE = 0;

    public NWFlurryNativeAdView_CellThreadText(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Inflating with this view as root attaches the layout and returns this view, so loInfo is
        // searched for among its children.
        View adView = LayoutInflater.from(this.getContext()).inflate(R.layout.cell_flurry_adview_thread_list, this);
        View loInfo = adView.findViewById(R.id.loInfo);
        if (loInfo != null) {
            // Hidden once at creation, so renderNativeAdCell never has to deal with it.
            loInfo.setVisibility(GONE);
        }
        return adView;
    }

    @Override
    public void renderNativeAdCell(FlurryAdNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        if (getVisibility() == GONE) {
            return;
        }

        // An ad without image data collapses the cell to GONE and returns before any asset is
        // read.
        if (!NWBaseFlurryNativeAdView.isImgDataExist(nativeAd)) {
            setVisibility(GONE);
            return;
        } else {
            // This root id comes from a different R class than the other ids; it is null-checked,
            // so layouts without it are just left untinted.
            View root = getAdView().findViewById(soldelia.ad.R.id.root);
            if (root != null) {
                root.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
            }
        }

        // Title (headline)
        if (nativeAd.getAsset("headline") != null) {
            TextView tvSubject = (TextView) this.getAdView().findViewById(R.id.tvSubject);
            // The size comes from the stored thread-list text size, or 18 when none is stored;
            // setTextSize with a bare float treats the value as sp.
            tvSubject.setTextSize(PrefUtil.getFloat(this.getContext(), IConstant.THREAD_LIST_TEXTVIEW_TEXT_SIZE_KEY, 18f));
            String head = nativeAd.getAsset("headline").getValue();
            // The headline is capped at two lines, with an ellipsis at the end of the second.
            tvSubject.setMaxLines(2);
            tvSubject.setEllipsize(TextUtils.TruncateAt.END);
            tvSubject.setText(head);
        }

        final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        decoCTA(nativeAd, btnCTA);

        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);

        // When neither branding logo exists, the whole wrapperAdLogo is hidden, and the logo image
        // is left visible inside it.
        final ImageView imgAdLogo = (ImageView) this.getAdView().findViewById(R.id.imgAdLogo);
        imgAdLogo.setVisibility(VISIBLE);
        if (nativeAd.getAsset("secHqBrandingLogo") != null) {
            nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else if (nativeAd.getAsset("secBrandingLogo") != null) {
            nativeAd.getAsset("secBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else {
            getAdView().findViewById(R.id.wrapperAdLogo).setVisibility(GONE);
        }

        // The avatar tries secImage, then secOrigImg, then secHqImage; unlike the logo, it has no
        // else branch, so with none of them it keeps its layout content and stays visible.
        final ImageView imgAvatar = (ImageView) this.getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            if (nativeAd.getAsset("secImage") != null) {
                nativeAd.getAsset("secImage").loadAssetIntoView(imgAvatar);
            } else if (nativeAd.getAsset("secOrigImg") != null) {
                nativeAd.getAsset("secOrigImg").loadAssetIntoView(imgAvatar);
            } else if (nativeAd.getAsset("secHqImage") != null) {
                nativeAd.getAsset("secHqImage").loadAssetIntoView(imgAvatar);
            }
        }

        // Window positions exist only after layout, which is why the advertiser width is set in
        // this callback.
        btnCTA.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] locationSource = new int[2];
                int[] locationCTA = new int[2];
                tvAdvertiser.getLocationInWindow(locationSource);
                btnCTA.getLocationInWindow(locationCTA);
                // While the CTA has no positive x it is treated as unplaced, and the listener
                // waits for a later layout pass.
                if (locationCTA[0] <= 0) {
                    return;
                }
                // Unregistered after the first valid position, so the width is applied once.
                btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Limit the advertiser text so it ends before the CTA button
                int padding = Math.round(DeviceUtil.dp2px(getContext(), 25));
                // If dp2px gives 50 for 25, a CTA at 900 and an advertiser at 200 leave 650 pixels
                // for the advertiser text.
                int valueDes = locationCTA[0] - padding - locationSource[0];
                tvAdvertiser.getLayoutParams().width = valueDes;
                tvAdvertiser.setWidth(valueDes);
                // Without a source value, the width is still narrowed but the text keeps whatever
                // the layout set.
                if (tvAdvertiser != null && nativeAd.getAsset("source") != null && ForumHelper.hasAssetValue(nativeAd, "source")) {
                    tvAdvertiser.setSingleLine();
                    tvAdvertiser.setEllipsize(TextUtils.TruncateAt.END);
                    tvAdvertiser.setText(nativeAd.getAsset("source").getValue());
                }
            }
        });

    }

}
