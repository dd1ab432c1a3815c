/*
 * Renders a Vpon native ad into a thread-gallery cell and serves as the base of the post-list
 * variant, which inflates its own layout. renderNativeAdCell first requires cover image data and
 * hides the whole cell without it. Otherwise it fills the title, call-to-action, body (portrait
 * tablets only), cover media and avatar. It also hides wrapperViews, wrapperReply and the ad logo,
 * then registers the ad. A global-layout listener on the button narrows the advertiser label to
 * end 25 dp before it and writes the social context.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerio.ads.VponNativeAd;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWVponNativeAdView_CellThreadGallery extends NWBaseVponNativeAdView {

    public static final int DEFAULT_VALUE = 0;

    public NWVponNativeAdView_CellThreadGallery(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Subclasses replace this layout, so every lookup in renderNativeAdCell runs against
        // whichever layout was inflated.
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_thread_gallery, null);
        this.addView(v);
        return v;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData ad) {
        super.renderNativeAdCell(ad);

        // Renders only when this container is not GONE and an ad view exists.
        if (this.getVisibility() != View.GONE && getAdView() != null) {
            // Checked before anything is filled, so a cell without cover data is hidden and never
            // registered for interaction.
            if (!isImageDataExist(ad.getCoverImage())) {
                // Cover Image is a must,  hide the Ad  if not image is failed to loaded !!
                setVisibility(GONE);
                return;
            }

            // Render the Thread list cell view.
            if (ad.getTitle() != null) {
                TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
                tvSubject.setText(ad.getTitle());
            }

            Button btnFbCallToAction = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
            if (btnFbCallToAction != null) {
                // The color is set before the text check, so it applies even when the button ends
                // up GONE.
                btnFbCallToAction.setBackgroundColor(getResources().getColor(R.color.btnCtaVponNative));

                if (TUtil.isNotEmpty(ad.getCallToAction())) {
                    btnFbCallToAction.setText(ad.getCallToAction());
                    btnFbCallToAction.setVisibility(View.VISIBLE);
                } else {
                    btnFbCallToAction.setVisibility(View.GONE);
                }
            }

            // The message is only shown on tablets in portrait mode.
            if (ad.getBody() != null && TUtil.isNotEmpty(ad.getBody())) {
                // An empty or missing body skips this block, leaving the message view as the
                // layout defines it.
                TextView tvMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
                if (tvMessage != null) {
                    if (DeviceUtil.isTablet(getContext()) &&
                            DeviceUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {

                        tvMessage.setText(ad.getBody());
                    } else {
                        tvMessage.setVisibility(View.GONE);
                    }
                }
            }

            // tvUsername serves as the advertiser label that the listener below resizes and
            // rewrites.
            final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
            ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
            if (imgCover != null) {
                // NWAd.replaceView receives the cover placeholder and the inherited mediaView,
                // which is then bound to the native ad and this ad's data.
                NWAd.replaceView(imgCover, mediaView);
                mediaView.setNativeAd(nativeAd, ad);
            }

            ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
            if (imgAvatar != null) {
                if (ad.getIcon() != null && TUtil.isNotEmpty(ad.getIcon().getUrl())) {
                    NWAd.downloadAndDisplayImage(ad.getIcon().getUrl(),
                            imgAvatar,
                            -1);
                } else {
                    // INVISIBLE keeps the avatar's space; the image view is then passed to
                    // TUtil.recycleImageView.
                    imgAvatar.setVisibility(View.INVISIBLE);
                    TUtil.recycleImageView(imgAvatar);
                }
            }

            getAdView().findViewById(R.id.wrapperViews).setVisibility(GONE);
            getAdView().findViewById(R.id.wrapperReply).setVisibility(GONE);

            View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
            if (imgAdLogo != null) {
                imgAdLogo.setVisibility(View.GONE);
            }

            // Waits for real window positions by staying attached across layout passes until one
            // of its two exits removes it.
            btnFbCallToAction.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int[] ctaLocation = new int[2];
                            int[] tvAdvLocation = new int[2];
                            tvAdvertiser.getLocationInWindow(tvAdvLocation);
                            btnFbCallToAction.getLocationInWindow(ctaLocation);

                            // A hidden button has no position to measure against; keep the
                            // advertiser width from the layout.
                            if (btnFbCallToAction.getVisibility() == View.GONE) {
                                btnFbCallToAction.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                adjustTvAdvertiser(ad, tvAdvertiser);
                                return;
                            }

                            if (ctaLocation[0] <= 0) {
                                return; // still not ready, wait for next layout update.
                            }

                            btnFbCallToAction.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Dynamic adjust the length of the Advertiser view
                            int marginEnd = Math.round(DeviceUtil.dp2px(getContext(), 25));
                            // Example: button at x=900, label at x=150 and 25 dp converting to 75
                            // px give a label width of 900 - 75 - 150 = 675 px.
                            int desiredWidth = ctaLocation[0] - marginEnd - tvAdvLocation[0];

                            tvAdvertiser.getLayoutParams().width = desiredWidth;
                            // setWidth fixes the TextView's own min and max width to the value the
                            // parent reads from the layout params.
                            tvAdvertiser.setWidth(desiredWidth);

                            adjustTvAdvertiser(ad, tvAdvertiser);
                        }
                    });

            registerViewForInteraction(nativeAd);
        }
    }

    /**
     * An empty social context leaves the label's current text in place.
     */
    private void adjustTvAdvertiser(VponNativeAd.NativeAdData ad, TextView tvAdvertiser) {
        // We force override the "Social Context" as the Name of the advertiser
        if (tvAdvertiser != null && TUtil.isNotEmpty(ad.getSocialContent())) {
            tvAdvertiser.setText(ad.getSocialContent());
        }
    }

}
