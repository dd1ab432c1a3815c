/* A stand-in for the Huawei HMS ads VideoConfiguration (not served by any registry): no HMS service here, so it only keeps the setting. */
package com.huawei.hms.ads;

public class VideoConfiguration {
    private final boolean startMuted;

    private VideoConfiguration(boolean startMuted) { this.startMuted = startMuted; }

    public boolean isStartMuted() { return startMuted; }

    public static class Builder {
        private boolean startMuted;

        public Builder setStartMuted(boolean startMuted) {
            this.startMuted = startMuted;
            return this;
        }

        public VideoConfiguration build() { return new VideoConfiguration(startMuted); }
    }
}
