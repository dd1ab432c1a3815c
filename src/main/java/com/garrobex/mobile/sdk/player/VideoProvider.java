/*
 * Both requests call error synchronously, before returning, with a message naming the requested
 * id; success is never called, so no VideoProviderResponse comes from here.
 */
package com.garrobex.mobile.sdk.player;

import androidx.annotation.NonNull;

/**
 * Stand-in of the SDK's video lookup: with no video service, every request ends in error().
 */
public class VideoProvider {

    public interface Callback {
        void success(@NonNull VideoProviderResponse videoProviderResponse);

        void error(@NonNull Exception e);
    }

    public void requestForVideo(String videoId, @NonNull Callback callback) {
        // A null id still yields a message, which then ends in "null".
        callback.error(new Exception("No video service for video " + videoId));
    }

    public void requestForPlaylist(String playlistId, @NonNull Callback callback) {
        callback.error(new Exception("No video service for playlist " + playlistId));
    }
}
