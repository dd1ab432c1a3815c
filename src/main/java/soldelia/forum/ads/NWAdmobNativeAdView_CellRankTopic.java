/*
 * Rank topic ad cell that keeps the thread gallery cell's rendering, including the hidden info row
 * and rank, and only swaps in its own layout.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import soldelia.forum.app.R;

/**
 * Shows an AdMob native ad in the rank topic cell: the thread gallery cell's rendering with this cell's layout.
 */
public class NWAdmobNativeAdView_CellRankTopic extends NWAdmobNativeAdView_CellThreadGallery {

    public NWAdmobNativeAdView_CellRankTopic(Context context, TAdParam ap) {
        super(context, ap);
    }

    @Override
    public View onCreateAdView() {
        // Inflated with no parent view, just as the other cells do.
        return LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_rank_topic, null);
    }
}
