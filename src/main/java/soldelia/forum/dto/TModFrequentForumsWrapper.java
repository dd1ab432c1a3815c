/*
 * Reads a status response that adds a list of TForum entries under "mod_freq_forums". The list
 * stays null when that key is missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TModFrequentForumsWrapper extends TStatusWrapper
{
    @SerializedName("mod_freq_forums")
    private List<TForum> modFrequentForums;

    public List<TForum> getModFrequentForums()
    {
        return modFrequentForums;
    }

    public void setModFrequentForums(List<TForum> modFrequentForums)
    {
        this.modFrequentForums = modFrequentForums;
    }
}
