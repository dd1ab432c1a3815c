/*
 * Status response carrying smilies in two shapes: grouped, as TConfigSmiliesGroup entries, and as
 * one flat list of TConfigSmilies. Both lists start empty, so a response missing either key leaves
 * an empty list rather than null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TConfigSmiliesWrapper extends TStatusWrapper {
    @SerializedName("smilies_groups")
    private ArrayList<TConfigSmiliesGroup> smiliesGroupsList = new ArrayList<>();

    @SerializedName("smilies_list")
    private ArrayList<TConfigSmilies> configSmiliesList = new ArrayList<>();

    public ArrayList<TConfigSmilies> getConfigSmiliesList() {
        return configSmiliesList;
    }

    public ArrayList<TConfigSmiliesGroup> getSmiliesGroupsList() {
        return smiliesGroupsList;
    }

    public void setConfigSmiliesList(ArrayList<TConfigSmilies> configSmiliesList) {
        this.configSmiliesList = configSmiliesList;
    }

    public void setSmiliesGroupsList(ArrayList<TConfigSmiliesGroup> smiliesGroupsList) {
        this.smiliesGroupsList = smiliesGroupsList;
    }

    @Override
    public String toString() {
        // Only the grouped list is printed; the flat smilies list is left out of this output.
        final StringBuilder sb = new StringBuilder("TConfigSmiliesWrapper{");
        sb.append("smiliesGroupsList=").append(smiliesGroupsList);
        sb.append('}');
        return sb.toString();
    }
}
