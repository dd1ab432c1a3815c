/*
 * Wraps a Huawei HMS banner behind the NWAd interface. When both adParam and the placement are
 * non-null, the constructor checks the stop flag for the placement's source and then HMS
 * availability before storing the unit id. load() describes the request in an NWAdParamBase and
 * asks NWAdPoolManager for a pending "huawei" view. It uses that view if it is a BannerView;
 * otherwise it falls back to loadAd(), which builds and loads a new banner. InternalListener
 * relays SDK events and adjusts the banner once it loads. determineAdSize chooses the banner size,
 * first from the placement's size strings and then from adParam defaults.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.BannerAdSize;
import com.huawei.hms.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.DeviceUtil;
import soldelia.forum.util.HuaweiHmsSdkUtil;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class NWAd_Huawei extends NWAd
{
	public BannerView adView;
	public String adUnitId;
	public TAd targetAd;
	public Context context;
	public TAdParam adParam;
	public NWAdListener mNwAdListener;

	public NWAd_Huawei(Context context, TAd adPlacement, TAdParam adParam)
	{
		// With this constructor no listener exists yet, so an HMS unavailable error in the
		// constructor reaches nobody.
		this(context, adPlacement, adParam, null);
	}

	public NWAd_Huawei(Context context, TAd adPlacement, TAdParam adParam, NWAdListener listener)
	{
		this.context = context;
		this.targetAd = adPlacement;
		this.adParam = adParam;
		this.mNwAdListener = listener;

		// If either argument is null, nothing more is set up and adUnitId stays null.
		if (null != adParam && null != adPlacement) {
			isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop(adPlacement.getSource());
			if (isThisAdNetworkStopped) {
				return;
			}

			// The flag is overwritten so that missing HMS is handled exactly like a stopped
			// network: load() and loadAd() both return early.
			isThisAdNetworkStopped = !HuaweiHmsSdkUtil.isHmsAvailable(context);
			if (isThisAdNetworkStopped) {
				TUtil.logError(NWAdManager.TAG, String.format("NWAd_Huawei HMS is unavailable! pageClass[%s] adParam:%s",
						adParam.getPageClassName(), adParam.toString()));
				if (this.mNwAdListener != null) {
					// Error code 0 is used to report HMS being unavailable.
					this.mNwAdListener.onNWAdError(0, "HMS is unavailable", this);
				}
				return;
			}

			String adUnitIdTemp = adPlacement.getKey();
			setAdUnitId(adUnitIdTemp);
		}
	}

	@Override
	public Object getAdObject()
	{
		return adView;
	}

	@Override
	public String getAdUnitId()
	{
		return adUnitId;
	}

	@Override
	public View getAdView()
	{
		return adView;
	}

	@Override
	public Object getObjForPool()
	{
		return adView;
	}

	/**
	 * 加載廣告
	 */
	@Override
	public void load()
	{
		if (context == null || isThisAdNetworkStopped) {
			return;
		}
		// targetAd must be non-null here because its size list is read.
		BannerAdSize size = determineAdSize(context, adParam, this.targetAd.getAdSizes());
		NWAdParamBase adInfo = new NWAdParamBase();
		adInfo.setAdUnitId(adUnitId);
		adInfo.setAdParam(adParam);
		adInfo.setHmsAdSize(size);
		// The request carries two listeners: an InternalListener wrapping the caller's listener,
		// and a separate NWHuaweiListener clone built from the caller's fallback ad and sharing
		// its callback.
		adInfo.setHmsAdListener(new InternalListener(mNwAdListener));
		adInfo.setNWAdListener(mNwAdListener);

		// mNwAdListener is dereferenced, so a listener must be supplied through the constructor or
		// setAdListener before load(), or this throws NullPointerException.
		NWAdListener nwHuaweiListener = new NWHuaweiListener(context, mNwAdListener.getFallbackAd(), adParam);
		nwHuaweiListener.setCallback(mNwAdListener.getCallback());
		adInfo.setCloneNWAdListener(nwHuaweiListener);
		adInfo.setTargetAd(targetAd);
		View bannerView = NWAdPoolManager.newInstance(context).pendingLoadAd("huawei", adInfo);
		// When the pool returns a BannerView, that view is used and no load request is made here.
		if (bannerView != null && bannerView instanceof BannerView) {
			adView = (BannerView) bannerView;
		} else {
			loadAd();
		}
	}

	public void loadAd() {
		if (context == null || isThisAdNetworkStopped) {
			return;
		}
		// The size is recomputed here because loadAd() can also be called on its own, without
		// load().
		BannerAdSize size = determineAdSize(context, adParam, this.targetAd.getAdSizes());
		adView = new BannerView(context);
		adView.setAdId(adUnitId);
		adView.setBannerAdSize(size);
		adView.setBackgroundColor(Color.TRANSPARENT);
		adView.setAdListener(new InternalListener(mNwAdListener));
		// A default AdParam is used, with no extra request options.
		AdParam param = new AdParam.Builder().build();
		adView.loadAd(param);
	}

	@Override public void setAdListener(NWAdListener listener)
	{
		this.mNwAdListener = listener;
	}

	@Override
	public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
		// targetAd is dereferenced for the log line, so it must be non-null.
		TUtil.log(NWAdManager.TAG, ForumHelper.newBuilderFromString("      ").append(targetAd.getSource())
					.append(" adUnitId >>> ").append(adUnitId).toString());
	}

	@Override
	public void setObjForPool(Object obj)
	{
		// Throws ClassCastException if the pooled object is not a BannerView.
		this.adView = (BannerView)obj;
	}

	public class InternalListener extends AdListener
	{
		public NWAdListener nwAdListener;

		public InternalListener(NWAdListener nwAdListener)
		{
			this.nwAdListener = nwAdListener;
		}

		@Override public void onAdClosed()
		{
			super.onAdClosed();
			if (nwAdListener != null) {
				nwAdListener.onNWAdClosed();
			}
		}

		@Override public void onAdFailed(int errorCode)
		{
			super.onAdFailed(errorCode);
			if (nwAdListener != null) {
				nwAdListener.onNWAdError(errorCode, "Huawei Banner", NWAd_Huawei.this);
			}
		}

		@Override public void onAdLeave()
		{
			super.onAdLeave();
			if (nwAdListener != null) {
				nwAdListener.onNWAdLeftApplication();
			}
			// A leave event is reported as both leaving the app and a click, in that order.
			if (nwAdListener != null) {
				nwAdListener.onNWAdClicked();
			}
		}

		@Override public void onAdLoaded()
		{
			super.onAdLoaded();
			if (nwAdListener != null) {
				nwAdListener.onNWAdLoaded(NWAd_Huawei.this);
			}

			// On the browser page, a successful load is also reported as opened straight away.
			if (nwAdListener != null && "BROWSER".equals(adParam.getPageClassName())) {
				nwAdListener.onNWAdOpened(NWAd_Huawei.this);
			}

			NWAdManager.handleAdViewForScreenResolution(adView);
			// Each WebView inside the banner is made non-focusable and non-clickable, and then the
			// banner is passed to TUtil.disableWebViewHwAcc.
			for (WebView wv : TUtil.findAllWebViews(adView)) {
				wv.setFocusable(false);
				wv.setClickable(false);
			}
			TUtil.disableWebViewHwAcc(adView);
		}

		@Override public void onAdOpened()
		{
			super.onAdOpened();
			if (nwAdListener != null) {
				nwAdListener.onNWAdOpened(NWAd_Huawei.this);
			}
		}
	}

	/**
	 * 判斷廣告尺寸
	 * @param  context 來源 android.content.Context
	 * @param  adParam service contain some business logic
	 * @param adSizeList 廣告尺寸列表
	 * @return 廣告尺寸 BannerAdSize
	 */
	public static BannerAdSize determineAdSize(Context context, TAdParam adParam, List<String> adSizeList) {
		BannerAdSize adSize = null;
		int screenWidth = DeviceUtil.getScreenWidthPx(context);
		// Sizes are tried in list order, and the first one accepted wins, so the order of the list
		// sets the priority.
		if (null != adSizeList && adSizeList.size() > 0) {
			List<BannerAdSize> adSizeToBeUsed = new ArrayList<BannerAdSize>();
			for (int i = 0; i < adSizeList.size(); i++) {
				if(TextUtils.isEmpty(adSizeList.get(i))) {
					continue;
				}
				int width = 0;
				int height = 0;
				if("scale".equals(adSizeList.get(i))){
					if(DeviceUtil.isTablet(context)){
						width = 400;
					}
					else{
						// The screen width is converted from px to dp. For example, 1080 px at
						// density 3 gives 360, which yields a height of round(360 × 250 / 320) =
						// 281.
						width = Math.round(DeviceUtil.px2dp(context, screenWidth));
					}
					// Keeps a 320:250 aspect ratio; on a tablet, 400 × 250 / 320 = 312.5, which
					// rounds to 313.
					height = Math.round(width * 250.0f / 320.0f);
					adSizeToBeUsed.add(new BannerAdSize(width, height));
					continue;
				}
				else if("smart_banner".equals(adSizeList.get(i))) {
					adSizeToBeUsed.add(BannerAdSize.BANNER_SIZE_SMART);
					continue;
				}
				// Expects entries such as "320x50", which splits into 320 and 50; entries without
				// an "x" are skipped.
				String arr[] = adSizeList.get(i).trim().split("x");
				if (arr.length < 2) {
					continue;
				}
				width = NumberUtil.parseInt(arr[0]);
				height = NumberUtil.parseInt(arr[1]);
				// The width is compared with the screen width in pixels rather than dp, and the
				// height is not checked.
				if (width > 0 && width <= screenWidth) {
					adSizeToBeUsed.add(new BannerAdSize(width, height));
				}
			}
			if(adSizeToBeUsed.size() >= 1 && adSizeToBeUsed.get(0) != null){
				return adSizeToBeUsed.get(0);
			}
		}

		// This fallback is reached when the list is null or empty, or when no entry was accepted.
		adSize = BannerAdSize.BANNER_SIZE_320_50;
		if (adParam.getAdSizes() != null && adParam.getAdSizes().size() != 0)
		{
			if("BROWSER".equals(adParam.getPageClassName())){
				adSize = BannerAdSize.BANNER_SIZE_300_250;
			}

			if(adParam.getAdSizes().contains("admob_medium_rectangle")){
				if ("THREAD_LIST".equals(adParam.getPageClassName()) && adParam.getPosition() > 0) {
					// A large size applies only at positions above 0 on thread lists, post lists
					// or "my" pages, and only when adParam lists "admob_medium_rectangle".
					adSize = calLargeAdSize(context);
				}
				else if ("POST_LIST".equals(adParam.getPageClassName()) && adParam.getPosition() > 0) {
					adSize = calLargeAdSize(context);
				}
				else if (NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName()) && adParam.getPosition() > 0) {
					adSize = calLargeAdSize(context);
				}
			}
		}
		return adSize;
	};

	public static BannerAdSize calLargeAdSize(Context context)
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		float widthPx = displayMetrics.widthPixels;
		float density = displayMetrics.density;
		// For example, 1080 px at density 3 gives 360 dp, which is at least 336, so the result is
		// 336×280. 720 px at density 2.25 gives 320 dp, so the result stays 300×250.
		float widthDp = widthPx / density;
		BannerAdSize finalAdSize = BannerAdSize.BANNER_SIZE_300_250;
		if (widthDp >= 336)
			finalAdSize = new BannerAdSize(336, 280);
		return finalAdSize;
	}
}
