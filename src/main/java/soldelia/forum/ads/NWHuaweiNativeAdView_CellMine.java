/*
 * Renders a Huawei native ad into a list cell painted with the ad background colour.
 * onCreateAdView inflates the layout and hides its time field. renderNativeAdCell sets the title,
 * call-to-action, icon and advertiser text, and registers each on a new NativeView. It relies on
 * the base class for updateSponsorLabel and showAdvertiser. The inflated layout is finally wrapped
 * in the NativeView, bound to the ad and attached to this view.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;

public class NWHuaweiNativeAdView_CellMine extends NWBaseHuaweiNativeAdView {
    public NWHuaweiNativeAdView_CellMine(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View adView = inflater.inflate(R.layout.cell_flurry_adview_mine, null);
        View tvTime = adView.findViewById(R.id.tvTime);
        // The time field is hidden once at inflation; renderNativeAdCell never sets or shows it.
        if (tvTime != null)
            tvTime.setVisibility(GONE);
        return adView;
    }

    @Override
    public void renderNativeAdCell(NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);
        // Nothing is built when the base call has left this view GONE.
        if (getVisibility() == GONE)
            return;

        NativeView nativeView = new NativeView(getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeView.setLayoutParams(lp);

        View cellFlurryRootView = getAdView().findViewById(R.id.cellFlurryAd);
        // The same colour goes on the layout root and on the NativeView wrapper, so no other
        // background shows around the cell.
        if (cellFlurryRootView != null) {
            cellFlurryRootView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
            nativeView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
        }

        View cellDivider = getAdView().findViewById(R.id.cellDivider);
        // The divider is hidden for the ad cell.
        if (cellDivider != null)
            cellDivider.setVisibility(GONE);

        // Reference to TextView for displaying title.
        if (nativeAd.getTitle() != null) {
            TextView tvSubject = getAdView().findViewById(R.id.tvSubject);
            tvSubject.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getTitle()));
            nativeView.setTitleView(tvSubject);
        }

        // Reference to Button for the call action button
        Button btnCTA = getAdView().findViewById(R.id.btnFbCallToAction);
        if (btnCTA != null) {
            if (nativeAd.getCallToAction() != null) {
                btnCTA.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getCallToAction()));
                btnCTA.setBackgroundColor(getResources().getColor(R.color.btnCtaHuaweiNative));
                btnCTA.setVisibility(VISIBLE);
                nativeView.setCallToActionView(btnCTA);
            }
            else
                btnCTA.setVisibility(GONE);
        }

        // The sponsor label is updated after the call-to-action button is set up and before the
        // views are attached.
        super.updateSponsorLabel();

        // Reference to ImageView for the advertiser's logo.
        ImageView imgCover = getAdView().findViewById(R.id.imgGid);
        // With an icon, its URI is downloaded into imgGid and the view is registered as the icon
        // view. Without one, the view is made invisible and its layout width is set to 0, so it
        // takes no horizontal space once the cell is laid out after being attached below.
        if (imgCover != null) {
            if (nativeAd.getIcon() != null) {
                String imageURL = nativeAd.getIcon().getUri().toString();
                NWAd.downloadAndDisplayImage(imageURL, imgCover, -1);
                nativeView.setIconView(imgCover);
            }
            else {
                imgCover.setVisibility(INVISIBLE);
                imgCover.getLayoutParams().width = 0;
            }
        }

        // Reference to TextView for the advertiser's name.
        TextView tvAdvertiser = getAdView().findViewById(R.id.tvForumName);
        // When both ad source and market are present, both blocks run. The market text is written
        // last, so it is what tvForumName shows, and the same view is registered as both the ad
        // source view and the market view.
        if (tvAdvertiser != null && nativeAd.getAdSource() != null) {
            String advertiser = nativeAd.getAdSource();
            showAdvertiser(advertiser, btnCTA, tvAdvertiser);
            nativeView.setAdSourceView(tvAdvertiser);
        }

        if (tvAdvertiser != null && nativeAd.getMarket() != null) {
            String advertiser = nativeAd.getMarket();
            showAdvertiser(advertiser, btnCTA, tvAdvertiser);
            nativeView.setMarketView(tvAdvertiser);
        }

        // Filled views go inside the NativeView before setNativeAd binds them, and the wrapper is
        // attached only afterwards.
        nativeView.addView(getAdView());
        nativeView.setNativeAd(nativeAd);
        addView(nativeView);
    }
}
