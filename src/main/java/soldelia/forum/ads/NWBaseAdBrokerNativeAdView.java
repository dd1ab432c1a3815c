/*
 * Abstract RelativeLayout base for a native ad cell fed by an AdBrokerNative ad, whose layout the
 * subclass builds in onCreateAdView and which starts hidden. show renders the constructor's ad and
 * showNow renders a given one; both go through renderNativeAdCell, which reveals the cell, binds
 * clicks to the layout, reports the open to the NWAdListener and clears the container background.
 * updateCtaColor and replaceView are layout helpers for subclasses.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import soldelia.ad.AdBroker.AdBrokerNative;
import soldelia.forum.app.R;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public abstract class NWBaseAdBrokerNativeAdView extends RelativeLayout {

    public NWAdListener nwAdListener;

    //CTA 文字 需要與 右側 ADVISER 留位
    public final int MIN_MARGIN_CTA_ADVISTER = 25;

    public View adLayout;
    public AdBrokerNative nativeAd;
    public TAdParam adParam;

    public NWBaseAdBrokerNativeAdView(Context context, TAdParam adParam, AdBrokerNative nativeAd) {
        super(context);
        this.adParam = adParam;
        this.nativeAd = nativeAd;
        // onCreateAdView runs inside this constructor, before any subclass field initializers have
        // run, so it must not rely on them; it may return null, but rendering needs a non-null
        // layout.
        this.adLayout = onCreateAdView();
        if (this.adLayout!=null){
            this.adLayout.setVisibility(GONE);
        }

    }

    public abstract View onCreateAdView();

    public View getAdView() {
        return adLayout;
    }

    /**
     * Util method - normally act as checking AppBroker Native Ad After Web API Requested
     * @return true = display sponsor ad ; false = show original cells
     */
    public final boolean isBasicDataExist() {

        // Returns true unconditionally, so in renderNativeAdCell only a null ad hides the cell.
        return true;
    }


    /**
     * show AppBroker Native Ad Cell if received complete Ad's data
     * @param preNativeAd
     */
    public void renderNativeAdCell(AdBrokerNative preNativeAd){

        // Refresh NwAdListener's AdUnit
        if (nwAdListener != null)
            nwAdListener.setAdUnit(null); // AdBroker Native Ad Broker has no ad unit concept

        // A null ad hides the whole cell and returns without notifying the listener, although its
        // ad unit was already reset above.
        if(preNativeAd == null || !isBasicDataExist()){

            setVisibility(GONE);
            return;
        }
        else{

            setVisibility(VISIBLE);
            adLayout.setVisibility(VISIBLE); // !!! Must, or container could not receive click event
        }

        // Set click events for views

        preNativeAd.registerViewForInteraction(adLayout);

        if (nwAdListener!=null){
            nwAdListener.onNWAdOpened(null);
        }

        // update adContainer's color
        if (null != this.adParam && this.adParam.getAdContainer() != null){
            // Only reached after a successful render, so a null ad leaves the container's own
            // background in place.
            this.adParam.getAdContainer().setBackgroundColor( getResources().getColor(android.R.color.transparent) );
        }

    }

    public void updateCtaColor(AdBrokerNative nativeAd, View btnCTA){

        if (TUtil.isNotEmpty(nativeAd.getAdCallToActionColor())){

            String sCtaColor = nativeAd.getAdCallToActionColor();
            try {
                // A color without a leading # gets one, so "FF8800" is parsed as "#FF8800"; a
                // string Color.parseColor rejects throws IllegalArgumentException and the default
                // CTA color is used instead.
                btnCTA.setBackgroundColor( Color.parseColor(sCtaColor.startsWith("#") ? sCtaColor : ForumHelper.concatStrings("#", sCtaColor)));
            } catch (IllegalArgumentException e) {
                btnCTA.setBackgroundColor( getResources().getColor(R.color.btnCtaAdBrokerNative));
            }
        }else{

            btnCTA.setBackgroundColor( getResources().getColor(R.color.btnCtaAdBrokerNative));
        }
    }

    public void replaceView(final View srcView, final View dstView){

        if(null==srcView || null==dstView || null==srcView.getParent())
            return;

        ViewTreeObserver vto = srcView.getViewTreeObserver();
        // Runs after the next layout pass so srcView has a measured size; the listener removes
        // itself first so the swap happens only once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                srcView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup currentParent = (ViewGroup)srcView.getParent();
                if(currentParent!=null){

                    int iWidth = srcView.getWidth();
                    int iHeight = srcView.getHeight();

                    ViewGroup.LayoutParams layoutParam = srcView.getLayoutParams();
                    // Pins srcView's params to its measured pixel size and hands the same params
                    // object to dstView, so a 300x120 source at child index 2 is replaced by a
                    // 300x120 destination at index 2 before the source is removed.
                    layoutParam.width = iWidth;
                    layoutParam.height = iHeight;

                    int index = currentParent.indexOfChild(srcView);
                    currentParent.addView(dstView, index, layoutParam);
                    currentParent.removeView(srcView);
                }
            }
        });
    }


    // - Interface for API user

    public void setNwAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    /**
     * show native ad directly (after Web API fetched)
     *
     */
    public void show(){

        this.renderNativeAdCell(this.nativeAd);
    }

    public void showNow(AdBrokerNative nativeAd){
        this.renderNativeAdCell(nativeAd);
    }

}
