/*
 * Holds two lists of TDfpSegment entries read from the fids and gids JSON keys and exposed as
 * fidSegments and gidSegments; each stays null if its key is missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TDfpSegmentIds {
    @SerializedName("fids")
    private ArrayList<TDfpSegment> fidSegments;

    @SerializedName("gids")
    private ArrayList<TDfpSegment> gidSegments;

    public ArrayList<TDfpSegment> getFidSegments() {
        return fidSegments;
    }

    public ArrayList<TDfpSegment> getGidSegments() {
        return gidSegments;
    }

    public void setFidSegments(ArrayList<TDfpSegment> fidSegments) {
        this.fidSegments = fidSegments;
    }

    public void setGidSegments(ArrayList<TDfpSegment> gidSegments) {
        this.gidSegments = gidSegments;
    }
}
