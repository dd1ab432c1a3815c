/*
 * Gson fills type and name from JSON, while the Parcelable part lets instances travel in Android
 * Bundles and Intents. CREATOR hands each Parcel to the Parcel constructor and allocates arrays of
 * the requested size.
 */
package soldelia.forum.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A tab of the redeem store: its type key and the name shown.
 */
public class TRedeemStoreType implements Parcelable {
    @SerializedName("type") private String type;
    @SerializedName("name") private String name;

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    // [Start] Parcelable
    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * The Parcel constructor reads the fields in this order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
    }

    public static final Creator<TRedeemStoreType> CREATOR = new Creator<TRedeemStoreType>() {
        public TRedeemStoreType createFromParcel(Parcel in) { return new TRedeemStoreType(in); }
        public TRedeemStoreType[] newArray(int size) { return new TRedeemStoreType[size]; }
    };

    /**
     * The reads must mirror writeToParcel; swapping them would give type the name's value and name
     * the type's.
     */
    public TRedeemStoreType(Parcel in) {
        type = in.readString();
        name = in.readString();
    }
    // [End] Parcelable
}
