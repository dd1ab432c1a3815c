/*
 * Fills the image-viewer ad cell from a NativeAd. onCreateAdView inflates and attaches the layout.
 * renderNativeAdCell then runs after the base class and sets the headline, the call-to-action and
 * the placeholders, collecting tappable views in the inherited clickableViews list before
 * registerViewForInteraction. A one-shot global-layout listener waits for real window positions,
 * then narrows the advertiser label so it stops 25 dp before the ad-logo wrapper and writes the
 * advertiser name into it.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;

import soldelia.forum.app.R;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public class NWFbNativeAdView_CellImageViewer extends NWBaseFbNativeAdView {

    public NWFbNativeAdView_CellImageViewer(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        // Inflated without a parent, so the inflater does not apply the root's layout_ attributes;
        // the view becomes this cell's child through addView and is returned as the ad view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_image_viewer, null);
        addView(view);
        return view;
    }

    @Override
    public void renderNativeAdCell(final NativeAd adBase) {
        super.renderNativeAdCell(adBase);
        // The base call runs first; if the cell is GONE afterwards, nothing below is filled or
        // registered.
        if (getVisibility() == View.GONE) { return; }
        if (adBase.getAdHeadline() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setTextColor(getResources().getColor(R.color.text_grey));
            // getDimension already returns pixels, so the size is applied with COMPLEX_UNIT_PX to
            // avoid scaling it a second time.
            tvSubject.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.imageviewer_ad_title_size));
            tvSubject.setText(adBase.getAdHeadline());
            clickableViews.add(tvSubject);
        }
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

        final TextView tvAdvertiser = (TextView) getAdView().findViewById(R.id.tvUsername);
        if (tvAdvertiser != null) {
            clickableViews.add(tvAdvertiser);
        }

        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if (imgCover != null) {
            // On tablets the cover gets a fixed height of 350 dp converted by DeviceUtil.dp2px; on
            // phones the layout's own height is kept.
            if (DeviceUtil.isTablet(getContext()))
                imgCover.getLayoutParams().height = Math.round(DeviceUtil.dp2px(getContext(), 350));
            NWAd.replaceView(imgCover, mediaView);
            if (mediaView != null)
                clickableViews.add(mediaView);
        }
        final View imgAdLogo = getAdView().findViewById(R.id.imgAdLogo);
        imgAdLogo.setVisibility(View.VISIBLE);
        AdOptionsView adOptions = new AdOptionsView(getContext(), adBase, this);
        NWAd.replaceView(imgAdLogo, adOptions);

        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgAvatar);
        if (imgAvatar != null) {
            // A new MediaView is created for the icon on every render and stored in the inherited
            // adIconView field before it takes the avatar's place; it is not added to
            // clickableViews.
            adIconView = new MediaView(getContext());
            NWAd.replaceView(imgAvatar, adIconView);
        }

        // === Refresh Label Size ===
        getAdView().findViewById(R.id.wrapperViews).setVisibility(View.GONE);
        getAdView().findViewById(R.id.wrapperReply).setVisibility(View.GONE);

        View wrapperAdLogo = getAdView().findViewById(R.id.wrapperAdLogo);
        if (wrapperAdLogo != null) {

            wrapperAdLogo.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                private final int INITIAL_STATE = 0;

                @Override
                public void onGlobalLayout() {
                    // getLocationInWindow fills these arrays with each view's x and y in the
                    // window, so despite their names they hold positions, not sizes.
                    int[] size1 = { INITIAL_STATE, INITIAL_STATE };
                    int[] size2 = { INITIAL_STATE, INITIAL_STATE };

                    tvAdvertiser.getLocationInWindow(size1);
                    wrapperAdLogo.getLocationInWindow(size2);

                    // Initial State
                    if (size2[0] <= 0)
                        return;

                    // Removed only once a positive x is seen, so the resize runs a single time, on
                    // the first pass where the wrapper has been positioned.
                    wrapperAdLogo.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    int margin = Math.round(DeviceUtil.dp2px(getContext(), 25));
                    // The width is the gap from the label's left edge to the wrapper's left edge
                    // minus the margin. For example, a wrapper at x=900, a label at x=120 and a
                    // margin that converts to 50 px give 900 - 50 - 120 = 730 px. Both the layout
                    // params and setWidth receive it.
                    int finalWidth = size2[0] - margin - size1[0];
                    tvAdvertiser.getLayoutParams().width = finalWidth;
                    tvAdvertiser.setWidth(finalWidth);
                    tvAdvertiser.setTextColor(getResources().getColor(R.color.text_grey));

                    replaceChildTextViews(adBase, tvAdvertiser);
                }

                private void replaceChildTextViews(NativeAdBase adBase, TextView parent) {
                    if (parent != null) {
                        if (TUtil.isNotEmpty(adBase.getAdvertiserName()))
                            parent.setText(TUtil.Null2Str(adBase.getAdvertiserName()));
                    }
                }
            });
        }

        registerViewForInteraction(adBase);
    }
}
