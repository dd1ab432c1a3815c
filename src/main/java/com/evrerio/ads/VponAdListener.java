/*
 * Every callback has an empty body, so a host subclass overrides only the events it handles and
 * the rest do nothing.
 */
package com.evrerio.ads;

/**
 * Ad events; the host overrides the ones it needs.
 */
public abstract class VponAdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }
}
