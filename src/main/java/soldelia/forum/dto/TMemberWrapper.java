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

    public TMember getMember()
    {
        return member;
    }

    public ArrayList<String> getQuickLink()
    {
        return quickLink;
    }

    public void setMember(TMember member)
    {
        this.member = member;
    }

    public void setQuickLink(ArrayList<String> quickLink)
    {
        this.quickLink = quickLink;
    }

}
