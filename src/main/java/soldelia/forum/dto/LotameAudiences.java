/*
 * Holds the LotameAudience entries read from the Audience key.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LotameAudiences implements Serializable
{
    /**
     * Starts empty, so getAudienceList stays non-null until setAudienceList passes null.
     */
    @SerializedName("Audience")
    private ArrayList<LotameAudience> audienceList = new ArrayList<>();

    public ArrayList<LotameAudience> getAudienceList() {
        return audienceList;
    }

    public void setAudienceList(ArrayList<LotameAudience> audienceList) {
        this.audienceList = audienceList;
    }
}
