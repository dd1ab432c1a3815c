/*
 * Creates a Lorvera banner for a placement and turns its event enum into NWAdListener calls and
 * analytics tracking events. The constructor checks the "lorvera" stop flag, then calls
 * setAdUnitId, which builds the banner through createAdView and starts its load at once. Analytics
 * records "beginLoad" when the request starts, "Failed" on NO_AD and "Success" on LOADED. Events
 * that arrive while nwAdListener is null are still logged and tracked, but they are not relayed.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.lorvera.sdk.ad.LorveraAdEvent;
import com.lorvera.sdk.ad.LorveraAdListener;
import com.lorvera.sdk.ad.LorveraBanner;
import com.lorvera.sdk.module.reload.LorveraReloadManager;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.TUtil;

import org.jetbrains.annotations.NotNull;

import unnamed.ForumHelper;

/**
 * Wraps a Lorvera banner. Loading starts inside setAdUnitId through createAdView, so load() has
 * nothing left to do.
 */
public class NWAd_Lorvera extends NWAd
{
	public LorveraBanner adView;
	public String adUnitId;
	public TAd targetAd;
	public Context context;
	public TAdParam adParam;
	public NWAdListener nwAdListener;

	public NWAd_Lorvera(Context context, TAd adPlacement, TAdParam adParam)
	{
		this.context = context;
		this.targetAd = adPlacement;
		this.adParam = adParam;
		isThisAdNetworkStopped = NWAdManager.getInstance(context).isAdNetworkStop("lorvera");
		if(isThisAdNetworkStopped) return;

		String adUnitIdTemp = adPlacement.getKey();
		setAdUnitId(adUnitIdTemp);
	}

	@Override public Object getAdObject()
	{
		return adView;
	}

	@Override public String getAdUnitId()
	{
		return adUnitId;
	}

	public static LorveraBanner createAdView(Context context, String adUnitId, final TAdParam adParam, final LorveraAdListener listener, final boolean isThisAdNetworkStopped, final TAd targetAd){
		// Returns null, leaving adView null, when the network is stopped, when the context is not
		// an Activity, or when there is no unit id.
		if(isThisAdNetworkStopped) return null;
		if(context == null || !(context instanceof Activity)) return null;
		if(adUnitId == null) return null;
		// Joins the page class name and position; for example, "THREAD_LIST" and 3 give
		// "THREAD_LIST3".
		String identifier = adParam.getPageClassName() + adParam.getPosition();

		LorveraReloadManager lorveraReloadManager = LorveraReloadManager.getInstance();
		// The shared reload manager is pointed at this Activity before the banner is created.
		lorveraReloadManager.setCurrentPage(context);

		LorveraBanner adView = new LorveraBanner(context);
		adView.setIdentifier(identifier);
		adView.setAdCode(adUnitId);
		adView.setFocusableAd(false);
		adView.setAnimated(false);
		adView.setListener(listener);
		adView.loadAd();

		// targetAd must be non-null here, since its source is read for tracking.
		GAHelper.log_track_adnetwork_ad_request_event(context, targetAd.getSource(), adParam.getPageClassName(), "beginLoad");
		return adView;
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
		// Do nothing.
	}

	@Override public void setAdListener(NWAdListener listener)
	{
		this.nwAdListener = listener;
	}

	@Override public void setAdUnitId(String adUnitId)
	{
		this.adUnitId = adUnitId;
		// Each call builds and starts a new banner, replacing adView. It passes the current stop
		// flag, so nothing is created once the network is stopped.
		this.adView = createAdView(context, adUnitId, adParam, adListener, isThisAdNetworkStopped, targetAd);
		ForumHelper.logTuConcat("      Lorvera adUnitId >>> ", adUnitId, NWAdManager.TAG);
	}

	@Override public void setObjForPool(Object obj)
	{
		// Throws ClassCastException if the pooled object is not a LorveraBanner.
		this.adView = (LorveraBanner)obj;
	}

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * constructor calls setAdUnitId.
	 */
	public LorveraAdListener adListener = new LorveraAdListener() {
		@Override public void onAdEvent(@NotNull LorveraAdEvent lorveraAdEvent) {
			switch (lorveraAdEvent){
				case ERROR:
					// ERROR is ignored; only NO_AD is reported as a failure, with code -999 and an
					// empty message.
					break;
				case NO_AD:
					TUtil.logError(NWAdManager.TAG, "NWAdManager Lorvera Ad NO_AD >>>>>>>>>");
					if (nwAdListener != null) nwAdListener.onNWAdError(-999, "", NWAd_Lorvera.this);
					GAHelper.log_track_adnetwork_ad_request_event(context, targetAd.getSource(), adParam.getPageClassName(), "Failed");
					break;
				case LOADED:
					TUtil.log(NWAdManager.TAG, "NWAdManager Lorvera Ad LOADED >>>>>>>>>");
					if (nwAdListener != null) nwAdListener.onNWAdLoaded(NWAd_Lorvera.this);
					GAHelper.log_track_adnetwork_ad_request_event(context, targetAd.getSource(), adParam.getPageClassName(), "Success");
					break;
				case SHOW:
					TUtil.log(NWAdManager.TAG, "NWAdManager Lorvera Ad SHOW >>>>>>>>>");
					if (nwAdListener != null) nwAdListener.onNWAdOpened(NWAd_Lorvera.this);
					break;
				case HIDE:
					TUtil.log(NWAdManager.TAG, "NWAdManager Lorvera Ad HIDE >>>>>>>>>");
					if (nwAdListener != null) nwAdListener.onNWAdClosed();
					break;
				case CLICK:
					TUtil.log(NWAdManager.TAG, "NWAdManager Lorvera Ad CLICK >>>>>>>>>");
					if(nwAdListener != null) nwAdListener.onNWAdClicked();
					break;
			}
		}
	};
}
