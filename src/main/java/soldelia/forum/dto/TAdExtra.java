/*
 * Gson fills both fields from "extra_key" and "extra_str"; TAd keeps a list of these, so one ad
 * can carry several extras.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A named extra string of an ad.
 */
public class TAdExtra implements Serializable {
    @SerializedName("extra_key")
    private String extraKey;
    @SerializedName("extra_str")
    private String extraStr;

    public String getExtraKey() {
        return extraKey;
    }

    public String getExtraStr() {
        return extraStr;
    }

}
