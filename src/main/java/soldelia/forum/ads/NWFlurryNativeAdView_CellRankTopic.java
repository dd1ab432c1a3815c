/*
 * Fills the ranked-topic ad cell from a Flurry native ad. onCreateAdView inflates the layout into
 * this view and hides the wrapperViews block. renderNativeAdCell runs the base render and drops
 * the whole cell when isImgDataExist reports false. Otherwise it binds the headline,
 * call-to-action, branding logo, avatar and cover, and sets the rank wrapper's width to 0. The
 * advertiser name is bound in a one-shot layout listener once the call-to-action button has a
 * window position, so its width ends before the button.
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

public class NWFlurryNativeAdView_CellRankTopic extends NWBaseFlurryNativeAdView {
    public NWFlurryNativeAdView_CellRankTopic(Context context, TAdParam param) {
        super(context, param);
    }

    @Override
    public View onCreateAdView() {
        final View cellView =
                LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_rank_topic, this);
        // Hide original views
        View wrapperViews = cellView.findViewById(R.id.wrapperViews);
        if(wrapperViews != null) {
            wrapperViews.setVisibility(GONE);
        }
        return cellView;
    }

    @Override
    public void renderNativeAdCell(final FlurryAdNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // This runs after the base render, so a cell already GONE is not examined for image data.
        if (getVisibility() == View.GONE) {
            return;
        }

        // Hide the ad when it has no image data.
        if(!isImgDataExist(nativeAd)){
            setVisibility(GONE);
            return;
        }

        if(nativeAd.getAsset("headline") != null) {
            TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
            // The text size comes from the thread-list size preference, 18 when unset, so the ad
            // headline matches list text.
            float contentSize = PrefUtil.getFloat(getContext(), IConstant.THREAD_LIST_TEXTVIEW_TEXT_SIZE_KEY, 18);
            tvSubject.setTextSize(contentSize);
            String subject = nativeAd.getAsset("headline").getValue();
            // The headline is capped at two lines with an end ellipsis.
            tvSubject.setMaxLines(2);
            tvSubject.setEllipsize(TextUtils.TruncateAt.END);
            tvSubject.setText(subject);
        }

        final Button btnCallToAction = getAdView().findViewById(R.id.btnFbCallToAction);
        decoCTA(nativeAd, btnCallToAction);

        final TextView tvAdvertiser = getAdView().findViewById(R.id.tvUsername);

        final ImageView imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
        // The logo is made VISIBLE before loading; with neither branding asset, the whole
        // wrapperAdLogo goes GONE, and that view must exist in this layout.
        imgAdLogo.setVisibility(VISIBLE);
        if (nativeAd.getAsset("secHqBrandingLogo") != null) {
            nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else if(nativeAd.getAsset("secBrandingLogo") != null) {
            nativeAd.getAsset("secBrandingLogo").loadAssetIntoView(imgAdLogo);
        } else {
            View wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdLogo);
            wrapperAdLogo.setVisibility(GONE);
        }

        ImageView imgAvatar = getAdView().findViewById(R.id.imgAvatar);
        // The avatar image order is secImage, secOrigImg, secHqImage; with none, it is left
        // unchanged.
        if (imgAvatar != null) {
            if (nativeAd.getAsset("secImage") != null) {
                nativeAd.getAsset("secImage").loadAssetIntoView(imgAvatar);
            } else if(nativeAd.getAsset("secOrigImg") != null) {
                nativeAd.getAsset("secOrigImg").loadAssetIntoView(imgAvatar);
            } else if(nativeAd.getAsset("secHqImage") != null) {
                nativeAd.getAsset("secHqImage").loadAssetIntoView(imgAvatar);
            }
        }

        btnCallToAction.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final int[] txtLocations = new int[2];
                final int[] ctaLocations = new int[2];

                tvAdvertiser.getLocationInWindow(txtLocations);
                btnCallToAction.getLocationInWindow(ctaLocations);
                // A button not yet placed at a positive x keeps the listener registered for
                // another pass.
                if(ctaLocations[0] <= 0){
                    return;
                }

                // The listener is removed after the first real measurement, so the width is fixed
                // once.
                btnCallToAction.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int marginDP = 25;
                int margin = Math.round(DeviceUtil.dp2px(getContext(), marginDP));
                // For example, button x 600, text x 100 and a 50 px margin leave 450 px for the
                // advertiser.
                int wrapperWidth = ctaLocations[0] - margin - txtLocations[0];
                tvAdvertiser.getLayoutParams().width = wrapperWidth;
                tvAdvertiser.setWidth(wrapperWidth);
                if (tvAdvertiser != null) {
                    if (nativeAd.getAsset("source") != null) {
                        // Only a source that ForumHelper.hasAssetValue accepts is shown, on a
                        // single ellipsized line.
                        if(ForumHelper.hasAssetValue(nativeAd, "source")) {
                            String advertiser = nativeAd.getAsset("source").getValue();
                            tvAdvertiser.setSingleLine();
                            tvAdvertiser.setEllipsize(TextUtils.TruncateAt.END);
                            tvAdvertiser.setText(advertiser);
                        }
                    }
                }
            }
        });

        ImageView imgCover = getAdView().findViewById(R.id.imgCover);
        // The cover order is secHqImage, secOrigImg, secImage; with none, the cover here goes GONE
        // rather than INVISIBLE, so it gives up its space.
        if (nativeAd.getAsset("secHqImage") != null) {
            nativeAd.getAsset("secHqImage").loadAssetIntoView(imgCover);
        } else if (nativeAd.getAsset("secOrigImg") != null) {
            nativeAd.getAsset("secOrigImg").loadAssetIntoView(imgCover);
        } else if (nativeAd.getAsset("secImage") != null) {
            nativeAd.getAsset("secImage").loadAssetIntoView(imgCover);
        } else {
            imgCover.setVisibility(GONE);
        }

        // The rank wrapper's width is changed on its existing layout params object, so the 0 px
        // width applies at the next layout pass.
        getAdView().findViewById(R.id.wrapperRank).getLayoutParams().width = 0;
    }
}
