/*
 * Status response listing TRedeemStoreType entries from the JSON key list_types, also Parcelable
 * so the list can be passed between Android components.
 */
package soldelia.forum.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TRedeemStoreTypesWrapper extends TStatusWrapper implements Parcelable {
    @SerializedName("list_types") private ArrayList<TRedeemStoreType> types;

    /**
     * Starts with an empty list so Gson input lacking list_types still gives a non-null getTypes.
     */
    public TRedeemStoreTypesWrapper() {
        types = new ArrayList<TRedeemStoreType>();
    }

    // [Start] Getters and Setters
    public ArrayList<TRedeemStoreType> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<TRedeemStoreType> types) {
        this.types = types;
    }
    // [End] Getters and Setters

    // [Start] Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the types list is parcelled; state inherited from TStatusWrapper is not written and
        // so is not restored by the Parcel constructor.
        dest.writeTypedList(types);
    }

    public static final Creator<TRedeemStoreTypesWrapper> CREATOR = new Creator<TRedeemStoreTypesWrapper>() {
        public TRedeemStoreTypesWrapper createFromParcel(Parcel in) { return new TRedeemStoreTypesWrapper(in); }
        public TRedeemStoreTypesWrapper[] newArray(int size) { return new TRedeemStoreTypesWrapper[size]; }
    };

    public TRedeemStoreTypesWrapper(Parcel in) {
        // Needs TRedeemStoreType.CREATOR to rebuild each element; a null list written by
        // writeTypedList reads back as null here.
        types = in.createTypedArrayList(TRedeemStoreType.CREATOR);
    }
    // [End] Parcelable
}
