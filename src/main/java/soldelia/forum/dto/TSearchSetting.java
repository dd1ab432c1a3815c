/*
 * Status response whose search time options Gson fills from the JSON key srchtime_options; the
 * list stays null when that key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TSearchSetting extends TStatusWrapper {
    @SerializedName("srchtime_options")
    private ArrayList<TConfigSetting> srchtimeOptions;

    /**
     * @return the srchtimeOptions
     */
    public ArrayList<TConfigSetting> getSrchtimeOptions() {
        return srchtimeOptions;
    }

    /**
     * @param srchtimeOptions
     *            the srchtimeOptions to set
     */
    public void setSrchtimeOptions(ArrayList<TConfigSetting> srchtimeOptions) {
        this.srchtimeOptions = srchtimeOptions;
    }
}
