package soldelia.forum.ads;

import android.content.Context;
import android.os.Handler;
import android.util.LruCache;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Stack;

import soldelia.forum.util.TUtil;

/**
 * Process-wide singleton that keeps a small pool of preloaded native ads per ad unit id.
 */
public class AdmobNativeManager {

    public static AdmobNativeManager      mAdManager;
    public static Context                  mContext;

    /**
     * The capacity of 2 counts ad unit ids, not ads. Pooling a third unit evicts the least
     * recently used unit's list.
     */
    public static LruCache<String, ArrayList<NativeAd>> hmAdPool           = new LruCache<>(2);
    /**
     * [ADD]: One flag per scheduled pool-filling fetch; fillAdPool is skipped while any of them is still pending.
     * **/
    public Stack<Long> mPendingFetchRequestStack   = new Stack<>();
    public TAdParam mLastReqAdParam;


    /**
     * Only the application context is stored. It is replaced on every call, so the static field
     * does not keep an activity alive.
     */
    synchronized public static AdmobNativeManager getInstance(Context context) {

        if( mAdManager == null) {
            mAdManager   = new AdmobNativeManager();
        }

        mContext = context.getApplicationContext();

        return mAdManager;
    }

    /**
     * [ADD]: Empty the Ad Pool
     */
    public void emptyAdPool() {
        if ( hmAdPool != null ) hmAdPool.evictAll();
    }

    /**
     * Picks a pooled ad for the view, or fetches one live, and then schedules refills. If the
     * content URL differs from the previous request, the list is cleared in place, so the same
     * list object stays cached for fetches already holding it.
     */
    synchronized public void fetchNativeAdFromPool(final String adUnitId, final TAdParam adParam, NWBaseAdmobNativeAdView nwAdView) {

        ArrayList<NativeAd> adNativeArr = hmAdPool.get(adUnitId);

        int currentAdPoolCount = 0, oldAdPoolCount = 0;

        // [ADD]: if it is happened that page with different content Id is loaded BUT ad pool still holding previous ads
        // [ADD]: logically ads ought to be different
        if ( mLastReqAdParam != null && adParam != null && mLastReqAdParam.getContentUrl() != null
                && !mLastReqAdParam.getContentUrl().equals(adParam.getContentUrl()) ) {

            if ( adNativeArr != null ) {

                oldAdPoolCount = adNativeArr.size();

                adNativeArr.clear();
                currentAdPoolCount  = adNativeArr.size();
            }

            TUtil.logError(NWAdManager.TAG, String.format(">>> fetchNativeAdFromPool PAGE CHANGED!!! adUnitId[%s] oldContentUrl[%s] reqContentUrl[%s] ---> prevCachedAdSize: %s, currentCachedAdSize: %s",
                            adUnitId, mLastReqAdParam.getContentUrl(), adParam.getContentUrl(), oldAdPoolCount, currentAdPoolCount));
        }

        // Stored even when null, and a null previous param never triggers the page-change clear.
        mLastReqAdParam = adParam;

        if ( adNativeArr != null && adNativeArr.size() != 0 ) {

            TUtil.log(NWAdManager.TAG, "AdmobNative :: Search Ad");

            NativeAd mAdmobNativeAd = null;
            // quickly pick a ad in the current ad array and return to view
            if ( adNativeArr.size()>0 ) {

                // [ADD]: Remove null object from the Ad array
                for ( int i=adNativeArr.size()-1; i>=0; i-- ) {

                    NativeAd nativeAd = adNativeArr.get(i);
                    if ( nativeAd == null ) {
                        adNativeArr.remove(nativeAd);
                    }
                }

                if ( adNativeArr.size() > 0 ) {

                    // The head is removed as it is taken, so a pooled ad is handed out only once.
                    mAdmobNativeAd = adNativeArr.get(0);
                    adNativeArr.remove(mAdmobNativeAd);
                }

            }

            TUtil.log(NWAdManager.TAG, "AdmobNative :: Render Ad");
            if ( mAdmobNativeAd != null ) {
                TUtil.log(NWAdManager.TAG, "AdmobNativeAd - show Ad from AdPool");
                nwAdView.showNow(mAdmobNativeAd);
            }
            else {
                TUtil.log(NWAdManager.TAG, "AdmobNativeAd - generate new Ad & show instantly");
                // Reached when every pooled entry was null.
                nwAdView.fetchNativeAd(adUnitId, adNativeArr, true);
            }

            // [ADD]: Fill the pool after getting Ad
            fillAdPool(adUnitId, adNativeArr, adParam);
        }
        else {

            // The new list is cached before it is handed to the fetchers, so their results land in
            // the pool.
            if ( adNativeArr == null ) {
                adNativeArr = new ArrayList<>(2);
                hmAdPool.put(adUnitId, adNativeArr);
            }

            TUtil.log(NWAdManager.TAG, "AdmobNative :: Empty ad pool >>> fill ad pool & make new Ad");
            // [ADD]: no ad is available >>> handle live fetch first and try fill the pool after getting Ad
            nwAdView.fetchNativeAd(adUnitId, adNativeArr, true);
            fillAdPool(adUnitId, adNativeArr, adParam);
        }
    }

    public final synchronized void fillAdPool(final String adUnitId, final ArrayList<NativeAd> adNativeArr, final TAdParam adParam) {

        TUtil.log(NWAdManager.TAG, "AdmobNative - Start to fillAdPool");
        final int       LIMIT               = 2;
        // Worked numbers: 0 pooled gives 2 fetches at 3 s and 6 s, and 1 pooled gives one fetch at
        // 3 s. If more than 2 are pooled the count goes negative and no fetch runs.
        int             numOfAdNeedToFetch  = LIMIT-adNativeArr.size();

        numOfAdNeedToFetch = ( numOfAdNeedToFetch>LIMIT ) ? LIMIT : numOfAdNeedToFetch;

        // [ADD]: Google Live Fetch ads to fill the Ad pool in case the first-ads are consumed
        if ( mPendingFetchRequestStack.isEmpty() ) {

            for ( int i=0; i<numOfAdNeedToFetch; i++ ) {
                mPendingFetchRequestStack.add(i, System.currentTimeMillis());
            }

            Handler handler = new Handler();
            for ( int i=0; i<numOfAdNeedToFetch; i++ ) {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // [ADD]: Create a new object to fill up the ad pool so that the current generated obj wouldn't pollute UI
                        TUtil.log(NWAdManager.TAG, "AdmobNative - thread to fetch Ad");

                        if ( mContext != null ) {

                            NWBaseAdmobNativeAdView cellThreadTextAdView = new NWAdmobNativeAdView_CellThreadText(mContext, adParam);
                            cellThreadTextAdView.setAdUnit(adUnitId);
                            cellThreadTextAdView.fetchNativeAd(adUnitId, adNativeArr, false);

                        }

                        // [ADD]: Pop out the current flag from the stack
                        mPendingFetchRequestStack.pop();
                    }
                }, 3000 * (i+1));
            }
        }
        else {
            TUtil.logError(NWAdManager.TAG, String.format("AdmobNative - fillAdPool action CANCELLED! >> PendingFetchRequests: %s", mPendingFetchRequestStack.size()));
        }
    }

}
