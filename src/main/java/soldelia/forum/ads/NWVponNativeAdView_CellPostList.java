/*
 * Renders a Vpon native ad in a post-list cell by reusing the thread-gallery rendering with its
 * own layout. super.renderNativeAdCell fills the title, button, avatar and advertiser label, and
 * hides the cell when cover image data is missing. This class then tints the cell root, hides the
 * message and binds the cover media before registering the ad.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrerio.ads.VponNativeAd;

import soldelia.forum.app.R;

public class NWVponNativeAdView_CellPostList extends NWVponNativeAdView_CellThreadGallery {

    public NWVponNativeAdView_CellPostList(Context context, TAdParam adParam) {
        super(context, adParam);
    }

    @Override
    public View onCreateAdView() {
        final View v = LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_post_list, null);
        this.addView(v);
        return v;
    }

    @Override
    public void renderNativeAdCell(final VponNativeAd.NativeAdData ad) {
        super.renderNativeAdCell(ad);

        // Requires VISIBLE rather than merely not GONE, so a cell the parent hid for a missing
        // cover is left untouched.
        if (this.getVisibility() == View.VISIBLE && getAdView() != null) {
            // Render the Post list cell view.
            View root = getAdView().findViewById(soldelia.ad.R.id.root);
            // Phone layouts carry the root id from soldelia.ad; tablet layouts use their own root
            // id instead.
            if (root == null) { // for tablet
                root = getAdView().findViewById(R.id.root_cell_thread_gallery_tablet);
            }

            if (root != null) {
                root.setBackgroundColor(getResources().getColor(R.color.bgFlurryAd));
            }

            TextView tvMessage = (TextView) getAdView().findViewById(R.id.tvPreMessage);
            final ImageView imgCover = (ImageView) getAdView().findViewById(R.id.imgCover);

            // Any non-null body hides the message, undoing the parent, which shows it on portrait
            // tablets.
            if (tvMessage != null && ad.getBody() != null) {
                tvMessage.setVisibility(View.GONE);
            }

            if (imgCover != null) {
                NWAd.replaceView(imgCover, mediaView);
                mediaView.setNativeAd(nativeAd, ad);
            }

            registerViewForInteraction(nativeAd);
        }
    }
}
