/*
 * Gson reads today as an int, so a missing key leaves 0 rather than 1.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Where a post stands among the thread's pages by date: today is 1 when the post is on a page of
 * today.
 */
public class TPageInd implements Serializable {
    @SerializedName("today")
    private int today;

    public int getToday() {
        return today;
    }

}
