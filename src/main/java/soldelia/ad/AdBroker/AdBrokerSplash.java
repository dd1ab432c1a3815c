/*
 * Fetches a full-screen splash ad over HTTP, parses the JSON reply and, if it holds a creative
 * URL, builds a dialog with a web view and a close button. Callers set the ad unit URL and
 * listener, call loadAd, then call show after onAdLoaded. The Volley callbacks, the close button
 * and show share state through the public fields. Outcomes are reported through SplashAdListener,
 * not returned.
 */
package soldelia.ad.AdBroker;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import soldelia.ad.AdBroker.dto.TFodder;
import soldelia.ad.AdBroker.dto.TResponse;
import soldelia.ad.R;
import soldelia.ad.ui.WebViewAd;
import soldelia.ad.util.TUtil;

public class AdBrokerSplash
{
	public ViewGroup rootView      = null;
	public Dialog mDlgSplashAd     = null;
	public WebViewAd mWebViewAd    = null;
	/**
	 * Becomes true only after a non-empty resource URL is found and the dialog is built; nothing
	 * in this class sets it back to false.
	 */
	public boolean isLoaded        = false;
	public String mAdUnitId        = null;
	public Context mContext        = null;
	/**
	 * This parsed reply drives the first-fodder check and no-fill tracking, while
	 * mAdBrokerResponseStr keeps the raw reply text that show() hands to the web view.
	 */
	public TResponse mAdBrokerResponse = null;
	public String mAdBrokerResponseStr = null;
	public SplashAdListener mSplashAdListener = null;

	public AdBrokerSplash(Context context) {
		mContext = context;
	}
	public boolean isLoaded()
	{
		return isLoaded;
	}
	
