/*
 * Carries the optional screen area of an engage ad, set through a Builder.
 */
package com.evlerio.imadsdk.engage;

import android.graphics.RectF;

/**
 * Options of an engage ad: the area (in pixels) the ad may use; null means the whole screen.
 */
public class EngageAdConfiguration {

    public RectF availableArea;

    public RectF getAvailableAre() {
        return availableArea;
    }

    public static class Builder {
        public RectF availableArea;

        public Builder setAvailableAre(RectF availableArea) {
            this.availableArea = availableArea;
            return this;
        }

        public EngageAdConfiguration build() {
            EngageAdConfiguration configuration = new EngageAdConfiguration();
            // Copies the reference, not the rectangle. Every configuration built from one Builder
            // shares the same RectF, so changing it later changes them all.
            configuration.availableArea = availableArea;
            return configuration;
        }
    }
}
