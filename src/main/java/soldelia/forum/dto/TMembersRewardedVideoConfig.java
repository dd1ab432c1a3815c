/*
 * Holds the TRewardedVideoConfigWrapper entries read from the "members" key.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TMembersRewardedVideoConfig implements Serializable
{
    /**
     * Starts as an empty list, so getMembers returns an empty list rather than null when the key
     * is absent, until setMembers stores something else.
     */
    @SerializedName("members")
    private List<TRewardedVideoConfigWrapper> members = new ArrayList<TRewardedVideoConfigWrapper>(0);

    public List<TRewardedVideoConfigWrapper> getMembers()
    {
        return members;
    }

    public void setMembers(List<TRewardedVideoConfigWrapper> members)
    {
        this.members = members;
    }
}
