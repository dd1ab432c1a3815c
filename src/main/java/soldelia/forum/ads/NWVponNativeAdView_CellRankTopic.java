/*
 * Renders a Vpon native ad into a rank-topic cell. onCreateAdView inflates the layout and hides
 * wrapperViews. renderNativeAdCell fills the title, call-to-action, advertiser icon and cover
 * media, zeroes the rank wrapper's width, hides the ad logo and registers the ad. A global-layout
 * listener on the button waits for a real position. It then fits the advertiser label between the
 * label's left edge and the button, and writes the social context through adjustTvAdvertiser.
 */
package soldelia.forum.ads;

import android.content.Context;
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

public class NWVponNativeAdView_CellRankTopic extends NWBaseVponNativeAdView {

    /**
     * Width in pixels written into the rank wrapper's layout params during rendering.
     */
    public static final int DEFAULT_VALUE = 0;

    public NWVponNativeAdView_CellRankTopic(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_rank_topic, null);
        this.addView(v);

        View wrapperViews = v.findViewById(R.id.wrapperViews);
        if (wrapperViews != null) {
            wrapperViews.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData ad) {
        super.renderNativeAdCell(ad);

        // Nothing is filled or registered when this container is GONE or has no ad view.
        if (this.getVisibility() != View.GONE && getAdView() != null) {
            // Render the Rank Topic cell view.
            if (ad.getTitle() != null) {
                TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
                tvSubject.setText(ad.getTitle());
            }

            final Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
            if (btnCTA != null) {
                if (TUtil.isNotEmpty(ad.getCallToAction())) {
                    btnCTA.setText(ad.getCallToAction());
                    btnCTA.setVisibility(View.VISIBLE);
                } else {
                    btnCTA.setVisibility(View.GONE);
                }
            }

            // tvUsername doubles as the advertiser label; the listener below sizes it and swaps in
            // the social context.
            final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
            ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
            if (imgAvatar != null) {
                if (ad.getIcon() != null && TUtil.isNotEmpty(ad.getIcon().getUrl())) {
                    NWAd.downloadAndDisplayImage(ad.getIcon().getUrl(),
                            imgAvatar,
                            -1);
                } else {
                    // INVISIBLE keeps the avatar's space so the label keeps its position; the
                    // image view is then passed to TUtil.recycleImageView.
                    imgAvatar.setVisibility(View.INVISIBLE);
                    TUtil.recycleImageView(imgAvatar);
                }
            }

            ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
            if (imgCover != null) {
                NWAd.replaceView(imgCover, mediaView);
                mediaView.setNativeAd(nativeAd, ad);
            }

            // Runs on each layout pass until it removes itself, either when the button is GONE or
            // once the shown button has a positive x.
            btnCTA.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int[] ctaLocation = new int[2];
                            int[] tvAdvLocation = new int[2];
                            tvAdvertiser.getLocationInWindow(tvAdvLocation);
                            btnCTA.getLocationInWindow(ctaLocation);

                            // An x of 0 or less means a shown button is not laid out yet; the
                            // listener stays attached for the next pass.
                            boolean ctaShown = btnCTA.getVisibility() != View.GONE;
                            if (ctaShown && ctaLocation[0] <= 0) {
                                return; // still not ready, wait for next layout update.
                            }

                            btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Only a shown button bounds the label. Example: button x=900, label
                            // x=150 and 25 dp converting to 75 px give 900 - 75 - 150 = 675 px.
                            if (ctaShown) {
                                // Dynamic adjust the length of the Advertiser view
                                int marginEnd = Math.round(DeviceUtil.dp2px(getContext(), 25));
                                int desiredWidth = ctaLocation[0] - marginEnd - tvAdvLocation[0];

                                tvAdvertiser.getLayoutParams().width = desiredWidth;
                                // Setting both the layout param and setWidth keeps the parent's
                                // layout size and the TextView's min and max width equal.
                                tvAdvertiser.setWidth(desiredWidth);
                            }

                            // Runs on both paths, so the social context replaces the label text
                            // whether or not the width changed.
                            adjustTvAdvertiser(ad, tvAdvertiser);
                        }
                    });

            View wrapper = getAdView().findViewById(R.id.wrapperRank);
            // Written straight into the existing layout params, so it takes effect when the
            // wrapper is next laid out.
            wrapper.getLayoutParams().width = DEFAULT_VALUE;

            View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
            if (imgAdLogo != null) {
                imgAdLogo.setVisibility(View.GONE);
            }

            registerViewForInteraction(nativeAd);
        }
    }

    /**
     * Leaves the label's text untouched when the social context is empty.
     */
    private void adjustTvAdvertiser(VponNativeAd.NativeAdData ad, TextView tvAdvertiser) {
        // We force override the "Social Context" as the Name of the advertiser
        if (tvAdvertiser != null && TUtil.isNotEmpty(ad.getSocialContent())) {
            tvAdvertiser.setText(ad.getSocialContent());
        }
    }

}
