/*
 * Reads a status response holding the TModReason list under "reasonlist". The list is exposed
 * through getReasons and is null when the key is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TModReasonWrapper extends TStatusWrapper
{

    @SerializedName("reasonlist")
    private List<TModReason> reasons;

    public List<TModReason> getReasons()
    {
        return reasons;
    }

    public void setReasons(List<TModReason> reasons)
    {
        this.reasons = reasons;
    }

}
