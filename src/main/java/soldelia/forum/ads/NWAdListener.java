/*
 * Passes ad lifecycle events from an ad network wrapper on to an optional chained listener, and
 * acts on the ad's container views along the way. On a load it makes the container visible and
 * fills the debug label. On an open it rebuilds the container's children around a fresh divider.
 * On the first error it clears the container and renders a fallback through NWAdManager, then
 * passes the error on. Each listener holds one request's context, fallback ad and TAdParam;
 * clone() copies them into a new listener whose error guard starts unset.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;

import soldelia.forum.app.R;
import soldelia.forum.dto.TAd;
import soldelia.forum.dto.TDfpKv;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class NWAdListener implements Serializable
{
    /**
     * Used to reach the NWAdManager singleton and to build the divider view; getDataObj() does not
     * put it in the Bundle.
     */
    public Context             context;
    public TAd fallbackAd;
    /**
     * Next listener in the chain; every event method forwards to it when it is non-null, so
     * listeners can be nested.
     */
    public NWAdListener        callback;
    public TAdParam            adParam;
    public String              adUnit;
    /**
     * Makes sure only the first onNWAdError runs the fallback, the browser close and the callback;
     * nothing resets it on this instance, and only a clone starts with it false again.
     */
    public boolean isErrorHandled = false;

    public NWAdListener()
    {
    }

    public String getAdUnit()
    {
        return adUnit;
    }

    public NWAdListener getCallback()
    {
        return this.callback;
    }

    /**
     * Stores the fallback ad, ad parameters and callback under fixed keys; context and adUnit are
     * left out, so whoever receives the Bundle must supply them.
     */
    public Bundle getDataObj()
    {
        Bundle b = new Bundle();

        b.putSerializable("fallbackAd", fallbackAd);
        b.putSerializable("adParam", adParam);
        b.putSerializable("callback", callback);

        return b;
    }

    public TAd getFallbackAd()
    {
        return fallbackAd;
    }

    /**
     * When the fallback ad is flagged "1" and lists fallback targets, builds candidate ads from
     * those targets and lets NWAdManager bid on one of them; otherwise the chosen ad stays null.
     * In both cases renderAd receives the fallback ad, the chosen ad, the same parameters and the
     * callback.
     */
    public void handleFallback()
    {
        TUtil.log("NWAd", "handleFallback()");
        List<TAd> ads = null;
        TAd ad = null;
        if ("1".equals(fallbackAd.getFb()) && fallbackAd.getFallbackTo() != null && fallbackAd.getFallbackTo().size() > 0)
        {
            ads = NWAdManager.getInstance(context).extractAdList_fromFbTo(fallbackAd.getFallbackTo(), adParam);

            ad = NWAdManager.getInstance(context).bidAd(ads);
        }


        if ( fallbackAd != null ){
            TUtil.log("NWAd", "renderAd - fallback >>> " +fallbackAd);
        }else{
            TUtil.log("NWAd", "renderAd - fallback >>> NULL !!!!!!!!!");
        }

        NWAdManager.getInstance(context).renderAd(fallbackAd, ad, adParam, callback);
    }

    public void onNWAdClicked()
    {
        if (callback != null)
            callback.onNWAdClicked();
    }

    public void onNWAdClosed()
    {
        if (callback != null)
            callback.onNWAdClosed();
    }

    public void onNWAdError(int errorCode, String errorMessage, NWAd nwAd)
    {

        TUtil.logError(NWAdManager.TAG, String.format("AdError [code# %1$s]  %2$s , isErrorHandled " + isErrorHandled,String.valueOf(errorCode), errorMessage));

        // Runs on every error, including repeats that return just below.
        NWAd.clearAdContainer(adParam);
        // Only the first error triggers the fallback
        if ( isErrorHandled )
        {
            // Later errors stop here, so the callback hears only about the first one.
            return;
        }
        isErrorHandled = true;

        if ( fallbackAd != null )
        {
            handleFallback();
        }
        else
        {
            TUtil.log(NWAdManager.TAG, "Stop fallback >>> remove all views in adContainer & divContainer");
        }

        // Runs whether or not a fallback was rendered above.
        if ( NWAdManager.isBrowserAd(adParam) )
        {
            NWAdManager.getInstance(context).closeBrowserAdOnFail();
        }

        if (callback != null)
        {
            callback.onNWAdError(errorCode, errorMessage, nwAd);
        }
    }

    public void onNWAdLeftApplication()
    {
        if (callback != null)
            callback.onNWAdLeftApplication();
    }

    public void onNWAdLoaded(NWAd nwAd)
    {
        // The container is made visible only once an ad has loaded; with no container, only the
        // callback is told.
        if ( adParam != null && adParam.getAdContainer() != null )
        {
            adParam.getAdContainer().setVisibility(View.VISIBLE);
            showDebugView(nwAd, adParam);
        }

        if (callback != null)
            callback.onNWAdLoaded(nwAd);
    }

    public void onNWAdOpened(NWAd nwAd)
    {
        TUtil.log(NWAdManager.TAG, "onNWAdOpened(NWAd ad) >>>>>>>");
        TUtil.log(NWAdManager.TAG, "adParam == null >>>>>>>" + (adParam == null));

        // Slot 4 returns before any container change, browser handling or callback forwarding.
        if ( adParam != null && adParam.getAdSlot() == 4 )
        {
            return;
        }

        if ( adParam != null && adParam.getAdContainer() != null )
        {
            TUtil.log(NWAdManager.TAG, "    Show Divider !!!!!!");
            TUtil.setMargins(adParam.getAdContainer(), 0, 0, 0, 0);
            if (adParam.getAdContainer().getChildCount() > 0)
            {
                ViewGroup parent = adParam.getAdContainer();

                // An existing divider container that has content is emptied and taken out of its
                // parent, so the divider added below does not sit beside an old one.
                if(parent != null &&
                        parent.findViewById(R.id.nwDivContainer) != null &&
                        parent.findViewById(R.id.nwDivContainer) instanceof ViewGroup &&
                        ((ViewGroup) parent.findViewById(R.id.nwDivContainer)).getChildCount() > 0){
                    ((ViewGroup)parent.findViewById(R.id.nwDivContainer)).removeAllViews();
                    TUtil.detachFromParent(parent.findViewById(R.id.nwDivContainer));
                }

                //remove all views except AD view ans Divider
                if (parent != null) {
                    View adContainer = parent.findViewById(R.id.nwAdContainer);
                    View divContainer = parent.findViewById(R.id.nwDivContainer);
                    TextView adDebugView = (TextView) parent.findViewById(R.id.tvCellAdDebug);
                    // Walks backwards so that removing a child does not shift indices not yet
                    // visited; with 3 children, removing index 2 leaves indices 0 and 1 where they
                    // were.
                    for (int i = parent.getChildCount() - 1; i >= 0; i--) {
                        View child = parent.getChildAt(i);
                        if (child != adContainer && child != divContainer && child != adDebugView) {
                            adParam.getAdContainer().removeView(child);
                        }
                    }
                }

                //add divider
                if (parent != null) {
                    // A new divider is added each time an ad opens while the container has
                    // children.
                    parent.addView(NWAd.getDivView(context, adParam));
                }

                showDebugView(nwAd, adParam);
            }
            TUtil.log(NWAdManager.TAG, "jordanad >>> Show Divider after adParam.getAdContainer().getChildCount() " + adParam.getAdContainer().getChildCount());
        }

        if(NWAdManager.isBrowserAd(adParam))
        {
            NWAdManager.getInstance(context).openBrowserAdOnSuc();
        }

        if (callback != null)
            callback.onNWAdOpened(nwAd);
    }

    public void onNWImpressionLogged()
    {
        if (callback != null)
            callback.onNWImpressionLogged();
    }

    public void setAdUnit(String adUnit)
    {
        this.adUnit = adUnit;
    }

    public void setCallback(NWAdListener callback)
    {
        this.callback = callback;
    }

    /**
     * Runs only when the static debug flag is on and the container holds a tvCellAdDebug label;
     * the label is hidden first and shown again once its text is set.
     */
    public void showDebugView(NWAd nwAd, TAdParam mAdParam)
    {
        if(mAdParam != null && mAdParam.getAdContainer() != null && NWAdManager.IS_SHOWING_AD_DEBUG_VIEW){
            TextView tvAdDebug = ((TextView) mAdParam.getAdContainer().findViewById(R.id.tvCellAdDebug));
            if(tvAdDebug == null){
                return;
            }
            tvAdDebug.setVisibility(View.GONE);
            // Falls back to this listener's adUnit when nwAd or its ad unit id is null.
            String nwAdID = (nwAd != null ? nwAd.getAdUnitId() : null);

            if(nwAdID == null){
                nwAdID = adUnit;
            }


            String adName = null;
            // The ad name is the last entry of the source history, so ["x","dfp"] gives the header
            // "AD[dfp] <id>"; with no history, String.format prints "AD[null] <id>".
            if(mAdParam.getAdSourceHistory() != null && mAdParam.getAdSourceHistory().size() > 0){
                adName = mAdParam.getAdSourceHistory().get(mAdParam.getAdSourceHistory().size()-1);
            }
            String tvDebugMsg = String.format("AD[%s] %s",adName,nwAdID);

            // Names containing "dfp" get the Criteo state appended, followed by one line per DFP
            // key/value pair whose key is valid.
            if(adName != null && adName.contains("dfp")){
                StringBuilder sbr = ForumHelper.newBuilderConcat("\n","[Criteo: ");
                sbr.append(NWAdManager.getInstance(tvAdDebug.getContext()).isUsingCriteo() ? "ON" : "OFF");


                sbr.append("]");
                //Show k/v
                if(mAdParam.getDfpKvTargeting() != null && AppUtil.isValidList(mAdParam.getDfpKvTargeting())){
                    sbr.append("\n").append("-- DFP k/v --");
                    sbr.append("\n");
                    for(TDfpKv tDfpKv : mAdParam.getDfpKvTargeting()){
                        if(AppUtil.isValidStr(tDfpKv.getKey())){
                            sbr.append(String.format("key[%s] -> %s",tDfpKv.getKey(),tDfpKv.getValue()));
                            sbr.append("\n");
                        }
                    }
                }
                tvDebugMsg = ForumHelper.newBuilderFromString(tvDebugMsg).append(sbr.toString()).toString();
                sbr.setLength(0);
            }

            tvAdDebug.setText(tvDebugMsg);
            tvAdDebug.setVisibility(View.VISIBLE);
            TUtil.log(NWAdManager.TAG, String.format("showDebugView(NWAd: %s) >>>>>>> enable debugMsg: %s",nwAd,tvDebugMsg));
        }
    }

    @Override
    public NWAdListener clone()
    {
        // Shares the same context, fallbackAd, adParam and callback references but not adUnit;
        // isErrorHandled starts false, so the clone can run its own fallback once.
        NWAdListener clone = new NWAdListener(context, fallbackAd, adParam);
        clone.setCallback(callback);

        return clone;
    }

    public NWAdListener(Context context, TAd fallbackAd, TAdParam adParam)
    {
        this.context = context;
        this.fallbackAd = fallbackAd;
        this.adParam = adParam;
    }
}
