/*
 * Base layout for a Flurry native ad, built like the Facebook view: onCreateAdView supplies a
 * hidden layout, and renderNativeAdCell shows it only when the headline and source assets have
 * values, then makes adLayout the ad's tracking view. fetchNativeAd builds the ad with optional
 * keyword targeting. Its listener renders on fetch when asked, forwards SDK events to adListener
 * and logs clicks and impressions through AdDataLogger. Each listener also runs a 4000 ms timeout
 * that reports an error if no response arrives first. Two static maps link listener hash to ad
 * hash and ad hash to a stripped copy of adParam, so logs carry the param active at render time.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;
import com.flurry.android.ads.FlurryAdTargeting;

import java.util.HashMap;

import soldelia.forum.app.R;
import soldelia.forum.dto.SerializableSparseArray;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public abstract class NWBaseFlurryNativeAdView extends RelativeLayout {

    /**
     * Static map from listener hashCode to fetched ad hashCode, separate from the Facebook view's
     * map; 0 means no ad is recorded yet.
     */
    public static SparseIntArray hmAdListener2NativeAd     = new SparseIntArray();
    /**
     * Static map from ad hashCode to a clone of adParam with container, DFP info and source
     * history removed.
     */
    public static SparseArray<TAdParam> hmNativeAd2AdParam = new SerializableSparseArray<>();
    public final int MIN_MARGIN_ADVISTER = 25;

    // Common
    public View             adLayout;
    public TAdParam         adParam;

    // Flurry native ad
    public NWAdListener nwAdListener;
    public FlurryAdNativeListener adListener;
    public String adUnit;
    public HashMap<String, String> hmKeyword;
    /**
     * Holds the listener from the most recent fetchNativeAd; earlier listeners stay attached to
     * their own ads.
     */
    public CusFlurryAdNativeListener cusFlurryAdNativeListener;

    /**
     * onCreateAdView must return a view, because adLayout is dereferenced unconditionally at the
     * end.
     */
    public NWBaseFlurryNativeAdView(Context context, TAdParam pAdParam) {
        super(context);
        this.adParam = pAdParam;
        adLayout = onCreateAdView();
        if (adLayout != null) {
            adLayout.setVisibility(GONE);
        }
        adLayout.hashCode();
    }
    public abstract View onCreateAdView();

    // ------------------------------------------------------------------------
    public View getAdView() {
        return adLayout;
    }
    public NWAdListener getNwAdListener() {
        return nwAdListener;
    }
    public FlurryAdNativeListener getAdListener() {
        return adListener;
    }

    /**
     * A null button is a no-op; the button shows the asset text and CTA colors only when the
     * callToAction asset exists and has a value, and is hidden otherwise.
     */
    public void decoCTA(final FlurryAdNative flurryNativeAd, Button btn) {
        if (btn == null)
            return;
        if (flurryNativeAd.getAsset("callToAction") != null && ForumHelper.hasAssetValue(flurryNativeAd, "callToAction")) {
            btn.setText(flurryNativeAd.getAsset("callToAction").getValue());
            btn.setBackgroundColor(getResources().getColor(R.color.btnCtaFlurryAd));
            btn.setTextColor(getResources().getColor(R.color.smallColor));
            btn.setVisibility(VISIBLE);
        } else {
            btn.setVisibility(GONE);
        }
    }
    /**
     * True as soon as any one of the three image assets exists with a value, checked in the order
     * written.
     */
    public static boolean isImgDataExist(FlurryAdNative flurryNativeAd) {

        return ((flurryNativeAd.getAsset("secHqImage") != null && ForumHelper.hasAssetValue(flurryNativeAd, "secHqImage")) ||
                (flurryNativeAd.getAsset("secOrigImg") != null && ForumHelper.hasAssetValue(flurryNativeAd, "secOrigImg")) ||
                (flurryNativeAd.getAsset("secImage") != null && ForumHelper.hasAssetValue(flurryNativeAd, "secImage")));
    }
    /**
     * Headline and source must both exist with values; either one missing returns false.
     */
    public static boolean isBasicDataExist(FlurryAdNative flurryNativeAd) {

        if ((flurryNativeAd.getAsset("headline") != null && ForumHelper.hasAssetValue(flurryNativeAd, "headline")) &&
                (flurryNativeAd.getAsset("source") != null && ForumHelper.hasAssetValue(flurryNativeAd, "source"))) {
            return true;
        }
        TUtil.log(NWAdManager.TAG, "basic render data Check Faield (need to fallback) !!!!");
        return false;
    }


    // ------------------------------------------------------------------------
    public void setAdUnit(String pUnit) {
        if (TUtil.Null2Str(pUnit).length() == 0)
            return;

        adUnit = pUnit;
    }
    public void setNwAdListener(NWAdListener pListener) {
        this.nwAdListener = pListener;
    }
    public void setAdListener(FlurryAdNativeListener pListener) {
        this.adListener = pListener;
    }
    /**
     * Replaces any earlier keywords, mapping each keyword to its position as a string, e.g.
     * {"news","tech"} gives news→"0", tech→"1". A repeated keyword keeps its last index, and a
     * null array throws.
     */
    public void setKeywords(String[] pKeywords) {
        hmKeyword = new HashMap<>();
        for (int i = 0 ; i < pKeywords.length ; ++i) {
            hmKeyword.put(pKeywords[i], "" + i);
        }
    }
    /**
     * The field refers to the caller's map, so the caller's later changes appear in the targeting
     * of the next fetch.
     */
    public void setKeywords(HashMap<String, String> pKeywords) {
        hmKeyword = pKeywords;
    }

    /**
     * Needs a unit but, unlike the Facebook view, no container; this view is passed to
     * NWFlurryAdManager's pool.
     */
    public void show() {
        if (TUtil.Null2Str(adUnit).length() == 0)
            return;

        NWFlurryAdManager.getInstance(getContext()).fetchNativeAdFromPool(adUnit, this);
    }
    public void showNow(FlurryAdNative pAd) {
        renderNativeAdCell(pAd);
    }

    /**
     * pAd must be non-null. Unlike the Facebook view, the param copy is stored before the data
     * check, so an ad that then fails to render still has a mapping.
     */
    public void renderNativeAdCell(FlurryAdNative pAd) {
        String.format("flurry_native renderNativeAdCell ad[@%s], adParam: %s",
                pAd.hashCode(), String.valueOf(adParam));

        // Save to Adparam
        int adHashCode = pAd.hashCode();
        if (adParam != null) {
            TAdParam copyParam = adParam.clone();
            copyParam.setAdContainer(null);
            copyParam.setHmDfpInfo(null);
            copyParam.setAdSourceHistory(null);
            hmNativeAd2AdParam.put(adHashCode, copyParam);
        }

        if (nwAdListener != null)
            nwAdListener.setAdUnit(adUnit);

        // bind data
        if (!isBasicDataExist(pAd)) {
            setVisibility(GONE);

            if (adListener != null)
                adListener.onError(pAd, null, -1);
            return;
        } else {
            setVisibility(VISIBLE);

            if (nwAdListener != null)
                nwAdListener.onNWAdOpened(null);
        }

        {
            // Removing first detaches the ad from any earlier tracking view before adLayout takes
            // its place.
            pAd.removeTrackingView();
            pAd.setTrackingView(adLayout);
            adLayout.hashCode();
        }
    }
    /**
     * Each call builds a new ad; targeting is attached only when keywords were set earlier, so
     * setKeywords must come before fetching.
     */
    public FlurryAdNative fetchNativeAd(String pAdUnit, boolean isShowAfterLoaded) {
        TUtil.log("make Flurry Ad");
        FlurryAdNative fan = new FlurryAdNative(getContext().getApplicationContext(), pAdUnit);
        if (hmKeyword != null) {
            FlurryAdTargeting targeting = new FlurryAdTargeting();
            targeting.setKeywords(hmKeyword);
            fan.setTargeting(targeting);
        }
        cusFlurryAdNativeListener = new CusFlurryAdNativeListener(isShowAfterLoaded);
        // Placeholder until onFetched records the fetched ad's hash; before that, getActualAdParam
        // resolves through key 0 and normally falls back to adParam.
        hmAdListener2NativeAd.put(cusFlurryAdNativeListener.hashCode(), 0);
        fan.setListener(cusFlurryAdNativeListener);
        fan.fetchAd();
        return fan;
    }

    /**
     * Same lookup as the Facebook view: SparseIntArray.get yields 0 for a missing key, so the null
     * test always passes and adParam is the fallback.
     */
    public TAdParam getActualAdParam(@NonNull CusFlurryAdNativeListener pListener) {
        Integer nativeAdHash = hmAdListener2NativeAd.get(pListener.hashCode());
        TAdParam actualAdParam = null;
        if (nativeAdHash != null) {
            actualAdParam = hmNativeAd2AdParam.get(nativeAdHash);
            String.format("flurry_native CusFlurryAdNativeListener ad[@%s], adParam: %s",
                    nativeAdHash, actualAdParam != null ? actualAdParam.toString() : "NULL");
        }
        return (actualAdParam != null)? actualAdParam : adParam;
    }

    // ------------------------------------------------------------------------
    public class CusFlurryAdNativeListener implements FlurryAdNativeListener {

        public boolean isShowAfterLoaded = false;
        public boolean isTimeOutOccur = false;
        public boolean isResponseRecived = false;

        /**
         * new Handler() binds to the current thread's Looper, so this must be built on a Looper
         * thread. Without a response within 4000 ms, onError runs once through the normal path and
         * showing is switched off after it. isTimeOutOccur is set only afterwards, so that call is
         * not swallowed.
         */
        public CusFlurryAdNativeListener(boolean isShowAfterLoaded) {
            this.isShowAfterLoaded = isShowAfterLoaded;

            // Time out Fallback Handling
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResponseRecived) {
                        // Cleared after the timeout's own onError, so that call hides the view and
                        // forwards to adListener, while a late fetch is not rendered.
                        TUtil.log(NWAdManager.TAG, "Flurry fetch Ad time out => fallback ...");
                        onError(null, null, -1);
                        CusFlurryAdNativeListener.this.isShowAfterLoaded = false;
                        isTimeOutOccur = true;
                    }
                }
            }, 4000);
        }

        @Override
        public void onAppExit(FlurryAdNative flurryAdNative) {
            if (adListener != null)
                adListener.onAppExit(flurryAdNative);
        }

        @Override
        public void onClicked(FlurryAdNative flurryAdNative) {
            TUtil.log(NWAdManager.TAG, "nwad flurry on click !!!!!!!!!!!");
            AdDataLogger.getInstance().logData_NativeAd("nwflurry", adUnit, getActualAdParam(this), flurryAdNative, 1);
            if (adListener != null)
                adListener.onClicked(flurryAdNative);
        }

        @Override
        public void onCloseFullscreen(FlurryAdNative flurryAdNative) {
            if (adListener != null)
                adListener.onCloseFullscreen(flurryAdNative);
        }

        @Override
        public void onCollapsed(FlurryAdNative flurryAdNative) {

        }

        /**
         * After a timeout every later error is ignored. Otherwise the listener marks the response
         * received, so the pending timeout does nothing. Example: a real error at 1500 ms sets
         * isResponseRecived, and at 4000 ms the timeout sees it and skips. The view is hidden and
         * the error forwarded only when showing after load.
         */
        @Override
        public void onError(FlurryAdNative fan, FlurryAdErrorType aErrorType, int i) {
            if (aErrorType != null)
                TUtil.log(NWAdManager.TAG, "Flurry >>> onError() :: " + aErrorType.name() + "   error code >> " + i);

            if (isTimeOutOccur) {
                TUtil.log(NWAdManager.TAG, "Time out error handled >>> onError() need not handle");
                return;
            }

            isResponseRecived = true;
            if (isShowAfterLoaded) {
                setVisibility(View.GONE);
            }

            if (adListener != null && isShowAfterLoaded)
                adListener.onError(fan, aErrorType, i);
        }

        @Override
        public void onExpanded(FlurryAdNative flurryAdNative) {

        }

        /**
         * Marking the response stops the timeout from acting. A fetch that arrives after a timeout
         * still records its mapping and reaches adListener, but it is not rendered because
         * isShowAfterLoaded was cleared. onFetched is forwarded whatever isShowAfterLoaded is,
         * unlike onError.
         */
        @Override
        public void onFetched(FlurryAdNative flurryNativeAd) {
            TUtil.log(NWAdManager.TAG, "Flurry >>> onFetched");
            isResponseRecived = true;
            String.format("flurry_native onFetched ad[@%s]", flurryNativeAd.hashCode());
            // Replaces the 0 placeholder, so later click and impression logs resolve this ad's
            // stored param.
            hmAdListener2NativeAd.put(this.hashCode(), flurryNativeAd.hashCode());
            if (isShowAfterLoaded) {
                renderNativeAdCell(flurryNativeAd);
                adLayout.hashCode();
            }

            if (adListener != null)
                adListener.onFetched(flurryNativeAd);
        }

        @Override
        public void onShowFullscreen(FlurryAdNative flurryAdNative) {
            if (adListener != null)
                adListener.onShowFullscreen(flurryAdNative);
        }

        /**
         * Impressions are logged with code 0 and clicks with code 1, using the param resolved
         * through getActualAdParam.
         */
        @Override
        public void onImpressionLogged(FlurryAdNative fan) {
            AdDataLogger.getInstance().logData_NativeAd("nwflurry", adUnit, getActualAdParam(this), fan, 0);
            if (adListener != null)
                adListener.onImpressionLogged(fan);
        }
    }

}
