/*
 * Extends TStatusWrapper, so one JSON answer carries the status fields next to "ad_config", which
 * Gson maps into the nested TAdConfig. In TAdConfig, setting and dfpSegmentIds hold values for all
 * ads. fids and gids are lists of TAdById entries that each name their forum or group in id, and
 * every other field is one TAdById for a single page or event. No field has a setter, so the
 * config changes only when a new answer is parsed.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of getAdConfig: the ad settings and the ads of every placement. NWAdManager keeps it
 * and AdConfig_Grabber reads it.
 */
public class TAdConfigWrapper extends TStatusWrapper {
    /**
     * Null when the JSON has no "ad_config" key, so readers check it before reaching any
     * placement.
     */
    @SerializedName("ad_config")
    private TAdConfig adConfig;

    public TAdConfig getAdConfig() {
        return adConfig;
    }

    /**
     * The placements: by forum (fids), by group (gids) and by page; any may be null.
     */
    public static class TAdConfig implements Serializable {
        @SerializedName("setting")
        private TSetting setting;
        @SerializedName("dfp_segment_ids")
        private TDfpSegmentIds dfpSegmentIds;
        /**
         * Finding a forum's ads means scanning this list for the entry whose id equals the forum
         * id; a forum without an entry has none here.
         */
        @SerializedName("fids")
        private ArrayList<TAdById> fids;
        /**
         * Same shape as fids, with a group id in each entry's id.
         */
        @SerializedName("gids")
        private ArrayList<TAdById> gids;
        /**
         * Each field from here on is a single placement under its JSON key; a key the server
         * leaves out stays null.
         */
        @SerializedName("browser")
        private TAdById browser;
        @SerializedName("homes")
        private TAdById homes;
        @SerializedName("personal")
        private TAdById personal;
        @SerializedName("ranking")
        private TAdById ranking;
        @SerializedName("my")
        private TAdById my;
        @SerializedName("video_channel")
        private TAdById videoChannel;
        @SerializedName("news")
        private TAdById news;
        @SerializedName("thematic")
        private TAdById thematic;
        @SerializedName("image_viewer")
        private TAdById imageViewer;
        @SerializedName("info_bar")
        private TAdById infoBar;
        @SerializedName("extended_reading")
        private TAdById extendedReading;
        @SerializedName("exit_splash")
        private TAdById exitSplash;
        @SerializedName("after_video")
        private TAdById afterVideo;
        @SerializedName("app_open")
        private TAdById appOpen;
        @SerializedName("reward_video")
        private TAdById rewardVideo;
        @SerializedName("search")
        private TAdById search;
        @SerializedName("video")
        private TAdById video;
        @SerializedName("splash")
        private TAdById splash;
        /**
         * Stored like any other placement; this class never falls back to it, so any default use
         * is up to its readers.
         */
        @SerializedName("defaults")
        private TAdById defaults;

        /**
         * The getters hand out the parsed objects themselves, so changing a returned list changes
         * this config.
         */
        public TSetting getSetting() {
            return setting;
        }

        public TDfpSegmentIds getDfpSegmentIds() {
            return dfpSegmentIds;
        }

        public ArrayList<TAdById> getFids() {
            return fids;
        }

        public ArrayList<TAdById> getGids() {
            return gids;
        }

        public TAdById getBrowser() {
            return browser;
        }

        public TAdById getHomes() {
            return homes;
        }

        public TAdById getPersonal() {
            return personal;
        }

        public TAdById getRanking() {
            return ranking;
        }

        public TAdById getMy() {
            return my;
        }

        public TAdById getVideoChannel() {
            return videoChannel;
        }

        public TAdById getNews() {
            return news;
        }

        public TAdById getThematic() {
            return thematic;
        }

        public TAdById getImageViewer() {
            return imageViewer;
        }

        public TAdById getInfoBar() {
            return infoBar;
        }

        public TAdById getExtendedReading() {
            return extendedReading;
        }

        public TAdById getExitSplash() {
            return exitSplash;
        }

        public TAdById getAfterVideo() {
            return afterVideo;
        }

        public TAdById getAppOpen() {
            return appOpen;
        }

        public TAdById getRewardVideo() {
            return rewardVideo;
        }

        public TAdById getSearch() {
            return search;
        }

        public TAdById getVideo() {
            return video;
        }

        public TAdById getSplash() {
            return splash;
        }

        public TAdById getDefaults() {
            return defaults;
        }
    }
}
