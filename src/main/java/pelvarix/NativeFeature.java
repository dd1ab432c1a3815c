/*
 * Maps mraid.supports feature names to enum values. fromString compares names case-insensitively.
 */
package pelvarix;

/**
 * The device features a creative may ask about through mraid.supports.
 */
public enum NativeFeature {
    SMS("sms"), TEL("tel"), CALENDAR("calendar"), STORE_PICTURE("storePicture"),
    INLINE_VIDEO("inlineVideo"), LOCATION("location"), UNKNOWN("");

    public final String name;

    NativeFeature(String name) {
        this.name = name;
    }

    public static NativeFeature fromString(String value) {
        for (NativeFeature feature : values()) {
            if (feature.name.equalsIgnoreCase(value)) {
                return feature;
            }
        }
        // Any name not listed, including null, gives UNKNOWN.
        return UNKNOWN;
    }
}
