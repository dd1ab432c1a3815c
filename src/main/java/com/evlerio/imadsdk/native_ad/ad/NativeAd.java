package com.evlerio.imadsdk.native_ad.ad;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evlerio.imadsdk.internal.tracking.TrackingRequest;
import com.evlerio.imadsdk.internal.tracking.AdTracking;
import com.evlerio.imadsdk.core.ad.AdUnit;
import com.evlerio.imadsdk.core.browser.InAppBrowser;

/**
 * Native Ad
 */
public class NativeAd implements AdUnit{
    public String title;
    public String description;
    public String advertiser;
    public Bitmap thumbnail;
    public Bitmap portraitImage;
    public Bitmap landscapeImage;

    public TrackingRequest impressionRequest;
    public TrackingRequest clickRequest;

    public AdTracking tracker;

    public String clickUrl;

    public String zoneId;
    public int clickTagMode;

    /**
     * Set by displayed so that the impression is tracked at most once per instance.
     */
    public boolean impressionRecorded = false;

    /**
     * clickTagMode selects the browser that click opens; the two tracking requests are sent by
     * click and displayed.
     */
    public NativeAd(String zoneId, String title, String description, String advertiser,
             String clickUrl, Bitmap thumbnail, Bitmap portraitImage, Bitmap landscapeImage,
             TrackingRequest impressionTracker, TrackingRequest clickTracker, AdTracking tracker,
             int clickTagMode) {
        this.title          = title;
        this.description    = description;
        this.advertiser     = advertiser;
        this.thumbnail      = thumbnail;
        this.portraitImage  = portraitImage;
        this.landscapeImage = landscapeImage;
        this.impressionRequest   = impressionTracker;
        this.clickRequest        = clickTracker;
        this.tracker        = tracker;
        this.clickUrl       = clickUrl;
        this.zoneId         = zoneId;
        this.clickTagMode   = clickTagMode;
    }

    /**
     * Clicking on this action will perform various events
     * 1. Send the click tracking request
     * 2. Start a new activity to open the clicked url
     * @param activity - should contain the activity in which the ad was placed
     */
    public void click(Activity activity){
        // The click is tracked before the browser opens; tracker must not have been cleared by
        // destroy.
        tracker.track(clickRequest);
        // this click tag mode opens the url in the external browser
        if(clickTagMode == 1752){
            InAppBrowser.startExternal(activity, clickUrl);
        } else {
            // Every other mode, including 0, opens the in-app browser.
            InAppBrowser.start(activity, clickUrl);
        }
    }

    /**
     * This should be called if the ad is displayed on the screen.
     * This action will create a new request for displaying impression tracking request
     */
    public void displayed() {
        // Repeated calls are ignored; destroy does not reset the flag, so no second impression is
        // sent.
        if(impressionRecorded) return;

        impressionRecorded = true;
        tracker.track(this.impressionRequest);
    }

    /**
     * Use this to nullify all references to images so they will get garbage collected
     */
    @Override
    public void destroy() {
        // Text fields, clickUrl and zoneId survive destroy; click, and displayed before its first
        // impression, must not be called afterwards because tracker becomes null.
        thumbnail       = null;
        portraitImage   = null;
        landscapeImage  = null;

        impressionRequest    = null;
        clickRequest         = null;

        tracker         = null;
    }

    /**
     * @return - title of this Ad
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return - description of this Ad
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return - advertiser of this Ad
     */
    public String getAdvertiser() {
        return advertiser;
    }

    /**
     * @return - the square version of the Ad Thumbnail
     */
    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /**
     * @return - The portrait version of the ad
     */
    public Bitmap getPortraitImage() {
        return portraitImage;
    }

    /**
     * @return - the landscape version of the ad
     */
    public Bitmap getLandscapeImage() {
        return landscapeImage;
    }

    @Override
    public String getZoneId(){
        return zoneId;
    }
}
