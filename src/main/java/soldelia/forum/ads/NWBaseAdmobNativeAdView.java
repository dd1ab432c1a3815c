/*
 * Abstract RelativeLayout base for an AdMob native ad cell whose layout the subclass supplies in
 * onCreateAdView, hidden until rendered. fetchNativeAd loads an ad with two listeners:
 * CusOnNativeAdLoadedListener stores the ad and renders it at once or adds it to a caller's pool,
 * while CusAdmobNativeListener logs clicks and impressions and relays events to the optional
 * adListener. Two static maps shared by all instances link a listener's hash to its ad's hash, and
 * that ad's hash to a copy of the ad param used when it was rendered, so event logging uses that
 * cell's param. show instead goes through AdmobNativeManager's pool.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.ArrayList;
import java.util.Arrays;

import soldelia.forum.app.R;
import soldelia.forum.dto.SerializableSparseArray;
import soldelia.forum.ui.simple_webview.HtmlUtils;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.TUtil;

public abstract class NWBaseAdmobNativeAdView extends RelativeLayout {

    /**
     * Ad param for this cell; fetchNativeAd dereferences it, and getActualAdParam falls back to it
     * when no cached param is found.
     */
    public TAdParam mAdParam;
    /**
     * Changed only by setAdUnit with a non-empty value; show does nothing while it is empty, and
     * event logs report this field.
     */
    public String adUnit;
    public NWAdListener nwAdListener;

    /*GMS Ad*/
    public static SparseIntArray hmAdListener2NativeAd = new SparseIntArray(); // AdListener /<-/ NativeAd
    /**
     * Filled in renderNativeAdCell, keyed by the rendered ad's hash; together with the listener
     * map above it forms the chain listener hash, then ad hash, then param. Being static, both
     * maps are shared by every instance and outlive each view.
     */
    public static SparseArray<TAdParam> hmNativeAd2AdParam = new SerializableSparseArray<TAdParam>(); // NativaAd /<-/ AdParam

    // ### Self-defined - AdMobNativeAd
    public NativeAd nativeAd;
    /**
     * Optional outer listener; SDK events, each loaded ad and each rejected render are relayed to
     * it.
     */
    public AdListener adListener; // load Ad from 3-party SDK
    public View adLayout;


    //CTA 文字 需要與 右側 ADVISER 留位
    public final int MIN_MARGIN_CTA_ADVISTER = 25;
    /**
     * Util method - normally act as checking Admob Native Ad After Web API Requested
     * @param nativeAdItem
     * @return true = display sponsor ad ; false = show original cells
     */
    public static boolean isBasicDataExist( NativeAd nativeAdItem) {

        // An ad counts as usable only with a headline and at least one image; for example an ad
        // with a headline but an empty image list logs an error and returns false, so the cell is
        // hidden.
        boolean hasAdsData = true;
        if (nativeAdItem==null ){

            hasAdsData = false;
        }
        else if (nativeAdItem.getHeadline()== null || nativeAdItem.getImages()==null || nativeAdItem.getImages().size()==0){  // Should not Show

            TUtil.logError(NWAdManager.TAG, "NOT Enough data for NativeAd !!!");
            hasAdsData = false;
        }

        return hasAdsData;
    }

    public NWBaseAdmobNativeAdView(Context context, TAdParam adParam) {

        super(context);
        this.mAdParam = adParam;
        // onCreateAdView runs before subclass field initializers, so it must not depend on them;
        // rendering later requires the returned layout to be non-null.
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
     * Inner rather than static, so it reads the view's adUnit, nativeAd and adListener when each
     * event arrives; the ad it logs is whichever ad this view's loader delivered last.
     */
    public class CusAdmobNativeListener extends AdListener {

        public CusAdmobNativeListener() {
            super();
        }

        @Override
        public void onAdClicked() {

            // GMS Ad Log
            TAdParam currAdParam = getActualAdParam(this);
            // Click logs pass 1 and impression logs pass 0 as the last argument, with the param
            // resolved through the static maps.
            AdDataLogger.getInstance().logData_NativeAd("admob_native", adUnit, currAdParam, nativeAd, 1);
            super.onAdClicked();
            if (adListener!=null){
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (adListener!=null){
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (adListener!=null){
                adListener.onAdFailedToLoad(loadAdError);
            }
        }

        @Override
        public void onAdImpression() {

            // GMS Ad Log
            TAdParam currAdParam = getActualAdParam(this);
            AdDataLogger.getInstance().logData_NativeAd("admob_native", adUnit, currAdParam, nativeAd, 0);
            super.onAdImpression();
            if (adListener!=null){
                adListener.onAdImpression();
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (adListener!=null){
                adListener.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            // Callback to NWAdManager
            if (adListener!=null){
                adListener.onAdOpened();
            }
        }

    }

    /**
     * Get associated cached ad param info based on AdListener hash;
     * falls back to this view's ad param
     *
     * @param adListener
     * @return
     */
    public TAdParam getActualAdParam(@NonNull CusAdmobNativeListener adListener) {

        int currNativeAdHash = -1;
        TAdParam adParam = null; // NULL Object
        // SparseIntArray.get returns 0 for an absent key, so the boxed value is never null; an
        // unmapped listener, or one still at the placeholder 0, looks up key 0 in the param map.
        Integer objNativeAdHash = hmAdListener2NativeAd.get(adListener.hashCode());

        if (objNativeAdHash != null ){

            currNativeAdHash = objNativeAdHash.intValue();
            adParam = hmNativeAd2AdParam.get(currNativeAdHash);

            String msg = String.format("admob_native CusAdmobNativeListener ad[@%s], adParam: %s", currNativeAdHash, adParam != null ? adParam.toString() : "NULL");
        }

        // When the chain yields no param, the view's own mAdParam is used.
        return adParam == null ? this.mAdParam : adParam;
    }

    public class CusOnNativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {

        // region #ADMob Native Ad
        public boolean isShowAfterLoaded = false;
        public ArrayList<NativeAd> adNativeArr;
        /**
         * Hash of the CusAdmobNativeListener created alongside this one in fetchNativeAd; it is
         * the key this listener updates in hmAdListener2NativeAd.
         */
        public int adListenerId;

        public CusOnNativeAdLoadedListener(boolean isShowAfterLoaded, ArrayList<NativeAd> adNativeArr, int adListenerId){

            this.isShowAfterLoaded = isShowAfterLoaded;
            this.adNativeArr = adNativeArr;
            this.adListenerId = adListenerId;
        }


        @Override
        public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {

            TUtil.log(NWAdManager.TAG, "<<< NativeAd >>>");

            TUtil.log(NWAdManager.TAG, "Abmob Native - onFetched (Centralize process AppInstallAd & ContentAd)");
            String.format("admob_native onFetched ad[@%s]", nativeAd.hashCode());

            // Map the listener to the loaded native ad
            hmAdListener2NativeAd.put(this.adListenerId, nativeAd.hashCode());
            // After the put above, the paired listener's key points at this ad's hash instead of
            // the placeholder 0, and the view keeps the ad as its current nativeAd.
            NWBaseAdmobNativeAdView.this.nativeAd = nativeAd;

            // Three cases: render now, add to the caller's pool, or, with no pool, keep the ad
            // only in nativeAd.
            if (this.isShowAfterLoaded) {
                // - Show directly
                showNow(nativeAd);
            }
            else if (this.adNativeArr != null) {
                this.adNativeArr.add(nativeAd);
                TUtil.log(NWAdManager.TAG, "Abmob Native - add 1 Ad into Ad Pool >>> " + this.adNativeArr.size());
            }
            else {
                TUtil.log(NWAdManager.TAG, "Abmob Native - Ad Pool -> NULL");
            }

            // Notified in all three cases, after the ad has been stored.
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
        // endregion #ADMob Native Ad
    }


    public void fetchNativeAd(String adunit, ArrayList<NativeAd> adPool, boolean showAfterLoaded){

        // Create the ad loader.
        CusAdmobNativeListener centralizeNativeAdListener = new CusAdmobNativeListener();
        int currNativeAdHash = centralizeNativeAdListener.hashCode();
        // Placeholder 0 until the ad arrives, so events fired before then resolve to mAdParam in
        // getActualAdParam.
        hmAdListener2NativeAd.put(currNativeAdHash, 0);

        // Create native ad options with specified ad choices placement.
        NativeAdOptions.Builder builder = new NativeAdOptions.Builder();
        // Only INFO_BAR pages move the AdChoices icon to the top left; other pages keep the SDK's
        // default placement.
        if ("INFO_BAR".equals(mAdParam.getPageClassName())){
            builder.setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT);
        }
        NativeAdOptions nativeAdOptions = builder.build();

        // The loader uses the adunit argument, while event logging and the NWAdListener read the
        // adUnit field.
        AdLoader adLoader = new AdLoader.Builder(this.getContext(), adunit)
                .forNativeAd(new CusOnNativeAdLoadedListener(showAfterLoaded, adPool, currNativeAdHash))
                .withAdListener(centralizeNativeAdListener)
                .withNativeAdOptions(nativeAdOptions)
                .build();


        //Create the AdRequest object.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // The content URL is sent only when the feature is on and the URL is valid; neighboring
        // URLs are added only inside this branch, so they are never sent without a content URL.
        if(NWAdManager.isFeatureOnGoogleAdRequestWithContentUrl(getContext()) && AppUtil.isValidStr(mAdParam.getContentUrl())){


            adRequestBuilder.setContentUrl(mAdParam.getContentUrl());

            TUtil.log(NWAdManager.TAG, String.format("admob_native AdRequest with contentUrl:>%s", mAdParam.getContentUrl()));

            if(NWAdManager.isFeatureOnGoogleAdRequestWithNeighboringUrl(getContext()) && AppUtil.isValidList(mAdParam.getNeighboringContentUrls())){

                adRequestBuilder.setNeighboringContentUrls(mAdParam.getNeighboringContentUrls());


                TUtil.log(NWAdManager.TAG, String.format("admob_native AdRequest with contentUrl:>%s, added NeighboringContentUrls: %s", mAdParam.getContentUrl(), Arrays.toString(mAdParam.getNeighboringContentUrls().toArray())));

            }
        }
        AdRequest adRequest = adRequestBuilder.build();

        // Load the native ad.
        adLoader.loadAd(adRequest);
    }


    /**
     * show Admob Native Ad Cell if received complete Ad's data
     * @param preNativeAd
     */
    public void renderNativeAdCell(NativeAd preNativeAd){

        String msg = String.format("admob_native renderNativeAdCell ad[@%s], adParam: %s", preNativeAd.hashCode(), String.valueOf(mAdParam));

        // ~#3~ Map + [preNativeAd <mAdParam>] >>> SparseArray
        int preNativeAdId = preNativeAd.hashCode();

        if (mAdParam != null){
            // Stores a clone with container, DFP info and source history cleared, so the static
            // map holds no reference to the container view; keyed by the ad's hash, a re-rendered
            // ad replaces its earlier entry.
            TAdParam ads_InfoParam = mAdParam.clone();
            ads_InfoParam.setAdContainer(null);
            ads_InfoParam.setHmDfpInfo(null);
            ads_InfoParam.setAdSourceHistory(null);
            hmNativeAd2AdParam.put(preNativeAdId, ads_InfoParam);

        }

        // Refresh NwAdListener's AdUnit
        if (nwAdListener != null)
            nwAdListener.setAdUnit(adUnit);

        Button btnCTA = (Button)adLayout.findViewById(R.id.btnFbCallToAction);
        // Size 15 is in scaled pixels, the default unit of setTextSize.
        if(null != btnCTA)
            btnCTA.setTextSize(15);

        TextView tvAdTitle = (TextView)adLayout.findViewById(R.id.tvSponsorLabel);
        if(null!= tvAdTitle)
            tvAdTitle.setTextSize(15);

        // A rejected ad hides the cell and reports a load failure with a null error to adListener;
        // an accepted one shows both cell and layout and reports the open to the NWAdListener.
        if(preNativeAd==null || !isBasicDataExist(preNativeAd)){

            setVisibility(GONE);
            if (adListener!=null){
                adListener.onAdFailedToLoad(null);
            }
        }
        else{

            setVisibility(VISIBLE);
            adLayout.setVisibility(VISIBLE); // !!! Must, or container could not receive click event
            if (nwAdListener!=null){
                nwAdListener.onNWAdOpened(null);
            }
        }

        // Hidden in both branches.
        View tvAdLabel = adLayout.findViewById(R.id.tvAdLabel);
        if (null != tvAdLabel){
            tvAdLabel.setVisibility(View.GONE);
        }
    }

    public void replaceView(final View srcView, final View dstView){

        if(null==srcView || null==dstView || null==srcView.getParent())
            return;

        ViewTreeObserver vto = srcView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                srcView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                ViewGroup currentParent = (ViewGroup)srcView.getParent();
                if(currentParent!=null){

                    int iWidth = srcView.getWidth();
                    int iHeight = srcView.getHeight();

                    ViewGroup.LayoutParams layoutParam = srcView.getLayoutParams();
                    layoutParam.width = iWidth;
                    layoutParam.height = iHeight;

                    int index = currentParent.indexOfChild(srcView);
                    currentParent.addView(dstView, index, layoutParam);

                    // In a RelativeLayout the source stays as an invisible placeholder, still
                    // occupying its space so siblings positioned against it keep their anchor;
                    // other parents simply drop it.
                    if (currentParent instanceof RelativeLayout) { // RelativeLayout - align

                        srcView.setVisibility(View.INVISIBLE);
                    }
                    else { // No space holding can be done, so remove progress view

                        currentParent.removeView(srcView);
                    }
                }
            }
        });
    }


    // - Interface for API user

    public void setAdParam(TAdParam adParam) {
        this.mAdParam = adParam;
    }

    public void setAdUnit(String adUnit) {

        // Null or empty values are ignored, so setAdUnit("") keeps the previous unit.
        if (TUtil.Null2Str(adUnit).length()==0)
            return;

        this.adUnit = adUnit;
    }

    public void setAdListener(AdListener adListener) {

        this.adListener = adListener;
    }

    public void setNwAdListener(NWAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    /**
     * show native ad directly (after Web API fetched)
     *
     */
    public void show(){

        if (TUtil.isEmpty(adUnit))
            return;

        // Passes the unit, the param and this view to AdmobNativeManager's pool instead of loading
        // here.
        AdmobNativeManager.getInstance(this.getContext()).fetchNativeAdFromPool(adUnit, this.mAdParam, this);
    }

    public void showNow(NativeAd nativeAd){

        if (nativeAd == null)
            return;

        renderNativeAdCell(nativeAd);
    }

    /**
     * Replace the sponsor logo with an "Ad" text label
     */
    public void updateSponsorLabel() {

        if (adLayout == null)
            return;

        ViewGroup wrapperAdLogo = adLayout.findViewById(R.id.wrapperAdLogo);
        if (wrapperAdLogo == null)
            return;

        // Show "AD" text instead of official SponsorImg
        View imgAdLogo = wrapperAdLogo.findViewById(R.id.imgAdLogo);
        if(null != imgAdLogo)
            imgAdLogo.setVisibility(GONE);

        TextView tvSponsorLabel = wrapperAdLogo.findViewById(R.id.tvSponsorLabel);
        if(null!= tvSponsorLabel){
            tvSponsorLabel.setText("Ad");
            tvSponsorLabel.setTextColor(Color.WHITE);
            tvSponsorLabel.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
            // The cast requires the label's parent to be a LinearLayout; the margins are 3 dp on
            // each side, converted to pixels.
            LinearLayout.LayoutParams layoutTvSponsorLabel = (LinearLayout.LayoutParams)tvSponsorLabel.getLayoutParams();
            int space = Math.round(DeviceUtil.dp2px(getContext(), 3));
            layoutTvSponsorLabel.setMargins(space, 0, space, 0);
            tvSponsorLabel.setLayoutParams(layoutTvSponsorLabel);
        }
        wrapperAdLogo.setBackgroundColor(getResources().getColor(R.color.bgSponsorAdmobNative));
    }

    /**
     *
     * @param advertiser
     * @param btnCTA
     * @param tvAdvertiser
     */
    public void showAdvertiser(final String advertiser, final View btnCTA, final TextView tvAdvertiser){

        ViewTreeObserver vto = btnCTA.getViewTreeObserver();
        // Sizes the advertiser text to end a fixed margin before the CTA, which needs both views
        // positioned, so the listener may run over several layout passes.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                int[] viewSizeAdvertiser = new int[2];
                int[] viewSizeBtnCTA = new int[2];
                tvAdvertiser.getLocationInWindow(viewSizeAdvertiser);
                btnCTA.getLocationInWindow(viewSizeBtnCTA);
                // A hidden CTA needs no width limit: the text is set as is and the listener
                // detached.
                if (btnCTA.getVisibility() == GONE) {
                    btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (TUtil.isNotEmpty(advertiser))
                        tvAdvertiser.setText(HtmlUtils.fromHtml(getContext(), advertiser));
                    return;
                }

                // A zero or negative x means the CTA is not positioned yet, so the listener stays
                // attached for the next pass.
                if (viewSizeBtnCTA[0] <= 0)
                    return;

                btnCTA.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                int margin = Math.round(DeviceUtil.dp2px(getContext(), MIN_MARGIN_CTA_ADVISTER));
                // With the CTA at x=600, the advertiser text at x=100 and 25 dp equal to 50 px at
                // density 2, the text gets width 600-50-100=450 px.
                int actualWidth = viewSizeBtnCTA[0] - margin - viewSizeAdvertiser[0];
                tvAdvertiser.getLayoutParams().width =  actualWidth;
                tvAdvertiser.setWidth(actualWidth);

                if(null!= tvAdvertiser && TUtil.isNotEmpty(advertiser)){
                    tvAdvertiser.setText(HtmlUtils.fromHtml(getContext(), advertiser));
                }
            }
        });
    }


}
