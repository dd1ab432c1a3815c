/*
 * Collects the parts of one VAST ad as a parser fills it: identity and version fields, impression,
 * tracking, view and error URLs, tracking events with offsets, media files and Creative entries.
 * Lists start empty and grow through the add methods, so order is insertion order and duplicates
 * are kept. Readers then pick items out, such as the first media file, the events of one type, or
 * the error URLs with [ERRORCODE] filled from a VastErrorCode.
 */
package pelvarix;

import java.util.ArrayList;
import java.util.List;

public class VastAd {

    // ad元素的信息
    public String adId = null; // ad 元素的 ID
    public String adTitle = null; // ad 元素的标题
    /**
     * addImpression does not check for duplicates, so containsImpression lets a caller skip
     * repeats before adding.
     */
    public List<String> impressions  = new ArrayList<String>(); // Impression集合,URL数组
    public List<String> trackingUrls = new ArrayList<String>();// 所有的Tracking跟踪事件链接
    public List<String> errorUrls    = new ArrayList<String>();// 所有的Error跟踪事件链接
    public List<String> viewUrls     = new ArrayList<String>(); // 所有的可视化链接
    /**
     * Filled only by addTrackingEvent. addTrackingUrl writes to trackingUrls instead, so the two
     * lists are independent.
     */
    public List<TrackingEvent> trackingEvents = new ArrayList<TrackingEvent>();// 所有的跟踪事件
    public String vastVersion = null;   // VAST的版本号
    public String adSystem = null;   // VAST广告的Adsystem元素的信息
    public List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
    public List<Creative> adParameters = new ArrayList<>();

    /**
     * The size argument is stored as the event's offset. The new event is returned so the caller
     * can keep a reference.
     */
    public TrackingEvent addTrackingEvent(String event, String size, String url) {
        TrackingEvent trackingEvent = new TrackingEvent(event, size, url);
        trackingEvents.add(trackingEvent);
        return trackingEvent;
    }

    public void addTrackingUrl(String url) {
        trackingUrls.add(url);
    }

    /**
     * Returns null when no media file was added.
     */
    public MediaFile getFirstMediaFile() {
        if (mediaFiles != null && mediaFiles.size() > 0) {
            return mediaFiles.get(0);
        }
        return null;
    }

    /**
     * An inner, non-static class, so each event is created through and tied to a VastAd instance.
     */
    public class TrackingEvent {

        public String event;
        public String offset;
        public String url;

        public TrackingEvent(String event, String size, String url) {
            this.event = event;
            this.offset = size;
            this.url = url;
        }

        public String getEvent() {
            return event;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            // Null or empty parts are omitted. Example: event "progress", offset "00:00:05" and
            // url "u" give "event:progress|offset:00:00:05|url:u", while without offset it gives
            // "event:progress|url:u".
            return "event:" + event +
                    (offset != null && !offset.isEmpty() ? ("|offset:" + offset) : "") +
                    (url != null && !url.isEmpty() ? ("|url:" + url) : "");
        }
    }

    public class MediaFile {
        public String url = null;

        /**
         * Only url is stored, and the other arguments are not kept.
         */
        public MediaFile(String id, String delivery, String type, String url, String size) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public void addViewUrl(String url) {
        viewUrls.add(url);
    }

