/*
 * Keeps a static pool of pre-rendered ad views, keyed first by ad network string and then by ad
 * unit id, so a page can take a ready view instead of waiting for a load. pendingLoadAd first
 * discards the whole pool when any pooled entry was rendered for another page class or fid. It
 * then tries fetchAdFromPool and, on a miss for networks other than AdMob, calls
 * renderNewAdIntoPool to prepare a view for the next request. renderNewAdIntoPool loads an ad into
 * a detached container and stores it, while fetchAdFromPool removes an entry, moves its content
 * into the caller's container and, except for AdMob, renders a replacement. Every path needs the
 * static ctx that newInstance sets, so newInstance must run first or the methods do nothing.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import soldelia.ad.ui.AdBrokerView;
import soldelia.forum.app.R;
import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAdPoolManager {
    /**
     * Shared by every instance: maps each network key to an LruCache from ad unit id to that
     * unit's list of pooled entries; pendingLoadAd replaces it with a fresh map when the page
     * changes.
     */
    public static HashMap<String, LruCache<String, ArrayList<ADPool>>> mAdPoolMap = new HashMap<>();
    /**
     * Overwritten on every newInstance call, even when the singleton already exists, so the latest
     * caller's context is used to inflate and load later ads; the pixel networks load only when
     * this is an Activity.
     */
    public static Context ctx;
    public static NWAdPoolManager mNwAdPoolManager;
    /**
     * Not a separate store: renderNewAdIntoPool points it at the cache of the network it last
     * rendered for, or at a new one; LruCache(10) with the default entry size keeps at most ten
     * unit ids, evicting the least recently used.
     */
    public LruCache<String, ArrayList<ADPool>> existCache = new LruCache<>(10);

    /**
     * Lazy singleton without synchronization; the context is stored before the null check, so
     * every call replaces ctx.
     */
    public static NWAdPoolManager newInstance(Context context) {
        ctx = context;

        if (mNwAdPoolManager == null) {
            mNwAdPoolManager = new NWAdPoolManager();
        }

        return mNwAdPoolManager;
    }

    /**
     * Returns a pooled view for this network and unit, or null when none is ready or ctx, its
     * application context, nwAdParam or its ad param is missing. A null result may still start
     * rendering a view into the pool, which the next call for the same unit can take.
     */
    public View pendingLoadAd(String adNetwork, final NWAdParamBase nwAdParam) {
        View adView = null;
        boolean resetPool = false;

        if (ctx != null && ctx.getApplicationContext() != null
                && nwAdParam != null && nwAdParam.getAdParam() != null) {
            final String currPageClassName = nwAdParam.getAdParam().getPageClassName();
            if (currPageClassName != null) {

                // Same value as currPageClassName; together with the fid it identifies the page
                // the pool must belong to.
                String preloadPageClassName = nwAdParam.getAdParam().getPageClassName();
                String preloadTid = nwAdParam.getAdParam().getFid();
                if (mAdPoolMap != null) {
                    for (String tempNetwork : mAdPoolMap.keySet()) {
                        if (mAdPoolMap.get(tempNetwork) != null) {
                            Map<String, ArrayList<ADPool>> cacheMap = mAdPoolMap.get(tempNetwork).snapshot();
                            for (String tempUnitId : cacheMap.keySet()) {
                                ArrayList<ADPool> cachedList = cacheMap.get(tempUnitId);
                                for (ADPool adPool : cachedList) {
                                    if (adPool != null && adPool.adParam != null
                                            && adPool.adParam.getPageClassName() != null) {
                                        // An entry is stale if it was rendered for another page
                                        // class, or if a fid is given and differs; with a null fid
                                        // only page classes are compared. Example: pool built with
                                        // fid 5, call with fid 7 and the same page class, so b2 is
                                        // true and the pool is reset.
                                        boolean b1 = !adPool.adParam.getPageClassName().equals(preloadPageClassName);
                                        boolean b2 = preloadTid != null && !preloadTid.equals(adPool.adParam.getFid());
                                        if (b1 || b2) {
                                            resetPool = true;
                                            break;
                                        }
                                    }
                                }
                                // Stops scanning this network's units after the first stale entry;
                                // the outer loop keeps running but cannot clear resetPool.
                                if (resetPool) break;
                            }
                        }
                    }
                }
                // Evicts every cache before dropping the map so no network keeps views from the
                // previous page; after a reset the lookup below finds an empty map and misses.
                if (resetPool) {
                    if (existCache != null) {
                        existCache.evictAll();
                    }
                    if (mAdPoolMap != null) {
                        for (String tempNetwork : mAdPoolMap.keySet()) {
                            if (mAdPoolMap.get(tempNetwork) != null) {
                                mAdPoolMap.get(tempNetwork).evictAll();
                            }
                        }
                    }

                    mAdPoolMap.clear();
                    mAdPoolMap = new HashMap<>();
                }
            }

            String adUnitId = nwAdParam.getAdUnitId();
            if (mAdPoolMap != null && !mAdPoolMap.isEmpty() && mAdPoolMap.containsKey(adNetwork)) {
                // snapshot copies only the map; its lists are the live pooled lists, so
                // fetchAdFromPool removing an entry changes the pool itself.
                Map<String, ArrayList<ADPool>> mapResult = mAdPoolMap.get(adNetwork).snapshot();
                if (mapResult.containsKey(adUnitId)) {
                    adView = fetchAdFromPool(adNetwork, nwAdParam, mapResult.get(adUnitId));
                }
            }
            TUtil.logError(NWAdManager.TAG, String.format("     NWAdPool pendingLoadAd adNetwork[%s] adUnitId[%s] CACHE found: %s",
                    adNetwork, adUnitId, (adView != null)));

            // AdMob is not refilled here, so an AdMob entry enters the pool only through a direct
            // renderNewAdIntoPool call; other networks get a view rendered now for the next
            // request.
            if (adView == null && !NWAdSource.AdMob.equals(adNetwork)) {
                renderNewAdIntoPool(adNetwork, nwAdParam, false);
            }
        }

        return adView;
    }

    /**
     * Creates and loads one ad, stores it as the only entry for its unit id, and returns null
     * unless fetchAfterRender asks to take it straight back out through fetchAdFromPool. A network
     * outside the handled cases yields no view and nothing is pooled.
     */
    public final View renderNewAdIntoPool(String adNetwork, NWAdParamBase nwAdParam, boolean fetchAfterRender) {
        if (ctx != null && ctx.getApplicationContext() != null && nwAdParam != null && nwAdParam.getAdParam() != null) {
            TUtil.log(String.format("robinAD >>> renderNewAdIntoPool "));
            // The clone is what the new ad loads with and what the pooled entry keeps.
            TAdParam tAdParam = nwAdParam.getAdParam().clone();

            // For pooling, the ad renders into a freshly inflated cell_adpool container not
            // attached to any screen; fetchAdFromPool later moves its nwAdContainer child to the
            // real page. With fetchAfterRender the clone's container is left as cloning set it.
            if (!fetchAfterRender) {
                LayoutInflater inflater = LayoutInflater.from(ctx);
                ViewGroup mContainer = (ViewGroup) inflater.inflate(R.layout.cell_adpool, null, false);
                tAdParam.setAdContainer(mContainer);
            }
            View adView = null;
            if (nwAdParam.getAdParam() != null) {
                String adUnitId = nwAdParam.getAdUnitId();
                TAdParam adParam = tAdParam;
                TAd targetAd = nwAdParam.getTargetAd();
                switch (adNetwork) {
                    case NWAdSource.AdBroker:
                        if (ctx != null) {
                            NWAd_AdBroker brokerAd = new NWAd_AdBroker(ctx, targetAd, adParam);
                            NWAdListener mNWAdListener = nwAdParam.getNWAdListener();
                            // Each new ad gets its own clone of the caller's listener.
                            brokerAd.setAdListener(mNWAdListener.clone());
                            brokerAd.loadAd();
                            adView = (AdBrokerView) brokerAd.getAdView();
                        }
                        break;
                    case NWAdSource.Dfp:
                        if (ctx != null) {
                            NWAd_Dfp dfpAd = new NWAd_Dfp(ctx, targetAd, adParam);
                            NWAdListener mNWAdListener = nwAdParam.getNWAdListener();
                            dfpAd.setAdListener(mNWAdListener.clone());
                            dfpAd.loadAd(nwAdParam.getAdSizes());
                            adView = (AdManagerAdView) dfpAd.getAdView();
                        }
                        break;
                    case NWAdSource.AdMob:
                        if (ctx != null) {
                            NWAd_AdMob adMob = new NWAd_AdMob(ctx, targetAd, adParam);
                            NWAdListener mNWAdListener = nwAdParam.getNWAdListener();
                            adMob.setAdListener(mNWAdListener.clone());
                            adMob.loadAd();
                            adView = (AdView) adMob.getAdView();
                        }
                        break;
                    case NWAdSource.Pixel:
                    case NWAdSource.Pixel_Native:
                        // Pixel ads are created only when ctx is an Activity; otherwise adView
                        // stays null and nothing is pooled.
                        if (ctx != null && ctx instanceof Activity) {
                            NWAd_Pixel elmeFen = new NWAd_Pixel(ctx, targetAd, adParam);
                            NWAdListener mNWAdListener = nwAdParam.getNWAdListener();
                            elmeFen.setAdListener(mNWAdListener.clone());
                            elmeFen.loadAd();
                            adView = (NWCustomElmeFenView) elmeFen.getAdView();
                        }
                        break;
                }
            }
            String adUnitId = nwAdParam.getAdUnitId();
            TUtil.logError(NWAdManager.TAG, String.format("         NWAdPool renderNewAdIntoPool adNetwork[%s] adUnitId[%s] NEW adview created: %s",
                    adNetwork, adUnitId, (adView != null)));

            if (adView != null) {
                ADPool adPool = new ADPool(tAdParam, adView);
                if (mAdPoolMap != null && mAdPoolMap.containsKey(adNetwork)) {
                    existCache = mAdPoolMap.get(adNetwork);
                    if (existCache != null && existCache.get(adUnitId) != null) {
                        TUtil.log(NWAdManager.TAG, String.format("         NWAdPool renderNewAdIntoPool adNetwork[%s] adUnitId[%s] CACHED poolSize: %s",
                                adNetwork, adUnitId, existCache.get(adUnitId).size()));
                    }

                    // Replaces rather than appends: a non-empty list is cleared first, so this
                    // method leaves a single entry for the unit. Example: a list holding one older
                    // view ends up holding only the new one.
                    if (existCache != null && existCache.get(adUnitId) != null
                            && !existCache.get(adUnitId).isEmpty()) {
                        existCache.get(adUnitId).clear();
                        existCache.get(adUnitId).add(adPool);
                    } else {
                        ArrayList<ADPool> list2 = new ArrayList<>();
                        list2.add(adPool);
                        existCache.put(adUnitId, list2);
                    }
                } else {
                    // First entry for this network: a new cache of up to ten unit ids is created
                    // and registered below.
                    existCache = new LruCache<>(10);
                    ArrayList<ADPool> list = new ArrayList<>();
                    list.add(adPool);
                    existCache.put(adUnitId, list);
                    TUtil.log(NWAdManager.TAG, String.format("         NWAdPool renderNewAdIntoPool adNetwork[%s] adUnitId[%s] INIT poolSize: %s",
                            adNetwork, adUnitId, existCache.get(adUnitId).size()));
                }
                // Re-registers an existing cache too; this put is what links a newly created cache
                // into mAdPoolMap.
                mAdPoolMap.put(adNetwork, existCache);
                TUtil.logError(NWAdManager.TAG, String.format("         NWAdPool renderNewAdIntoPool adNetwork[%s] adUnitId[%s] ADDED an adview into the POOL! poolSize: %s",
                        adNetwork, adUnitId, existCache.get(adUnitId).size()));

                // Takes the new entry straight out; for non-AdMob networks fetchAdFromPool then
                // renders a replacement with fetchAfterRender false, so the recursion stops after
                // one level.
                if (fetchAfterRender) {
                    return fetchAdFromPool(adNetwork, nwAdParam, existCache.get(adUnitId));
                }
            }
        }

        return null;
    }

    /**
     * Picks one entry of the network's view type from adPools, removes it from that list and moves
     * its rendered content into the caller's container. The view is returned only when its size
     * fits (AdMob, Dfp) or whenever found (pixel and broker types). nwAdParam must not be null; an
     * unknown network selects nothing.
     */
    public final View fetchAdFromPool(String adNetwork, NWAdParamBase nwAdParam, ArrayList<ADPool> adPools) {
        View returnView = null;
        ADPool targetAdPool = null;
        switch (adNetwork) {
            case NWAdSource.AdMob:
                for (ADPool adPool : adPools) {
                    if (adPool != null && adPool.adObjView != null && adPool.adObjView instanceof AdView) {
                        AdView adView = (AdView) adPool.adObjView;
                        if (nwAdParam.getAdSize() == null || adView.getAdSize().equals(nwAdParam.getAdSize())) {
                            returnView = adView;
                        }
                        // the first AdView is taken out of the pool even if its size does not match
                        targetAdPool = adPool;
                        break;
                    }
                }
                break;
            case NWAdSource.Dfp:
                // No break here or in the pixel case: the last matching entry in the list is the
                // one removed. A Dfp view is returned only if its size is among getAdSizes, e.g. a
                // 300x250 view for a request listing 320x50 and 300x250.
                for (ADPool adPool : adPools) {
                    if (adPool != null && adPool.adObjView != null && adPool.adObjView instanceof AdManagerAdView) {
                        AdManagerAdView adView = (AdManagerAdView) adPool.adObjView;
                        if (Arrays.asList(nwAdParam.getAdSizes()).contains(adView.getAdSize())) {
                            returnView = adView;
                        }
                        targetAdPool = adPool;
                    }
                }
                break;
            case NWAdSource.Pixel:
            case NWAdSource.Pixel_Native:
                for (ADPool adPool : adPools) {
                    if (adPool != null && adPool.adObjView != null && adPool.adObjView instanceof NWCustomElmeFenView) {
                        NWCustomElmeFenView elmeFenView = (NWCustomElmeFenView) adPool.adObjView;
                        returnView = elmeFenView;
                        targetAdPool = adPool;
                    }
                }
                break;
            case NWAdSource.AdBroker:
                // The broker case takes the first broker view and stops.
                for (ADPool adPool : adPools) {
                    if (adPool != null && adPool.adObjView != null && adPool.adObjView instanceof AdBrokerView) {
                        AdBrokerView abView = (AdBrokerView) adPool.adObjView;
                        returnView = abView;
                        targetAdPool = adPool;
                        break;
                    }
                }
                break;
        }

        // take the used entry out of the pool and move its cached view into the caller's container
        if (targetAdPool != null) {
            // Removing from adPools edits the live cached list, so this view is not handed out
            // again from it.
            if (adPools.contains(targetAdPool)) {
                adPools.remove(targetAdPool);
            }

            if (targetAdPool.adParam != null && targetAdPool.adParam.getAdContainer() != null) {
                View cachedView = targetAdPool.adParam.getAdContainer().findViewById(R.id.nwAdContainer);
                if (cachedView != null && nwAdParam.getAdParam() != null
                        && nwAdParam.getAdParam().getAdContainer() != null) {
                    // A View can have only one parent, so the nwAdContainer child is detached from
                    // the pooled container before being added elsewhere.
                    TUtil.detachFromParent(cachedView);
                    // Goes into the caller's own nwAdContainer if it has one, otherwise directly
                    // into the caller's container.
                    ViewGroup adParent = (ViewGroup) nwAdParam.getAdParam().getAdContainer().findViewById(R.id.nwAdContainer);
                    if (adParent != null) {
                        adParent.addView(cachedView);
                    } else {
                        nwAdParam.getAdParam().getAdContainer().addView(cachedView);
                    }
                }
            }
        }

        // Refills after every fetch, including misses where no view was returned, for every
        // network except AdMob.
        if (!NWAdSource.AdMob.equals(adNetwork)) {
            renderNewAdIntoPool(adNetwork, nwAdParam, false);
        }

        TUtil.logError(NWAdManager.TAG, String.format("     NWAdPool fetchAdFromPool adNetwork[%s] returned view: %s",
                adNetwork, (returnView != null)));
        return returnView;
    }

    /**
     * Inner, non-static class, so each entry is tied to a manager instance; pairs the cloned
     * param, whose container holds the rendered content, with the network's view used for the type
     * and size checks.
     */
    public class ADPool {
        public TAdParam adParam;
        public View adObjView;

        public ADPool(TAdParam adParam, View adObjView) {
            this.adParam = adParam;
            this.adObjView = adObjView;
        }
    }
}
