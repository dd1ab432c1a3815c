/* A stand-in for ExoPlayer 2.6/2.7's IMA extension ImaAdsLoader (extension-ima is not served): no ad service here, so it loads no ad and its callbacks are never called. */
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public final class ImaAdsLoader {
    private final Uri adTagUri;
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<>();

    public ImaAdsLoader(Context context, Uri adTagUri) { this.adTagUri = adTagUri; }

    /**
     * Callbacks are held until release but never called, whereas the real loader reports ad events
     * to them.
     */
    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) { callbacks.add(callback); }

    public void stopAd() {}

    public void release() { callbacks.clear(); }
}
