/*
 * Gson fills all five strings from their JSON keys, and with no setters they change only through
 * parsing. Versions stay text, so callers must parse them before any numeric comparison: compared
 * as strings, "10" sorts before "9".
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The newest app version and its notes, from the config check.
 */
public class TAppUpdate implements Serializable {
    @SerializedName("version")
    private String version;
    @SerializedName("last_force_update_version")
    private String lastForceUpdateVersion;
    @SerializedName("title")
    private String title;
    @SerializedName("content")
    private String content;
    @SerializedName("url")
    private String url;

    public String getVersion() {
        return version;
    }

    public String getLastForceUpdateVersion() {
        return lastForceUpdateVersion;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

}
