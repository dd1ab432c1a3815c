/*
 * Extends TMyThreadWrapper, so the answer keeps that class's fields and adds the flat "items" list
 * of TThread.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * Answer of a member's latest threads or posts as one list.
 */
public class TListingWrapper extends TMyThreadWrapper {
    @SerializedName("items")
    private ArrayList<TThread> items;

    public ArrayList<TThread> getItems() {
        return items;
    }

}
