/*
 * Reuses the thread-gallery ad cell's rendering with the post-list layout, then overwrites the
 * username with the store name when the ad has a store.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

import soldelia.forum.app.R;
import soldelia.forum.ui.simple_webview.HtmlUtils;

public class NWAdmobNativeAdView_CellPostList extends NWAdmobNativeAdView_CellThreadGallery {

    public NWAdmobNativeAdView_CellPostList(Context context, TAdParam ap) {
        super(context, ap);
    }

    @Override
    public View onCreateAdView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_post_list, null);
    }

    @Override
    public void renderNativeAdCell(final NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // This check stops on INVISIBLE as well as GONE.
        if ( getVisibility() != View.VISIBLE ) return;

        // 8. Username
        TextView tvUsername = (TextView) getAdView().findViewById(R.id.tvUsername);
        // This runs after the superclass has rendered, so a non-null store replaces whatever text
        // tvUsername held. Registration is left as the superclass set it.
        if ( tvUsername != null && nativeAd.getStore() != null ) {
            tvUsername.setText(HtmlUtils.fromHtml(getContext(), nativeAd.getStore()));
        }
    }
}
