/*
 * Extends TForum with three extra values, an action object, a color string and a gid, each exposed
 * through a plain getter and setter. The inherited forum data comes unchanged from TForum.
 */
package soldelia.forum.dto;

import java.io.Serializable;

public class THotForum extends TForum implements Serializable {
    private TAction action;
    private String color;
    private String gid;

    public TAction getAction() {
        return action;
    }

    public String getColor() {
        return color;
    }

    public String getGid() {
        return gid;
    }

    public void setAction(TAction action) {
        this.action = action;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}
