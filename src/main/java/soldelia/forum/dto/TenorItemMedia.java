/*
 * Wraps one media entry and exposes only its tinygif rendition. Gson skips any other keys in that
 * JSON object.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TenorItemMedia implements Serializable {
    @SerializedName("tinygif")
    private TenorItemMediaType tinyGif;

    public TenorItemMediaType getTinyGif() {
        return this.tinyGif;
    }

    public void setTinyGif(TenorItemMediaType tinyGif) {
        this.tinyGif = tinyGif;
    }
}
