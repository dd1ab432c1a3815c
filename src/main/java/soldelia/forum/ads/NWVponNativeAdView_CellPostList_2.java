/*
 * Renders a Vpon native ad as a post-list entry styled like a user post. onCreateAdView inflates
 * the layout and decodes the view type from the ad parameter's extra. renderNativeAdCell uses that
 * type to decide whether the body appears, and sizes the text from the user's post-list setting.
 * It then fills the call-to-action, a social-context author line, cover media and avatar, and
 * registers the ad.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerio.ads.VponNativeAd;

import soldelia.forum.app.R;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

public class NWVponNativeAdView_CellPostList_2 extends NWBaseVponNativeAdView {

    /**
     * Holds 0 until onCreateAdView sets it; only types 1 and 2 make the body visible.
     */
    public int mViewType;

    public NWVponNativeAdView_CellPostList_2(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_post_list_2, null);
        this.addView(v);

        // Must be set before renderNativeAdCell runs, since rendering branches on it.
        mViewType = NativePostListViewType.getViewType(adParam.getExtra());

        return v;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData ad) {
        super.renderNativeAdCell(ad);

        if (this.getVisibility() == View.VISIBLE && getAdView() != null) {
            SettingManager setting = SettingManager.getInstance(getContext());
            // Ad text is 90% of the user's post-list content size: a setting of 18 gives 16.2,
            // which setTextSize reads as scaled pixels.
            float textSize = setting.getTextSize(SettingManager.TextSizeType.POST_LIST_CONTENT) * 0.9f;

            // Render the Post list cell view.
            if (ad.getTitle() != null) {
                TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
                if (tvSubject != null) {
                    tvSubject.setTextSize(textSize);
                    tvSubject.setText(ad.getTitle());
                }
            }

            if (ad.getBody() != null && TUtil.isNotEmpty(ad.getBody())) {
                // Types 1 and 2 show the body, and type 1 also drops the message's background and
                // padding; other types leave the message as the layout defines it.
                if (mViewType == 1 ||
                        mViewType == 2) {
                    TextView tvMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
                    if (tvMessage != null) {
                        tvMessage.setTextSize(textSize);
                        tvMessage.setText(ad.getBody());
                        tvMessage.setVisibility(View.VISIBLE);

                        if (mViewType == 1) {
                            tvMessage.setBackgroundColor(Color.TRANSPARENT);
                            tvMessage.setPadding(0,0,0,0);
                        }
                    }
                }
            }

            Button btnFbCallToAction = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
            if (btnFbCallToAction != null) {
                if (TUtil.isNotEmpty(ad.getCallToAction())) {
                    btnFbCallToAction.setText(ad.getCallToAction());
                    btnFbCallToAction.setBackgroundColor(getResources().getColor(R.color.btnCtaVponNative));
                    btnFbCallToAction.setVisibility(View.VISIBLE);
                } else {
                    btnFbCallToAction.setVisibility(View.GONE);
                }
            }

            TextView tvAuthor = (TextView) getAdView().findViewById(R.id.tvUsername);
            if (tvAuthor != null && TUtil.isNotEmpty(ad.getSocialContent())) {
                // The author line puts the social context above the localized sponsored label;
                // without social context the current text stays.
                String socialContent = ad.getSocialContent() + "\n" +
                        getContext().getString(R.string.sponsored);

                tvAuthor.setText(socialContent);
            }

            final ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
            if (imgCover != null) {
                NWAd.replaceView(imgCover, mediaView);
                mediaView.setNativeAd(nativeAd, ad);
                // After binding, the media view is passed to NWAd.adjustPostListMediaViewSize for
                // this list's sizing.
                NWAd.adjustPostListMediaViewSize(mediaView);
            }

            ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
            if (imgAvatar != null) {
                if (ad.getIcon() != null && TUtil.isNotEmpty(ad.getIcon().getUrl())) {
                    NWAd.downloadAndDisplayImage(ad.getIcon().getUrl(),
                            imgAvatar,
                            -1);
                } else {
                    // A missing icon hides the avatar with GONE, so neighbouring views take its
                    // space.
                    imgAvatar.setVisibility(View.GONE);
                }
            }

            registerViewForInteraction(nativeAd);
        }
    }
}
