/*
 * Builds the controllers behind VponInReadAd and VponSplashAd and runs the splash ad. The static
 * helpers cast their VponAdController to SplashController, so they only accept controllers from
 * createSplashController. A splash load first keeps the cached result, then requests a new ad; the
 * answer becomes SplashAdData, is saved for the next launch when allowed, and is shown unless a
 * cached ad is already on screen. show puts a full-size image into the container, reports the load
 * and impression, and sets timers that allow dismissal and later close the ad.
 */
package pelvarix;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponInReadAd;
import com.evrerio.ads.VponSplashAd;
import com.evrerio.pojo.SplashAdData;

import java.io.IOException;
import java.security.GeneralSecurityException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * Builds the controllers behind VponInReadAd and VponSplashAd and runs the splash ad.
 */
public final class AdFactory {

    public static WebAdListener createInReadController(VponInReadAd inRead) {
        return new InReadController(inRead);
    }

    public static VponAdController createSplashController(Context context, String adUnitId, ViewGroup container, int endurableSecond) {
        return new SplashController(context, adUnitId, container, endurableSecond);
    }

    public static int getExhibitionSecond(VponAdController controller) {
        // Any other controller type throws ClassCastException; -1 means no splash data exists yet.
        SplashAdData data = ((SplashController) controller).splashData;
        return data != null ? data.getCountDownSecond() : -1;
    }

    public static void setSplashAdListener(VponAdController controller, VponSplashAd.SplashAdListener listener) {
        ((SplashController) controller).splashListener = listener;
    }

    public static void setEndurableSecond(VponAdController controller, int seconds) {
        ((SplashController) controller).endurableSecond = seconds;
    }

    public static void displayCachedAd(VponAdController controller, String imageUrl) {
        ((SplashController) controller).displayCachedAd(imageUrl);
    }

    public static void loadSplashAd(VponAdController controller, AdLoadRequest request, SplashLoadCallback callback,
            SplashAdData result, boolean cacheAvailable) {
        ((SplashController) controller).load(request, callback, result, cacheAvailable);
    }

    /**
     * A splash ad: the server's image fills the container for its count-down, may be closed after
     * endurableSecond, and is kept on disk for the next launch when the server allows it. When a
     * cached ad is already on screen, the new answer only refreshes the cache.
     */
    public static final class SplashController extends AbsAdnController implements VponAdController<AdConfig> {
        public final ViewGroup container;
        public final Handler handler = new Handler(Looper.getMainLooper());
        public int endurableSecond;
        public VponSplashAd.SplashAdListener splashListener;
        public SplashAdData splashData;
        public boolean showingCached = false;
        public boolean shown = false;

        public SplashController(Context context, String adUnitId, ViewGroup container, int endurableSecond) {
            super(context, adUnitId);
            this.container = container;
            this.endurableSecond = endurableSecond;
            // The container is the ad view, so visibility checks and clearView work on it.
            onViewAttached(container);
        }

        @Override
        public String getAdFormat() {
            return "sp";
        }

        @Override
        public String placementType() {
            return "mraid.PLACEMENT_TYPE.INTERSTITIAL";
        }

        public void load(AdLoadRequest request, SplashLoadCallback callback, SplashAdData result, boolean cacheAvailable) {
            splashData = result;
            // With a cache available the callback is not passed on, so the result goes to the
            // listener instead.
            loadRequest(request, cacheAvailable ? null : callback);
        }

        @Override
        public void onResponseBody(String body, long responseTime) {
            SplashAdData data = new SplashAdData();
            // A null body or one that does not parse as a splash ad counts as no fill.
            if (body == null || !AdLoader.parseSplash(body, data)) {
                onRequestFailed(VponAdRequest.VponErrorCode.NO_FILL);
                return;
            }
            // An existing splashData object is filled in place so holders of it see the new
            // values; while a cached ad shows, it stays untouched.
            if (splashData != null && !showingCached) {
                copy(data, splashData);
            } else if (!showingCached) {
                splashData = data;
            }
            // Saved even when a cached ad is on screen, so the next launch gets the newer ad.
            if (data.isAllowCache()) {
                cache(data);
            }
            if (showingCached) {
                AdLogger.debug("SplashController", "[splash-cache] a cached ad is on screen, new ad kept for next time");
                return;
            }
            // A splash answer may carry no creative page: its image is the creative then.
            AdConfig config = AdLoader.parseConfig(body);
            if (config == null) {
                config = new AdConfig();
                config.setBannerUrl(splashData.getImageUrl());
                config.setClickUrl(splashData.getClickUrl());
            }
            config.setResponseTime(responseTime);
            onReceived(config);
        }

