/*
 * Abstract RelativeLayout that loads, renders and tracks one Vpon native ad, with subclasses
 * supplying the layout through onCreateAdView. show() passes the request to NWVponAdManager's
 * pool, and fetchNativeAd starts a load whose CusOnNativeAdLoadedListener calls showNow. showNow
 * renders through renderNativeAdCell, then registers the layout for clicks. Rendering stores a
 * trimmed copy of adParam in a static map keyed by the ad data's hash, and maps a fresh click
 * listener's hash to that key. CusVponAdNativeListener.onAdOpened uses these maps to log the click
 * with the parameters that were in effect when the ad was drawn.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponMediaView;
import com.evrerio.ads.VponNativeAd;

import java.util.ArrayList;

import soldelia.forum.dto.SerializableSparseArray;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

public abstract class NWBaseVponNativeAdView extends RelativeLayout {
    public TAdParam adParam;
    public VponNativeAd nativeAd;
    public View adLayout;
    public String adUnit;
    public VponMediaView mediaView;
    public NWAdListener nwAdListener;
    public VponAdListener adListener;
    public VponNativeAd.NativeAdData mNativeAdData;
    /**
     * Shared by every instance: maps the hash of each CusVponAdNativeListener created in
     * renderNativeAdCell to the hash of the ad data it was created for.
     */
    public static SparseIntArray hmAdListener2NativeAd = new SparseIntArray();
    /**
     * Also shared by every instance: maps an ad data hash to the adParam copy taken at render
     * time, which onAdOpened reaches through the key found in hmAdListener2NativeAd.
     */
    public static SparseArray<TAdParam> hmNativeAd2AdParam = new SerializableSparseArray<TAdParam>();

    /**
     * onCreateAdView runs inside this constructor, so subclass fields with initializers are not
     * yet set when it executes; the returned layout stays hidden until a render succeeds.
     */
    public NWBaseVponNativeAdView(Context context, TAdParam param) {
        super(context);
        this.adParam = param;
        this.adLayout = onCreateAdView();
        if(this.adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
    public abstract View onCreateAdView();
    /**
     * Loads only when the view's context is an Activity and isShowAfterLoad is true; otherwise it
     * returns null and makes no request. The new ad replaces nativeAd, and NWAd_Vpon adds
     * test-device and friendly-obstruction settings to the request before loadAd.
     */
    public VponNativeAd fetchNativeAd(String adUnit, ArrayList<VponNativeAd.NativeAdData> mNativeAdDataArr, boolean isShowAfterLoad) {
        if (getContext() == null || !(getContext() instanceof Activity) || !isShowAfterLoad) {
            return null;
        }

        nativeAd = new VponNativeAd(getContext(), adUnit);
        nativeAd.withNativeAdLoadedListener(new CusOnNativeAdLoadedListener(isShowAfterLoad, mNativeAdDataArr));
        VponAdRequest.Builder builder = new VponAdRequest.Builder();
        NWAd_Vpon.enableTestDevice(builder);
        NWAd_Vpon.addFriendlyObstruction(builder, adParam);
        VponAdRequest request = builder.build();
        nativeAd.loadAd(request);
        return nativeAd;
    }
    /**
     * Empty input leaves the current unit in place; show() returns early while adUnit is empty, so
     * a unit must be set before showing.
     */
    public void setAdUnit(String adUnit) {
        if(TUtil.Null2Str(adUnit).length() == 0)
            return;
        this.adUnit = adUnit;
    }

    /**
     * fetchNativeAd builds this listener only after its isShowAfterLoad check, so the flag is true
     * for listeners created there.
     */
    public class CusOnNativeAdLoadedListener implements VponNativeAd.OnNativeAdLoadedListener {
        public boolean isShowAfterLoaded = false;

        public CusOnNativeAdLoadedListener(boolean isShowAfterLoad, ArrayList<VponNativeAd.NativeAdData> mNativeAdDataArr){
            isShowAfterLoaded = isShowAfterLoad;
        }

        @Override
        public void onNativeAdLoaded(VponNativeAd.NativeAdData ad) {
            TUtil.log(NWAdManager.TAG, String.format("Vpon Native: onNativeAdLoaded(Ad ad) isShowAfterLoaded: %s", isShowAfterLoaded));
            // A null payload stops here, so neither showNow nor adListener.onAdLoaded runs.
            if (ad == null) {
                Log.e(NWAdManager.TAG, "onNativeAdLoaded() Empty data!!!!");
                return;
            }

            TUtil.logDebug(NWAdManager.TAG, String.format("vpon_native onFetched ad[@%s]", ad.hashCode()));

            if (isShowAfterLoaded)
                showNow(ad);
            // The outer adListener hears onAdLoaded only after showNow has rendered and registered
            // the ad.
            if (adListener != null && isShowAfterLoaded) {
                adListener.onAdLoaded();
            }
        }
    }

    /**
     * Needs a non-empty adUnit and a non-null container; the container is only checked here, never
     * attached. When adParam has a source history, its last entry is reported as beginLoad before
     * the pool is asked.
     */
    public void show(ViewGroup container){
        if (TUtil.Null2Str(adUnit).length() == 0 || container == null)
            return;
        if(adParam != null && adParam.getAdSourceHistory() != null && adParam.getAdSourceHistory().size() > 0){
            TUtil.log("gahelper", String.format("load %s%s >>>>>>>", adParam.getPageClassName(), adParam.getPosition()));
            GAHelper.log_track_adnetwork_ad_request_event(getContext(), adParam.getAdSourceHistory().get(adParam.getAdSourceHistory().size() - 1), adParam.getPageClassName(), "beginLoad");
        }

        NWVponAdManager.getInstance(getContext()).fetchNativeAdFromPool(adUnit, this);
    }
    /**
     * True only for a non-null image whose URL is non-empty.
     */
    public boolean isImageDataExist(VponNativeAd.NativeAdData.Image image){
        return (image != null &&  !TUtil.isEmpty(image.getUrl()));
    }
    /**
     * Ties clicks to adLayout; once destroy() has nulled adLayout, this does nothing.
     */
    public void registerViewForInteraction(VponNativeAd mNativeAd){
        if(mNativeAd != null && adLayout != null)
            mNativeAd.registerViewForInteraction(adLayout);
    }
    /**
     * The listener gets the unit first, so the error and opened callbacks below both carry it.
     */
    public void renderNativeAdCell(VponNativeAd.NativeAdData mNativeAdData){
        if(nwAdListener != null)
            nwAdListener.setAdUnit(adUnit);

        // Failure path for null data or an empty title: hides this view, reports error code 4,
        // clears mediaView and the stored data, and logs Failed against the latest ad source.
        if(mNativeAdData == null || (!isBasicDataExist(mNativeAdData))){
            setVisibility(GONE);
            if(nwAdListener != null)
                nwAdListener.onNWAdError(4, "Not enough data to render Ad", null);
            mediaView = null;
            this.mNativeAdData = null;
            if(adParam != null && adParam.getAdSourceHistory() != null && adParam.getAdSourceHistory().size() > 0){
                TUtil.log("gahelper", String.format("load FAILED %s%s >>>>>>>", adParam.getPageClassName(), adParam.getPosition()));
                GAHelper.log_track_adnetwork_ad_request_event(getContext(), adParam.getAdSourceHistory().get(adParam.getAdSourceHistory().size() - 1), adParam.getPageClassName(), "Failed");
            }
            return;
        }
        // When no load created nativeAd, a new instance for adUnit is made so the click listener
        // below has a target.
        if (nativeAd == null) {
            TUtil.logError(NWAdManager.TAG, "renderNativeAdCell() Create a new VponNativeAd instance...");
            nativeAd = new VponNativeAd(getContext(), adUnit);
        }

        this.mNativeAdData = mNativeAdData;
        // Keep a copy of the ad params keyed by the ad data
        int infoKey = mNativeAdData.hashCode();
        // The stored clone has its container, DFP info and source history cleared while the live
        // adParam keeps them; an ad data hash seen again overwrites the earlier copy.
        if (adParam != null) {
            TAdParam tmpAdParam = adParam.clone();
            tmpAdParam.setAdContainer(null);
            tmpAdParam.setHmDfpInfo(null);
            tmpAdParam.setAdSourceHistory(null);
            hmNativeAd2AdParam.put(infoKey, tmpAdParam);
        }

        setVisibility(VISIBLE);
        if(adLayout != null)
            adLayout.setVisibility(View.VISIBLE);

        // Handle Listener
        if(nwAdListener != null)
            nwAdListener.onNWAdOpened(null);

        // Make container background transparent
        if(adParam != null && adParam.getAdContainer() != null)
            adParam.getAdContainer().setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // One media view is created and reused across renders until the failure path nulls it.
        if(mediaView == null)
            mediaView = new VponMediaView(getContext());

        // Each render sets a new listener on nativeAd, replacing the previous one; the listener's
        // hash links back to infoKey for onAdOpened.
        if (nativeAd != null) {
            CusVponAdNativeListener mNativeAdListener = new CusVponAdNativeListener();

            int listenerKey = mNativeAdListener.hashCode();
            hmAdListener2NativeAd.put(listenerKey, infoKey);
            nativeAd.setAdListener(mNativeAdListener);
        }

        // Logs the render with final argument 0; onAdOpened makes the same call with 1, then the
        // success event goes to the latest ad source.
        AdDataLogger.getInstance().logData_NativeAd("vpon_native", adUnit, adParam, mNativeAdData, 0);
        if(adParam != null && adParam.getAdSourceHistory() != null && adParam.getAdSourceHistory().size() > 0){
            TUtil.log("gahelper", String.format("loaded SUCCESS %s%s >>>>>>>", adParam.getPageClassName(), adParam.getPosition()));
            GAHelper.log_track_adnetwork_ad_request_event(getContext(), adParam.getAdSourceHistory().get(adParam.getAdSourceHistory().size() - 1), adParam.getPageClassName(), "Success");
        }
    }

    /**
     * Only the title is required; for example, data with an image but an empty title returns false
     * and takes the failure path.
     */
    protected boolean isBasicDataExist(VponNativeAd.NativeAdData mNativeAdData){
        if(TUtil.isEmpty(mNativeAdData.getTitle())){
            TUtil.log(NWAdManager.TAG, "        isBasicDataExist(NativeAd nativeAd) >>> FALSE !!!!   NOT enough entities");
            return false;
        }
        return true;
    }

    /**
     * Renders first, then registers interaction. If rendering failed, this view is already GONE,
     * so making adLayout visible does not show it.
     */
    public void showNow(VponNativeAd.NativeAdData ad) {
        renderNativeAdCell(ad);
        registerViewForInteraction(nativeAd);
        if(adLayout != null)
            adLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Afterwards nativeAd and adLayout are null; a later render builds a new VponNativeAd but has
     * no layout to register or reveal.
     */
    public void destroy() {
        if (nativeAd != null)
            nativeAd.destroy();
        nativeAd = null;
        adLayout = null;
    }

    public void setNwAdListener(NWAdListener listener) {
        nwAdListener = listener;
    }

    public NWAdListener getNwAdListener() {
        return nwAdListener;
    }

    public final int MIN_MARGIN_CTA_ADVISTER = 25;

    public void setAdListener(VponAdListener listener){
        this.adListener = listener;
    }
    public VponAdListener getAdListener(){
        return this.adListener;
    }

    public View getAdView() {
        return adLayout;
    }

    /**
     * Forwards the SDK callbacks for the ad it was set on to the outer adListener, when one is
     * set.
     */
    public class CusVponAdNativeListener extends VponAdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            TUtil.logError(NWAdManager.TAG, String.format("Vpon Native Base :: onAdFailedToLoad() errorCode: %s", errorCode));
            if(adListener != null)
                adListener.onAdFailedToLoad(errorCode);

        }
        @Override
        public void onAdLeftApplication() {
            TUtil.log(NWAdManager.TAG, "Vpon Native Base :: onAdLeftApplication()");
            if(adListener != null)
                adListener.onAdLeftApplication();
        }
        @Override
        public void onAdOpened() {
            TUtil.log(NWAdManager.TAG, "Vpon Native Base :: onAdClicked()");
            TAdParam currAdParam = null;
            // Try to find back its adParam
            Integer currAdKey = hmAdListener2NativeAd.get(hashCode());
            TUtil.logDebug(NWAdManager.TAG, String.format("getActualAdParam vpon_native CusVponAdNativeListener ad[@%s]", currAdKey));
            if(currAdKey != null) {
                currAdParam = hmNativeAd2AdParam.get(currAdKey);
                TUtil.logDebug(NWAdManager.TAG, String.format("vpon_native CusVponAdNativeListener ad[@%s], adParam: %s", currAdKey, currAdParam != null ? currAdParam.toString() : "NULL"));
            }
            // The click log uses final argument 1 together with the view's current mNativeAdData,
            // which is the data most recently rendered.
            AdDataLogger.getInstance().logData_NativeAd("vpon_native", adUnit, currAdParam!= null ? currAdParam : adParam, mNativeAdData, 1);

            if(adListener != null)
                adListener.onAdOpened();
        }
    }
}
