/*
 * Describes a gift entry with a username, uid, redeem id, message, name, cover image and an opened
 * flag. It is parsed by Gson and can pass through Android Parcels. The no-argument constructor
 * seeds empty strings, and isOpened reads the opened flag. writeToParcel and the private Parcel
 * constructor must handle the seven strings in one fixed order.
 */
package soldelia.forum.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TNonOpenGift implements Parcelable
{
    public String username;
    public String uid; // user id
    @SerializedName("redeemid")
    public String redeemId;
    public String message;
    public String name;
    public String opened;
    @SerializedName("cover_image")
    public String coverImage;

    public String getCoverImage() {
        return coverImage;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getOpened() {
        return opened;
    }

    public String getRedeemId() {
        return redeemId;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }


    /**
     * True only when opened is exactly "1". The constructor leaves opened null, so a gift built
     * without that key reads as not opened, and "true" or "0" also give false.
     */
    public boolean isOpened()
    {
        return this.opened != null && this.opened.equals("1");
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpened(String opened) {
        this.opened = opened;
    }

    public void setRedeemId(String redeemId) {
        this.redeemId = redeemId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * Gson uses this constructor, so every string except opened starts empty rather than null when
     * its key is missing.
     */
    public TNonOpenGift()
    {
        this.coverImage = "";
        this.name = "";
        this.message = "";
        this.redeemId = "";
        this.uid = "";
        this.username = "";
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Seven strings in a fixed order: username, uid, redeemId, message, name, opened,
        // coverImage; the Parcel constructor below must read them in exactly this sequence.
        dest.writeString(this.username);
        dest.writeString(this.uid);
        dest.writeString(this.redeemId);
        dest.writeString(this.message);
        dest.writeString(this.name);
        dest.writeString(this.opened);
        dest.writeString(this.coverImage);
    }

    /**
     * Public static CREATOR that Android looks up by name; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<TNonOpenGift> CREATOR = new Creator<TNonOpenGift>()
    {
        @Override
        public TNonOpenGift createFromParcel(Parcel source) {
            return new TNonOpenGift(source);
        }

        @Override
        public TNonOpenGift[] newArray(int i) {
            return new TNonOpenGift[i];
        }
    };

    private TNonOpenGift(Parcel source)
    {
        this.username = source.readString();
        this.uid = source.readString();
        this.redeemId = source.readString();
        this.message = source.readString();
        this.name = source.readString();
        this.opened = source.readString();
        this.coverImage = source.readString();
    }
}
