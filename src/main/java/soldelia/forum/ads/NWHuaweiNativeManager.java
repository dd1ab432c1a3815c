package soldelia.forum.ads;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;

import com.huawei.hms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Stack;

import soldelia.forum.util.TUtil;

/**
 * Singleton that keeps a small pool of Huawei native ads per ad unit.
 * When fetching a native ad, the pool is checked first: a pooled AD is taken out and shown directly,
 * otherwise a new AD is fetched. After each fetch, the pool is refilled by delayed requests.
 */
public class NWHuaweiNativeManager {
    public static NWHuaweiNativeManager mAdManager;
    public static Context mContext;

    /**
     * Keyed by ad unit id. Only 2 ad units keep a pool at a time; putting a third drops the list
     * of the least recently used unit.
     */
    public static LruCache<String, ArrayList<NativeAd>> hmAdPool = new LruCache<>(2);

    public TAdParam mLastReqAdParam; // Last requested param, used to detect a page change

    /**
     * Ensure only one NWHuaweiNativeManager instance can be maintained.
     * @return NWHuaweiNativeManager
     */
    public static synchronized NWHuaweiNativeManager getInstance(Context ct) {
        if (mAdManager == null) {
            mAdManager = new NWHuaweiNativeManager();
        }
        // The application context is stored, not the caller's, so this static field never holds
        // the caller's Activity. It is replaced on every call.
        mContext = ct.getApplicationContext();
        return mAdManager;
    }

    /**
     * Used as a counter of scheduled refill fetches: one entry per fetch, popped when its runnable
     * runs. Only its size and emptiness matter, not the stored times.
     */
    public Stack<Long> mPendingFetchRequestStack = new Stack<>();

    public void emptyAdPool() {
        if (hmAdPool != null)
            hmAdPool.evictAll();
    }

    /**
     * Fetch a Huawei native AD from AdPool.
     * @param adUnitId
     * @param adParam
     */
    public synchronized void fetchNativeAdFromPool(String adUnitId, final TAdParam adParam, NWBaseHuaweiNativeAdView huaweiNativeAdView) {
        // This same list instance is passed to the ad views as the pool, so clearing or removing
        // entries here changes the pool itself.
        ArrayList<NativeAd> adNativeArr = hmAdPool.get(adUnitId);

        // Page changed: cached ads belong to the previous content, so drop them
        if (mLastReqAdParam!=null
                && adParam!=null
                && mLastReqAdParam.getContentUrl() != null
                && !mLastReqAdParam.getContentUrl().equals(adParam.getContentUrl())) {
            // Recycle AdPool
            int prevCachedAdSize = 0, currentCachedAdSize = 0;
            // The list is cleared in place, so hmAdPool keeps the same instance.
            if (adNativeArr!=null) {
                prevCachedAdSize = adNativeArr.size();
                adNativeArr.clear();
                currentCachedAdSize = adNativeArr.size();
            }
            TUtil.logError(NWAdManager.TAG, String.format(">>> fetchNativeAdFromPool PAGE CHANGED!!! adUnitId[%s] oldContentUrl[%s] reqContentUrl[%s] ---> prevCachedAdSize: %s, currentCachedAdSize: %s", adUnitId, mLastReqAdParam.getContentUrl(), adParam.getContentUrl(), prevCachedAdSize, currentCachedAdSize));
        }
        // Updated on every call. A null adParam stored here skips the page-change check on the
        // next call.
        mLastReqAdParam = adParam;

        // Empty pool: fetch a new ad to show now & fill the pool
        if (adNativeArr==null || adNativeArr.size()==0) {
            if (adNativeArr==null) {
                adNativeArr = new ArrayList<>(2);
                hmAdPool.put(adUnitId, adNativeArr);
            }
            TUtil.log(NWAdManager.TAG, "HuaweiNative :: Empty ad pool >>> fill ad pool & make new Ad");

            // Shows a newly fetched ad right away, then schedules refills into the list that is
            // now registered in hmAdPool.
            huaweiNativeAdView.fetchNativeAd(adUnitId, adNativeArr, true);

            fillAdPool(adUnitId, adNativeArr, adParam); // fill pool
            return;
        }

        // Search
        TUtil.log(NWAdManager.TAG, "HuaweiNative :: Search Ad");
        NativeAd nativeAd = null;
        if (adNativeArr.size() > 0) {
            // Scan for null object in object pool
            for (int i = adNativeArr.size() -1; i >= 0; i--) {
                NativeAd testNativeAd = adNativeArr.get(i);
                if (testNativeAd == null)
                    adNativeArr.remove(testNativeAd);
            }

            // Get pending NativeAd object from object pool
            if (adNativeArr.size() > 0) {
                // Takes index 0 and removes it, so the same pooled ad is not handed out again.
                nativeAd = adNativeArr.get(0);
                adNativeArr.remove(nativeAd); // remove it once got
            }
        }

        // Render
        TUtil.log(NWAdManager.TAG, "HuaweiNative :: Render Ad");
        // If the above is found, assign NativeAd inside it
        if (nativeAd != null) {
            TUtil.log(NWAdManager.TAG, "HuaweiNativeAd - show Ad from AdPool");
            huaweiNativeAdView.showNow(nativeAd);
        } else {
            TUtil.log(NWAdManager.TAG, "HuaweiNativeAd - generate new Ad & show instantly");
            huaweiNativeAdView.fetchNativeAd(adUnitId, adNativeArr, true);
        }

        // Prepare AdPool - after fetch & render ad, then try to fill the pool
        fillAdPool(adUnitId, adNativeArr, adParam);
    }

