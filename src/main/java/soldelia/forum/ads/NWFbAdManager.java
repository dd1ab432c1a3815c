/*
 * Singleton that keeps small pools of prefetched Facebook NativeAds per ad unit.
 * fetchNativeAdFromPool has the view load an ad for display when the unit's pool is empty;
 * otherwise it shows the oldest pooled ad through showNow. Either way it then calls fillAdPool,
 * which schedules delayed background-display fetches through a Handler. The pending-request stack
 * lets only one batch of scheduled fetches be outstanding at a time.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.os.Handler;

import androidx.collection.LruCache;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.Stack;

import soldelia.forum.util.TUtil;

public class NWFbAdManager {
    public static Context mContext;
    public static NWFbAdManager mAdManager = null;
    /**
     * Holds pools for at most two ad units; touching a third evicts the least recently used unit's
     * list.
     */
    public static LruCache<String, ArrayList<NativeAd>> hmAdPool = new LruCache<String, ArrayList<NativeAd>>(2);
    /**
     * Non-empty while a batch is pending; fillAdPool starts no new batch until every scheduled
     * fetch has popped its entry.
     */
    public Stack<Long> mPendingFetchRequestStack = new Stack<Long>();

    public NWFbAdManager() {
        if (mContext != null)
            AudienceNetworkAds.initialize(mContext);
    }

    /**
     * Each call replaces the static context with the application context, but Audience Network is
     * initialized only when the first call constructs the instance.
     */
    public static synchronized NWFbAdManager getInstance(Context context) {
        mContext = context.getApplicationContext();
        if (mAdManager == null) {
            mAdManager = new NWFbAdManager();
        }

        return mAdManager;
    }

    public synchronized void fetchNativeAdFromPool(final String adUnit, final NWBaseFbNativeAdView adView) {
        // Check whether pooled ads are available
        ArrayList<NativeAd> arrAdNative = hmAdPool.get(adUnit);
        // For an empty or unseen unit, one ad loads for immediate display and refills are
        // scheduled; for example, a new unit gets an empty list and fillAdPool then schedules two
        // fetches.
        if (arrAdNative == null || arrAdNative.size() == 0) {
            if (arrAdNative == null) {
                arrAdNative = new ArrayList<NativeAd>(2);
                hmAdPool.put(adUnit, arrAdNative);
            }

            adView.fetchNativeAd(adUnit, true);
            fillAdPool(adUnit, arrAdNative, adView);
            TUtil.log(NWAdManager.TAG, "       New a Ad INSTANTLY");
            return;
        }

        // Check the Ad Array with same adUnit
        NativeAd mNativeAd = null;
        if (arrAdNative.size() > 0) {
            // Walks backwards so removing null entries does not shift entries not yet visited.
            for (int i = arrAdNative.size() - 1; i >= 0; i--) {
                mNativeAd = arrAdNative.get(i);
                if (mNativeAd == null) {
                    arrAdNative.remove(mNativeAd);
                }
            }
            // Serves the oldest pooled ad, index 0, and removes it so later calls cannot serve it
            // again.
            if (arrAdNative.size() > 0) {
                mNativeAd = arrAdNative.get(0);
                arrAdNative.remove(mNativeAd);
            }
        }
        if (mNativeAd != null) {
            TUtil.log(NWAdManager.TAG, "       Show Ad from POOL");
            adView.showNow(mNativeAd);
        } else
            adView.fetchNativeAd(adUnit, true);
        fillAdPool(adUnit, arrAdNative, adView);
    }
    /**
     * Tops the unit's list up toward two ads: with one pooled, one fetch runs after 2 s; with
     * none, two run at 2 s and 4 s. The Handler uses the calling thread's Looper, so the runnables
     * run on that thread.
     */
    public final synchronized void fillAdPool(final String adUnit, final ArrayList<NativeAd> adNativeArr, final NWBaseFbNativeAdView adView) {
        TUtil.log(NWAdManager.TAG, "FbNative - Start to fillAdPool");
        int availableSlots = adNativeArr.size();
        final int emptySlots = 2;
        int numOfAdsToFetch = emptySlots - availableSlots;

        final int finalNumOfAdsToFetch = numOfAdsToFetch > 2 ? 2 : numOfAdsToFetch;
        if(mPendingFetchRequestStack.isEmpty()) {
            for (int i = 0; i < finalNumOfAdsToFetch; i++) {
                mPendingFetchRequestStack.add(Long.valueOf(System.currentTimeMillis()));
            }
            Handler mHandler = new Handler();
            for(int i = 0; i < finalNumOfAdsToFetch; i++){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TUtil.log(NWAdManager.TAG, "FbNative - thread to fetch Ad");
                        // false makes the view fetch without displaying; the result is appended to
                        // the pool as is.
                        NativeAd mAd = adView.fetchNativeAd(adUnit, false);
                        adNativeArr.add(mAd);
                        mPendingFetchRequestStack.pop();
                    }
                }, 2000 * (i+1));
            }
        } else {
            TUtil.logError(NWAdManager.TAG, String.format("FbNative - fillAdPool action CANCELLED! >> PendingFetchRequests: %s", mPendingFetchRequestStack.size()));
        }
    }
}
