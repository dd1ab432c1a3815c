/*
 * Listener for the Facebook splash, layered on NWSplashAdListener. It logs where a fallback came
 * from, reports clicks under "SplashAd_Fb", and in debugging builds toasts load failures using the
 * error message text.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashFbListener extends NWSplashAdListener
{
	public SplashFbListener(Context context, TAd ad, TAdParam adParam, NWPreloadSplashAd preloadSplashAd)
	{
		super(context, ad, adParam, preloadSplashAd);
	}

	@Override
	public void handleFallback()
	{
		TUtil.log(NWAdManager.TAG, "Handle fallback [ SPLASH ] >>> from Facebook Splash");
		super.handleFallback();
	}

	@Override
	public void onNWAdClicked()
	{
		super.onNWAdClicked();
		// The click is reported after the base listener has handled it.
		NWAdManager.reportAdClick("SplashAd_Fb", adParam);
	}

	@Override
	public void onNWAdError(final int errorCode, final String errorMsg, NWSplashAd ad)
	{
		super.onNWAdError(errorCode, errorMsg, ad);

        if (TUtil.isDebugging())
		{
			// runOnUiThread needs an Activity, so other contexts get no toast.
			if (context != null && context instanceof Activity)
			{
				((Activity)context).runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (context != null)
						{
                            // Unlike the code-based listeners, this one shows the message text,
                            // passed through Null2Str before use.
                            String errMsg = TUtil.Null2Str(errorMsg);
							Toast.makeText(context,
									"NWAdManager Facebook Splash Ad onAdFailedToLoad: " + errMsg,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}
	}
}
