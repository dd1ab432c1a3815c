/*
 * Wraps a Google Ad Manager banner for the ad framework. The constructor checks whether the
 * network is stopped and, if it is not, stores the ad unit key. load() fills an NWAdParamBase with
 * sizes from handleAdSize and first asks NWAdPoolManager for a ready view. Otherwise loadAd builds
 * a fresh AdManagerAdView, adds custom targeting, may wait for a Criteo bid, and then requestAd
 * sends the request. The inner adListener turns SDK callbacks into NWAdListener calls; call
 * setAdListener before load(), because paramBase copies nwAdListener at that moment.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.criteo.publisher.Bid;
import com.criteo.publisher.BidResponseListener;
import com.criteo.publisher.Criteo;
import com.criteo.publisher.model.BannerAdUnit;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.comm.CookieManager;
import soldelia.forum.dto.TAd;
import soldelia.forum.dto.TDfpKv;
import soldelia.forum.dto.TMember;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.CriteoHelper;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

public class NWAd_Dfp extends NWAd{
  /**
   * Custom targeting keys and page values that loadAd attaches to each request.
   */
  public static final String CT_KEY_PAGE = "page";
  public static final String CT_KEY_GID = "dgid";
  public static final String CT_KEY_FID = "dfid";
  public static final String CT_KEY_TID = "dtid";
  public static final String CT_KEY_AID = "daid";
  public static final String CT_VALUE_HOME = "home";
  public static final String CT_VALUE_FID = "fid";
  public static final String CT_VALUE_TID = "tid";
  public static final String CT_VALUE_MY = "my";
  public static final String CT_VALUE_GID = "gid";

  public TAd targetAd;
  public TAdParam adParam;
  public AdManagerAdView adView;
  public String adUnitId = null;
  public Context context;
  public NWAdListener nwAdListener;

  /**
   * Each callback reads nwAdListener when it fires, so a listener set after loadAd still gets the
   * direct SDK events.
   */
  public AdListener adListener = new AdListener() {
    @Override public void onAdClicked() {
      TUtil.log(NWAdManager.TAG, "NWAd_Dfp::onAdClicked");
      super.onAdClicked();
      // A click is reported first as leaving the app and then as a click, both to the same
      // listener snapshot.
      NWAdListener adListener = nwAdListener;
      if (adListener != null) {
        adListener.onNWAdLeftApplication();
      }
      if (adListener != null) {
        adListener.onNWAdClicked();
      }
    }

    @Override
    public void onAdClosed() {
      super.onAdClosed();
      if (nwAdListener != null) {
        nwAdListener.onNWAdClosed();
      }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
      super.onAdFailedToLoad(loadAdError);
      if (nwAdListener != null) {
        // -999 stands in for a missing error object and is passed through getGoogleErrMsgByErrCode
        // like any SDK code.
        final int errorCode = (loadAdError != null) ? loadAdError.getCode() : -999;
        final String errMsg = NWAd.getGoogleErrMsgByErrCode(errorCode);
        nwAdListener.onNWAdError(errorCode, errMsg, NWAd_Dfp.this);
      }
    }

    @Override
    public void onAdImpression() {
      super.onAdImpression();
      if (nwAdListener != null) {
        nwAdListener.onNWImpressionLogged();
      }
    }

    @Override
    public void onAdLoaded() {
      super.onAdLoaded();
      // Tags the first WebView found inside the ad with a random number string from 0 to 999, for
      // example "417".
      List<WebView> listWeb = TUtil.findViewsByClass(adView, WebView.class);
      if (!listWeb.isEmpty()) {
        if (listWeb.get(0) != null) {
          listWeb.get(0).setTag(TUtil.rndRangeInt(0, 999) + "");
        }
        TUtil.log("kevinad >>> ranTAg dfp listWeb getTag " + listWeb.get(0).getTag());
      }
      if (nwAdListener != null) {
        // Listeners are told about the load before the web views below are made non-focusable and
        // non-clickable.
        nwAdListener.onNWAdLoaded(NWAd_Dfp.this);
      }
      //keep the ad's web views from taking focus or clicks
      List<WebView> webviewList = TUtil.findAllWebViews(adView);
      for (WebView item : webviewList) {
        item.setFocusable(false);
        item.setClickable(false);
      }
    }

    @Override
    public void onAdOpened() {
      super.onAdOpened();
      if (nwAdListener != null) {
        nwAdListener.onNWAdOpened(NWAd_Dfp.this);
      }
    }
  };

  /**
   * If either stop check hits, adUnitId stays null and load() returns at once, so no view is ever
   * created.
   */
  public NWAd_Dfp(Context context, TAd targetAd, TAdParam adParam) {
    this.context = context;
    this.targetAd = targetAd;
    this.adParam = adParam;
    isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("dfp");
    if (isThisAdNetworkStopped) return;
    isThisAdNetworkStopped = NWAdManager.getInstance(context).isGoogleAdsNetworkStop(adParam);
    if (isThisAdNetworkStopped) {
      TUtil.logError(NWAdManager.TAG, String.format("Dfp AD block detected! pageClass[%s] adParam:%s", adParam.getPageClassName(), adParam.toString()));
      return;
    }
    setAdUnitId(targetAd.getKey());
  }

  /**
   * Starts from the "nwtc" cookie value; a logged-in member with a non-empty uid overrides it.
   */
  public static String getPPID(Context context){
    String ppid = TUtil.Null2Str(CookieManager.getInstance().getCookie("nwtc"));
    TMember member = MemberManager.getInstance(context.getApplicationContext()).getMember();
    if (member != null && !TUtil.isEmpty(member.getUid()))
      ppid = member.getUid();
    return ppid;
  }

  /**
   * Works out the size list and writes it into adViewAdapter. It keeps targetAd's sizes that fit
   * the screen width and falls back to one size from determineAdSize. Without Criteo, each size
   * goes through useAdaptiveBanner, and any changed results, without duplicates, are inserted as
   * one block before the first changed size. Example: [A, B, C] where B and C both map to B2 gives
   * [A, B2, B, C], and the original sizes are kept.
   */
  public static void handleAdSize(Context context, TAdParam adParam, TAd targetAd,
      NWAdParamBase adViewAdapter) {
    int screenWidth_px = DeviceUtil.getScreenWidthPx(context);
    int screenWidth_dp = DeviceUtil.getScreenWidthDp(context);

    ArrayList<AdSize> validAdSizeList = NWAd_AdMob.getValidAdSizes(context, targetAd.getAdSizes(), screenWidth_px);
    TUtil.log(NWAdManager.TAG, String.format("handleAdSize START [adSource: %s][screenWidthDp: %s][adParam.getAdSizes: %s][validAdSizeList: %s]",
            targetAd.getSource(), screenWidth_dp,GsonHelper.getGson().toJson(adParam.getAdSizes()), GsonHelper.getGson().toJson(validAdSizeList)));
    if (validAdSizeList == null || validAdSizeList.size() == 0) {
      //no valid adSizes, use the best size for the current ad type
      AdSize adSize = NWAd_AdMob.determineAdSize(context, adParam, null);
      validAdSizeList = new ArrayList<>();
      validAdSizeList.add(adSize);
    }

    // After the fallback above, the list holds at least one entry here.
    if (validAdSizeList.size() > 0) {
      if (!NWAdManager.getInstance(context).isUsingCriteo()) {
        //not using Criteo, insert the adaptive banner sizes
        List<AdSize> newAddingAdSizeList = new ArrayList<>(0);
        int insertIndex = -1;
        for (int i = 0; i < validAdSizeList.size(); i++) {
          AdSize newAdSize = NWAd_AdMob.useAdaptiveBanner(context, targetAd.getSource(), adParam, validAdSizeList.get(i), screenWidth_dp);
          // A reference comparison: useAdaptiveBanner handing back the same instance means the
          // size was not changed.
          if (newAdSize != validAdSizeList.get(i)) {
            if (newAddingAdSizeList.size() == 0) {
              insertIndex = i;
            }
            if (!newAddingAdSizeList.contains(newAdSize)) {
              newAddingAdSizeList.add(newAdSize);
            }
          }
        }
        if (insertIndex != -1 && newAddingAdSizeList.size() > 0) {
          validAdSizeList.addAll(insertIndex, newAddingAdSizeList);
        }
        TUtil.log(NWAdManager.TAG, String.format("handleAdSize validAdSizeList check >> [adSource: %s][screenWidthDp: %s][FINAL validAdSizeList: %s]",
                targetAd.getSource(), screenWidth_dp, GsonHelper.getGson().toJson(validAdSizeList)));
      }

      // load() reads these sizes back through paramBase.getAdSizes() when it has to build its own
      // view.
      adViewAdapter.setAdSizes(validAdSizeList.toArray(new AdSize[validAdSizeList.size()]));
    }
  }

  @Override
  public void load() {
    // Without a context, or when the network is stopped, nothing loads and adView stays null.
    if (context == null || isThisAdNetworkStopped) return;
    //準備NWAdParamBase
    NWAdParamBase paramBase = new NWAdParamBase();
    paramBase.setAdUnitId(adUnitId);
    paramBase.setAdParam(adParam);
    handleAdSize(context, adParam, targetAd, paramBase); //內部有setAdSizes動作！！
    paramBase.setGmsAdListener(adListener);
    paramBase.setViewId(R.id.dfpView);
    paramBase.setNWAdListener(nwAdListener);
    paramBase.setTargetAd(targetAd);

    // The pool may hand back an already loaded view; only an AdManagerAdView is adopted, and
    // anything else triggers a fresh request.
    View returnedAdCanUse = NWAdPoolManager.newInstance(context).pendingLoadAd(
        "dfp", paramBase);
    if(returnedAdCanUse != null && returnedAdCanUse instanceof AdManagerAdView){
      this.adView = (AdManagerAdView) returnedAdCanUse;
    }else{
      loadAd(paramBase.getAdSizes());
    }
  }

  public void loadAd(AdSize[] adSizes) {
    // Every call builds a new view and replaces any earlier adView.
    adView = new AdManagerAdView(context);
    adView.setAdUnitId(adUnitId);
    adView.setAdListener(adListener);
    adView.setId(R.id.dfpView);
    adView.setAdSizes(adSizes);
    CustomEventExtras extras = new CustomEventExtras();

    AdManagerAdRequest.Builder adRequestBuilder = new AdManagerAdRequest.Builder();
    adRequestBuilder.addNetworkExtras(extras);

    //Lotame
    List<String> aidList = NWAdManager.getLotameAudienceIds();
    // Audience ids go under "lotauds" only when the list is non-empty.
    if (aidList != null && aidList.size() > 0) {
      adRequestBuilder.addCustomTargeting("lotauds",aidList);
    }

    if (adParam != null && adParam.getDfpKvTargeting() != null) {
      List<TDfpKv> list = adParam.getDfpKvTargeting();
      for (TDfpKv item : list) {
        // Entries whose key fails isValidStr are skipped; the others are logged as they are added.
        if (AppUtil.isValidStr(item.getKey())) {
          adRequestBuilder.addCustomTargeting(item.getKey(), item.getValue());
          TUtil.log(NWAdManager.TAG, String.format("DFP Ad custom targeting key[%s] -> value: %s", item.getKey(), item.getValue()));
        }
      }
    }

    // gid goes through an int parse with a default of 0, so "abc" becomes "0" and "12" stays "12".
    // fid, tid and aid fall back to "0" when invalid, so all four keys are always sent.
    String gid = "" + NumberUtil.parseInt(adParam.getGid(), 0);
    String fid = AppUtil.isValidStr(adParam.getFid()) ? adParam.getFid() : "0";
    String tid = AppUtil.isValidStr(adParam.getTid()) ? adParam.getTid() : "0";
    String aid = AppUtil.isValidStr(adParam.getAuthorId()) ? adParam.getAuthorId() : "0";
    adRequestBuilder.addCustomTargeting(CT_KEY_GID, gid);
    adRequestBuilder.addCustomTargeting(CT_KEY_FID, fid);
    adRequestBuilder.addCustomTargeting(CT_KEY_TID, tid);
    adRequestBuilder.addCustomTargeting(CT_KEY_AID, aid);

    //page identifier for ad targeting
    String ct_page = null;
    // Page classes not listed here get no "page" key at all.
    switch (adParam.getPageClassName()) {
      case "HOME_THEMATIC":
      case "HOME_FOCUS":
      case "HOME_PERSONALIZE":
      case "RANK_TOPIC":
      case "INFO_BAR":
      case "VIDEO_CHANNEL":
        ct_page = CT_VALUE_HOME;
        break;

      case "THREAD_LIST":
        ct_page = CT_VALUE_FID;
        break;

      case "MY":
        ct_page = CT_VALUE_MY;
        break;

      case "POST_LIST":
      case "EXTENDED_READING":
      case "IMAGE_VIEWER":
        ct_page = CT_VALUE_TID;
        break;
    }

    if (ct_page != null) {
      adRequestBuilder.addCustomTargeting(CT_KEY_PAGE, ct_page);
    }
    TUtil.logError(NWAdManager.TAG, String.format("Dfp AD loadAd ct_page:[%s], ct_gid:[%s], ct_fid:[%s], ct_tid:[%s], ct_aid:[%s], adParam:%s",
            ct_page, gid, fid, tid, aid, adParam.toString()));

    // The content URL is attached only when the feature flag is on and the URL passes isValidStr.
    if (NWAdManager.isFeatureOnGoogleAdRequestWithContentUrl(context) && AppUtil.isValidStr(adParam.getContentUrl())) {
      adRequestBuilder.setContentUrl(adParam.getContentUrl());
      TUtil.log(NWAdManager.TAG, String.format("dfp AdRequest with contentUrl:>%s",adParam.getContentUrl()));

    }

    // No request is sent unless view, unit id and sizes are all present. Without Criteo, or before
    // its init is done, the request goes out at once with no bid.
    if (adView != null && adUnitId != null && adSizes != null) {
      if(!NWAdManager.getInstance(adView.getContext()).isUsingCriteo() || !CriteoHelper.isIsInitDone()) {
        requestAd(adRequestBuilder, null);
      } else {
        // calTargetAdSize yields width at [0] and height at [1]; these and the unit id pick the
        // Criteo group name.
        int[] adSizeData = CriteoHelper.calTargetAdSize(adView.getContext(), adSizes);
        String groupName = CriteoHelper.getAdUnitGroupNameForBannerAd(adUnitId, adSizeData);
        BannerAdUnit criteoBannerAdUnit = new BannerAdUnit(groupName,
            new com.criteo.publisher.model.AdSize(adSizeData[0], adSizeData[1]));

        // The GAM request is deferred until the bid callback, so it runs after this method
        // returns.
        Criteo.getInstance().loadBid(criteoBannerAdUnit, new BidResponseListener() {
          @Override
          public void onResponse(@Nullable Bid bid) {
            TUtil.log(NWAdManager.TAG, String.format("\t\t>>> Criteo request for BannerAdUnit: %s, adSize[%sx%s], adSizes: %s --> Bid[%s]",
                    groupName, adSizeData[0], adSizeData[1], GsonHelper.getGson().toJson(adSizes), bid));
            //fail or success, all request GAM api for loading ad
            requestAd(adRequestBuilder, bid);
          }
        });
      }
    }

    // Tablets get a fixed width of 400dp and wrap-content height. This is set after the request is
    // sent, or while a bid is still pending.
    if (DeviceUtil.isTablet(adView.getContext())) {
      int px = Math.round(DeviceUtil.dp2px(adView.getContext(), 400));
      ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
      adView.setLayoutParams(params);
    }
  }

  /**
   * A non-null bid is merged into the builder before build(), so its targeting is part of the
   * request; with no view nothing happens.
   */
  public final void requestAd(AdManagerAdRequest.Builder adRequestBuilder, @Nullable Bid bid) {
    if (adRequestBuilder != null && adView != null) {
      if (bid != null) {
        Criteo.getInstance().enrichAdObjectWithBid(adRequestBuilder, bid);
      }
      AdManagerAdRequest adRequest = adRequestBuilder.build();
      // Start loading the ad in the background.
      adView.loadAd(adRequest);
    }
  }

  /**
   * The pool stores and restores the AdManagerAdView itself.
   */
  @Override
  public Object getObjForPool() {
    return adView;
  }

  @Override
  public void setObjForPool(Object objectForPool) {
    // The cast throws ClassCastException if the pool hands back any other type.
    this.adView = (AdManagerAdView) objectForPool;
  }

  @Override
  public View getAdView() {
    return adView;
  }

  @Override
  public Object getAdObject() {
    return adView;
  }

  @Override
  public void setAdListener(NWAdListener adListener) {
    this.nwAdListener = adListener;
  }

  @Override
  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  @Override
  public String getAdUnitId() {
    return adUnitId;
  }
}
