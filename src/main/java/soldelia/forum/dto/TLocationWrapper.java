/*
 * Extends TStatusWrapper; location holds the name from the JSON key "location" and is null when
 * the key is missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of getLocationName: the place name of a position.
 */
public class TLocationWrapper extends TStatusWrapper {
    @SerializedName("location")
    private String location;

    public String getLocation() {
        return location;
    }

}
