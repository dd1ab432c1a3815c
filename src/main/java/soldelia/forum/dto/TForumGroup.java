/*
 * Describes one forum group from JSON: its gid, names, icon, color, redirect, segment ids and the
 * forums it contains. Gson fills short_name through its annotation and every other field by its
 * own name.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TForumGroup implements Serializable
{
    private String gid;
    private String name;

    @SerializedName("short_name")
    private String shortName;

    private String icon;
    private String color;
    private String redirect;
    private ArrayList<String> segmentIds;
    /**
     * Read from a "forum" key because the field name is singular, yet exposed through getForums
     * and setForums; renaming the field changes the JSON key it binds to.
     */
    private ArrayList<TForum> forum;

    public String getColor() {
        return color;
    }

    /**
     * Returns the list itself, not a copy, and null when the JSON had no forum key.
     */
    public ArrayList<TForum> getForums() {
        return forum;
    }

    public String getGid() {
        return gid;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getRedirect() {
        return redirect;
    }

    public ArrayList<String> getSegmentIds() {
        return segmentIds;
    }

    public String getShortName() {
        return shortName;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setForums(ArrayList<TForum> forums) {
        this.forum = forums;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }

    public void setSegmentIds(ArrayList<String> segmentIds) {
        this.segmentIds = segmentIds;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }
}
