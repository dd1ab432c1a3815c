/*
 * Gson model for one A/B test entry: an "active" flag, an "assign" pattern string and a
 * "force_use" string, each with a getter and setter. It is not Java-serializable.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TABTest {

    /**
     * Filled from the JSON key "active"; it is false when the key is missing.
     */
    @SerializedName("active")
    private boolean isActive;

    @SerializedName("assign")
    private String  assignPattern;

    @SerializedName("force_use")
    private String  forceUse;

    public String getAssignPattern() {
        return assignPattern;
    }

    public String getForceUse() {
        return forceUse;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setAssignPattern(String assignPattern) {
        this.assignPattern = assignPattern;
    }

    public void setForceUse(String forceUse) {
        this.forceUse = forceUse;
    }

}
