/*
 * Holds one sticker pack as Gson reads it: the key "id" fills id, and "icons" fills the list of
 * TSticker entries.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sticker pack of the sticker store.
 */
public class TStickerStoreItem implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("icons")
    private ArrayList<TSticker> icons;

    public String getId() {
        return id;
    }

    /**
     * Returns the stored list itself, so edits made through it change this pack; it is null when
     * the JSON had no "icons".
     */
    public ArrayList<TSticker> getIcons() {
        return icons;
    }

}
