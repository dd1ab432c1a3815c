/*
 * A splash ad that can show a previously cached creative before fetching a new one. The
 * constructor first checks the on-disk cache, which sets two flags, and then builds a controller
 * with the current endurable time. loadAd hops to a worker thread and posts back to the main
 * looper. There it displays and deletes the cached ad if one was found, then asks the factory to
 * load a fresh ad, passing along the cached data and whether a cache existed. The lifecycle
 * methods do nothing, and isReady always reports false.
 */
package com.evrerio.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;

import com.evrerio.pojo.SplashAdData;

import pelvarix.AdController;
import pelvarix.VponAdController;
import pelvarix.AdFactory;
import pelvarix.AdLogger;
import pelvarix.CacheFileStore;
import pelvarix.ContextHolder;
import pelvarix.ImageCacheReader;
import pelvarix.SplashAdCache;
import pelvarix.SplashLoadCallback;

public class VponSplashAd implements VponAd {
    /**
     * Set only by checkCachedAd, together with cacheDisplayable; it is passed to the fresh load to
     * signal that a cached ad existed.
     */
    public boolean cacheAvailable;
    public boolean cacheDisplayable;
    public boolean exhibitionEnabled = false;
    /**
     * Default of 3 is what the controller receives at construction; setEndurableSecond changes
     * both this field and the controller.
     */
    public int endurableSecond = 3;
    public Context context;
    public VponAdController adController;

    public VponSplashAd(Context context, String adUnitId, ViewGroup adContainer) {
        this.cacheAvailable = false;
        this.cacheDisplayable = false;
        this.context = context;
        // Must run after context is assigned, since both cache readers are built from it; it does
        // not touch adController, which is still null here.
        checkCachedAd();
        this.adController = AdFactory.createSplashController(this.context, adUnitId, adContainer, this.endurableSecond);
    }

    public int getExhibitionSecond() {
        if (this.exhibitionEnabled) {
            // The factory is asked only when exhibitionEnabled is true, which it is not by
            // default; otherwise -1 is returned.
            return AdFactory.getExhibitionSecond(this.adController);
        }
        return -1;
    }

    @Override // com.evrerio.ads.VponAd
    public void destroy() {
    }

    @Override // com.evrerio.ads.VponAd
    public boolean isReady() {
        return false;
    }

    @Override // com.evrerio.ads.VponAd
    public void pause() {
    }

    @Override // com.evrerio.ads.VponAd
    public void resume() {
    }

    @Override // com.evrerio.ads.VponAd
    public void setAdListener(VponAdListener adListener) {
        AdLogger.debug("VponSplashAd", "setAdListener invoked!!");
        this.adController.setAdListener(adListener);
    }

    public void setSplashAdListener(SplashAdListener adCacheListener) {
        AdFactory.setSplashAdListener(this.adController, adCacheListener);
    }

    public void setEndurableSecond(int seconds) {
        this.endurableSecond = seconds;
        AdFactory.setEndurableSecond(this.adController, seconds);
    }

    @Override // com.evrerio.ads.VponAd
    public void loadAd(final VponAdRequest adRequest) {
        AdLogger.debug("VponSplashAd", "loadAd invoked!!");
        final Context appContext = this.context;
        final Runnable mainTask = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // A cached ad is shown at most once: its cache entry is deleted right after
                // display. Either way a fresh ad is requested below, and cacheAvailable is passed
                // along with it.
                // Starts empty, or holds the cached ad on screen, and is handed to the load.
                SplashAdData result = new SplashAdData();
                // When the constructor found no usable cache, result stays an empty SplashAdData
                // and nothing is displayed.
                if (VponSplashAd.this.cacheDisplayable) {
                    SplashAdCache spCache = (SplashAdCache) new ContextHolder(VponSplashAd.this.context).create();
                    SplashAdData splashMeta = spCache.load();
                    AdFactory.displayCachedAd(VponSplashAd.this.adController, splashMeta.getImageUrl());
                    result = splashMeta;
                    if (spCache.delete()) {
                        AdLogger.debug("VponSplashAd", "[splash-cache] ad has displayed so delete success");
                    } else {
                        AdLogger.error("VponSplashAd", "[splash-cache] ad has displayed but delete fail");
                    }
                }
                // The fresh load is requested whether or not a cached ad was displayed.
                AdFactory.loadSplashAd(VponSplashAd.this.adController, adRequest.requestData, new SplashLoadCallback((AdController) VponSplashAd.this.adController), result, VponSplashAd.this.cacheAvailable);
            }
        };
        // Posts the load back onto the main thread.
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // If posting to the main looper throws, the error is logged and no load is
                // attempted.
                try {
                    new Handler(appContext.getMainLooper()).post(mainTask);
                } catch (Exception e) {
                    AdLogger.error("VponSplashAd", "go back main thread throw Exception", e);
                }
            }
        }).start();
    }

    // Marks a cached, unexpired splash ad as displayable; deletes an expired one.
    public final void checkCachedAd() {
        SplashAdCache spCache = (SplashAdCache) new ContextHolder(this.context).create();
        ImageCacheReader tic = (ImageCacheReader) new CacheFileStore(this.context).create();
        // Without cached metadata both flags stay false.
        if (!spCache.exists()) {
            return;
        }
        SplashAdData splashMeta = spCache.load();
        Uri cacheImageUri = tic.getCachedImageUri(splashMeta.getImageUrl());
        // Metadata whose image is not in the image cache is left on disk, but nothing is marked
        // displayable.
        if (cacheImageUri == null) {
            AdLogger.warn("VponSplashAd", "[splash-cache] metaData file exists but imageUri == null, so no cache");
            return;
        }
        // Compared in epoch milliseconds; with the default expireTime of Long.MAX_VALUE the check
        // is never true, so such an entry never expires.
        boolean isSplashExpire = System.currentTimeMillis() > splashMeta.getExpireTime().longValue();
        if (isSplashExpire) {
            if (spCache.delete()) {
                AdLogger.debug("VponSplashAd", "[splash-cache] ad has expired so delete success");
                return;
            } else {
                AdLogger.error("VponSplashAd", "[splash-cache] ad expired but delete fail");
                return;
            }
        }
        AdLogger.debug("VponSplashAd", "[splash-cache] ad not expired, so it can be displayed.");
        // Only an entry that exists, has a cached image and is unexpired reaches this point.
        this.cacheDisplayable = true;
        this.cacheAvailable = true;
    }

    public interface SplashAdListener {
        void onSplashAdDisplayed();

        void onSplashAllowToDismiss();
    }
}
