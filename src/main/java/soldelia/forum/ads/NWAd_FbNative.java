/*
 * Wraps native ad views picked per page. The constructor checks the stop flag and, through
 * setAdUnitId, both stores the unit id and builds the NWBaseFbNativeAdView subclass that suits
 * adParam's page class. load() wires a fresh FbNativeListener, the NWAdListener and the unit id
 * into that view and shows it in adParam's container; the view does the actual loading and reports
 * back through the listener. Calling setAdUnitId again throws away the current view and builds a
 * new one.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class NWAd_FbNative extends NWAd {
  public Context context;
  public TAd targetAd;
  public TAdParam adParam;
  public NWBaseFbNativeAdView adView;
  public String adUnitId;
  public NWAdListener nwAdListener;

  /**
   * When the network is stopped, setAdUnitId never runs, adView stays null and load() does
   * nothing.
   */
  public NWAd_FbNative(Context context, TAd targetAd, TAdParam adParam) {
    this.context = context;
    this.targetAd = targetAd;
    this.adParam = adParam;
    isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("nwfb");
    if (isThisAdNetworkStopped) return;
    // The stored unit id comes from extractAdUnitId applied to the target's key and adParam.
    this.setAdUnitId(NWAdManager.extractAdUnitId(targetAd.getKey(), adParam));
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
  public Object getObjForPool() {
    return adView;
  }

  @Override
  public void setObjForPool(Object objectForPool) {
    adView = (NWBaseFbNativeAdView) objectForPool;
  }

  @Override
  public void load() {
    // A pooled view may have been set through setObjForPool; without any view, load is a no-op.
    if (isThisAdNetworkStopped) return;
    if (adView != null) {
      // A new listener on each load resets the one-error guard for that attempt.
      adView.setAdListener(new FbNativeListener());
      adView.setNwAdListener(nwAdListener);
      adView.setAdUnit(adUnitId);
      adView.show(adParam.getAdContainer());
    }
  }

  @Override
  public void setAdListener(NWAdListener adListener) {
    this.nwAdListener = adListener;
  }

  public NWAdListener getNwAdListener() {
    return nwAdListener;
  }

  /**
   * Besides storing the id, this chooses the layout class by page class name; without a context
   * the view is cleared. On THREAD_LIST, view modes 0 and 1 get the gallery cell and any other
   * mode the text cell.
   */
  @Override
  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
    if (context == null) {
      adView = null;
    } else if ("HOME_FOCUS".equals(adParam.getPageClassName())
        || "HOME_PERSONALIZE".equals(adParam.getPageClassName())
        || "VIDEO_CHANNEL".equals(adParam.getPageClassName())
        || "VIDEO_CHANNEL".equals(adParam.getPageClassName())
        || "NEWS".equals(adParam.getPageClassName())
        || "HOME_THEMATIC".equals(adParam.getPageClassName())) {
      adView = new NWFbNativeAdView_CellThreadGallery(context, adParam);
    } else if ("THREAD_LIST".equals(adParam.getPageClassName())) {
      if (adParam.getViewMode() == 1) {
        adView = new NWFbNativeAdView_CellThreadGallery(context, adParam);
      } else if (adParam.getViewMode() == 0) {
        adView = new NWFbNativeAdView_CellThreadGallery(context, adParam);
      } else {
        adView = new NWFbNativeAdView_CellThreadText(context, adParam);
      }
    } else if ("POST_LIST".equals(adParam.getPageClassName())) {
      // Runs before construction so the view can read the "view_type" extra from adParam.
      adParam.setExtra(NWAdManager.getExtraStrByKey(targetAd, "view_type"));
      adView = new NWFbNativeAdView_CellPostList_2(context, adParam);
    } else if ("RANK_TOPIC".equals(adParam.getPageClassName())) {
      adView = new NWFbNativeAdView_CellRankTopic(context, adParam); //熱門討論
    } else if (NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName())) {
      adView = new NWFbNativeAdView_CellMine(context, adParam); // MY PAGE
    } else if ("BROWSER".equals(adParam.getPageClassName())) {
      adView = new NWFbNativeAdView_CellBrowser(context, adParam); // BROWSER
    } else if ("IMAGE_VIEWER".equals(adParam.getPageClassName())) {
      adView = new NWFbNativeAdView_CellImageViewer(context, adParam);  //圖片輪看
    } else if ("EXTENDED_READING".equals(adParam.getPageClassName())) {
      adView = new NWFbNativeAdView_CellExtendedReading(context, adParam); // Article content
    } else if ("INFO_BAR".equals(adParam.getPageClassName())) {
      adView = new NWFbNativeAdView_CellInfoBar(context, adParam); //ANNOUNCEMENT_BAR (公告)
    } else {
      adView = new NWFbNativeAdView_CellThreadText(context, adParam);
    }
  }

  @Override
  public String getAdUnitId() {
    return adUnitId;
  }

  /**
   * Turns SDK callbacks into NWAdListener calls; isErrorHandled lets only the first error through,
   * with code -999 and the SDK's message.
   */
  public class FbNativeListener implements AdListener {
    public boolean isErrorHandled = false;
    @Override
    public void onError(Ad ad, AdError adError) {
      if (isErrorHandled) return;
      isErrorHandled = true;
      if (nwAdListener != null) {
        nwAdListener.onNWAdError(-999, adError.getErrorMessage(), NWAd_FbNative.this);
      }
    }

    @Override
    public void onAdLoaded(Ad ad) {
      // Every load callback is forwarded; there is no guard like the one for errors.
      if (nwAdListener != null) {
        nwAdListener.onNWAdLoaded(NWAd_FbNative.this);
      }
    }

    @Override
    public void onAdClicked(Ad ad) {
      TUtil.log(NWAdManager.TAG, "FB: onAdClicked(Ad ad)");
      if (nwAdListener != null) nwAdListener.onNWAdClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
      if (nwAdListener != null) nwAdListener.onNWImpressionLogged();
    }
  }
}
