/*
 * Fills the second post-list ad cell from a Flurry native ad, with its look chosen by mViewType.
 * onCreateAdView reads mViewType from the ad parameter's extra through NativePostListViewType
 * before inflating. renderNativeAdCell uses mViewType to decide whether and how a summary is
 * shown. Headline and summary text follow the user's post-list content size setting, scaled down.
 * The username line carries the advertiser and a sponsored label, and images and the branding logo
 * are bound only when their views exist.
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

import com.flurry.android.ads.FlurryAdNative;

import soldelia.forum.app.R;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class NWFlurryNativeAdView_CellPostList_2 extends NWBaseFlurryNativeAdView {

    // [WARNING] This view index is linked to NativePostListViewType.
    public int mViewType;

    public NWFlurryNativeAdView_CellPostList_2(Context context, TAdParam param) {
        super(context, param);
    }

    @Override
    public View onCreateAdView() {
        mViewType = NativePostListViewType.getViewType(adParam.getExtra());
        final View cellView =
                LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_post_list_2, this);
        return cellView;
    }

    @Override
    public void renderNativeAdCell(FlurryAdNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        if (getVisibility() != View.VISIBLE) {
            return;
        }
        SettingManager setting = SettingManager.getInstance(getContext());
        // Ad text is 90% of the post-list content size; a setting of 20 gives 18.
        float contentSize = setting.getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT) * 0.9f;
        if (nativeAd.getAsset("headline") != null) {
            TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
            String subject = nativeAd.getAsset("headline").getValue();
            tvSubject.setTextSize(contentSize);
            tvSubject.setText(subject);
        }
        if(nativeAd.getAsset("summary") != null) {
            // A summary appears only for view types 1 and 2; other types leave tvPreMessage as the
            // layout has it.
            if( mViewType == 1
            ||  mViewType == 2
            ) {
                TextView tvSummary = getAdView().findViewById(R.id.tvPreMessage);
                if (tvSummary != null) {
                    String summary = nativeAd.getAsset("summary").getValue();
                    // An empty summary hides the view instead of leaving blank space.
                    if (TUtil.isEmpty(summary)) {
                        tvSummary.setVisibility(GONE);
                    } else {
                        tvSummary.setTextSize(contentSize);
                        tvSummary.setText(summary);
                        tvSummary.setVisibility(VISIBLE);
                        // Type 1 shows the summary plain, with a transparent background and no
                        // padding.
                        if (mViewType == 1) {
                            tvSummary.setBackgroundColor(Color.TRANSPARENT);
                            tvSummary.setPadding(0, 0, 0, 0);
                        }
                    }
                }
            }
        }
        Button btnCallToAction = getAdView().findViewById(R.id.btnFbCallToAction);
        decoCTA(nativeAd, btnCallToAction);

        TextView tvUsername = getAdView().findViewById(R.id.tvUsername);
        if (tvUsername != null) {
            if (nativeAd.getAsset("source") != null){
                // The advertiser and the localized sponsored label go on two lines: the source
                // value, a newline, then the sponsored string.
                if (ForumHelper.hasAssetValue(nativeAd, "source")) {
                    String sponsored = getContext().getString(R.string.sponsored);
                    tvUsername.setText(nativeAd.getAsset("source").getValue() + "\n" + sponsored);
                }
            }
        }

        ImageView imgCover = getAdView().findViewById(R.id.imgCover);
        // The cover is optional here; its fallback order is secHqImage, secOrigImg, secImage, and
        // otherwise INVISIBLE.
        if(imgCover != null) {
            if (nativeAd.getAsset("secHqImage") != null) {
                nativeAd.getAsset("secHqImage").loadAssetIntoView(imgCover);
            } else if (nativeAd.getAsset("secOrigImg") != null) {
                nativeAd.getAsset("secOrigImg").loadAssetIntoView(imgCover);
            } else if (nativeAd.getAsset("secImage") != null) {
                nativeAd.getAsset("secImage").loadAssetIntoView(imgCover);
            } else {
                imgCover.setVisibility(INVISIBLE);
            }
        }
        ViewGroup wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdChoice);
        if(wrapperAdLogo != null) {
            // The logo ImageView is added in code at wrap_content size; if no branding logo
            // exists, the whole wrapper is hidden.
            ImageView imgAdLogo = new ImageView(getContext());
            wrapperAdLogo.addView(imgAdLogo, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (nativeAd.getAsset("secHqBrandingLogo") != null) {
                nativeAd.getAsset("secHqBrandingLogo").loadAssetIntoView(imgAdLogo);
            } else if (nativeAd.getAsset("secBrandingLogo") != null) {
                nativeAd.getAsset("secBrandingLogo").loadAssetIntoView(imgAdLogo);
            } else {
                wrapperAdLogo.setVisibility(GONE);
            }
        }

        ImageView imgAvatar = getAdView().findViewById(R.id.imgAvatar);
        // The avatar uses only secImage and turns INVISIBLE without it.
        if (imgAvatar != null) {
            if (nativeAd.getAsset("secImage") != null) {
                nativeAd.getAsset("secImage").loadAssetIntoView(imgAvatar);
            } else {
                imgAvatar.setVisibility(INVISIBLE);
            }
        }
    }
}
