/*
 * Renders an AdMob native ad into the "mine" list ad layout inside a NativeAdView. The time label
 * is removed once, when the layout is inflated. Each render, after the base render and only while
 * this view is not GONE, it sets the ad background, hides the divider, and binds the headline,
 * call-to-action, icon and advertiser or store. The layout is then attached and the ad set; no
 * body view is registered here.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;

public class NWAdmobNativeAdView_CellMine extends NWBaseAdmobNativeAdView {

    public NWAdmobNativeAdView_CellMine(Context context, TAdParam ap) {
        super(context, ap);
    }

    @Override
    public View onCreateAdView() {
        // tvTime is hidden at inflation, so it stays hidden across every render without being
        // touched in renderNativeAdCell.
        View adView =LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_mine, null);
        View tvTime = adView.findViewById(R.id.tvTime);
        if ( tvTime != null )
            tvTime.setVisibility(View.GONE);
        return adView;
    }

    @Override
    public void renderNativeAdCell(final NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);

        if ( getVisibility() == View.GONE ) return;

        NativeAdView nativeAdView = new NativeAdView(getContext());
        nativeAdView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cellFlurryAd root and the wrapper share the ad background colour; both are skipped
        // when that id is missing.
        View topParentLayout = getAdView().findViewById(R.id.cellFlurryAd);
        if ( topParentLayout != null ) {
            topParentLayout.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
            nativeAdView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
        }

        // The divider is hidden only when the layout has one.
        View cellDivider = getAdView().findViewById(R.id.cellDivider);
        if ( cellDivider != null ) {
            cellDivider.setVisibility(View.GONE);
        }

        // 1. Subject
        if ( nativeAd.getHeadline() != null ) {
            TextView tvSubject = (TextView) getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getHeadline()));
            nativeAdView.setHeadlineView(tvSubject);
        }


        // 6. CallToAction Button
        Button btnCTA = (Button) getAdView().findViewById(R.id.btnFbCallToAction);
        // A call-to-action that is present is shown and registered; otherwise the button is GONE.
        // The same btnCTA is later passed to showAdvertiser.
        if ( btnCTA != null ) {
            if ( nativeAd.getCallToAction() != null ) {
                btnCTA.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getCallToAction()));
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaAdmobNative));
                btnCTA.setVisibility(View.VISIBLE);
                nativeAdView.setCallToActionView(btnCTA);
            } else {
                btnCTA.setVisibility(View.GONE);
            }
        }

        // 7. Sponsor label
        super.updateSponsorLabel();

        // 8. Avatar Image
        ImageView imgAvatar = (ImageView) getAdView().findViewById(R.id.imgGid);
        // The icon comes from the imgGid view. It is loaded from its URI and registered, or hidden
        // with zero width when the ad has no icon.
        if ( imgAvatar != null ) {
            if ( nativeAd.getIcon() != null ) {
                NWAd.downloadAndDisplayImage(nativeAd.getIcon().getUri().toString(), imgAvatar, -1);
                nativeAdView.setIconView(imgAvatar);
            } else {
                imgAvatar.setVisibility(View.INVISIBLE);
                imgAvatar.getLayoutParams().width=0;
            }
        }

        // 9. Username
        TextView tvForumName = (TextView) getAdView().findViewById(R.id.tvForumName);
        // The advertiser, then the store, are written through tvForumName, so the store is applied
        // last when both exist.
        if ( tvForumName != null && nativeAd.getAdvertiser() != null ) {
            showAdvertiser(nativeAd.getAdvertiser(), btnCTA, tvForumName);
            nativeAdView.setAdvertiserView(tvForumName);
        }
        if ( tvForumName != null && nativeAd.getStore() != null ) {
            showAdvertiser(nativeAd.getStore(), btnCTA, tvForumName);
            nativeAdView.setStoreView(tvForumName);
        }

        // Unlike the other cells, no body view is registered; the layout is attached and then the
        // ad is set.
        nativeAdView.addView(getAdView());
        nativeAdView.setNativeAd(nativeAd);

        addView(nativeAdView);
    }
}
