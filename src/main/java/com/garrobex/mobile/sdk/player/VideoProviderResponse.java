/*
 * A plain holder: an array of playlist items, each wrapping one Video whose thumbnail map starts
 * empty.
 */
package com.garrobex.mobile.sdk.player;

import androidx.core.util.Pair;

import java.util.HashMap;
import java.util.Map;

/**
 * What a video request returns: its playlist items, each with the video's thumbnails keyed by
 * (width, height).
 */
public class VideoProviderResponse {
    public final PlaylistItem[] playlistItems;

    public VideoProviderResponse(PlaylistItem[] playlistItems) {
        this.playlistItems = playlistItems;
    }

    public static class PlaylistItem {
        public final Video video;

        public PlaylistItem(Video video) {
            this.video = video;
        }
    }

    public static class Video {
        /**
         * Keys are androidx Pairs, compared by value, so a lookup with new Pair<>(640, 360) finds
         * an entry stored under an equal pair.
         */
        public final Map<Pair<Integer, Integer>, String> thumbnails = new HashMap<>();
    }
}
