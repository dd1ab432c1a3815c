/*
 * Groups a channel's name with its list of TVideoChannelListItem entries. Neither field has
 * @SerializedName, so Gson matches them to the JSON keys "name" and "list" by field name.
 */
package soldelia.forum.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class TVideoChannel implements Serializable {
    private ArrayList<TVideoChannelListItem> list;
    private String name;

    public TVideoChannel() {
    }

    public ArrayList<TVideoChannelListItem> getList() {
        return this.list;
    }

    public String getName() {
        return this.name;
    }

    public void setList(ArrayList<TVideoChannelListItem> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }
}
