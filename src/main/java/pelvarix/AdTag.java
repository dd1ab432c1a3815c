/*
 * Pairs a measurement type with its verification creatives. Both are final, and the list is stored
 * as given, not copied.
 */
package pelvarix;

import java.util.List;

/**
 * The measurement tag of an ad ("om" parameter): its type and verification creatives.
 */
public class AdTag {
    public final String type;
    public final List<Creative> creatives;

    public AdTag(String type, List<Creative> creatives) {
        this.type = type;
        this.creatives = creatives;
    }

    public String getType() {
        return type;
    }

    public List<Creative> getCreatives() {
        return creatives;
    }
}
