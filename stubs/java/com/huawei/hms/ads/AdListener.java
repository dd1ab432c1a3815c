/* A stand-in for the Huawei HMS ads AdListener (not served by any registry): no HMS service here, so it is only the callback base class the app overrides. */
package com.huawei.hms.ads;

public class AdListener {
    public void onAdClosed() {}
    public void onAdFailed(int errorCode) {}
    public void onAdLeave() {}
    public void onAdOpened() {}
    public void onAdLoaded() {}
    public void onAdClicked() {}
    public void onAdImpression() {}
}
