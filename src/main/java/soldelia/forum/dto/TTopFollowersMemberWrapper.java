/*
 * Extends TStatusWrapper with a ranked member list read from list_follow_rank_member as
 * TFollowSectionItem entries. The list keeps the order of the JSON array and is null when the key
 * is absent.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TTopFollowersMemberWrapper extends TStatusWrapper {
    @SerializedName("list_follow_rank_member")
    private ArrayList<TFollowSectionItem> listTopFollowersMember;

    public ArrayList<TFollowSectionItem> getListTopFollowersMember() {
        return listTopFollowersMember;
    }

    public void setListTopFollowersMember(ArrayList<TFollowSectionItem> listTopFollowersMember) {
        this.listTopFollowersMember = listTopFollowersMember;
    }
}
