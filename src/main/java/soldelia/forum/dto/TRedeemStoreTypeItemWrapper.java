/*
 * Status response whose public items list is read from list_type_redeems and stays null when that
 * key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TRedeemStoreTypeItemWrapper extends TStatusWrapper {
    @SerializedName("list_type_redeems")
    public ArrayList<TRedeemStoreTypeItem> items;

    public ArrayList<TRedeemStoreTypeItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<TRedeemStoreTypeItem> items) {
        this.items = items;
    }
}
