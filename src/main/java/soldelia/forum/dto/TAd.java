/*
 * Holds one ad as Gson reads it from the ad config JSON under the @SerializedName keys; percentage
 * and fb stay strings, so readers parse them. The four-argument constructor builds an ad in code,
 * while the empty one serves Gson and callers that fill fields through setters.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * One ad of a placement: its network (source), unit key, weight (percentage) and fallback list.
 */
public class TAd implements Serializable {
    @SerializedName("source")
    private String source;
    @SerializedName("key")
    private String key;
    @SerializedName("percentage")
    private String percentage;
    @SerializedName("fb")
    private String fb;
    /**
     * Fallback sources in JSON order, each with its own weight; null when the JSON omits the key.
     */
    @SerializedName("fallback_to")
    private ArrayList<TAdFallback> fallbackTo;
    /**
     * Has a getter but no setter, so only Gson fills it.
     */
    @SerializedName("ad_sizes")
    private ArrayList<String> adSizes;
    @SerializedName("extras")
    private ArrayList<TAdExtra> extras;

    public TAd() {
    }

    /**
     * Leaves fallbackTo, adSizes and extras null; only the first and last can be set afterwards.
     */
    public TAd(String source, String key, String percentage, String fb) {
        this.source = source;
        this.key = key;
        this.percentage = percentage;
        this.fb = fb;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public String getFb() {
        return fb;
    }

    public void setFb(String fb) {
        this.fb = fb;
    }

    public ArrayList<TAdFallback> getFallbackTo() {
        return fallbackTo;
    }

    public void setFallbackTo(ArrayList<TAdFallback> fallbackTo) {
        this.fallbackTo = fallbackTo;
    }

    public ArrayList<String> getAdSizes() {
        return adSizes;
    }

    public ArrayList<TAdExtra> getExtras() {
        return extras;
    }

    public void setExtras(ArrayList<TAdExtra> extras) {
        this.extras = extras;
    }

}
