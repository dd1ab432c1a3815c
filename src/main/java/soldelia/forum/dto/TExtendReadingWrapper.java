/*
 * Status response with two lists of TThread items, one read from list_extended_reading and one
 * from list_related_extended_reading.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TExtendReadingWrapper extends TStatusWrapper {
    @SerializedName("list_related_extended_reading")
    private ArrayList<TThread> listRelatedExtendedReading;

    /**
     * Only this list is pre-initialized, so a missing key gives an empty list here while the
     * related list stays null.
     */
    @SerializedName("list_extended_reading")
    private ArrayList<TThread> listExtendedReading = new ArrayList<>();

    public ArrayList<TThread> getListExtendedReading() {
        return listExtendedReading;
    }

    public ArrayList<TThread> getListRelatedExtendedReading() {
        return listRelatedExtendedReading;
    }

    public void setListExtendedReading(ArrayList<TThread> listExtendedReading) {
        this.listExtendedReading = listExtendedReading;
    }

    public void setListRelatedExtendedReading(ArrayList<TThread> listRelatedExtendedReading) {
        this.listRelatedExtendedReading = listRelatedExtendedReading;
    }
}
