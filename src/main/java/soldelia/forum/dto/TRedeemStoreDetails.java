/*
 * Details of one redeem-store item, read by Gson and passed between Android components as a
 * Parcelable. The constructor presets all fourteen strings to "", and the flag helpers treat only
 * "1" as true. writeToParcel and the Parcel constructor copy those strings and the smiley list in
 * one fixed order that both must share.
 */
package soldelia.forum.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TRedeemStoreDetails implements Serializable, Parcelable {
    /**
     * All fields are public, so callers can bypass the getters; the annotated ones map snake_case
     * JSON keys such as redeemid and preview_image.
     */
    @SerializedName("redeemid")         public String redeemId;
    public String credit;
    public String giving;
    public String personal;
    @SerializedName("preview_image")    public String previewImage;
    @SerializedName("cover_image")      public String coverImage;

    @SerializedName("redeem_status")    public String redeemStatus;
    public String redeemed;
    public String dateline;
    /**
     * Unannotated, so read from the key redeem_desc; the accessors expose it as getDescription and
     * setDescription.
     */
    public String redeem_desc;

    @SerializedName("typeid")
    public String typeId;
    public String directory;
    public String name;
    public String type;

    /**
     * The only field the constructor leaves unset, so it stays null unless the JSON supplies
     * list_smilies or setSmileys is called.
     */
    @SerializedName("list_smilies") public ArrayList<TSmiley> smileys;

    /**
     * Gson builds instances through this no-argument constructor, so any string key missing from
     * the JSON stays "" rather than null.
     */
    public TRedeemStoreDetails() {
        giving = "";
        personal = "";
        previewImage = "";
        coverImage = "";
        directory = "";
        name = "";
        dateline = "";
        redeemed = "";
        redeemStatus = "";
        redeem_desc = "";
        credit = "";
        typeId = "";
        type = "";
        redeemId = "";
    }

    // [Start] Getters and Setters
    public String getCoverImage() {
        return coverImage;
    }

    public String getCredit() {
        return credit;
    }

    public String getDateline() {
        return dateline;
    }

    public String getDescription() {
        return redeem_desc;
    }

    public String getDirectory() {
        return directory;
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

    public String getPreviewImage() {
        return previewImage;
    }

    public String getRedeemId() {
        return redeemId;
    }

    public String getRedeemStatus() {
        return redeemStatus;
    }

    public String getRedeemed() {
        return redeemed;
    }

    public ArrayList<TSmiley> getSmileys() {
        return smileys;
    }

    public String getType() {
        return type;
    }

    public String getTypeId() {
        return typeId;
    }

    public boolean isPersonal() {
        // Only the exact string "1" counts; "0", "", "true" or null all give false without
        // throwing.
        return personal != null && personal.equals("1");
    }

    public boolean isRedeeemed() {
        // Same rule for redeemed: "1" gives true, anything else including null gives false.
        return redeemed != null && redeemed.equals("1");
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setDescription(String redeem_desc) {
        this.redeem_desc = redeem_desc;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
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

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    public void setRedeemId(String redeemId) {
        this.redeemId = redeemId;
    }

    public void setRedeemStatus(String redeemStatus) {
        this.redeemStatus = redeemStatus;
    }

    public void setRedeemed(String redeemed) {
        this.redeemed = redeemed;
    }

    public void setSmileys(ArrayList<TSmiley> smileys) {
        this.smileys = smileys;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public boolean canDonate() {
        // True only when giving is exactly "1"; the "" set by the constructor gives false.
        return giving != null && giving.equals("1");
    }
    // [End] Getters and Setters

    // [Start] Parcelable
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays when reading a parcel;
     * it delegates to the private Parcel constructor.
     */
    public static final Creator<TRedeemStoreDetails> CREATOR = new Creator<TRedeemStoreDetails>() {
        public TRedeemStoreDetails createFromParcel(Parcel in) { return new TRedeemStoreDetails(in); }
        public TRedeemStoreDetails[] newArray(int size) { return new TRedeemStoreDetails[size]; }
    };

    /**
     * The order here is the wire format: the Parcel constructor reads in exactly this sequence, so
     * any change here without the same change there shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.redeemId);
        dest.writeString(this.type);
        dest.writeString(this.typeId);
        dest.writeString(this.credit);
        dest.writeString(this.redeem_desc);
        dest.writeString(this.redeemStatus);
        dest.writeString(this.redeemed);
        dest.writeString(this.dateline);
        dest.writeString(this.name);
        dest.writeString(this.directory);
        dest.writeString(this.coverImage);
        dest.writeString(this.previewImage);
        dest.writeString(this.giving);
        dest.writeString(this.personal);
        // The list goes last through writeList; a null list is written as a marker that reads back
        // as null.
        dest.writeList(this.smileys);
    }

    /**
     * Only CREATOR calls this; a null string written by writeString reads back as null, so the ""
     * defaults do not apply on this path.
     */
    private TRedeemStoreDetails(Parcel in) {
        this.redeemId = in.readString();
        this.type = in.readString();
        this.typeId = in.readString();
        this.credit = in.readString();
        this.redeem_desc = in.readString();
        this.redeemStatus = in.readString();
        this.redeemed = in.readString();
        this.dateline = in.readString();
        this.name = in.readString();
        this.directory = in.readString();
        this.coverImage = in.readString();
        this.previewImage = in.readString();
        this.giving = in.readString();
        this.personal = in.readString();
        // The TSmiley class loader lets the parcel resolve the element classes it reads back.
        this.smileys = in.readArrayList(TSmiley.class.getClassLoader());
    }
    // [End] Parcelable
}
