/*
 * Keeps per-ad-unit pools of prefetched Flurry native ads and hands them to views.
 * fetchNativeAdFromPool either shows a pooled ad that is neither null nor expired or has the view
 * fetch one directly, and then calls fillAdPool in both cases. fillAdPool posts at most two
 * delayed fetches that append to the pool. It refuses new fills while earlier ones are pending.
 * The pool cache and the single instance are static and shared by every caller.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;

import com.flurry.android.ads.FlurryAdNative;

import java.util.ArrayList;
import java.util.Stack;

import soldelia.forum.util.TUtil;

public class NWFlurryAdManager {

    public static final String ERR_NOT_ENOUGH_DATA_FOR_RENDER = "ERROR :: Not enough data to render ad";
    public static NWFlurryAdManager mAdManager;
    /**
     * LruCache counts entries here, so at most 10 ad units keep pools, and the least recently used
     * unit's pool is dropped first.
     */
    public static LruCache<String, ArrayList<FlurryAdNative>> hmAdPool = new LruCache<>(10);
    /**
     * Holds one timestamp per scheduled fetch, popped as each runs; while non-empty, a fill is
     * still in progress.
     */
    public Stack<Long> mPendingFetchRequestStack = new Stack<>();

    public static synchronized NWFlurryAdManager getInstance(Context context) {
        if (mAdManager == null) {
            mAdManager = new NWFlurryAdManager();
        }
        context.getApplicationContext();

        return mAdManager;
    }

    synchronized public void fetchNativeAdFromPool(final String adUnit, final NWBaseFlurryNativeAdView adView) {
        ArrayList<FlurryAdNative> adPool = hmAdPool.get(adUnit);
        FlurryAdNative nativeAd = null;
        if (adPool == null || adPool.size() == 0) { // ready to fetch first item and fill AD pool
            if (adPool == null) {
                adPool = new ArrayList<>(5);
                hmAdPool.put(adUnit, adPool);
            }

            // Fetch first item and fill AD pool
            adView.fetchNativeAd(adUnit, true);
            fillAdPool(adUnit, adPool, adView);
        } else { // At least one in AD pool, so we can just pick one from pool and fill AD pool.
            if (adPool.size() > 0) {
                // Walks from the end so removing an entry does not shift the ones still to be
                // checked.
                adLabel : for (int adIndex = adPool.size() - 1; adIndex >= 0; adIndex--) {
                    FlurryAdNative tmpAd = adPool.get(adIndex);

                    if (tmpAd == null || tmpAd.isExpired()) {
                        adPool.remove(tmpAd);
                        continue adLabel;
                    }
                }

                if (adPool.size() > 0) {
                    // Index 0 holds the earliest-appended ad still usable.
                    nativeAd = adPool.get(0);
                    adPool.remove(nativeAd);
                }
            }
            if (nativeAd != null)
                adView.showNow(nativeAd);
            else
                adView.fetchNativeAd(adUnit, true);
            fillAdPool(adUnit, adPool, adView);
        }
    }

    public final synchronized void fillAdPool(final String adUnit, final ArrayList<FlurryAdNative> adNativeArr, final NWBaseFlurryNativeAdView adView) {
        TUtil.log(NWAdManager.TAG, "FlurryNative - Start to fillAdPool");
        // Requests at most two ads: a pool of 4 gets 1, an empty pool gets 2, and a pool of 5 gets
        // none.
        int emptyPoolSize = 5 - adNativeArr.size();
        if (emptyPoolSize > 2)
            emptyPoolSize = 2;

        if (mPendingFetchRequestStack.isEmpty()) {
            for (int index = 0; index < emptyPoolSize; index++)
                mPendingFetchRequestStack.add(System.currentTimeMillis());

            final Handler fbNativeAdHandler = new Handler();
            for (int index = 0; index < emptyPoolSize; index++) {
                // Fetches run on the calling thread's looper at 3000 ms and 6000 ms. Each result
                // is appended, null or not, and null or expired entries are weeded out when the
                // pool is next served.
                fbNativeAdHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TUtil.log(NWAdManager.TAG, "FlurryNative - thread to fetch Ad");
                        FlurryAdNative nativeAd = adView.fetchNativeAd(adUnit, false);
                        adNativeArr.add(nativeAd);
                        mPendingFetchRequestStack.pop();
                    }
                }, (index + 1) * 3000);
            }
        } else {
            TUtil.logError(NWAdManager.TAG, String.format("FlurryNative - fillAdPool action CANCELLED! >> PendingFetchRequests: %s", mPendingFetchRequestStack.size()));
        }
    }
}
