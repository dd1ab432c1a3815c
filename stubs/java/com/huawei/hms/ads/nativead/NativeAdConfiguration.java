/* A stand-in for the Huawei HMS native ad NativeAdConfiguration (not served by any registry): no HMS service here, so it only keeps the setting. */
package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.VideoConfiguration;

public class NativeAdConfiguration {
    private final VideoConfiguration videoConfiguration;

    private NativeAdConfiguration(VideoConfiguration videoConfiguration) {
        this.videoConfiguration = videoConfiguration;
    }

    public VideoConfiguration getVideoConfiguration() { return videoConfiguration; }

    public static class Builder {
        private VideoConfiguration videoConfiguration;

        public Builder setVideoConfiguration(VideoConfiguration configuration) {
            this.videoConfiguration = configuration;
            return this;
        }

        public NativeAdConfiguration build() { return new NativeAdConfiguration(videoConfiguration); }
    }
}
