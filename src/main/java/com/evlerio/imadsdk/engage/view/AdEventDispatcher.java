/*
 * Wraps the app's callback. dispatchAdReady supplies the ad, and from then on each dispatch method
 * forwards one view event with it, while ready() gates every call.
 */
package com.evlerio.imadsdk.engage.view;

import com.evlerio.imadsdk.engage.IMAdEngage;
import com.evlerio.imadsdk.engage.ad.EngageAd;

/**
 * Passes the view's events to the app's AdEventCallback with the ad they belong to. Events before
 * the ad is ready have no ad yet and are dropped.
 */
public class AdEventDispatcher {

    /**
     * Public and reassignable: setting it to null silences every dispatch.
     */
    public IMAdEngage.AdEventCallback callback;
    public EngageAd ad;

    public AdEventDispatcher(IMAdEngage.AdEventCallback callback) {
        this.callback = callback;
    }

    /**
     * Emits nothing itself; a second call replaces the ad that later events carry.
     */
    public void dispatchAdReady(EngageAd ad) {
        this.ad = ad;
    }

    /**
     * Events are not queued, so one fired while this is false is lost for good.
     */
    final boolean ready() {
        return callback != null && ad != null;
    }

    public void dispatchAdDidBeginPreview() { if (ready()) callback.adDidBeginPreview(ad); }

    public void dispatchAdDidEndPreview() { if (ready()) callback.adDidEndPreview(ad); }

    public void dispatchAdWasClicked() { if (ready()) callback.adWasClicked(ad); }

    public void dispatchAdDidExpand() { if (ready()) callback.adDidExpand(ad); }

    public void dispatchAdDidCancelExpand() { if (ready()) callback.adDidCancelExpand(ad); }

    public void dispatchAdDidCloseExpanded() { if (ready()) callback.adDidCloseExpanded(ad); }

    public void dispatchAdActionWillBegin() { if (ready()) callback.adActionWillBegin(ad); }

    public void dispatchAdActionWillLeaveApplication() { if (ready()) callback.adActionWillLeaveApplication(ad); }

    public void dispatchAdActionDidEnd() { if (ready()) callback.adActionDidEnd(ad); }

    public void dispatchAdDidUnload() { if (ready()) callback.adDidUnload(ad); }
}
