/*
 * Shows a splash by starting VponSplashActivity with the ad key as the "SID" extra, instead of
 * holding an ad object. init checks the stop flag for the ad's source network. In the default mode
 * init starts the activity during construction; otherwise show() starts it. adParam is accepted
 * but not stored, and setAdUnitId and setAdListener have empty bodies, so this object sends no
 * listener events.
 */
package soldelia.forum.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import soldelia.forum.dto.TAd;

public class SplashAd_VponStatic extends NWSplashAd
{
    public static SplashAd_VponStatic sAdObjRef = null;
    public static NWSplashAdListener sNWSplashAdListenerRef = null;

    public Context context = null;
    public TAd targetAd = null;
    public boolean isShowAdAfterLoaded = true;

    //region Constructor
    public SplashAd_VponStatic(Context context, TAd targetAd, TAdParam adParam)
    {
        this.context = context;
        this.targetAd = targetAd;

        init();
    }

    public SplashAd_VponStatic(Context context, TAd targetAd, TAdParam adParam, boolean isShowAdAfterLoaded)
    {
        this.context = context;
        this.targetAd = targetAd;
        this.isShowAdAfterLoaded = isShowAdAfterLoaded;

        init();
    }
    //endregion

    //region Methods
    public final void init()
    {
        if (targetAd == null) return;

        this.isThisAdNetworkStopped = NWAdManager.getInstance(this.context).isAdNetworkStop(targetAd.getSource());
        if (isThisAdNetworkStopped) return;
        else
            setAdUnitId(targetAd.getKey());

        if (context != null || context instanceof Activity)
        {
            // In the default mode the activity starts during construction, and a later show() call
            // is a no-op.
            if (isShowAdAfterLoaded) showAd();
        }
    }

    public void setAdUnitId(String adUnitId) {}

    public void show()
    {
        if (isThisAdNetworkStopped)
            return;

        // Only pre-load mode launches here, which keeps the activity from being started twice.
        if (!isShowAdAfterLoaded)
            showAd();
    }

    public final void showAd()
    {
        if ((context != null || context instanceof Activity) && targetAd != null)
        {
            Intent intent = new Intent(this.context, VponSplashActivity.class);
            // The key travels under the extra name "SID", and the receiving activity must read the
            // same name.
            intent.putExtra("SID", targetAd.getKey());
            this.context.startActivity(intent);
        }
    }

    @Override
    public void setAdListener(NWSplashAdListener splashAdListener)
    {
    }
    //endregion
}
