/*
 * Holds two time values, now and last, and the gap between them divided by 1000, with -1 meaning
 * not set. It implements Parcelable so it can be passed in a Parcel.
 */
package soldelia.forum.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class AppUsage implements Parcelable
{


    private long now;
    public long getNow() { return now; }
    public void setNow(long now) { this.now = now; }

    private long last;
    public long getLast() { return last; }
    public void setLast(long last) { this.last = last; }

    private long duration;
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }

    /**
     * Leaves duration unchanged if either end is -1. Otherwise it divides the gap by 1000 with
     * integer division; for example, now 125400 and last 5000 give 120.
     */
    public void calculateDuration()
    {
        if (last != -1 && now != -1)
            duration = (now - last)/ 1000;
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The write order now, last, duration must match the read order in the Parcel constructor.
        dest.writeLong(now);
        dest.writeLong(last);
        dest.writeLong(duration);
    }

    public static final Creator<AppUsage> CREATOR = new Creator<AppUsage>()
    {
        @Override
        public AppUsage createFromParcel(Parcel source) { return new AppUsage(source); }

        @Override
        public AppUsage[] newArray(int size) { return new AppUsage[size];}
    };

    public AppUsage() {
        this(-1,-1,-1);
    }

    /**
     * Starts with only last known; now and duration stay -1 until set.
     */
    public AppUsage(long last) {
        this.last = last;
        this.now = -1;
        this.duration = -1;
    }

    public AppUsage(long now, long last, long duration) {
        this.now = now;
        this.last = last;
        this.duration = duration;
    }

    private AppUsage(Parcel parcel)
    {
        this.now = parcel.readLong();
        this.last = parcel.readLong();
        this.duration = parcel.readLong();
    }
}
