/*
 * Parses one native ad JSON object into impression and click tracking URLs plus three lists of
 * image URLs: thumbnail, portrait and landscape. Each list is sorted by order with
 * ImageOrderComparator. The base AdResponse constructor receives the same object first, and
 * parseTrackingUrls, TrackingUrls and ImageUrl are inherited from that base type. Any missing key
 * or wrong JSON type becomes a MismatchedAdFormatException, which NativeAdExecution catches and
 * reports as an ad failure.
 */
package com.evlerio.imadsdk.native_ad.ad;

import com.evlerio.imadsdk.core.ad.AdResponse;
import com.evlerio.imadsdk.core.task.MismatchedAdFormatException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdResponse extends AdResponse{
    public TrackingUrls impressionTracking;
    public TrackingUrls clickTracking;

    public ArrayList<ImageUrl> thumbnailImages;
    public ArrayList<ImageUrl> portraitImages;
    public ArrayList<ImageUrl> landscapeImages;

    public NativeAdResponse(JSONObject response) {
        super(response);
        Objects.requireNonNull(response, "Empty JSON");

        try {
            // getJSONObject and getJSONArray throw JSONException when a key is absent or of
            // another type, so every section read here is required.
            JSONObject trackingUrl = response.getJSONObject("TrackingURL");
            impressionTracking = parseTrackingUrls(trackingUrl.getJSONArray("Impression"));
            clickTracking      = parseTrackingUrls(trackingUrl.getJSONArray("Click"));

            JSONObject creativeDetails = response.getJSONObject("CreativeDetails");
            JSONObject invitationBanner = creativeDetails.getJSONObject("InvitationBanner");

            JSONObject imageObject;

            // Each key of the image object becomes the ImageUrl's first argument and its string
            // value the second; an empty image object gives an empty list.
            thumbnailImages = new ArrayList<>();
            imageObject     = invitationBanner.getJSONObject("ThumbnaiImage");
            Iterator<String> keysIterator = imageObject.keys();
            while(keysIterator.hasNext()){
                String key = keysIterator.next();
                thumbnailImages.add(
                        new ImageUrl(key, imageObject.getString(key))
                );
            }

            portraitImages = new ArrayList<>();
            imageObject = invitationBanner.getJSONObject("PortraitImage");
            keysIterator    = imageObject.keys();
            while(keysIterator.hasNext()){
                String key = keysIterator.next();
                portraitImages.add(
                        new ImageUrl(key, imageObject.getString(key))
                );
            }

            landscapeImages = new ArrayList<>();
            imageObject = invitationBanner.getJSONObject("LandscapeImage");
            keysIterator    = imageObject.keys();
            while(keysIterator.hasNext()){
                String key = keysIterator.next();
                landscapeImages.add(
                        new ImageUrl(key, imageObject.getString(key))
                );
            }

            // Ascending order puts the lowest order at index 0, the one image per kind that
            // NativeAdExecution loads; for example, orders 3, 1, 2 sort to 1, 2, 3.
            ImageOrderComparator comparator = new ImageOrderComparator();
            Collections.sort(thumbnailImages, comparator);
            Collections.sort(portraitImages, comparator);
            Collections.sort(landscapeImages, comparator);

        } catch (JSONException e){
            // Wraps every parse error so callers see a single format exception type.
            throw new MismatchedAdFormatException("Invalid JSON Format", e);
        }
    }

    public TrackingUrls getClickTracking() {
        return clickTracking;
    }

    public TrackingUrls getImpressionTracking(){
        return impressionTracking;
    }

    public ArrayList<ImageUrl> getLandscapeImages(){
        return landscapeImages;
    }

    public ArrayList<ImageUrl> getPortraitImages(){
        return portraitImages;
    }

    public ArrayList<ImageUrl> getThumbnailImages(){
        return thumbnailImages;
    }
}
