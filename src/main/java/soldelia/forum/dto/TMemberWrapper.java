package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TMemberWrapper extends TStatusWrapper
{
    private TMember member;

    /**
     * Null, not empty, when "get_quicklink" is missing.
     */
    @SerializedName("get_quicklink")
    private ArrayList<String> quickLink;

    /**
     * Not from the server: set for member info reloaded on behalf of a screen that must not log
     * the member in again after a password change; false otherwise.
     */
    private transient boolean openedFromBaseFragActFlags;

    public TMember getMember()
    {
        return member;
    }

    public ArrayList<String> getQuickLink()
    {
        return quickLink;
    }

    public boolean isOpenedFromBaseFragActFlags()
    {
        return openedFromBaseFragActFlags;
    }

    public void setMember(TMember member)
    {
        this.member = member;
    }

    public void setQuickLink(ArrayList<String> quickLink)
    {
        this.quickLink = quickLink;
    }

    public void setOpenedFromBaseFragActFlags(boolean openedFromBaseFragActFlags)
    {
        this.openedFromBaseFragActFlags = openedFromBaseFragActFlags;
    }

}
