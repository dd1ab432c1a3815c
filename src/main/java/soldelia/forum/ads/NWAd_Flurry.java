/*
 * Wraps a Flurry native ad behind the NWAd interface. The constructor checks whether the
 * "nwflurry" network is stopped; if it is not, it resolves a unit id and picks a native ad view
 * subclass from the page class name in adParam. load() then gives that view a fresh
 * FlurryListener, the caller's NWAdListener and the unit id, and calls show(). FlurryListener
 * reads nwAdListener from the outer instance on each callback, so it relays to whichever listener
 * was set most recently. The pool methods let a pooled view replace the one built here.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.view.View;

import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeListener;

import soldelia.forum.dto.TAd;

public class NWAd_Flurry extends NWAd
{
	public String adUnitId;
	public NWBaseFlurryNativeAdView adView;
	public TAd    targetAd;
	public Context context;
	public TAdParam adParam;
	public NWAdListener nwAdListener;

	public NWAd_Flurry(Context context, TAd adPlacement, TAdParam adParam)
	{
		this.context = context;
		targetAd = adPlacement;
		this.adParam = adParam;
		// The stop flag is checked before any unit id work. When it is true, setAdUnitId never
		// runs, so adUnitId and adView stay null and load() does nothing.
		isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("nwflurry");
		if (isThisAdNetworkStopped) return;
		// The Flurry unit id is derived from the placement key together with adParam rather than
		// taken from the key as is.
		String flurryAdUnitId = NWAdManager.extractAdUnitId(adPlacement.getKey(), adParam);
		setAdUnitId(flurryAdUnitId);
	}

	@Override public Object getAdObject()
	{
		return adView;
	}

	@Override public String getAdUnitId()
	{
		return adUnitId;
	}

	@Override public View getAdView()
	{
		return adView;
	}

	@Override public Object getObjForPool()
	{
		return adView;
	}

	@Override public void load()
	{
		if (isThisAdNetworkStopped) return;
		// adView is null when the network is stopped or the context was null, and then no listener
		// is attached and nothing is shown.
		if (adView != null) {
			adView.setAdListener(new FlurryListener());
			// The view receives the listener that is current at this point, so setAdListener
			// should be called before load().
			adView.setNwAdListener(nwAdListener);
			adView.setAdUnit(adUnitId);
			adView.show();
		}
	}

	@Override public void setAdListener(NWAdListener listener)
	{
		nwAdListener = listener;
	}

	@Override public void setAdUnitId(String holderId)
	{
		adUnitId = holderId;
		// Clearing adView first means a null context leaves no view behind from an earlier call.
		adView = null;
		if (context == null) return;
		// adParam is dereferenced unconditionally here, so it must not be null whenever context is
		// non-null.
		if ("HOME_FOCUS".equals(adParam.getPageClassName()) || "HOME_PERSONALIZE".equals(adParam.getPageClassName()) || "VIDEO_CHANNEL".equals(adParam.getPageClassName()) || "VIDEO_CHANNEL".equals(adParam.getPageClassName()) || "NEWS".equals(adParam.getPageClassName()) || "HOME_THEMATIC".equals(adParam.getPageClassName())) {
			adView = new NWFlurryNativeAdView_CellThreadGallery(context, adParam);
		}
		else if ("THREAD_LIST".equals(adParam.getPageClassName())) {
			// View modes 1 and 0 both get the gallery cell; any other value, for example 2, falls
			// to the text cell.
			if (adParam.getViewMode() == 1) {
				adView = new NWFlurryNativeAdView_CellThreadGallery(context, adParam);
			}
			else if (adParam.getViewMode() == 0) {
				adView = new NWFlurryNativeAdView_CellThreadGallery(context, adParam);
			}
			else {
				adView = new NWFlurryNativeAdView_CellThreadText(context, adParam);
			}
		}
		else if ("POST_LIST".equals(adParam.getPageClassName())) {
			// The placement's "view_type" extra is written into the shared adParam before the view
			// is built, so the post list view can read it.
			adParam.setExtra(NWAdManager.getExtraStrByKey(targetAd, "view_type"));
			adView = new NWFlurryNativeAdView_CellPostList_2(context, adParam);
		}
		else if ("RANK_TOPIC".equals(adParam.getPageClassName())) {
			adView = new NWFlurryNativeAdView_CellRankTopic(context, adParam);
		}
		else if (NWAdManager.checkPagePlaceUsingMy(adParam.getPageClassName())) {
			adView = new NWFlurryNativeAdView_CellMine(context, adParam);
		}
		else if ("BROWSER".equals(adParam.getPageClassName())) {
			adView = new NWFlurryNativeAdView_CellBrowser(context, adParam);
		}
		else if ("IMAGE_VIEWER".equals(adParam.getPageClassName())) {
			adView = new NWFlurryNativeAdView_CellImageViewer(context, adParam);
		}
		else if ("EXTENDED_READING".equals(adParam.getPageClassName())) {
			adView = new NWFlurryNativeAdView_CellExtendedReading(context, adParam);
		}
		else if ("INFO_BAR".equals(adParam.getPageClassName())) {
			adView = new NWFlurryNativeAdView_CellInfoBar(context, adParam);
		}
		else {
			// Any page class not matched above, including null, gets the thread text cell.
			adView = new NWFlurryNativeAdView_CellThreadText(context, adParam);
		}
	}

	@Override public void setObjForPool(Object obj)
	{
		// Throws ClassCastException if the pooled object is not a NWBaseFlurryNativeAdView.
		adView = (NWBaseFlurryNativeAdView) obj;
	}

	// Implement the FlurryAdNativeListener interface
	public class FlurryListener implements FlurryAdNativeListener
	{
		/**
		 * load() builds a new listener each time, so this flag limits error reporting to once per
		 * load.
		 */
		public boolean isErrorHandled;

		FlurryListener()
		{
			isErrorHandled = false;
		}

		@Override public void onAppExit(FlurryAdNative adView)
		{
			if (nwAdListener != null) {
				nwAdListener.onNWAdLeftApplication();
			}
		}

		@Override public void onClicked(FlurryAdNative flurryAdNative)
		{
			if (nwAdListener != null) {
				nwAdListener.onNWAdClicked();
			}
		}

		@Override public void onCloseFullscreen(FlurryAdNative adObject)
		{
			if (nwAdListener != null) {
				nwAdListener.onNWAdClosed();
			}
		}

		@Override
		public void onError(FlurryAdNative fAdNative, FlurryAdErrorType flurryAdErrorType, int i)
		{
			// Repeated error callbacks after the first are ignored, so the caller sees at most one
			// error per load.
			if (isErrorHandled) return;
			isErrorHandled = true;
			if (nwAdListener != null) {
				String adapterName = (flurryAdErrorType != null) ? flurryAdErrorType.name() : "";
				// The SDK's int argument is dropped; the code is always -999, and the second
				// argument carries the error type name, or an empty string when the type is null.
				nwAdListener.onNWAdError(-999, adapterName, NWAd_Flurry.this);
			}
		}

		@Override public void onFetched(FlurryAdNative fAdNative)
		{
			if (nwAdListener != null) {
				nwAdListener.onNWAdLoaded(NWAd_Flurry.this);
			}
		}

		@Override
		public void onCollapsed(FlurryAdNative flurryAdNative)
		{
			// Do Nothing
		}

		@Override public void onExpanded(FlurryAdNative adView)
		{
		}

		@Override public void onShowFullscreen(FlurryAdNative adView)
		{
		}

		@Override public void onImpressionLogged(FlurryAdNative flurryAdNative)
		{
			if (nwAdListener != null) {
				nwAdListener.onNWImpressionLogged();
			}
		}
	}
}
