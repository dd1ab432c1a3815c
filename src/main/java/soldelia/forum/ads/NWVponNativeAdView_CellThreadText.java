/*
 * Renders a Vpon native ad into a text-only thread-list cell. renderNativeAdCell logs, fills the
 * title, call-to-action and advertiser icon, and hides loInfo and the ad logo. It then attaches a
 * global-layout listener that sizes the advertiser label against the call-to-action button and
 * writes the social context, and finally registers the ad. No cover media is bound here, and a
 * GONE or view-less container is only logged.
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

public class NWVponNativeAdView_CellThreadText extends NWBaseVponNativeAdView {

    public static final int DEFAULT_VALUE = 0;

    public NWVponNativeAdView_CellThreadText(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_thread_list, null);
        this.addView(v);
        return v;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData ad) {
        super.renderNativeAdCell(ad);

        // Rendering is skipped, with a log line, when the container is GONE or has no ad view.
        if (this.getVisibility() != View.GONE && getAdView() != null) {
            TUtil.log(NWAdManager.TAG, "Render Ad Cell (Thread list - text)");

            // Render the Thread list cell view.
            if (ad.getTitle() != null) {
                TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
                tvSubject.setText(ad.getTitle());
            }

            Button btnFbCallToAction = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
            if (btnFbCallToAction != null) {
                if (TUtil.isNotEmpty(ad.getCallToAction())) {
                    btnFbCallToAction.setText(ad.getCallToAction());
                    btnFbCallToAction.setVisibility(View.VISIBLE);
                } else {
                    btnFbCallToAction.setVisibility(View.GONE);
                }
            }

            // tvUsername is the advertiser label that the listener below resizes and re-texts.
            final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
            ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
            if (imgAvatar != null) {
                if (ad.getIcon() != null && TUtil.isNotEmpty(ad.getIcon().getUrl())) {
                    NWAd.downloadAndDisplayImage(ad.getIcon().getUrl(),
                            imgAvatar,
                            -1);
                } else {
                    // INVISIBLE keeps the avatar's slot so the label keeps its position; the image
                    // view is then passed to TUtil.recycleImageView.
                    imgAvatar.setVisibility(View.INVISIBLE);
                    TUtil.recycleImageView(imgAvatar);
                }
            }

            // loInfo is hidden on every render and nothing in this class shows it again.
            getAdView().findViewById(R.id.loInfo).setVisibility(View.GONE);

            View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
            if (imgAdLogo != null) {
                imgAdLogo.setVisibility(View.GONE);
            }

            // Global layout fires after each layout pass; the listener detaches itself once the
            // button is GONE or has a positive x, so the resize happens once.
            btnFbCallToAction.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int[] ctaLocation = new int[2];
                            int[] tvAdvLocation = new int[2];
                            tvAdvertiser.getLocationInWindow(tvAdvLocation);
                            btnFbCallToAction.getLocationInWindow(ctaLocation);

                            // With the button GONE there is nothing to fit against; the label
                            // keeps its layout width and only its text changes.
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
                            // The label ends 25 dp before the button: button x=900, label x=150
                            // and 75 px of margin give 900 - 75 - 150 = 675 px.
                            int desiredWidth = ctaLocation[0] - marginEnd - tvAdvLocation[0];

                            tvAdvertiser.getLayoutParams().width = desiredWidth;
                            // Writing the layout param and calling setWidth keep the parent's size
                            // and the TextView's min and max width in agreement.
                            tvAdvertiser.setWidth(desiredWidth);

                            adjustTvAdvertiser(ad, tvAdvertiser);
                        }
                    });

            registerViewForInteraction(nativeAd);
        } else {
            TUtil.log(NWAdManager.TAG, "Thread gone !!!");
        }
    }

    /**
     * Only a non-empty social context replaces the label text; otherwise the current text stays.
     */
    private void adjustTvAdvertiser(VponNativeAd.NativeAdData ad, TextView tvAdvertiser) {
        // We force override the "Social Context" as the Name of the advertiser
        if (tvAdvertiser != null && TUtil.isNotEmpty(ad.getSocialContent())) {
            tvAdvertiser.setText(ad.getSocialContent());
        }
    }

}
