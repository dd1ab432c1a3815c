/*
 * Serializable, Gson-mapped description of one A/B experiment: its id, the current and forced
 * variation strings and a track string, plus a toString that prints all four quoted.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TFeatureABTest implements Serializable {
    /**
     * The field keeps the JSON spelling exp_id, which is also why its accessors are named
     * getExp_id and setExp_id.
     */
    @SerializedName("exp_id")
    private String exp_id;

    @SerializedName("current_variation")
    private String currentVariation;

    @SerializedName("force_variation")
    private String forceVariation;

    /**
     * Not annotated, so Gson matches it by the field name track.
     */
    private String track;

    public String getCurrentVariation() {
        return currentVariation;
    }

    public String getExp_id() {
        return exp_id;
    }

    public String getForceVariation() {
        return forceVariation;
    }

    public String getTrack() {
        return track;
    }

    public void setCurrentVariation(String currentVariation) {
        this.currentVariation = currentVariation;
    }

    public void setExp_id(String exp_id) {
        this.exp_id = exp_id;
    }

    public void setForceVariation(String forceVariation) {
        this.forceVariation = forceVariation;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TFeatureABTest{");
        // A null value is printed inside the quotes, giving for example exp_id='null'.
        sb.append("exp_id='").append(exp_id).append('\'');
        sb.append(", currentVariation='").append(currentVariation).append('\'');
        sb.append(", forceVariation='").append(forceVariation).append('\'');
        sb.append(", track='").append(track).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
