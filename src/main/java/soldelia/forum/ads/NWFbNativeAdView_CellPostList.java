/*
 * Reuses the thread-gallery ad cell's rendering with the post-list layout. onCreateAdView inflates
 * a different layout, and renderNativeAdCell runs the parent's rendering on it. Then, only while
 * the cell is VISIBLE, it recolours the root, hides the body preview and hands imgCover to
 * NWAd.replaceView with mediaView.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import soldelia.forum.app.R;

public class NWFbNativeAdView_CellPostList extends NWFbNativeAdView_CellThreadGallery {

    public NWFbNativeAdView_CellPostList(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_post_list, null);
        addView(view);
        return view;
    }

    @Override
    public void renderNativeAdCell(final NativeAd adBase) {
        super.renderNativeAdCell(adBase);
        // The check is for VISIBLE, so an INVISIBLE cell is skipped as well as a GONE one.
        if (getVisibility() != View.VISIBLE) { return; }
        // Set Root View Background Color
        View rootView = getAdView().findViewById(soldelia.ad.R.id.root);
        // The root is looked up by one id first, then by the tablet gallery id; if neither exists,
        // no colour is set.
        if (rootView == null) {
            rootView = getAdView().findViewById(R.id.root_cell_thread_gallery_tablet);
        }
        if (rootView != null) {
            rootView.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
        }
        // Set PreMessage
        TextView tvPreMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
        // The preview is hidden whenever the ad has body text; with no body text, its visibility
        // is left as it is.
        if (tvPreMessage != null && adBase.getAdBodyText() != null)
            tvPreMessage.setVisibility(View.GONE);
        // Set Media View
        ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);
        if (imgCover != null) {
            NWAd.replaceView(imgCover, mediaView);
        }
    }
}
