/*
 * Wraps one Google Mobile Ads banner placement as an NWAd. The constructor decides whether the
 * network is blocked for the target ad's source or for the page, and only otherwise sets the unit
 * id. load() first asks the ad pool for a pending AdView and otherwise falls back to loadAd(),
 * which builds a fresh AdView sized by determineAdSize and an AdRequest that may carry content
 * URLs. The static sizing helpers turn the target ad's size strings, the page class and the
 * position into an AdSize, which useAdaptiveBanner may swap for an anchored adaptive banner.
 * InternalListener relays SDK events to the NWAdListener and adjusts the WebViews of a loaded
 * view.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

public class NWAd_AdMob extends NWAd {
    public Context context;
    public String adUnitId;
    public AdView adView;
    public TAd targetAd;
    public TAdParam adParam;
    public NWAdListener mNwAdListener;

    public NWAd_AdMob(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        // With a null adParam or targetAd, the constructor skips both stop checks and leaves
        // adUnitId null.
        if (adParam == null || targetAd == null) {
            return;
        }

        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop(targetAd.getSource());
        if (isThisAdNetworkStopped) return;

        // A second, page-level check can stop the network even when the source itself is active.
        // That block is logged with the page class and the params.
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isGoogleAdsNetworkStop(adParam);
        if (isThisAdNetworkStopped) {
            TUtil.logError(NWAdManager.TAG, String.format("AdMob AD block detected! pageClass[%s] adParam:%s",
                    adParam.getPageClassName(), adParam.toString()));
            return;
        }

        setAdUnitId(targetAd.getKey());
    }

    /**
     * Converts the screen width to dp (pixels divided by density). It returns 336x280 when at
     * least 336 dp fit, and MEDIUM_RECTANGLE otherwise. For example, 1080 px at density 3.0 is 360
     * dp, so 336x280 is returned.
     */
    public static AdSize calLargeAdSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidth = displayMetrics.widthPixels / displayMetrics.density;
        if (screenWidth >= 336.0f)
            return new AdSize(336, 280);
        else
            return AdSize.MEDIUM_RECTANGLE;
    }


    /**
     * Sizes from the target ad take priority: the first valid entry from getValidAdSizes goes
     * straight to useAdaptiveBanner. Otherwise the size starts as BANNER and BROWSER pages switch
     * to MEDIUM_RECTANGLE. When the page's own size list contains admob_medium_rectangle, thread,
     * post and mine pages at a position above 0 get calLargeAdSize instead.
     */
    public static AdSize determineAdSize(Context context, TAdParam adParam, List<String> adSizes) {
        // Determine the screen width (less decorations) to use for the ad width.
        int screenWidthPx = DeviceUtil.getScreenWidthPx(context);
        int screenWidthDp = DeviceUtil.getScreenWidthDp(context);
        // The last entry of the ad source history is the source name passed to useAdaptiveBanner,
        // so the history must hold at least one entry here.
        String afs = (String) adParam.getAdSourceHistory().get(adParam.getAdSourceHistory().size()-1);
        AdSize output;
        TUtil.log(NWAdManager.TAG, String.format("determineAdSize START [adSource: %s][screenWidthDp: %s][adParam.getAdSizes: %s][adSizes: %s]", afs, screenWidthDp, GsonHelper.getGson().toJson(adParam.getAdSizes()), GsonHelper.getGson().toJson(adSizes)));
        if (adSizes != null) {
            if (adSizes.size() > 0) {
                ArrayList<AdSize> availableSizes = getValidAdSizes(context, adSizes, screenWidthPx);
                if (availableSizes != null && availableSizes.size() >= 1 && availableSizes.get(0) != null) {
                    // For example, adSizes ["", "728x90", "320x50"] on a 720 px wide screen: the
                    // empty entry is skipped, 728 is wider than 720 and is dropped, so 320x50
                    // comes first and is passed on.
                    return useAdaptiveBanner(context, afs, adParam, availableSizes.get(0), screenWidthDp);
                }
            }
        }
        output = AdSize.BANNER;
        // A null or empty page size list returns the banner path at once, before the BROWSER
        // check, so BROWSER pages keep BANNER in that case.
        if (adParam.getAdSizes() == null || adParam.getAdSizes() !=null && adParam.getAdSizes().size() == 0) {
            return useAdaptiveBanner(context, afs, adParam, output, screenWidthDp);
        }
        if ("BROWSER".equals(adParam.getPageClassName())) {
            output = AdSize.MEDIUM_RECTANGLE;
        }

        if (adParam.getAdSizes().contains("admob_medium_rectangle")) {
            if ("THREAD_LIST".equals(adParam.getPageClassName()) && adParam.getPosition() > 0) {
                output = calLargeAdSize(context);
            } else if ("POST_LIST".equals(adParam.getPageClassName()) && adParam.getPosition() > 0) {
                output = calLargeAdSize(context);
            } else if (NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName()) && adParam.getPosition() > 0) {
                output = calLargeAdSize(context);
            }
        }

        return useAdaptiveBanner(context, afs, adParam, output, screenWidthDp);
    }

    @Nullable
    public static ArrayList<AdSize> getValidAdSizes(Context context, List<String> adSizes, int screenWidthPx) {
        if (adSizes == null) return null;

        ArrayList<AdSize> availableSizes = new ArrayList<>();

        for (int index=0; index<adSizes.size(); index++) {
            if (TextUtils.isEmpty(adSizes.get(index))) continue;

            if ("scale".equals(adSizes.get(index))) {
                // Tablets use a fixed width of 400 dp and phones use the screen width in dp. For
                // example, 360 dp gives a height of round(360*250/320) = round(281.25) = 281, so
                // the size is 360x281.
                int screenWidthDp = DeviceUtil.isTablet(context) ?400: Math.round(DeviceUtil.px2dp(context, screenWidthPx));
                // keep the 320x250 aspect ratio
                int height = Math.round(screenWidthDp * 250.0F / 320.0F);
                availableSizes.add(new AdSize(screenWidthDp, height));

            } else if ("fluid".equals(adSizes.get(index))) {
                availableSizes.add(AdSize.FLUID);
            } else if ("smart_banner".equals(adSizes.get(index))) {
                availableSizes.add(AdSize.SMART_BANNER);
            } else {
                // Every other entry is read as "WxH"; an entry without an "x" is skipped. Widths of
                // 0 or less, or wider than the screen in pixels, are dropped. Height is not checked.
                String[] cords = adSizes.get(index).trim().split("x");
                if (cords.length < 2) {
                    continue;
                }
                int width = NumberUtil.parseInt(cords[0]);
                int height = NumberUtil.parseInt(cords[1]);

                if (width > 0 && width <= screenWidthPx) {
                    availableSizes.add(new AdSize(width, height));
                }
            }
        }

        return availableSizes;
    }

    /**
     * Converts fixed banner sizes to adaptive sizes when the feature is on. Banner-like sizes
     * become anchored adaptive; rectangles and every other size are returned unchanged (the served
     * SDK has no inline adaptive size).
     */
    public static AdSize useAdaptiveBanner(Context context, final String ads_source, TAdParam adParam, AdSize originalAdSize, int screenWidthDp) {
        // Adaptive sizing applies only when this feature check passes. Otherwise the size is
        // logged and returned unchanged at the end.
        if (NWAdManager.isUsingGoogleAdaptiveBannerAdSize(context)) {
            int adWidthDp = screenWidthDp;
            // When the source string is a prefix of "dfp", such as "dfp" itself, and the manager
            // flag tested here is on, the original size is returned before any width adjustment.
            if ("dfp".startsWith(ads_source) && NWAdManager.getInstance(context).isUsingCriteo()) {
                TUtil.log(NWAdManager.TAG, String.format("   >> set as DFP Criteo [originalAdSize: %s]", originalAdSize));
                return originalAdSize;
            }
            // Tablets at 400 dp or wider are capped at 400 dp. EXTENDED_READING pages then use 85%
            // of the width: 400 dp becomes 340, and 360 dp becomes 306.
            if (DeviceUtil.isTablet(context) && screenWidthDp >= 400)
                adWidthDp = 400;

            if ("EXTENDED_READING".equals(adParam.getPageClassName()))
                adWidthDp = Math.round(adWidthDp*0.85F);

            // BANNER, an explicit 320x50 and SMART_BANNER become an anchored adaptive banner for
            // the current orientation at the computed width.
            if (AdSize.BANNER.equals(originalAdSize) || new AdSize(320, 50).equals(originalAdSize) || AdSize.SMART_BANNER.equals(originalAdSize)) {
                TUtil.logError(NWAdManager.TAG, String.format("   >> set as AnchoredAdaptiveBannerAdSize [adSource: %s][adWidthDp: %s][originalAdSize: %s]", ads_source, adWidthDp, originalAdSize));
                return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidthDp);
            } else if (AdSize.MEDIUM_RECTANGLE.equals(originalAdSize) || new AdSize(336, 280).equals(originalAdSize)) {
                TUtil.logError(NWAdManager.TAG, String.format("   >> set as InlineAdaptiveBannerAdSize [adSource: %s][adWidthDp: %s][originalAdSize: %s]", ads_source, adWidthDp, originalAdSize));
                // play-services-ads 19.0.1, the version served, has no inline adaptive size: the
                // rectangle keeps its own size.
                return originalAdSize;
            }
        }

        TUtil.log(NWAdManager.TAG, String.format("   >> set as [adSource: %s][adWidthDp: %s][originalAdSize: %s]", ads_source, screenWidthDp, originalAdSize));
        return originalAdSize;
    }

    @Override
    public Object getAdObject() {
        // getAdObject, getAdView and getObjForPool all return the same AdView field, which
        // loadAd() and setObjForPool replace.
        return this.adView;
    }

    @Override
    public String getAdUnitId() {
        return this.adUnitId;
    }

    @Override
    public View getAdView() {
        return this.adView;
    }

    @Override
    public Object getObjForPool() {
        return adView;
    }


    @Override
    public void load() {
        if (context == null || isThisAdNetworkStopped) return;

        // targetAd must be non-null here, and determineAdSize also needs a non-empty source
        // history in adParam.
        AdSize adSize = determineAdSize(context, adParam, targetAd.getAdSizes());

        NWAdParamBase adParamBase = new NWAdParamBase();
        adParamBase.setAdUnitId(adUnitId);
        adParamBase.setAdParam(adParam);
        adParamBase.setAdSize(adSize);
        adParamBase.setGmsAdListener(new InternalListener(mNwAdListener));
        adParamBase.setNWAdListener(mNwAdListener);
        // mNwAdListener must be set before load(), because it is read here without a null check. A
        // separate NWAdmobListener, built from its fallback ad and given its callback, goes to the
        // pool as the clone listener.
        NWAdListener listener = new NWAdmobListener(context, mNwAdListener.getFallbackAd(), adParam);
        listener.setCallback(mNwAdListener.getCallback());
        adParamBase.setCloneNWAdListener(listener);
        adParamBase.setTargetAd(targetAd);

        // The pool may hand back a pending view under the "admob" key. Only an AdView is adopted;
        // any other result, including null, starts a fresh request through loadAd().
        View newView = NWAdPoolManager.newInstance(context).pendingLoadAd("admob", adParamBase);
        if (newView != null && (newView instanceof AdView)) {
            adView = (AdView) newView;
        } else {
            loadAd();
        }

    }

    public void loadAd() {
        if (context == null || isThisAdNetworkStopped) return;

        AdSize adSize = determineAdSize(context, adParam, targetAd.getAdSizes());
        // Each call creates a new AdView and replaces the field, whatever it held before.
        adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new InternalListener(mNwAdListener));

        AdRequest.Builder builder = new AdRequest.Builder();
        // The content URL is added only when its feature flag is on and the URL is valid.
        // Neighbouring URLs also need their own flag and a valid list, and they are only ever sent
        // together with the content URL.
        if (NWAdManager.isFeatureOnGoogleAdRequestWithContentUrl(context) && AppUtil.isValidStr(adParam.getContentUrl())) {
            builder.setContentUrl(adParam.getContentUrl());
            TUtil.log(NWAdManager.TAG, String.format("admob AdRequest with contentUrl:>%s", adParam.getContentUrl()));

            if (NWAdManager.isFeatureOnGoogleAdRequestWithNeighboringUrl(context) && AppUtil.isValidList(adParam.getNeighboringContentUrls())) {
                builder.setNeighboringContentUrls(adParam.getNeighboringContentUrls());
                TUtil.log(NWAdManager.TAG, String.format("admob AdRequest with contentUrl:>%s, added NeighboringContentUrls: %s", adParam.getContentUrl(), Arrays.toString(adParam.getNeighboringContentUrls().toArray())));
            }
        }

        adView.loadAd(builder.build());
    }

    @Override
    public void setAdListener(NWAdListener nwAdListener) {
        this.mNwAdListener = nwAdListener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        // The log reads targetAd.getSource(), so targetAd must be non-null whenever this is
        // called.
        TUtil.log(NWAdManager.TAG, String.format("      %s", targetAd.getSource())+" adUnitId >>> "+adUnitId);
    }

    @Override
    public void setObjForPool(Object obj) {
        // The cast throws ClassCastException for any object that is not an AdView.
        adView = (AdView) obj;
    }


    /**
     * Relays SDK callbacks to the listener captured when it was built, not to the current
     * mNwAdListener field. A later setAdListener call therefore does not reach an InternalListener
     * that is already attached.
     */
    public class InternalListener extends AdListener {
        public NWAdListener nwAdListener;

        public InternalListener(NWAdListener nwAdListener) {
            this.nwAdListener = nwAdListener;
        }

        @Override
        public void onAdClicked() {
            TUtil.log(NWAdManager.TAG, "NWAd_AdMob::onAdClicked");

            super.onAdClicked();
            // A click is reported first as leaving the application and then as a click.
            if (nwAdListener != null) nwAdListener.onNWAdLeftApplication();
            if (nwAdListener != null) nwAdListener.onNWAdClicked();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (nwAdListener != null) nwAdListener.onNWAdClosed();
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            if (nwAdListener != null) {
                // The code is turned into a message by NWAd.getGoogleErrMsgByErrCode, and -999
                // stands in when loadAdError is null.
                int errCode = loadAdError !=null? loadAdError.getCode(): -999;
                String err = NWAd.getGoogleErrMsgByErrCode(errCode);
                nwAdListener.onNWAdError(errCode, err, NWAd_AdMob.this);
            }
        }

        @Override
        public void onAdImpression() {
            super.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (nwAdListener != null) nwAdListener.onNWAdLoaded(NWAd_AdMob.this);
            // Only BROWSER pages also report an opened event on load; other pages report it only
            // from onAdOpened.
            if (nwAdListener != null && "BROWSER".equals(adParam.getPageClassName())) nwAdListener.onNWAdOpened(NWAd_AdMob.this);

            NWAdManager.handleAdViewForScreenResolution(adView);

            // After loading, every WebView found inside the ad view is made non-focusable and
            // non-clickable, and TUtil.disableWebViewHwAcc is then applied to the whole ad view.
            List<WebView> webViews = TUtil.findAllWebViews(adView);
            for (WebView webView: webViews) {
                webView.setFocusable(false);
                webView.setClickable(false);
            }
            TUtil.disableWebViewHwAcc(adView);
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_AdMob.this);
        }
    }
}
