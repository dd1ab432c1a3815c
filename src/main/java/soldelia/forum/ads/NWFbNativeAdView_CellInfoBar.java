/*
 * Fills the info-bar ad cell. onCreateAdView inflates and attaches the layout. renderNativeAdCell,
 * after the base class has run and only if the cell is not GONE, sets the headline,
 * call-to-action, body text, media view and ad options, collecting each tappable view in
 * clickableViews before registerViewForInteraction. No layout-time resizing is done.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;

import soldelia.forum.app.R;
import soldelia.forum.util.TUtil;

public class NWFbNativeAdView_CellInfoBar extends NWBaseFbNativeAdView {

    public NWFbNativeAdView_CellInfoBar(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_info_bar, null);
        addView(view);
        return view;
    }

    @Override
    public void renderNativeAdCell(final NativeAd adBase) {
        super.renderNativeAdCell(adBase);
        if (getVisibility() == View.GONE) { return; }
        if (adBase.getAdHeadline() != null) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(adBase.getAdHeadline());
            clickableViews.add(tvSubject);
        }
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            // An empty call-to-action hides the button entirely, so it is neither shown nor
            // clickable.
            if (TUtil.isNotEmpty(adBase.getAdCallToAction())) {
                btnCTA.setText(adBase.getAdCallToAction());
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaFbNative));
                btnCTA.setVisibility(View.VISIBLE);
                clickableViews.add(btnCTA);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }
        TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
        String body = adBase.getAdBodyText();
        // Body text is shown and made clickable only when non-empty; otherwise the preview keeps
        // its current visibility.
        if (!TextUtils.isEmpty(body)) {
            tvPreMessage.setText(body);
            tvPreMessage.setVisibility(View.VISIBLE);
            clickableViews.add(tvPreMessage);
        }
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if (imgCover != null) {
            // The media view joins the clickable list only when the inherited mediaView field is
            // non-null.
            NWAd.replaceView(imgCover, mediaView);
            if (mediaView != null)
                clickableViews.add(mediaView);
        }
        ViewGroup wrapperAdChoice = (ViewGroup) getAdView().findViewById(R.id.wrapperAdChoice);
        AdOptionsView adOptions = new AdOptionsView(getContext(), adBase, this);
        // Index 0 places the options view before any children the wrapper already has.
        wrapperAdChoice.addView(adOptions, 0);

        // Registration follows every addition to clickableViews above.
        registerViewForInteraction(adBase);

    }
}
