/* A stand-in for the Huawei HMS ads AdParam (not served by any registry): no HMS service here, so it carries nothing. */
package com.huawei.hms.ads;

public class AdParam {
    /** The code an HMS stand-in hands to AdListener.onAdFailed: no ad to show. */
    public static final int NO_AD = 3;

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
