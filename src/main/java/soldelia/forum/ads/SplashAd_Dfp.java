/*
 * Loads a Google Ad Manager interstitial as a splash ad, optionally enriched with a Criteo bid,
 * and reports its lifecycle to an NWSplashAdListener. init runs from each constructor. It checks
 * the stop conditions, then fills an AdManagerAdRequest.Builder with custom-event extras, a
 * publisher-provided ID, Lotame audience IDs, key-value targeting and a content URL. When Criteo
 * is in use and initialised, requestAd runs from the asynchronous bid response; otherwise it is
 * called directly. requestAd applies the bid, prepares the full-screen callback and starts the
 * load. onAdLoaded stores dfpSplash and shows it at once or waits for show(), as
 * isShowAdAfterLoaded decides.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.criteo.publisher.Bid;
import com.criteo.publisher.BidResponseListener;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.model.InterstitialAdUnit;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;

import java.util.HashMap;
import java.util.List;

import soldelia.forum.dto.TAd;
import soldelia.forum.dto.TDfpKv;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.CriteoHelper;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

public class SplashAd_Dfp extends NWSplashAd {
    public NWSplashAdListener nwAdListener;
    /**
     * Holds the loaded ad until it is shown; set back to null on load failure, dismissal, show
     * failure and after opening, so show() cannot show it twice.
     */
    public AdManagerInterstitialAd dfpSplash;
    public Context context;
    public TAd targetAd;
    public TAdParam adParam;
    public String adUnitId;
    /**
     * Rebuilt on each requestAd call and attached to the ad in onAdLoaded.
     */
    public FullScreenContentCallback fullScreenContentCallback;
    /**
     * True by default, which shows the ad straight from onAdLoaded; when false, the caller
     * triggers display with show().
     */
    public boolean isShowAdAfterLoaded = true;

    public SplashAd_Dfp(Context context, TAd targetAd, TAdParam adParam) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;

        // Loading starts inside the constructor, before setAdListener can run; events are only
        // delivered once a listener is set.
        init();
    }

    public SplashAd_Dfp(Context context, TAd targetAd, TAdParam adParam, boolean isShowAdAfterLoaded) {
        this.context = context;
        this.targetAd = targetAd;
        this.adParam = adParam;
        this.isShowAdAfterLoaded = isShowAdAfterLoaded;

        init();
    }

    public final void init() {
        // The stop check uses the fixed source "dfp", not targetAd's source. init reads targetAd
        // and adParam without a null check, so both must be non-null here.
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("dfp");
        if (isThisAdNetworkStopped) return;

        // When Google ads are blocked for this adParam, the block is logged and nothing is
        // requested.
        isThisAdNetworkStopped = NWAdManager.getInstance(context).isGoogleAdsNetworkStop(this.adParam);
        if (isThisAdNetworkStopped) {
            TUtil.logError(NWAdManager.TAG, String.format("SplashAd_Dfp AD block detected! pageClass[%s] adParam:%s", this.adParam.getPageClassName(), this.adParam.toString()));
        } else {
            setAdUnitId(targetAd.getKey());

            // An empty ad unit key ends init silently, with no listener event.
            if (!TUtil.isEmpty(adUnitId)) {
                AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
                // Extras are added only when adParam carries a DFP info map. The same map, holding
                // gid, pixel URL and web ad URL, is registered under both the "pixel" and "webad"
                // keys, and any missing map entry becomes a null value.
                if (this.adParam.getHmDfpInfo() != null) {
                    HashMap<String, String> hmDfpInfo = this.adParam.getHmDfpInfo();
                    String criteoPixelUrl = hmDfpInfo.get("pixel");
                    String criteoWebAdUrl = hmDfpInfo.get("webad");
                    HashMap<String, String> requestIdMap = new HashMap<>();
                    requestIdMap.put("gid", this.adParam.getGid());
                    requestIdMap.put("pixelId", criteoPixelUrl);
                    requestIdMap.put("webAdUrl", criteoWebAdUrl);

                    CustomEventExtras extras = new CustomEventExtras();
                    extras.setExtra("pixel", requestIdMap);
                    extras.setExtra("webad", requestIdMap);

                    builder.addNetworkExtras(extras);
                }
                builder.setPublisherProvidedId(TUtil.Null2Str(NWAd_Dfp.getPPID(context)));

                // lotame audience id integration
                List<String> lotameAudienceIds = NWAdManager.getLotameAudienceIds();
                // Audience IDs are sent as one multi-valued "lotauds" target only when the list is
                // non-null and non-empty.
                if (lotameAudienceIds != null) {
                    if (lotameAudienceIds.size()>0) {
                        builder.addCustomTargeting("lotauds", lotameAudienceIds);
                    }
                }

                // DFP Ad specification
                // DFP Key-Value to target 3rd Party ad source
                if ((this.adParam != null) && (this.adParam.getDfpKvTargeting() != null)) {
                    for (TDfpKv dfpKv : this.adParam.getDfpKvTargeting()) {
                        // Entries whose key is not a valid string are skipped; their values are
                        // never sent.
                        if (AppUtil.isValidStr(dfpKv.getKey())) {
                            builder.addCustomTargeting(dfpKv.getKey(), dfpKv.getValue());
                            TUtil.log("nwad_dfp", String.format("DFP Splash Ad custom targeting key[%s] -> value: %s", dfpKv.getKey(), dfpKv.getValue()));
                        }
                    }
                }

                // KV
                int pid = NumberUtil.parseInt(this.adParam.getGid(), 0);
                // gid is parsed with a default of 0, so a non-numeric gid such as "abc" becomes
                // "0" and "012" becomes "12". fid, tid and author id default to "0" when they are
                // not valid strings and are otherwise sent unchanged.
                String ct_gid = pid + "";
                String ct_fid = "0";
                String ct_tid = "0";
                String ct_aid = "0";
                if (AppUtil.isValidStr(this.adParam.getFid())) {
                    ct_fid = this.adParam.getFid();
                }
                if (AppUtil.isValidStr(this.adParam.getTid())) {
                    ct_tid = this.adParam.getTid();
                }
                if (AppUtil.isValidStr(this.adParam.getAuthorId())) {
                    ct_aid = this.adParam.getAuthorId();
                }
                builder.addCustomTargeting("dgid", ct_gid);
                builder.addCustomTargeting("dfid", ct_fid);
                builder.addCustomTargeting("dtid", ct_tid);
                builder.addCustomTargeting("daid", ct_aid);
                String ct_page = null;
                // A String switch throws NullPointerException on a null page class name. SPLASH
                // maps to "home", EXIT_SPLASH and POST_LIST map to "tid", and THREAD_LIST maps to
                // "fid"; any other name adds no "page" target.
                switch (this.adParam.getPageClassName()) {
                    case "SPLASH":
                        ct_page = "home";
                        break;
                    case "EXIT_SPLASH":
                        ct_page = "tid";
                        break;
                    case "THREAD_LIST":
                        ct_page = "fid";
                        break;
                    case "POST_LIST":
                        ct_page = "tid";
                        break;
                }
                if (ct_page != null) {
                    builder.addCustomTargeting("page", ct_page);
                }
                TUtil.logError(NWAdManager.TAG, String.format("Dfp splashAD loadAd ct_page:[%s], ct_gid:[%s], ct_fid:[%s], ct_tid:[%s], ct_aid:[%s], adParam:%s", ct_page, ct_gid, ct_fid, ct_tid, ct_aid, this.adParam.toString()));

                // The content URL is added only when the feature flag is on and the URL is a valid
                // string.
                if (NWAdManager.isFeatureOnGoogleAdRequestWithContentUrl(this.context) && AppUtil.isValidStr(this.adParam.getContentUrl())) {
                    builder.setContentUrl(this.adParam.getContentUrl());
                    TUtil.log(NWAdManager.TAG, String.format("SplashAd dfp AdRequest with contentUrl:>%s", this.adParam.getContentUrl()));
                }

                // In the Criteo path, loadBid is asynchronous and the builder is captured for its
                // response. requestAd then runs with whatever bid comes back, including null.
                if (NWAdManager.getInstance(context).isUsingCriteo() && CriteoHelper.isIsInitDone()) {
                    // The Criteo interstitial unit name is derived from the Ad Manager unit id by
                    // CriteoHelper.
                    String interstitialAdUnitId = CriteoHelper.getAdUnitGroupNameForSplashAd(adUnitId);
                    Criteo.getInstance().loadBid(new InterstitialAdUnit(interstitialAdUnitId), new BidResponseListener() {
                        @Override
                        public void onResponse(@Nullable Bid bid) {
                            TUtil.log(NWAdManager.TAG, String.format("\t\t>>> Criteo request for interstitialAdUnit: %s --> Bid[%s]", interstitialAdUnitId, bid));
                            requestAd(builder, bid);
                        }
                    });
                } else {
                    requestAd(builder, null);
                }
            }
        }
    }

    public final void requestAd(AdManagerAdRequest.Builder builder, @Nullable Bid bid) {
        // The guard covers a call with no builder or no unit id; init already returns earlier on
        // an empty id.
        if ((builder==null) || (adUnitId==null)) return;

        if (bid != null) {
            // Enrichment must happen before builder.build() below, or the bid would not be in the
            // request.
            Criteo.getInstance().enrichAdObjectWithBid(builder, bid);
        }
        // Created before the load so onAdLoaded can attach it as soon as the ad arrives.
        fullScreenContentCallback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                TUtil.logError(NWAdManager.TAG, String.format("NWAdManager Dfp Splash onAdDismissedFullScreenContent"));
                dfpSplash = null;
                if (nwAdListener != null) {
                    nwAdListener.onNWAdClosed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                TUtil.logError(NWAdManager.TAG, String.format("NWAdManager Dfp Splash onAdFailedToShowFullScreenContent ERROR: %s", adError));
                dfpSplash = null;
                if (nwAdListener != null) {
                    int errCode = -999;
                    if (adError != null) {
                        errCode = adError.getCode();
                    }
                    if ((adError != null) && (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL)) {
                        errCode = AdRequest.ERROR_CODE_NO_FILL;
                    }
                    String errMsg = NWAd.getGoogleErrMsgByErrCode(errCode);
                    nwAdListener.onNWAdError(errCode, errMsg, SplashAd_Dfp.this);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                TUtil.log(NWAdManager.TAG, String.format("NWAdManager Dfp Splash onAdShowedFullScreenContent"));
                if (nwAdListener != null) {
                    nwAdListener.onNWAdOpened(SplashAd_Dfp.this);
                }
                dfpSplash = null;
            }
        };
        AdManagerInterstitialAd.load(context,
                adUnitId,
                builder.build(),
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error.
                        dfpSplash = null;
                        if (nwAdListener != null) {
                            // Unlike the other error paths, this one logs nothing; -999 is used
                            // when there is no error object.
                            int errCode = -999;
                            if (loadAdError != null) {
                                errCode = loadAdError.getCode();
                            }
                            String errMsg = NWAd.getGoogleErrMsgByErrCode(errCode);
                            nwAdListener.onNWAdError(errCode, errMsg, SplashAd_Dfp.this);
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull AdManagerInterstitialAd interstitialAd) {
                        dfpSplash = interstitialAd;
                        // With a null context the ad is stored but gets no callback, is not shown
                        // and no loaded event is sent.
                        if (context != null) {
                            dfpSplash.setFullScreenContentCallback(fullScreenContentCallback);

                            // Auto-show needs an Activity; with any other Context the ad only
                            // becomes visible if show() is called, and show() also requires an
                            // Activity.
                            if (isShowAdAfterLoaded && (context instanceof Activity)) {
                                dfpSplash.show((Activity) context);
                            }

                            TUtil.log(NWAdManager.TAG, "NWAdManager Dfp Splash Ad onAdLoaded >>>>>>>>>");
                            if (nwAdListener != null) {
                                // In auto-show mode this comes after the show request, so the
                                // opened event may reach the listener before the loaded event.
                                nwAdListener.onNWAdLoaded(SplashAd_Dfp.this);
                            }
                        }
                    }
                });
    }

    @Override
    public void setAdListener(NWSplashAdListener nwAdListener) {
        this.nwAdListener = nwAdListener;
    }

    @Override
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void show() {
        // Set by init when either stop check applies.
        if (isThisAdNetworkStopped) return;

        // Acts only in deferred mode. A call made before onAdLoaded finds dfpSplash null and does
        // nothing, and nothing retries it later.
        if (!isShowAdAfterLoaded) {
            if ((dfpSplash != null) && (context != null) && (context instanceof Activity)) {
                dfpSplash.show((Activity) context);
            }
        }
    }
}