    /**
     * Schedules delayed fetches that refill the pool up to 2 ads.
     * Cancelled while earlier fetch requests are still pending.
     * @param adUnit
     * @param adNativeArr
     * @param adParam
     */
    public final synchronized void fillAdPool(String adUnit, final ArrayList<NativeAd> adNativeArr, final TAdParam adParam) {
        TUtil.log(NWAdManager.TAG, "HuaweiNative - Start to fillAdPool");

        final String adUnit_Fill = adUnit;

        // Pool holds at most 2 ads
        int adFetchRequestSize = 2 - adNativeArr.size();
        if (adFetchRequestSize > 2)
            adFetchRequestSize = 2;

        // Refills only when no earlier refill is pending. Otherwise the call only logs, even if
        // the pool is short.
        if (mPendingFetchRequestStack.isEmpty()) {
            for (int i = 0; i < adFetchRequestSize; i++) {
                mPendingFetchRequestStack.add(System.currentTimeMillis());
            }

            // Fetch ads 3 sec apart
            Handler handler = new Handler();
            for (int i = 0; i < adFetchRequestSize; i++) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TUtil.log(NWAdManager.TAG, "HuaweiNative - thread to fetch Ad");

                        // Without a context the fetch is skipped, but the entry is still popped,
                        // so the stack still drains.
                        if (mContext!=null) {
                            // Each refill ad is fetched through a new thread-text cell view built
                            // from the application context and the adParam given to fillAdPool.
                            final NWBaseHuaweiNativeAdView huaweiNativeAdView = new NWHuaweiNativeAdView_CellThreadText(mContext, adParam);
                            huaweiNativeAdView.setAdUnit(adUnit_Fill);
                            huaweiNativeAdView.fetchNativeAd(adUnit_Fill, adNativeArr, false);
                        }

                        // pop the item
                        mPendingFetchRequestStack.pop();
                    }
                },(i+1) * 3000);
            }
        } else {
            TUtil.logError(NWAdManager.TAG, String.format("HuaweiNative - fillAdPool action CANCELLED! >> PendingFetchRequests: %s", mPendingFetchRequestStack.size()));
        }
    }
}
