/*
 * Renders an AdBroker native ad in the post-list layout. The thread-gallery cell rendering is
 * reused unchanged, and cellFlurryAd is then given a white background.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import soldelia.ad.AdBroker.AdBrokerNative;
import soldelia.forum.app.R;

public class NWAdBrokerNativeAdView_CellPostList extends NWAdBrokerNativeAdView_CellThreadGallery {
    public NWAdBrokerNativeAdView_CellPostList(Context context, TAdParam adParam, AdBrokerNative nativeAd) {
        super(context, adParam, nativeAd);
    }

    @Override
    public View onCreateAdView() {
        // The post-list layout is inflated into this view. Because the inherited rendering looks
        // views up by id, the layout needs the ids it expects.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_post_list, this);
        return v;
    }

    @Override
    public void renderNativeAdCell(AdBrokerNative nativeAd) {
        super.renderNativeAdCell(nativeAd);
        // Only a VISIBLE cell gets the white background. Unlike the "mine" cell's GONE check, an
        // INVISIBLE cell also stops here.
        if (getVisibility() != VISIBLE) return;

        View cellFlurryAd = getAdView().findViewById(R.id.cellFlurryAd);
        if (cellFlurryAd != null) {
            cellFlurryAd.setBackgroundColor(Color.WHITE);
        }
    }
}
