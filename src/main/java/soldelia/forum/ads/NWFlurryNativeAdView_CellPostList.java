/*
 * Post-list ad cell that reuses the thread-gallery cell's rendering with its own post-list layout,
 * then tints the cell background.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.flurry.android.ads.FlurryAdNative;

import soldelia.forum.app.R;

public class NWFlurryNativeAdView_CellPostList extends NWFlurryNativeAdView_CellThreadGallery {

    public NWFlurryNativeAdView_CellPostList(Context context, TAdParam param) {
        super(context, param);
    }

    @Override
    public View onCreateAdView() {
        final View cellView =
                LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_post_list, this);
        return cellView;
    }

    @Override
    public void renderNativeAdCell(FlurryAdNative nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // Returns on INVISIBLE as well as GONE, since the test is for anything other than VISIBLE.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        View cellRoot = getAdView().findViewById(soldelia.ad.R.id.root);
        if (cellRoot == null) {
            // Falls back to the tablet gallery root when the soldelia.ad root id is absent.
            cellRoot = getAdView().findViewById(R.id.root_cell_thread_gallery_tablet);
        }
        // The background is set only if one of the two root ids was found in the inflated layout.
        if (cellRoot != null) {
            cellRoot.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
        }
    }
}
