/*
 * Builds the splash ad object for one ad entry by matching its source string, and wires up a
 * source-specific listener that carries the fallback entry. When a preload holder is given, the
 * result is wrapped in it. Each matched branch records the source in the parameter's history, then
 * builds the ad and a listener that gets the same show-after-loaded flag. Most branches attach the
 * listener through setAdListener, but two publish the ad and listener in static fields and one
 * passes the listener into the ad's constructor. A source that matches no branch yields null.
 */
package soldelia.forum.ads;

import android.content.Context;
import android.text.TextUtils;

import soldelia.forum.dto.TAd;
import soldelia.forum.util.TUtil;

public class SplashAdFactory
{

    /**
     * Returns null when context, adInfo or adParam is null, or when no branch matches.
     * fallbackAdInfo and preloadSplashAd may be null and are passed to the listener as they are.
     * When a preload holder is given, the caller gets the holder, which keeps the network ad as
     * its display object.
     */
    public static NWSplashAd getAd(Context context, TAd adInfo, TAd fallbackAdInfo, TAdParam adParam, boolean isShowAdAfterLoaded, NWPreloadSplashAd preloadSplashAd)
    {
        // This guard must come before adInfo.getSource() and adParam.getAdSourceHistory() are
        // dereferenced below.
        if( context == null || adInfo == null || adParam == null )
            return null;
        NWSplashAd ad = null;
        TUtil.log( NWAdManager.TAG, "SplashAdFactory :: " + adInfo.getSource() + "    Key >>> " + adInfo.getKey() + ", isShowAdAfterLoaded: " + isShowAdAfterLoaded );
        // admob and adx share one implementation. The literal is on the left of each equals, so a
        // null source does not throw; it falls through the branches and the method returns null.
        if( "admob".equals( adInfo.getSource() ) || "adx".equals( adInfo.getSource() ) )
        {
            // Each matched call appends exactly one entry. For example, a call for admob followed
            // by one for dfp leaves the history ending in admob, dfp.
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_Admob( context, adInfo, adParam, isShowAdAfterLoaded );
            NWSplashAdListener listener = new SplashAdmobListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            // The listener is given the same flag that the ad's constructor received, so both
            // agree on whether the ad is shown as soon as it loads.
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ((SplashAd_Admob) ad).setAdListener( listener );
            // With a preload holder, the network ad is stored inside it and the holder is returned
            // in its place; without one, the network ad itself is returned.
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if( "dfp".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_Dfp( context, adInfo, adParam, isShowAdAfterLoaded );
            NWSplashAdListener listener =  new SplashDfpListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ((SplashAd_Dfp) ad).setAdListener( listener );
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if( "webad".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            // WebAd, like AdBroker below, takes no isShowAdAfterLoaded in its constructor; only
            // its listener receives the flag.
            ad = new SplashAd_WebAd( context, adInfo, adParam );
            NWSplashAdListener listener =  new SplashWebAdListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ((SplashAd_WebAd) ad ).setAdListener( listener );
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if( "adbroker".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_AdBroker( context, adInfo, adParam );
            NWSplashAdListener listener =  new SplashAdBrokerListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ((SplashAd_AdBroker) ad ).setAdListener( listener );
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if( "nwfb_splash".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_Fb( context, adInfo, adParam, isShowAdAfterLoaded );
            NWSplashAdListener listener =  new SplashFbListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ((SplashAd_Fb) ad ).setAdListener( listener );
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if( "nwflurry_splash".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_Flurry( context, adInfo, adParam, isShowAdAfterLoaded );
            NWSplashAdListener listener =  new SplashFlurryListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ((SplashAd_Flurry) ad ).setAdListener( listener );
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if( "lorvera".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_Lorvera( context, adInfo, adParam, isShowAdAfterLoaded );
            NWSplashAdListener listener = new SplashLorveraListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ((SplashAd_Lorvera) ad ).setAdListener( listener );
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if( "pixel".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_Pixel( context, adInfo, adParam, isShowAdAfterLoaded );
            NWSplashAdListener listener = new SplashPixelListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ((SplashAd_Pixel) ad ).setAdListener( listener );
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if( "vpon".equals( adInfo.getSource() ) || "vpon_splash".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_Vpon( context, adInfo, adParam, isShowAdAfterLoaded );
            NWSplashAdListener listener = new SplashVponListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ((SplashAd_Vpon) ad ).setAdListener( listener );
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if( "vpon_static_splash".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_VponStatic( context, adInfo, adParam, isShowAdAfterLoaded );
            NWSplashAdListener listener = new SplashVponStaticListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            // vpon_static_splash sets no listener on the ad. The ad and its listener are instead
            // published through static fields of SplashAd_VponStatic, so each call here overwrites
            // the pair stored by the previous call.
            SplashAd_VponStatic.sAdObjRef = (SplashAd_VponStatic) ad;
            SplashAd_VponStatic.sNWSplashAdListenerRef = listener;
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if ( !TextUtils.isEmpty( adInfo.getSource() )
                && ( adInfo.getSource().equals( "innity" )
                || adInfo.getSource().equals( NWAdManager.getAdSourcePostList( "innity" ) )
                || adInfo.getSource().startsWith( "innity-" ) ) )
        {
            // This branch matches "innity", the source that NWAdManager.getAdSourcePostList
            // returns for "innity", or any source starting with "innity-". The isEmpty test runs
            // first, so equals and startsWith are never called on a null source.
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            ad = new SplashAd_Innity( context, adInfo, adParam, isShowAdAfterLoaded );
            NWSplashAdListener listener = new SplashInnityListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            // As with vpon_static_splash, the ad and listener go into static fields rather than
            // through setAdListener, and the latest call replaces the earlier pair.
            SplashAd_Innity.sAdObjRef = (SplashAd_Innity) ad;
            SplashAd_Innity.sNWSplashAdListenerRef = listener;
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        } else if ( "huawei".equals( adInfo.getSource() ) )
        {
            adParam.getAdSourceHistory().add( adInfo.getSource() );
            // Huawei is the only branch that builds its listener before the ad, because the
            // listener is a constructor argument of SplashAd_Huawei.
            NWSplashAdListener listener = new SplashHuaweiListener( context, fallbackAdInfo, adParam, preloadSplashAd );
            listener.setShowAdAfterLoaded( isShowAdAfterLoaded );
            ad = new SplashAd_Huawei( context, adInfo, adParam, isShowAdAfterLoaded, listener );
            if( preloadSplashAd != null )
            {
                preloadSplashAd.setAdDisplayObj( ad );
                ad = preloadSplashAd;
            }
        }

        // A null result here means no branch matched, for example an empty or unknown source.
        return ad;
    }
}
