/*
 * Carries a current_available flag string and an available_time number parsed by Gson, and can
 * travel in an Android Parcel. Its write and read steps must keep the same order.
 */
package soldelia.forum.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class TNextRewardTime implements Parcelable
{
    @SerializedName("current_available")
    public String currentAvailable;

    @SerializedName("available_time")
    public long availableTime;


    public long getAvailableTime() {
        return availableTime;
    }

    public String getCurrentAvailable() {
        return currentAvailable;
    }

    /**
     * True only for the exact lowercase string "true"; the default empty string, null, "TRUE" or
     * "1" all give false.
     */
    public boolean isAvailable()
    {
        return this.currentAvailable != null && this.currentAvailable.equals("true");
    }

    public void setAvailableTime(long availableTime) {
        this.availableTime = availableTime;
    }

    public void setCurrentAvailable(String currentAvailable) {
        this.currentAvailable = currentAvailable;
    }

    /**
     * Gson calls this no-argument constructor, so a response missing either key keeps "" and -1
     * instead of null and 0.
     */
    public TNextRewardTime()
    {
        this.currentAvailable = "";
        this.availableTime = -1;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Written as a string then a long; the private Parcel constructor reads them back in that
        // order, and swapping either side corrupts both values.
        dest.writeString(this.currentAvailable);
        dest.writeLong(this.availableTime);
    }

    /**
     * Android finds this public static CREATOR field by name when it rebuilds the object from a
     * Parcel.
     */
    public static final Creator<TNextRewardTime> CREATOR = new Creator<TNextRewardTime>()
    {
        @Override
        public TNextRewardTime createFromParcel(Parcel source) {
            return new TNextRewardTime(source);
        }

        @Override
        public TNextRewardTime[] newArray(int i) {
            return new TNextRewardTime[i];
        }
    };

    private TNextRewardTime(Parcel source)
    {
        this.currentAvailable = source.readString();
        this.availableTime = source.readLong();
    }
}
