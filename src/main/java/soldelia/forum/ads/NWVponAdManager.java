/*
 * Process-wide singleton that keeps a small LRU pool of Vpon native ad data lists, keyed by open
 * id. fetchNativeAdFromPool shows the oldest non-null pooled entry in the given view, or asks the
 * view to fetch a new ad and passes it that id's pool list. fillAdPool only logs an error.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.util.LruCache;

import com.evrerio.ads.VponNativeAd;

import java.util.ArrayList;

import soldelia.forum.util.TUtil;

public class NWVponAdManager {
    public static NWVponAdManager mAdManager;
    public static LruCache<String, ArrayList<VponNativeAd.NativeAdData>> hmAdPool;


    static {
        // LruCache counts entries by default, so at most two open ids keep a list; the least
        // recently used list is evicted.
        hmAdPool = new LruCache<>(2);
    }

    /**
     * The context is not used; synchronization keeps two callers from each creating an instance.
     */
    public static synchronized NWVponAdManager getInstance(Context context){
        if(mAdManager == null){
            mAdManager = new NWVponAdManager();
        }
        return mAdManager;
    }

    public final synchronized void fillAdPool(){
        TUtil.logError(NWAdManager.TAG, "VponNative - fillAdPool will be cancelled!");
    }

    /**
     * Shows a pooled ad for the open id if one is available, otherwise fetches a new one.
     */
    public synchronized void fetchNativeAdFromPool(String openId, NWBaseVponNativeAdView adView){
        ArrayList<VponNativeAd.NativeAdData> adList = hmAdPool.get(openId);
        // The first request for an id registers an empty list with capacity 2, and the view
        // receives that same list object that the pool holds.
        if(adList==null || adList.size()==0) {
            if (adList == null) {
                adList = new ArrayList<>(2);
                hmAdPool.put(openId, adList);
            }
            adView.fetchNativeAd(openId, adList, true);
            fillAdPool();
            TUtil.log(NWAdManager.TAG, "       New a Ad INSTANTLY");
            return;
        }
        VponNativeAd.NativeAdData adData = null;
        if(adList.size() > 0) {
            // Remove null entries
            for (int i = adList.size()-1 ; i >= 0; i--) {
                VponNativeAd.NativeAdData _adData = adList.get(i);
                if(_adData == null){
                    adList.remove(_adData);
                }
            }
            // Takes index 0 and removes it from the list, so each pooled entry is shown at most
            // once.
            if(adList.size() > 0) {
                adData = adList.get(0);
                adList.remove(adData);
            }
        }
        if(adData != null){
            TUtil.log(NWAdManager.TAG, "       Show Ad from POOL");
            adView.showNow(adData);
        }else{
            // Reached when the list held only nulls, so a new fetch is requested with the
            // now-empty list.
            adView.fetchNativeAd(openId, adList, true);
        }
        fillAdPool();
    }
}
