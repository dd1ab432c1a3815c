/*
 * Serializable page of follow data: two lists of TFollowSectionItem, fans and follows, plus their
 * totals as Strings read from total_fans and total_follows. The totals are held as received and
 * not derived from the list sizes, so they can differ from them, and neither lists nor totals have
 * defaults.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TFollowSectionList implements Serializable {
    private ArrayList<TFollowSectionItem> fans;

    private ArrayList<TFollowSectionItem> follows;

    @SerializedName("total_fans")
    private String totalFans;

    @SerializedName("total_follows")
    private String totalFollows;

    public ArrayList<TFollowSectionItem> getFans() {
        return fans;
    }

    public ArrayList<TFollowSectionItem> getFollows() {
        return follows;
    }

    public String getTotalFans() {
        return totalFans;
    }

    public String getTotalFollows() {
        return totalFollows;
    }

    public void setFans(ArrayList<TFollowSectionItem> fans) {
        this.fans = fans;
    }

    public void setFollows(ArrayList<TFollowSectionItem> follows) {
        this.follows = follows;
    }

    public void setTotalFans(String totalFans) {
        this.totalFans = totalFans;
    }

    public void setTotalFollows(String totalFollows) {
        this.totalFollows = totalFollows;
    }
}
