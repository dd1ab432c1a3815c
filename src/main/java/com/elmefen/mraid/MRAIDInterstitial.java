/*
 * Loads and shows an MRAID interstitial: loadInterstitial keeps the context and ad data, registers
 * a broadcast receiver keyed by banner id plus serverExtras, and pre-renders the banner content;
 * showInterstitial starts the activity with that same identifier, and onInvalidate unregisters the
 * receiver. showInterstitial reads fields that only loadInterstitial sets, so it must run first.
 */
package com.elmefen.mraid;

import android.content.Context;

import androidx.annotation.NonNull;

import com.elmefen.CommonXMLHandler;

public class MRAIDInterstitial extends MRAIDInterstitialListener {
    public Context mContext;
    public CommonXMLHandler.AdRoot mAdRoot;
    public String mBroadcastIdentifier;
    private EventForwardingBroadcastReceiver mBroadcastReceiver;
    private String htmlData;


    @Override
    public void loadInterstitial(final Context context,
                                 final InterstitialListener listener,
                                 final CommonXMLHandler.AdRoot adRoot,
                                 final String serverExtras){
        mContext = context;
        if(adRoot==null){
            listener.onInterstitialFailed("adRoot is null. Interstitial failed to load.");
            return;
        }

        mAdRoot = adRoot;
        if(mAdRoot.banner.bannerid!=0) {
            // A static field, so each load overwrites the request id seen by every
            // MRAIDController.
            MRAIDController.adRequestID = serverExtras;
            // Plain concatenation: banner id 42 with extras "abc" gives "42abc", the key later
            // handed to the activity.
            mBroadcastIdentifier = mAdRoot.banner.bannerid + serverExtras;
            htmlData = adRoot.banner.banner_content_url;

            mBroadcastReceiver = new EventForwardingBroadcastReceiver(listener, mBroadcastIdentifier);
            mBroadcastReceiver.register(context);

            preRenderHtml(listener);
        }else{
            listener.onInterstitialFailed("empty mraid banner id");
        }

    }




    @Override
    public void showInterstitial() {

        MRAIDInterstitialActivity.start(mContext, mAdRoot, htmlData, mBroadcastIdentifier);
    }

    @Override
    public void onInvalidate() {
        // The receiver exists only after a load with a nonzero banner id.
        if(mBroadcastReceiver!=null)
            mBroadcastReceiver.unregister();
    }




    public void preRenderHtml(@NonNull final MRAIDInterstitialListener.InterstitialListener listener) {
        MRAIDInterstitialActivity.preRenderHtml(mContext, listener, htmlData);
    }


}
