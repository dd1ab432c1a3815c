/*
 * Serializable, Gson-mapped record for one feature rating entry: feature id, name, message, two
 * gate values and active and rated flags. Every field, flags included, is a plain String with no
 * default and no parsing, so callers must interpret values such as is_active themselves and handle
 * null when a key is missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TFeatureRating implements Serializable {
    @SerializedName("feature_id")
    private String featureId;

    @SerializedName("first_gate")
    private String firstGate;

    @SerializedName("is_active")
    private String isActive;

    @SerializedName("is_rated")
    private String isRated;

    /**
     * The annotation repeats the field name, so it changes nothing under Gson's default naming but
     * keeps the key fixed if a naming policy is set.
     */
    @SerializedName("message")
    private String message;

    private String name;

    @SerializedName("second_gate")
    private String secondGate;

    public String getFeatureId() {
        return featureId;
    }

    public String getFirstGate() {
        return firstGate;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getIsRated() {
        return isRated;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getSecondGate() {
        return secondGate;
    }

    public void setFeatureId(String featureId) {
        this.featureId = featureId;
    }

    public void setFirstGate(String firstGate) {
        this.firstGate = firstGate;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setIsRated(String isRated) {
        this.isRated = isRated;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecondGate(String secondGate) {
        this.secondGate = secondGate;
    }
}
