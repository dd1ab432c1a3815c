/*
 * Fills a post-list ad cell whose look depends on a view type. onCreateAdView inflates the layout
 * and reads mViewType from the ad parameter's extra through NativePostListViewType, so it must run
 * before renderNativeAdCell. Rendering, after the base class and only while VISIBLE, sizes the
 * headline and body from the stored post-list content text size. It sets the call-to-action,
 * advertiser label, media view, ad options and icon, collects tappable views in clickableViews,
 * adjusts the media view size and registers the ad.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;

import soldelia.forum.app.R;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

public class NWFbNativeAdView_CellPostList_2 extends NWBaseFbNativeAdView {

    /**
     * Decided at inflation: types 1 and 2 show the body text, and type 1 also drops its background
     * and padding; other values leave the body preview untouched.
     */
    public int mViewType;

    public NWFbNativeAdView_CellPostList_2(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_post_list_2, null);
        addView(view);
        mViewType = NativePostListViewType.getViewType(adParam.getExtra());
        return view;
    }

    @Override
    public void renderNativeAdCell(final NativeAd adBase) {
        super.renderNativeAdCell(adBase);
        if (getVisibility() != View.VISIBLE) { return; }

        // Ad text is 90% of the post-list content size; for example, a setting of 16 gives 14.4,
        // which setTextSize(float) treats as sp.
        float textSize = SettingManager.getInstance(getContext()).getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT)
                * 0.9F;

        // Subject
        if (adBase.getAdHeadline() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            if (tvSubject != null) {
                String subject = adBase.getAdHeadline();
                tvSubject.setTextSize(textSize);
                tvSubject.setText(subject);
                clickableViews.add(tvSubject);
            }
        }
        // Set PreMessage
        if (adBase.getAdBodyText() != null && TUtil.isNotEmpty(adBase.getAdBodyText())) {
            if (mViewType == 1 || mViewType == 2) {
                TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
                if (tvPreMessage != null) {
                    String message = adBase.getAdBodyText();
                    tvPreMessage.setTextSize(textSize);
                    tvPreMessage.setText(message);
                    tvPreMessage.setVisibility(View.VISIBLE);
                    if (mViewType == 1) {
                        // Type 1 shows the body flush, without the preview's background or
                        // padding.
                        tvPreMessage.setBackgroundColor(Color.TRANSPARENT);
                        tvPreMessage.setPadding(0, 0, 0, 0);
                    }
                }
            }
        }
        // CallToAction
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            if (TUtil.isNotEmpty(adBase.getAdCallToAction())) {
                btnCTA.setText(adBase.getAdCallToAction());
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaFbNative));
                btnCTA.setVisibility(View.VISIBLE);
                clickableViews.add(btnCTA);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }
        // AdvertiserName
        TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
        if (tvAdvertiser != null) {
            // The advertiser name and the localized sponsored label share one view, on two lines.
            tvAdvertiser.setText(adBase.getAdvertiserName() + "\n" + getContext().getString(R.string.sponsored));
            clickableViews.add(tvAdvertiser);
        }
        // MediaView
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if (imgCover != null) {
            NWAd.replaceView(imgCover, mediaView);
            if (mediaView != null)
                clickableViews.add(mediaView);
        }
        // AdOption
        ViewGroup wrapperAdChoice = (ViewGroup) getAdView().findViewById(R.id.wrapperAdChoice);
        if (wrapperAdChoice != null) {
            AdOptionsView adOptions = new AdOptionsView(getContext(), adBase, this);
            // Appended after any existing children of the wrapper, and skipped when the layout has
            // no wrapper.
            wrapperAdChoice.addView(adOptions);
        }
        // AdIcon
        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            // The icon placeholder is handed over with the inherited adIconView; no new icon view
            // is created here.
            NWAd.replaceView(imgAvatar, adIconView);
        }
        // The media size is adjusted after mediaView has been placed, just before registration.
        NWAd.adjustPostListMediaViewSize(mediaView);
        registerViewForInteraction(adBase);
    }
}
