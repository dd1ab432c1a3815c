/*
 * Holds the TMyBlocksSectionItem list from "block_list" together with a "total" string. total
 * arrives separately, and nothing here ties it to the list's size, so the two may differ.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TMyBlocksSectionList implements Serializable
{
    @SerializedName("block_list")
    private ArrayList<TMyBlocksSectionItem> blockList;

    @SerializedName("total")
    private String total;

    public ArrayList<TMyBlocksSectionItem> getBlockList()
    {
        return blockList;
    }

    public String getTotal()
    {
        return total;
    }

    public void setBlockList(ArrayList<TMyBlocksSectionItem> blockList)
    {
        this.blockList = blockList;
    }

    public void setTotal(String total)
    {
        this.total = total;
    }
}
