/*
 * Renders a Huawei native ad as a post-list cell whose layout variant comes from the ad
 * parameters. onCreateAdView records the variant in mViewType and inflates the layout.
 * renderNativeAdCell scales text to the user's post-list size, then fills the title, description,
 * call-to-action, advertiser text, media view and avatar, registering each on a new NativeView.
 * The filled layout is then wrapped in the NativeView, bound to the ad and attached to this view.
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

import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

public class NWHuaweiNativeAdView_CellPostList_2 extends NWBaseHuaweiNativeAdView {
    /**
     * This layout variant is read from the ad parameters' extra in onCreateAdView, and
     * renderNativeAdCell depends on it. If onCreateAdView has not run, it stays 0 and no
     * description is shown.
     */
    public int mViewType;

    public NWHuaweiNativeAdView_CellPostList_2(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        mViewType = NativePostListViewType.getViewType(mAdParam.getExtra());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View adView = inflater.inflate(R.layout.cell_flurry_adview_post_list_2, null);
        return adView;
    }

    @Override
    public void renderNativeAdCell(NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);
        // This check returns for INVISIBLE as well as GONE, so only a fully visible view gets a
        // NativeView.
        if (getVisibility() != VISIBLE)
            return;

        NativeView nativeView = new NativeView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeView.setLayoutParams(lp);

        SettingManager suh = SettingManager.getInstance(getContext());
        float textSize = suh.getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT);
        // Ad text is 90 percent of the user's post-list content size: a setting of 20 gives 18,
        // which setTextSize applies in scaled pixels.
        textSize *= 0.9f;

        // Reference to TextView for displaying title.
        if (nativeAd.getTitle() != null) {
            TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
            if (tvSubject != null) {
                String str = nativeAd.getTitle();
                tvSubject.setTextSize(textSize);
                tvSubject.setText(HtmlUtils.fromHtml(getContext(), str));
                nativeView.setTitleView(tvSubject);
            }
        }

        // Reference to TextView for displaying description.
        if (nativeAd.getDescription() != null && TUtil.isNotEmpty(nativeAd.getDescription())) {
            // Only variants 1 and 2 show the description. Variant 1 also drops the view's
            // background and padding.
            if (mViewType == 1 || mViewType == 2) {
                TextView tvPreMessage = getAdView().findViewById(R.id.tvPreMessage);
                if (tvPreMessage != null) {
                    String str = nativeAd.getDescription();
                    tvPreMessage.setTextSize(textSize);
                    tvPreMessage.setText(HtmlUtils.fromHtml(getContext(), str));
                    tvPreMessage.setVisibility(VISIBLE);
                    if (mViewType == 1) {
                        tvPreMessage.setBackgroundColor(Color.TRANSPARENT);
                        tvPreMessage.setPadding(0, 0, 0, 0);
                    }
                }
            }
        }

        // Reference to Button for the call action button
        Button btnCTA = getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            // The call-to-action text is set as given, not parsed as HTML the way the title is.
            if (TUtil.isNotEmpty(nativeAd.getCallToAction())) {
                btnCTA.setText(nativeAd.getCallToAction());
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaHuaweiNative));
                btnCTA.setVisibility(VISIBLE);
                nativeView.setCallToActionView(btnCTA);
            }
            else
                btnCTA.setVisibility(GONE);
        }

        // Reference to TextView for the advertiser's name.
        TextView tvAdvertiser = getAdView().findViewById(R.id.tvUsername);
        if (tvAdvertiser != null && nativeAd.getAdSource() != null) {
            // The advertiser line is the source name, a line break, and the localised sponsored
            // label. If market text is also present, the next block overwrites this, and the view
            // is registered for both.
            tvAdvertiser.setText(nativeAd.getAdSource() + "\n" + getContext().getString(R.string.sponsored));
            nativeView.setAdSourceView(tvAdvertiser);
        }

        if (tvAdvertiser != null && nativeAd.getMarket() != null) {
            tvAdvertiser.setText(nativeAd.getMarket() + "\n" + getContext().getString(R.string.sponsored));
            nativeView.setMarketView(tvAdvertiser);
        }

        // Replace the cover image with the ad's media view.
        ImageView imgCover = getAdView().findViewById(R.id.imgCover);
        // The MediaView is registered and placed via NWAd.replaceView before
        // NWAd.adjustPostListMediaViewSize is applied to it.
        if (imgCover != null) {
            MediaView mediaView = new MediaView(getAdView().getContext());
            nativeView.setMediaView(mediaView);
            NWAd.replaceView(imgCover, mediaView);
            NWAd.adjustPostListMediaViewSize(mediaView);
        }

        // Reference to ImageView for the advertiser's logo.
        ImageView imgAvatar = getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            if (nativeAd.getIcon() != null) {
                // The icon's drawable is set directly with no download. Without an icon, the
                // avatar is hidden and its width zeroed so it takes no space.
                imgAvatar.setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeView.setIconView(imgAvatar);
            } else {
                imgAvatar.setVisibility(INVISIBLE);
                imgAvatar.getLayoutParams().width = 0;
            }
        }

        // Filled views go inside the NativeView before setNativeAd binds them, and the wrapper is
        // attached only afterwards.
        nativeView.addView(getAdView());
        nativeView.setNativeAd(nativeAd);
        addView(nativeView);
    }
}