	/**
	 * Requires mContext and a non-empty mAdUnitId, which is used directly as the GET URL;
	 * otherwise it reports an invalid-request error at once and sends nothing. The request is
	 * queued asynchronously, so this returns before any listener callback fires.
	 */
	public void loadAd()
	{
		if (mContext != null && !TUtil.isNullOrEmpty(mAdUnitId))
		{
			TUtil.log("AdBroker", "     mAdUnitId (SPLASH) >>>>>> " + mAdUnitId);
			StringRequest stringRequest = new StringRequest(Request.Method.GET, mAdUnitId,
			new Response.Listener<String>()
			{
				@Override
				public void onResponse(String response)
				{
					// A null body counts as an internal error; if mContext is null, the else-if
					// below drops the reply without any callback.
					if (response == null)
					{
						if (mSplashAdListener != null)
						{
							// Something happened internally; for instance, an invalid response was received from the
							// ad server.
							mSplashAdListener.onAdFailedToLoad(AdError.errorInternalError());
						}
					}
					else if (mContext != null)
					{
						// The raw text is stored before extraction, because show() later passes
						// this unextracted string to WebViewAd.showAd.
						mAdBrokerResponseStr = response.toString();
						TUtil.log("AdBroker", "     response (SPLASH) >>>>>> " + response.toString());
						response = AdBroker.extractJsonStrFromResponse(response.toString());
						
						try
						{
							Gson gson = new Gson();
							mAdBrokerResponse = gson.fromJson(response, TResponse.class);
							// A reply that parses but has a missing or empty fodder list is
							// reported as an internal error, not as no-fill.
							if (mAdBrokerResponse != null && mAdBrokerResponse.getFodder() != null && mAdBrokerResponse.getFodder().size() != 0)
							{
								// Only the first fodder entry is used; any further entries are
								// ignored.
								TFodder fodder = mAdBrokerResponse.getFodder().get(0);
								String resource_url = fodder.getResourceUrl();
								TUtil.log("AdBroker", "resource_url (SPLASH) >>> " + resource_url);
								// A missing or empty resource_url is the no-fill case: the
								// listener gets errorNoFill and tracking is sent with the parsed
								// response.
								if (TUtil.isNullOrEmpty(resource_url))
								{
									if (mSplashAdListener != null)
										mSplashAdListener.onAdFailedToLoad(AdError.errorNoFill());
									
									AdBroker.sendTrackikng_NoFill(mContext, mAdBrokerResponse);
								}
								else
								{
									LayoutInflater inflater = LayoutInflater.from(mContext);
									rootView = (ViewGroup) inflater.inflate(R.layout.splash_ad, null);
									mWebViewAd  = new WebViewAd(rootView.getContext());
									final RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
									// Index 0 makes the web view the first child, so views from
									// the layout, such as the close button, are drawn on top of
									// it.
									rootView.addView(mWebViewAd, 0, layoutParam);
									
									View btnClose = rootView.findViewById(R.id.btnClose);
									btnClose.setOnClickListener(new View.OnClickListener()
									{
										@Override
										public void onClick(View v)
										{
											// Close button: notify the listener and dismiss the splash dialog.
											if (mSplashAdListener != null)
												mSplashAdListener.onAdClosed();
											
											if (mDlgSplashAd != null)
												mDlgSplashAd.dismiss();
										}
									});
									
									mDlgSplashAd = new Dialog(mContext, R.style.FullScreenSplashAdDialog);
									mDlgSplashAd.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
									// Outside touches cannot dismiss the dialog; the close
									// button's handler is where onAdClosed is fired.
									mDlgSplashAd.setCanceledOnTouchOutside(false);
									mDlgSplashAd.setContentView(rootView);
									
									// Only web-view errors and clicks are forwarded. Errors go to
									// the same onAdFailedToLoad used for load failures, and clicks
									// become onAdLeftApplication.
									mWebViewAd.setAdListener(new AdBroker.OnBannerAdListener() {
										@Override
										public void onError(String msg, AdError adError)
										{
											if (mSplashAdListener != null)
												mSplashAdListener.onAdFailedToLoad(adError);
										}
										@Override
										public void onWebAdLoaded(AdBroker.AdType eAdType, ViewGroup webadLayout) {}
										@Override
										public void onNativeAdLoaded(AdBroker.AdType eAdType, AdBrokerNative adBrokerNative) {}
										@Override
										public void onImpressionCounted() {}
										@Override
										public void onAdRendered(AdBroker.AdType eAdType) {}
										@Override
										public void onAdClicked()
										{
											if (mSplashAdListener != null)
												mSplashAdListener.onAdLeftApplication();
										}
									});
									
									// The ad counts as loaded once the dialog is built; the
									// creative is not put into the web view until show().
									isLoaded = true;
									if (mSplashAdListener != null)
										mSplashAdListener.onAdLoaded();
								}
							}
							else
							{
								if (mSplashAdListener != null)
								{
									// Something happened internally; for instance, an invalid response was received from the
									// ad server.
									mSplashAdListener.onAdFailedToLoad(AdError.errorInternalError());
								}
							}
						}
						catch (JsonSyntaxException e)
						{
							if (mSplashAdListener != null)
							{
								// Something happened internally; for instance, an invalid response was received from the
								// ad server.
								mSplashAdListener.onAdFailedToLoad(AdError.errorInternalError());
							}
							e.printStackTrace();
						}
					}
				}
			},

			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					// Every Volley failure, including HTTP error statuses, is reported as a
					// network error.
					if (mSplashAdListener != null)
						mSplashAdListener.onAdFailedToLoad(AdError.errorNetworkError());
				}
			});
			
			VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
		}
		else
		{
			if (mSplashAdListener != null)
			{
				// The ad request was invalid; for instance, the ad unit ID was incorrect.
				mSplashAdListener.onAdFailedToLoad(AdError.errorInvalidRequest());
			}
		}
	}
	public void setAdUnitId(String adUnitId)
	{
		mAdUnitId = adUnitId;
	}
	
	public void setSplashAdListener(SplashAdListener listener)
	{
		mSplashAdListener = listener;
	}
	
	/**
	 * Does nothing before a successful load, because mDlgSplashAd is only created in the success
	 * branch. That same branch sets mWebViewAd, so it is non-null here. Each call reloads the web
	 * view with the stored raw reply and fires onAdOpened.
	 */
	public void show()
	{
		if (mDlgSplashAd != null)
		{
			mWebViewAd.showAd(mAdBrokerResponseStr);
			mDlgSplashAd.show();
			
			if (mSplashAdListener != null)
				mSplashAdListener.onAdOpened();
		}
	}
	
    /**
     * Listener used to get notified on new ad load, ad open and ad close events.
     */
    public interface SplashAdListener {
      /**
       * Called when an ad request failed.
       *
       * @param adError
       */
      void onAdFailedToLoad(AdError adError);

      /**
       * Indicates that an ad has successfully loaded.
       */
      void onAdLoaded();

      /**
       * Called when an ad is shown.
       */
      void onAdOpened();

      /**
       * Called when the splash ad is closed by the user.
       */
      void onAdClosed();

      /**
       * Called when the ad is clicked and leaves the application.
       */
      void onAdLeftApplication();
    }
}
