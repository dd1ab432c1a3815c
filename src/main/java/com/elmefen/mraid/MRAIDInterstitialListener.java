/*
 * Abstract contract for an interstitial ad: implementations load with context, ad data and extras,
 * report progress through the nested callbacks, then show, and release resources in onInvalidate.
 */
package com.elmefen.mraid;

import android.content.Context;

import com.elmefen.CommonXMLHandler;

public abstract class MRAIDInterstitialListener {

    public interface InterstitialListener {


        void onInterstitialLoaded();


        /**
         * MRAIDInterstitial calls this with a text reason when adRoot is null or the banner id is
         * zero.
         */
        void onInterstitialFailed(final String errorMessage);


        void onInterstitialShown();


        void onInterstitialClicked();


        void onInterstitialDismissed();


        void onLeaveApplication();
    }

    public abstract void loadInterstitial(final Context context,
                                          final InterstitialListener listener,
                                          final CommonXMLHandler.AdRoot adRoot,
                                          final String serverExtras);
    public abstract void showInterstitial();
    public abstract void onInvalidate();

}
