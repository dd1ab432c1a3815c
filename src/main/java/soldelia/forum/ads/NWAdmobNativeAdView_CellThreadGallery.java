/*
 * Thread gallery ad cell built on the browser cell. onCreateAdView supplies this cell's layout.
 * renderNativeAdCell lets the browser cell fill in the ad and then hides the thread-only views.
 * The rank topic and thread text cells extend it to reuse that rendering with their own layouts.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import soldelia.forum.app.R;

/**
 * Shows an AdMob native ad in the thread gallery cell: the browser cell's rendering with this cell's layout. The
 * other thread cells (rank topic, thread text) take it with their own layouts.
 */
public class NWAdmobNativeAdView_CellThreadGallery extends NWAdmobNativeAdView_CellBrowser {

    public NWAdmobNativeAdView_CellThreadGallery(Context context, TAdParam ap) {
        super(context, ap);
    }

    @Override
    public View onCreateAdView() {
        // Inflated with no parent, so the root's layout params from the file are not applied here.
        return LayoutInflater.from(getContext()).inflate(R.layout.cell_flurry_adview_thread_gallery, null);
    }

    @Override
    public void renderNativeAdCell(final NativeAd nativeAd) {
        super.renderNativeAdCell(nativeAd);

        // The thread's info row and rank are not shown for an ad.
        hide(R.id.loInfo);
        hide(R.id.wrapperRank);
    }

    private void hide(int id) {
        // A layout that lacks the view is skipped, so subclass layouts need not include it.
        View v = getAdView().findViewById(id);
        if ( v != null ) v.setVisibility(View.GONE);
    }
}
