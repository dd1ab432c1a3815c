/*
 * Holds one setting entry as Gson reads it. name and value use their own field names, and the rest
 * come from message, feature_id, is_active, is_rated, first_gate and second_gate. All eight are
 * Strings with no defaults, so flags such as is_active stay raw text and any missing key leaves
 * null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TConfigSetting implements Serializable {
    private String name;
    private String value;
    @SerializedName("message")
    private String message;
    @SerializedName("feature_id")
    private String featureId;
    /**
     * isActive and isRated are not booleans. Call equals on a constant string and pass the
     * getter's result, which is null-safe; calling equals on the getter's result throws
     * NullPointerException when the key was absent.
     */
    @SerializedName("is_active")
    private String isActive;
    @SerializedName("is_rated")
    private String isRated;
    /**
     * firstGate and secondGate are read from separate keys, and this class never compares or
     * orders them.
     */
    @SerializedName("first_gate")
    private String firstGate;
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

    public String getValue() {
        return value;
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

    public void setValue(String value) {
        this.value = value;
    }
}
