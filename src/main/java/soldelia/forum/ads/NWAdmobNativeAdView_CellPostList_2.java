/*
 * Renders an AdMob native ad as a post-list row whose look depends on a view type, and wraps it in
 * a NativeAdView. onCreateAdView reads the view type from the ad param's extra before inflating.
 * renderNativeAdCell uses that type to decide whether the body shows and how it is styled, and
 * scales the headline and body text from the user's post-list text size. Assets are registered on
 * the wrapper, the layout is attached and registered as the body view, and then the ad is set.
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

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

public class NWAdmobNativeAdView_CellPostList_2 extends NWBaseAdmobNativeAdView {
    /**
     * Set in onCreateAdView and read in renderNativeAdCell. It keeps Java's default of 0 if
     * onCreateAdView has not run, and 0 shows no body.
     */
    public int mViewType;

    public NWAdmobNativeAdView_CellPostList_2(Context context, TAdParam ap) {
        super(context, ap);
    }

    @Override
    public View onCreateAdView() {
        // The view type is taken from the ad param's extra and stored before the layout is
        // inflated. Only the values 1 and 2 change rendering.
        mViewType = NativePostListViewType.getViewType(mAdParam.getExtra());
        return LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_post_list_2, null);
    }

    @Override
    public void renderNativeAdCell(final NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);

        if ( getVisibility() != View.VISIBLE ) return;

        NativeAdView nativeAdView = new NativeAdView(getContext());
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The size is 90% of the post-list content setting; for example, a setting of 16 gives
        // 14.4. setTextSize(float) treats this value as sp for both the headline and the body.
        float contentTextSize = SettingManager.getInstance(getContext()).getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT) * 0.9f;

        // 1. Subject
        if ( nativeAd.getHeadline() != null ) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            if ( tvSubject != null ) {
                String strSubject = nativeAd.getHeadline();
                tvSubject.setTextSize(contentTextSize);
                tvSubject.setText(HtmlUtils.fromHtml(getContext(), strSubject));
                nativeAdView.setHeadlineView(tvSubject);
            }
        }

        // 5. Body, only for view types 1 and 2
        if ( nativeAd.getBody() != null
                && TUtil.isNotEmpty(nativeAd.getBody())
                && ( mViewType == 1 || mViewType == 2)) {
            // A body that is null or empty, or any view type other than 1 or 2, leaves
            // tvPreMessage as the layout set it. Type 1 also clears the background and padding so
            // the body runs inline, while type 2 keeps the layout's styling.
            TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
            if ( tvPreMessage != null ) {
                String strPreMessage = nativeAd.getBody();
                tvPreMessage.setTextSize(contentTextSize);
                tvPreMessage.setText(HtmlUtils.fromHtml(getContext(), strPreMessage));
                tvPreMessage.setVisibility(View.VISIBLE);
                if ( mViewType == 1 ) {
                    tvPreMessage.setBackgroundColor(Color.TRANSPARENT);
                    tvPreMessage.setPadding(0, 0, 0, 0);
                }
            }
        }

        // 6. CallToAction Button
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if ( btnCTA != null ) {
            // TUtil.isNotEmpty means an empty call-to-action hides the button. The text is set as
            // plain text, not passed through HtmlUtils.fromHtml.
            if ( TUtil.isNotEmpty(nativeAd.getCallToAction()) ) {
                btnCTA.setText(nativeAd.getCallToAction());
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaAdmobNative));
                btnCTA.setVisibility(View.VISIBLE);
                nativeAdView.setCallToActionView(btnCTA);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }

        // 8. Username
        TextView tvUsername = (TextView) getAdView().findViewById(R.id.tvUsername);
        // The text is the name, a newline, then the sponsored string. When both advertiser and
        // store are present, the store line is written last and replaces the advertiser line.
        if ( tvUsername != null && nativeAd.getAdvertiser() != null ) {
            tvUsername.setText(nativeAd.getAdvertiser() + "\n" + getContext().getString(R.string.sponsored));
            nativeAdView.setAdvertiserView(tvUsername);
        }
        if ( tvUsername != null && nativeAd.getStore() != null ) {
            tvUsername.setText(nativeAd.getStore() + "\n" + getContext().getString(R.string.sponsored));
            nativeAdView.setStoreView(tvUsername);
        }

        // 2. Main Image
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        // Media is added only if the layout has imgCover. After the swap,
        // NWAd.adjustPostListMediaViewSize is applied to the new MediaView.
        if ( imgCover != null ) {
            MediaView nativeAdIcon = new MediaView(getAdView().getContext());
            nativeAdView.setMediaView(nativeAdIcon);
            NWAd.replaceView(imgCover, nativeAdIcon);
            NWAd.adjustPostListMediaViewSize((MediaView) nativeAdIcon);
        }

        // 3. Avatar Image
        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if ( imgAvatar != null ) {
            if ( nativeAd.getIcon() != null ) {
                // The icon's drawable is set directly rather than downloaded from its URI. Without
                // an icon, the avatar is made invisible with zero width.
                imgAvatar.setImageDrawable(nativeAd.getIcon().getDrawable());
                nativeAdView.setIconView(imgAvatar);
            } else {
                imgAvatar.setVisibility(View.INVISIBLE);
                imgAvatar.getLayoutParams().width=0;
            }
        }

        // setNativeAd comes after the layout is attached and registered as the body view, so every
        // asset view is known to the SDK first.
        nativeAdView.addView(getAdView());
        nativeAdView.setBodyView(getAdView());
        nativeAdView.setNativeAd(nativeAd);

        addView(nativeAdView);
    }

}
