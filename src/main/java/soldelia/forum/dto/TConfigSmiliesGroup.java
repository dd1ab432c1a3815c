/*
 * Serializable, Gson-mapped named group of smilies whose identity is its group name alone: equals
 * and hashCode both look only at groupName. Two groups with the same name but different tabs or
 * lists therefore count as equal in sets and as keys in maps.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TConfigSmiliesGroup implements Serializable {
    @SerializedName("group_name")
    private String groupName;

    @SerializedName("group_tab")
    private String groupTab;

    /**
     * Starts empty, so a group built through its no-arg constructor from JSON without a group_list
     * key yields an empty list rather than null.
     */
    @SerializedName("group_list")
    private ArrayList<TConfigSmilies> groupList = new ArrayList<>();

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TConfigSmiliesGroup) {
            TConfigSmiliesGroup o = (TConfigSmiliesGroup)obj;
            return o.getGroupName().equals(getGroupName());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, otherwise the String hash is used, so hashCode stays consistent
        // with the name comparison in equals.
        return getGroupName() == null ? 0 : getGroupName().hashCode();
    }

    public ArrayList<TConfigSmilies> getGroupList() {
        return groupList;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupTab() {
        return groupTab;
    }

    public void setGroupList(ArrayList<TConfigSmilies> groupList) {
        this.groupList = groupList;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupTab(String groupTab) {
        this.groupTab = groupTab;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TConfigSmiliesGroup{");
        sb.append("groupName='").append(groupName).append('\'');
        sb.append(", groupTab='").append(groupTab).append('\'');
        sb.append(", groupList=").append(groupList);
        sb.append('}');
        return sb.toString();
    }
}
