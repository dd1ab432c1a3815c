/*
 * One item in a redeem-store type listing, read by Gson into public string fields; isPersonal,
 * isRedeemed and canDonate turn personal, redeemed and giving into booleans, treating only "1" as
 * true. It sets no defaults, so any field whose key is absent stays null.
 */
package soldelia.forum.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TRedeemStoreTypeItem implements Serializable {
    @SerializedName("redeemid")        public String redeemId;
    @SerializedName("typeid")          public String typeId;
    @SerializedName("cover_image")     public String coverImage;
    /**
     * The JSON key redeem_status lands in a field named status, exposed as getStatus and
     * setStatus.
     */
    @SerializedName("redeem_status")   public String status;

    /**
     * These fields have no annotation and are matched by their own names.
     */
    public String credit;
    public String name;
    public String type;
    public String giving;
    public String personal;
    public String redeemed;

    // [Start] Getters and Setters
    public String getCoverImage() {
        return coverImage;
    }

    public String getCredit() {
        return credit;
    }

    public String getGiving() {
        return giving;
    }

    public String getName() {
        return name;
    }

    public String getPersonal() {
        return personal;
    }

    public String getRedeemId() {
        return redeemId;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public boolean isPersonal() {
        // Null-safe: a missing personal value yields false, as does any string other than "1",
        // such as "0".
        return personal != null && personal.equals("1");
    }

    public boolean isRedeemed() {
        // Same rule for redeemed, e.g. "1" is true while "0" or null is false.
        return redeemed != null && redeemed.equals("1");
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setGiving(String giving) {
        this.giving = giving;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPersonal(String personal) {
        this.personal = personal;
    }

    public void setRedeemId(String redeemId) {
        this.redeemId = redeemId;
    }

    public void setRedeemed(String redeemed) {
        this.redeemed = redeemed;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public boolean canDonate() {
        // giving must be exactly "1"; "" or null makes canDonate return false.
        return giving != null && giving.equals("1");
    }
    // [End] Getters and Setters
}
