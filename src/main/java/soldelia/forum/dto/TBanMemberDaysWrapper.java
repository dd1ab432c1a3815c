/*
 * Extends TStatusWrapper with three lists of TBanMemberDays, one per JSON key:
 * fid_ban_member_days, site_ban_member_days and site_ban_member_novisit_days. The fields are
 * public as well as having accessors, and each list is null when its key is missing.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TBanMemberDaysWrapper extends TStatusWrapper {
    @SerializedName("fid_ban_member_days")
    public List<TBanMemberDays> fidBanMemberDays;
    @SerializedName("site_ban_member_days")
    public List<TBanMemberDays> siteBanMemberDays;
    /**
     * siteBanMemberVisitDays is filled from the key site_ban_member_novisit_days. When changing
     * the JSON, match on that key, not on the field name.
     */
    @SerializedName("site_ban_member_novisit_days")
    public List<TBanMemberDays> siteBanMemberVisitDays;

    public List<TBanMemberDays> getFidBanMemberDays() {
        return fidBanMemberDays;
    }

    public List<TBanMemberDays> getSiteBanMemberDays() {
        return siteBanMemberDays;
    }

    public List<TBanMemberDays> getSiteBanMemberVisitDays() {
        return siteBanMemberVisitDays;
    }

    public void setFidBanMemberDays(List<TBanMemberDays> fidBanMemberDays) {
        this.fidBanMemberDays = fidBanMemberDays;
    }

    public void setSiteBanMemberDays(List<TBanMemberDays> siteBanMemberDays) {
        this.siteBanMemberDays = siteBanMemberDays;
    }

    public void setSiteBanMemberVisitDays(List<TBanMemberDays> siteBanMemberVisitDays) {
        this.siteBanMemberVisitDays = siteBanMemberVisitDays;
    }
}
