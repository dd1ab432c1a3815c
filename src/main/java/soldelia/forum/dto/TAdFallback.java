/*
 * Both fields come from the short JSON keys "src" and "p". The weight p stays a string, so a
 * reader parses it before use.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A fallback entry of an ad: the ad source to fall back to and its weight.
 */
public class TAdFallback implements Serializable {
    @SerializedName("src")
    private String src;
    @SerializedName("p")
    private String p;

    public String getSrc() {
        return src;
    }

    public String getP() {
        return p;
    }

}
