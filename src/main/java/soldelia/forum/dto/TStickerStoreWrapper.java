package soldelia.forum.dto;

import java.util.ArrayList;

public class TStickerStoreWrapper extends TStatusWrapper {
    /**
     * Starts as an empty list, though setStores can still replace it with null.
     */
    private ArrayList<TStickerStore> stores = new ArrayList<>();

    /**
     * @return the stores
     */
    public ArrayList<TStickerStore> getStores() {
        return stores;
    }

    /**
     * @param stores
     *            the stores to set
     */
    public void setStores(ArrayList<TStickerStore> stores) {
        this.stores = stores;
    }
}