    public List<String> getTrackingUrls() {
        return trackingUrls;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public List<TrackingEvent> getTrackingEvents() {
        return trackingEvents;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public List<Creative> getAdParameters() {
        return adParameters;
    }

    public String getAdSystem() {
        return adSystem;
    }

    public List<String> getViewUrls() {
        return viewUrls;
    }

    /**
     * Counts stored entries including duplicates, since the list is never deduplicated.
     */
    public int getImpressionCount() {
        return impressions.size();
    }

    @Deprecated
    public List<String> getErrorUrls() {
        return errorUrls;
    }

    public Creative getFirstAdParameter() {
        if (adParameters.size() >= 1)
            return adParameters.get(0);

        return null;
    }

    /**
     * Matches exactly and case-sensitively, returning a new list in insertion order. A stored
     * event whose name is null makes this throw NullPointerException.
     */
    public List<TrackingEvent> getTrackingEventsByType(String eventType) {
        List<TrackingEvent> eventList = new ArrayList<TrackingEvent>();
        for (TrackingEvent e : trackingEvents) {
            if (e.getEvent().equals(eventType)) {
                eventList.add(e);
            }
        }
        return eventList;
    }

    public boolean containsImpression(String url) {
        return impressions.contains(url);
    }

    public void addImpression(String url) {
        impressions.add(url);
    }


    public void setVastVersion(String version) {
        this.vastVersion = version;
    }

    public String getAdId() {
        return this.adId;
    }

    public void setAdSystem(String adSysteam) {
        this.adSystem = adSysteam;
    }

    public MediaFile addMediaFile(String id, String delivery, String type, String url, String size) {
        MediaFile mediaFile = new MediaFile(id, delivery, type, url, size);
        mediaFiles.add(mediaFile);
        return mediaFile;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    /**
     * Each constant carries the numeric string that buildErrorUrls writes in place of [ERRORCODE].
     */
    public enum VastErrorCode {
        XML_PARSE_ERROR("100"), // 无法解析
        SCHEMA_VALIDATION_ERROR("101"), // 校验 VAST XML schema
        VERSION_NOT_SUPPORTED("102"),
        TRAFFICKING_ERROR("200"),
        DIFFERENT_LINEARITY_ERROR("201"),
        DURATION_NOT_MATCH("202"),
        SIZE_NOT_MATCH("203"),

        GENERAL_WRAPPER_ERROR("300"),
        WRAPPER_TIMEOUT("301"),// 超时
        WRAPPER_LIMIT_REACHED("302"), // wrapper次数超过限制
        NO_AD_RESPONSE_AFTER_WRAPPERS("303"),//在 VAST 文档中检索 VASTAdTagURI 后，没有获得 VAST 响应

        GENERAL_LINEAR_ERROR("400"),
        MEDIA_FILE_NOT_FOUND("401"),
        MEDIA_FILE_TIMEOUT("402"),
        MEDIA_FILE_SPEC_NOT_SUPPORTED("403"),
        MEDIA_FILE_NOT_SUPPORTED_RUNTIME("405"),

        GENERAL_NON_LINEAR_ADS_ERROR("500"),
        CREATIVE_DIMENSION_NOT_ALIGN("501"),
        UNABLE_FETCH_NON_LINEAR_ADs("502"),//无法获取非线性创意静态资源。
        CANNOT_FIND_SUPPORTED_NON_LINEAR_RESOURCE("503"),

        GENERAL_COMPANION_ERROR("600"),
        UNABLE_DISPLAY_COMPANION_CUZ_CREATIVE_NOT_FIT("601"),
        UNABLE_DISPLAY_REQUIRED_COMPANION("602"),
        UNABLE_FETCH_COMPANION("603"),
        CANNOT_FIND_SUPPORTED_COMPANION("604"),

        UNDEFINED_ERROR("900"),

        GENERAL_VPAID_ERROR("901");

        public String code;

        VastErrorCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public void markError(String errorCode) {
    }

    /**
     * Returns a new list and leaves the stored URLs unchanged, replacing every [ERRORCODE] in each
     * one. Example: "...err?c=[ERRORCODE]" with WRAPPER_TIMEOUT becomes "...err?c=301". With no
     * stored URLs the result is empty.
     */
    public List<String> buildErrorUrls(VastErrorCode mCode) {
        List<String> errorUrls = new ArrayList<>();
        if (this.errorUrls != null) {
            List<String> urls = this.errorUrls;
            for (String u : urls) {
                u = u.replace("[ERRORCODE]", mCode.getCode());
                errorUrls.add(u);
            }
        }
        return errorUrls;
    }

    /**
     * Null entries are dropped, so getFirstAdParameter returns null only when nothing non-null was
     * added.
     */
    public void addAdParameter(Creative adVerificationsChild) {
        if (adVerificationsChild != null) {
            adParameters.add(adVerificationsChild);
        }
    }

    public void addErrorUrl(String url) {
        errorUrls.add(url);
    }

    public String getVastVersion() {
        return vastVersion;
    }

    public void clearState(){

    }
}
