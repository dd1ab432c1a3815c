/*
 * Reads a status response whose only added field is the TMember under the "member" key.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMemberVerifyWrapper extends TStatusWrapper
{
    @SerializedName("member")
    private TMember member;

    public TMember getMember()
    {
        return member;
    }

    public void setMember(TMember member)
    {
        this.member = member;
    }
}
