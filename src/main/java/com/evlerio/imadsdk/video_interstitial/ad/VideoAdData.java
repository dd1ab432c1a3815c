/*
 * Parses one ad object of a server response into video-specific data: skip settings, nine groups
 * of tracking URLs, and the video files listed under the creative details. All parsing happens in
 * the constructor, which turns any JSON lookup failure into MismatchedAdFormatException, so a
 * constructed object has every field set. The getters then hand those fields to the loading code,
 * which builds the playable ad from them.
 */
package com.evlerio.imadsdk.video_interstitial.ad;

import com.evlerio.imadsdk.core.ad.AdResponse;
import com.evlerio.imadsdk.core.task.MismatchedAdFormatException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAdData extends AdResponse {

    public boolean skippable;
    public int skipDuration;

    public TrackingUrls impressionUrls;
    public TrackingUrls clickUrls;
    public TrackingUrls playbackStartUrls;
    public TrackingUrls playbackCompleteUrls;
    public TrackingUrls replayUrls;
    public TrackingUrls skipUrls;

    public TrackingUrls play25Urls;
    public TrackingUrls play50Urls;
    public TrackingUrls play75Urls;

    public ArrayList<ImageUrl> videoFields;

    public VideoAdData(JSONObject jsonObject) {
        super(jsonObject);

        // Java requires the super call first, so this null check runs only after the base class
        // has already received the object.
        Objects.requireNonNull(jsonObject, "Empty JSON");
        try {
            JSONObject spec = jsonObject.getJSONObject("Specification");
            skippable = spec.getBoolean("Skippable");
            // The server value is in seconds and is stored in milliseconds, so a SkipDuration of 5
            // becomes 5000.
            skipDuration = spec.getInt("SkipDuration") * 1000;

            JSONObject tracking = jsonObject.getJSONObject("TrackingURL");
            {
                // Every key below is required: a missing array or Progress object makes
                // getJSONArray or getJSONObject throw, and that ends in the format exception.
                impressionUrls = parseTrackingUrls(tracking.getJSONArray("Impression"));
                clickUrls = parseTrackingUrls(tracking.getJSONArray("Click"));
                playbackStartUrls = parseTrackingUrls(tracking.getJSONArray("PlaybackStart"));
                playbackCompleteUrls = parseTrackingUrls(tracking.getJSONArray("PlaybackComplete"));
                replayUrls = parseTrackingUrls(tracking.getJSONArray("Replay"));
                skipUrls = parseTrackingUrls(tracking.getJSONArray("Skip"));

                JSONObject progress = tracking.getJSONObject("Progress");
                play25Urls = parseTrackingUrls(progress.getJSONArray("25"));
                play50Urls = parseTrackingUrls(progress.getJSONArray("50"));
                play75Urls = parseTrackingUrls(progress.getJSONArray("75"));
            }

            JSONObject creative = jsonObject.getJSONObject("CreativeDetails");
            JSONObject invitationBanner = creative.getJSONObject("InvitationBanner");
            JSONObject video = invitationBanner.getJSONObject("Video");

            videoFields = new ArrayList<>();
            // Each key of the Video object becomes one entry holding that key and its string
            // value, in whatever order the JSON object yields its keys.
            for (Iterator<String> iter = video.keys(); iter.hasNext(); ) {
                String key = iter.next();
                videoFields.add(new ImageUrl(key, video.getString(key)));
            }

            //Sorting fields
            PriorityComparator comparator = new PriorityComparator();
            // Sorting by ascending order value puts the preferred file first, and the loading code
            // caches element 0 as the video.
            Collections.sort(videoFields, comparator);

        } catch (JSONException e) {
            // Every JSON parse error surfaces as this one exception type, with the original kept
            // as the cause.
            throw new com.evlerio.imadsdk.core.task.MismatchedAdFormatException("Invalid JSON Format", e);
        }
    }

    public boolean isSkippable() {
        return skippable;
    }

    public int getSkipDuration() {
        return skipDuration;
    }

    public TrackingUrls getClickUrls() {
        return clickUrls;
    }

    public TrackingUrls getImpressionUrls() {
        return impressionUrls;
    }

    public TrackingUrls getPlay25Urls() {
        return play25Urls;
    }

    public TrackingUrls getPlay50Urls() {
        return play50Urls;
    }

    public TrackingUrls getPlay75Urls() {
        return play75Urls;
    }

    public TrackingUrls getPlaybackCompleteUrls() {
        return playbackCompleteUrls;
    }

    public TrackingUrls getPlaybackStartUrls() {
        return playbackStartUrls;
    }

    public TrackingUrls getReplayUrls() {
        return replayUrls;
    }

    public TrackingUrls getSkipUrls() {
        return skipUrls;
    }

    public ArrayList<ImageUrl> getVideoFields() {
        return videoFields;
    }
}
