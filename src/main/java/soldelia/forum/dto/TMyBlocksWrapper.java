/*
 * Extends TStatusWrapper with the my_blocks key, which Gson parses into a TMyBlocksSectionList;
 * the field stays null when the response lacks that key.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMyBlocksWrapper extends TStatusWrapper
{
    @SerializedName("my_blocks")
    private TMyBlocksSectionList myBlocks;

    public TMyBlocksSectionList getMyBlocks() {
        return myBlocks;
    }

    public void setMyBlocks(TMyBlocksSectionList myBlocks) {
        this.myBlocks = myBlocks;
    }
}
