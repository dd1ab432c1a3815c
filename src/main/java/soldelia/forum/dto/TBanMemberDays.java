/*
 * Pairs a list of day values with a list of group ids read from groupids. Both fields are public,
 * so code can assign them directly without the setters, and each is null when its key is missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TBanMemberDays implements Serializable {
    public List<String> days;
    @SerializedName("groupids")
    public ArrayList<String> groupIds;

    public List<String> getDays() {
        return days;
    }

    public ArrayList<String> getGroupIds() {
        return groupIds;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public void setGroupIds(ArrayList<String> groupIds) {
        this.groupIds = groupIds;
    }
}
