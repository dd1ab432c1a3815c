/*
 * Holds the "list_gifts" array as TNonOpenGift items; the field is public, so its accessors and
 * direct access share one list.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TGiftWrapper extends TStatusWrapper
{
    @SerializedName("list_gifts")
    public ArrayList<TNonOpenGift> gifts;

    public ArrayList<TNonOpenGift> getGifts() {
        return gifts;
    }

    public void setGifts(ArrayList<TNonOpenGift> gifts) {
        this.gifts = gifts;
    }
}
