/*
 * Reads a status response that adds four strings: the "allowquickgen" and "force_login" values,
 * plus an avatar and a username under the quickgen_ keys. The status fields themselves come from
 * TStatusWrapper.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

public class TMemberForceLoginWrapper extends TStatusWrapper
{
    /**
     * All four values stay raw strings. Nothing in this class interprets them, so callers must
     * compare the text themselves.
     */
    @SerializedName("allowquickgen")
    private String allowQuickGen;

    @SerializedName("force_login")
    private String forceLogin;

    @SerializedName("quickgen_avatar")
    private String quickGenAvatar;

    @SerializedName("quickgen_username")
    private String quickGenUsername;

    public String getAllowQuickGen()
    {
        return allowQuickGen;
    }

    public String getForceLogin()
    {
        return forceLogin;
    }

    public String getQuickGenAvatar()
    {
        return quickGenAvatar;
    }

    public String getQuickGenUsername()
    {
        return quickGenUsername;
    }

    public void setAllowQuickGen(String allowQuickGen)
    {
        this.allowQuickGen = allowQuickGen;
    }

    public void setForceLogin(String forceLogin)
    {
        this.forceLogin = forceLogin;
    }

    public void setQuickGenAvatar(String quickGenAvatar)
    {
        this.quickGenAvatar = quickGenAvatar;
    }

    public void setQuickGenUsername(String quickGenUsername)
    {
        this.quickGenUsername = quickGenUsername;
    }


}
