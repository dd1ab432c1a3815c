/*
 * Renders a Vpon native ad into a cell built like the user's own list entries. The layout is
 * inflated with its time view hidden. renderNativeAdCell fills the title, call-to-action and
 * advertiser icon, hides the divider and ad logo, and registers the ad. The advertiser label sits
 * before the button, so its width is fixed only after layout. A global-layout listener on the
 * button measures both views' window positions, then writes the social context through
 * adjustTvAdvertiser.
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

public class NWVponNativeAdView_CellMine extends NWBaseVponNativeAdView {

    public static final int DEFAULT_VALUE = 0;

    public NWVponNativeAdView_CellMine(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_mine, null);
        this.addView(v);

        // No render step touches tvTime, so it stays hidden for the life of this view.
        View tvTime = v.findViewById(R.id.tvTime);
        if (tvTime != null) {
            tvTime.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData ad) {
        super.renderNativeAdCell(ad);

        // Rendering runs only while this container is not GONE and an ad view exists.
        if (this.getVisibility() != View.GONE && getAdView() != null) {
            // Hide divider
            View divider = getAdView().findViewById(R.id.cellDivider);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }

            // Render the My cell view.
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

            // tvForumName is reused as the advertiser label; the listener below resizes it and
            // replaces its text.
            final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvForumName);
            ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgGid);
            if (imgAvatar != null) {
                if (ad.getIcon() != null && TUtil.isNotEmpty(ad.getIcon().getUrl())) {
                    NWAd.downloadAndDisplayImage(ad.getIcon().getUrl(),
                            imgAvatar,
                            -1);
                } else {
                    // INVISIBLE keeps the avatar's space so the label beside it does not shift;
                    // the image view is then passed to TUtil.recycleImageView.
                    imgAvatar.setVisibility(View.INVISIBLE);
                    TUtil.recycleImageView(imgAvatar);
                }
            }

            // Global layout fires on every layout pass. The listener stays attached until it finds
            // the button GONE or at a positive x, then removes itself so the width is set once.
            btnCTA.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int[] ctaLocation = new int[2];
                            int[] tvAdvLocation = new int[2];
                            tvAdvertiser.getLocationInWindow(tvAdvLocation);
                            btnCTA.getLocationInWindow(ctaLocation);
                            // A GONE button gives no position to fit against, so the label keeps
                            // its layout width and only its text changes.
                            if (btnCTA.getVisibility() == View.GONE) {
                                btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                adjustTvAdvertiser(ad, tvAdvertiser);
                                return;
                            }

                            if (ctaLocation[0] <= 0) {
                                return; // still not ready, wait for next layout update.
                            }

                            btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            // Dynamic adjust the length of the Advertiser view
                            int marginEnd = Math.round(DeviceUtil.dp2px(getContext(), 25));
                            // The label ends 25 dp before the button. Example: button at x=900,
                            // label at x=150 and a margin of 75 px give 900 - 75 - 150 = 675 px.
                            int desiredWidth = ctaLocation[0] - marginEnd - tvAdvLocation[0];

                            tvAdvertiser.getLayoutParams().width = desiredWidth;
                            // setWidth pins the TextView's min and max width to the same value the
                            // layout param gives its parent.
                            tvAdvertiser.setWidth(desiredWidth);

                            // Change the original ForumName TextView to Social content
                            adjustTvAdvertiser(ad, tvAdvertiser);
                        }
                    });

            View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
            if (imgAdLogo != null) {
                imgAdLogo.setVisibility(View.GONE);
            }

            registerViewForInteraction(nativeAd);
        }
    }

    /**
     * Shows the social context in the advertiser label over up to two lines; an empty social
     * context leaves the current text.
     */
    private void adjustTvAdvertiser(VponNativeAd.NativeAdData ad, TextView tvAdvertiser) {
        // We force override the "Social Context" as the Name of the advertiser
        if (tvAdvertiser != null && TUtil.isNotEmpty(ad.getSocialContent())) {
            tvAdvertiser.setMaxLines(2);
            tvAdvertiser.setText(ad.getSocialContent());
        }
    }

}
