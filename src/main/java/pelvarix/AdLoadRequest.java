/*
 * Mutable holder of per-request targeting: fields are public and set directly, then read through
 * the getters. Defaults are no auto refresh, age 0, unknown gender and empty collections.
 */
package pelvarix;

import com.evrerio.ads.VponAdRequest;
import com.evrerio.pojo.VponObstructView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The targeting of one ad request, built by VponAdRequest.Builder.
 */
public class AdLoadRequest {
    public boolean autoRefresh = false;
    public int age = 0;
    public VponAdRequest.Gender gender = VponAdRequest.Gender.UNKNOWN;
    /**
     * Insertion-ordered set, so a duplicate keyword is stored once and keeps its first position.
     */
    public Set<String> keywords = new LinkedHashSet<>();
    public List<VponObstructView> obstructions = new ArrayList<>();

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    public int getAge() {
        return age;
    }

    public VponAdRequest.Gender getGender() {
        return gender;
    }

    public Set<String> getKeywords() {
        return keywords;
    }

    public List<VponObstructView> getObstructions() {
        return obstructions;
    }
}
