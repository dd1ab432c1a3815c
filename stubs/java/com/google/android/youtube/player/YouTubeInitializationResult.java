/* A stand-in for the YouTube Android Player API YouTubeInitializationResult (not served by any registry): no YouTube service here, so it names why the player could not start. */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, SERVICE_MISSING;

    /**
     * Always false in this stub; the real API counts SERVICE_MISSING as recoverable.
     */
    public boolean isUserRecoverableError() { return false; }
}
