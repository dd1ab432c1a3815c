/*
 * Maps each member uid to a list of AppUsage records. Gson fills the map from "usages", and
 * getUsages creates the map and a member's list when they are first needed.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Usage records of the app, kept per member uid.
 */
public class TAppUsages implements Serializable {
    @SerializedName("usages")
    private HashMap<String, ArrayList<AppUsage>> usages;

    /**
     * The list of the member, created empty on first use.
     */
    public ArrayList<AppUsage> getUsages(String uid) {
        if (usages == null) {
            usages = new HashMap<>();
        }
        ArrayList<AppUsage> list = usages.get(uid);
        // The new list goes into the map, so records a caller adds to the returned list are kept.
        if (list == null) {
            list = new ArrayList<>();
            usages.put(uid, list);
        }
        return list;
    }

}