        @Override
        public void onRequestFailed(VponAdRequest.VponErrorCode errorCode) {
            // While a cached ad shows, a failed request is only flagged and the listener is not
            // told.
            if (showingCached) {
                failed = true;
                return;
            }
            super.onRequestFailed(errorCode);
        }

        @Override
        public void onReceived(AdConfig adConfig) {
            handleReceivedData(adConfig);
            // The image comes from splashData, not from the config's banner url.
            show(splashData.getImageUrl());
        }

        public void displayCachedAd(String imageUrl) {
            // Without a cached image nothing is shown and showingCached stays false.
            Uri uri = new ImageCacheReader(getContext()).getCachedImageUri(imageUrl);
            if (uri == null) {
                return;
            }
            showingCached = true;
            show(uri.toString());
        }

        public void show(String image) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Earlier content is removed so the container holds just the one image.
            container.removeAllViews();
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Glide.with(getContext()).load(image).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdClicked();
                }
            });
            // Unlike onReceived, the load result is reported every time show runs, and the
            // impression is sent directly.
            adReady = true;
            shown = true;
            notifyAdLoadResult(null);
            sendImpression();
            if (splashListener != null) {
                splashListener.onSplashAdDisplayed();
            }
            // Dismissal is allowed after endurableSecond seconds: 3 gives 3000 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (splashListener != null) {
                        splashListener.onSplashAllowToDismiss();
                    }
                }
            }, endurableSecond * 1000L);
            // The ad closes after the longer of the two: a count-down of 5 with endurableSecond 3
            // closes after 5000 ms. Without splash data both values are endurableSecond.
            int countDown = splashData != null ? splashData.getCountDownSecond() : endurableSecond;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A host that already left the splash screen hears nothing more.
                    if (container.isAttachedToWindow()) {
                        onClose();
                    } else {
                        // destroy tears down the same way as onClose but never sends onAdClosed.
                        destroy();
                    }
                }
            }, Math.max(countDown, endurableSecond) * 1000L);
        }

        @Override
        public void onAdClicked() {
            // The base logs the click url and reports the click; the listener then hears
            // onAdOpened, and the landing page is preferred over the click url.
            super.onAdClicked();
            VponAdListener listener = adListener;
            if (listener != null) {
                listener.onAdOpened();
            }
            if (splashData != null) {
                String url = splashData.getLandingPageUrl() != null ? splashData.getLandingPageUrl() : splashData.getClickUrl();
                openClickUrl(url);
            }
        }

        @Override
        public void onClose() {
            // Pending timers are dropped so a closed splash is not closed again by the count-down.
            handler.removeCallbacksAndMessages(null);
            // Read before the base close so onAdClosed is sent once per show; a second call finds
            // shown false.
            boolean wasShown = shown;
            shown = false;
            super.onClose();
            if (wasShown) {
                synchronized (listenerLock) {
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                }
            }
        }

        @Override
        public void destroy() {
            handler.removeCallbacksAndMessages(null);
            shown = false;
            // Calls AbsAdnController.onClose directly, skipping the onAdClosed notice in this
            // class's onClose.
            super.onClose();
        }

        /**
         * Saves the ad's data and, on a worker thread, its image for the next launch.
         */
        public void cache(final SplashAdData data) {
            final Context context = getContext();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // executeSync blocks, which is why this runs on its own thread.
                        Response<ResponseBody> response = RetrofitClient.getInstance(AdWebView.buildUserAgent(context))
                                .executeSync(data.getImageUrl());
                        if (response == null || !response.isSuccessful() || response.body() == null) {
                            return;
                        }
                        byte[] image = response.body().bytes();
                        // The data is stored only after its image was saved, so a failed image
                        // leaves no data entry either.
                        if (new ImageCacheReader(context).save(data.getImageUrl(), image)) {
                            new ContextHolder(context).create().save(data);
                            AdLogger.debug("SplashController", "[splash-cache] saved " + data);
                        }
                    } catch (IOException | GeneralSecurityException e) {
                        // Failures are only logged; the save is not retried.
                        AdLogger.error("SplashController", "[splash-cache] not saved", e);
                    }
                }
            }).start();
        }

        /**
         * Copies just these seven fields; any other field of the target keeps its value.
         */
        public static void copy(SplashAdData from, SplashAdData to) {
            to.setImageUrl(from.getImageUrl());
            to.setClickUrl(from.getClickUrl());
            to.setLandingPageUrl(from.getLandingPageUrl());
            to.setClickAction(from.getClickAction());
            to.setAllowCache(from.isAllowCache());
            to.setExpireTime(from.getExpireTime());
            to.setCountDownSecond(from.getCountDownSecond());
        }
    }
}
