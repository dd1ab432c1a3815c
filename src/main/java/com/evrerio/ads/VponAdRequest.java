/*
 * Wraps the AdLoadRequest that a Builder fills; the nested enums name obstruction purposes,
 * genders and error codes with fixed numbers.
 */
package com.evrerio.ads;

import android.view.View;

import com.evrerio.pojo.VponObstructView;

import pelvarix.AdLoadRequest;

/**
 * An ad request; requestData carries the targeting the controllers send to the ad server.
 */
public final class VponAdRequest {
    public final AdLoadRequest requestData;

    public VponAdRequest(AdLoadRequest requestData) {
        this.requestData = requestData;
    }

    public enum FriendlyObstructionPurpose {
        VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
    }

    public enum Gender {
        UNKNOWN, MALE, FEMALE
    }

    public enum VponErrorCode {
        /**
         * The numbers are given explicitly, so reordering the constants would still keep
         * NETWORK_ERROR at 2.
         */
        INTERNAL_ERROR(0), INVALID_REQUEST(1), NETWORK_ERROR(2), NO_FILL(3);

        public final int errorCode;

        VponErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public static final class Builder {
        /**
         * There is one data object per Builder, and build() wraps this same object. Setter calls
         * made after build() therefore also change the built request, and two build() calls share
         * it.
         */
        public final AdLoadRequest data = new AdLoadRequest();

        public Builder setAutoRefresh(boolean autoRefresh) {
            data.autoRefresh = autoRefresh;
            return this;
        }

        public Builder addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String description) {
            data.obstructions.add(new VponObstructView(view, purpose, description));
            return this;
        }

        public VponAdRequest build() {
            return new VponAdRequest(data);
        }
    }
}
