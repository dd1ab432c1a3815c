/*
 * Holds a permission's name and its credit as read from JSON; credit stays a string, so any
 * numeric use needs parsing first.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A forum permission and the credit it needs.
 */
public class TUserRight implements Serializable {
    @SerializedName("name")
    private String name;
    @SerializedName("credit")
    private String credit;

    public String getName() {
        return name;
    }

    public String getCredit() {
        return credit;
    }

}
