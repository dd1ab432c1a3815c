/*
 * Gson-mapped entry pairing an id with the list of segment ids read from the segment_ids key;
 * neither field has a default, so each is null when its key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TDfpSegment {
    private String id;

    @SerializedName("segment_ids")
    private ArrayList<String> segmentIds;


    public String getId() {
        return id;
    }

    public ArrayList<String> getSegmentIds() {
        return segmentIds;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSegmentIds(ArrayList<String> segmentIds) {
        this.segmentIds = segmentIds;
    }
}
