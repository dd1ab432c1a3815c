/*
 * Holds one tracking rule as Gson reads it: an action string plus two URL lists, taken from the
 * keys action, match_urls and track_urls. The three public constants name the action values the
 * code uses. setAction stores any string and does not check it against them.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TAudienceTr implements Serializable {
    /**
     * These are plain strings, so compare them with equals against getAction(). getAction()
     * returns null when the action key is absent.
     */
    public static final String ACTION_LANDING = "landing";
    public static final String ACTION_VIEWTHREAD = "viewthread";
    public static final String ACTION_IMPRESSION = "impression";

    @SerializedName("action")
    private String action;
    @SerializedName("match_urls")
    private ArrayList<String> matchUrls;
    @SerializedName("track_urls")
    private ArrayList<String> trackUrls;

    public String getAction() {
        return action;
    }

    public ArrayList<String> getMatchUrls() {
        return matchUrls;
    }

    public ArrayList<String> getTrackUrls() {
        return trackUrls;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setMatchUrls(ArrayList<String> matchUrls) {
        this.matchUrls = matchUrls;
    }

    public void setTrackUrls(ArrayList<String> trackUrls) {
        this.trackUrls = trackUrls;
    }
}
