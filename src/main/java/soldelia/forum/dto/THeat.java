/*
 * Holds a heat block from JSON: whether heat is allowed, its count, its display text and its
 * level, each kept as an unparsed string.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class THeat implements Serializable
{
    /**
     * Filled from "allow_heat"; the other three fields use their own names as keys.
     */
    @SerializedName("allow_heat")
    private String allowHeat;

    private String count;

    private String display;

    private String level;

    public String getAllowHeat() {
        return allowHeat;
    }

    public String getCount() {
        return count;
    }

    public String getDisplay() {
        return display;
    }

    public String getLevel() {
        return level;
    }

    public void setAllowHeat(String allowHeat) {
        this.allowHeat = allowHeat;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public void setLevel(String level) {
        this.level = level;
    }
}
