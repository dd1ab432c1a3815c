/*
 * Fills a Flurry native ad into an extended-reading cell that needs an image: an ad failing
 * isImgDataExist hides the whole cell. Otherwise it styles the headline from the thread-list text
 * size preference and passes the button to decoCTA. It then loads the branding logo and shrinks
 * and fills the square cover image.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.ads.FlurryAdNative;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.PrefUtil;

public class NWFlurryNativeAdView_CellExtendedReading extends NWBaseFlurryNativeAdView {

    public NWFlurryNativeAdView_CellExtendedReading(final Context context, final TAdParam param) {
        super(context, param);
    }

    @Override
    public View onCreateAdView() {
        // Inflated with this as root, so the returned view is this container; the info group is
        // hidden once here rather than on each render.
        View vwFlurryNative = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_extended_reading, this);
        View loInfo = vwFlurryNative.findViewById(R.id.loInfo);
        if (loInfo != null)
            loInfo.setVisibility(GONE);
        return vwFlurryNative;
    }

    @Override
    public void renderNativeAdCell(FlurryAdNative nativeAd) {
        super.renderNativeAdCell(nativeAd);
        if (getVisibility() == View.GONE)
            return;

        // Without image data the whole cell is set GONE before anything is filled.
        if (isImgDataExist(nativeAd) == false) {
            setVisibility(GONE);
            return;
        }

        if (nativeAd.getAsset("headline") != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            // Uses the same stored size as thread-list text, 18 when unset, capped at two lines
            // with an ellipsis and 15 dp of right padding.
            float subjectSize = PrefUtil.getFloat(getContext(), IConstant.THREAD_LIST_TEXTVIEW_TEXT_SIZE_KEY, 18f);
            tvSubject.setTextSize(subjectSize);
            String subjectText = nativeAd.getAsset("headline").getValue();
            tvSubject.setMaxLines(2);
            tvSubject.setEllipsize(TextUtils.TruncateAt.END);
            tvSubject.setText(subjectText);
            tvSubject.setPadding(tvSubject.getPaddingLeft(), tvSubject.getPaddingTop(), (int) Math.round(DeviceUtil.dp2px(getContext(), 15)), tvSubject.getPaddingBottom());
        }

        final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        decoCTA(nativeAd, btnCTA);

        ImageView imgAvatarFrame = (ImageView) getAdView().findViewById(R.id.imgAdLogo);
        imgAvatarFrame.setVisibility(View.VISIBLE);
        // Create native UI using the ad metadata.
        if (nativeAd.getAsset("secHqBrandingLogo") != null) {
            nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(imgAvatarFrame);
        } else if (nativeAd.getAsset("secBrandingLogo") != null) {
            nativeAd.getAsset("secBrandingLogo").loadAssetIntoView(imgAvatarFrame);
        } else {
            getAdView().findViewById(R.id.wrapperAdLogo).setVisibility(View.GONE);
        }

        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if (imgCover != null) {
            // The cover becomes a square of 90% of its current layout width: 200 gives 180 by 180.
            // The factor applies to whatever width is already set, so rendering the same view
            // again shrinks it again, from 180 to 162.
            int coverSize = Math.round(imgCover.getLayoutParams().width * 0.9f);
            imgCover.getLayoutParams().width = coverSize;
            imgCover.getLayoutParams().height = coverSize;

            if (nativeAd.getAsset("secImage") != null) {
                nativeAd.getAsset("secImage").loadAssetIntoView(imgCover);
            } else {
                imgCover.setVisibility(View.INVISIBLE);
            }
        }
    }
}
