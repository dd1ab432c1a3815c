package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TStickerStore implements Serializable {
    /**
     * Bound to "store_id", while the field itself is named id.
     */
    @SerializedName("store_id")
    private String id;
    /**
     * items and name have no annotation, so their keys follow the field names. items is null when
     * absent.
     */
    private ArrayList<TStickerStoreItem> items;
    private String name;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @return the items
     */
    public ArrayList<TStickerStoreItem> getItems() {
        return items;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @param items
     *            the items to set
     */
    public void setItems(ArrayList<TStickerStoreItem> items) {
        this.items = items;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }
}
