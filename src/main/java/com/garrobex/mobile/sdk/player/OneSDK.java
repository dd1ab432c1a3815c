/*
 * The constructor is package-private, so only code in this package, such as OneSDKBuilder.create,
 * makes instances; createBuilder returns a new VideoProvider on each call.
 */
package com.garrobex.mobile.sdk.player;

/**
 * Stand-in for the video player SDK's entry point (the SDK itself is not available): it hands
 * out a VideoProvider, which finds no video.
 */
public class OneSDK {
    OneSDK() {
    }

    public VideoProvider createBuilder() {
        return new VideoProvider();
    }
}
