/*
 * Reads the response to a login request. Besides the TStatusWrapper fields, it may carry an alert
 * message, a member record, a string under "is_existing_forum_member", and two short-keyed strings
 * under "h" and "pid". Any key missing from the JSON leaves its field null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMemberLoginWrapper extends TStatusWrapper
{
    @SerializedName("alert_message")
    private TGlobalMessage alertMessage;

    @SerializedName("is_existing_forum_member")
    private String isExistingForumMember;

    /**
     * Null when the response has no "member" object, so check for null before reading the member.
     */
    @SerializedName("member")
    private TMember memberLogin;

    /**
     * The one-letter key "h" and the "pid" key below feed the pendingHash and pendingId accessors;
     * search responses by key, not by accessor name.
     */
    @SerializedName("h")
    private String pendingHash;

    @SerializedName("pid")
    private String pendingId;

    public TGlobalMessage getAlertMessage()
    {
        return alertMessage;
    }

    public String getIsExistingForumMember()
    {
        return isExistingForumMember;
    }

    public TMember getMemberLogin()
    {
        return memberLogin;
    }

    public String getPendingHash()
    {
        return pendingHash;
    }

    public String getPendingId()
    {
        return pendingId;
    }

    public void setAlertMessage(TGlobalMessage alertMessage)
    {
        this.alertMessage = alertMessage;
    }

    public void setIsExistingForumMember(String isExistingForumMember)
    {
        this.isExistingForumMember = isExistingForumMember;
    }

    public void setMemberLogin(TMember memberLogin)
    {
        this.memberLogin = memberLogin;
    }

    public void setPendingHash(String pendingHash)
    {
        this.pendingHash = pendingHash;
    }

    public void setPendingId(String pendingId)
    {
        this.pendingId = pendingId;
    }
}
