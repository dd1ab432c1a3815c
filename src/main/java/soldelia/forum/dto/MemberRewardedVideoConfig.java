/*
 * Tracks whether the user may play a rewarded video ad, using three values: a count of plays in
 * the current daily window, the earliest time (epoch ms) of the next play, and the time the daily
 * window ends. canPlay checks these in order: an expired window allows play at once, then the
 * daily cap from NWAdManager's rewarded-video config, then the next-play time. update either
 * restarts or increments the count, and setNextDay only moves the window end later. The object is
 * Gson-mapped, Java-serializable and Parcelable, and the parcel read order must match the write
 * order.
 */
package soldelia.forum.dto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import soldelia.forum.ads.NWAdManager;

/**
 * Cached user's status about currently available rewarded video ads.
 */
public class MemberRewardedVideoConfig implements Serializable, Parcelable {

    private static final long   MILLISECOND = 1000;
    private static final long   SECOND = 60;
    private static final long   MINUTE = 60;
    private static final long   HOUR = 24;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 ms; the no-arg constructor adds this to the current time to
     * set the first window end.
     */
    private static final long   MILLISECOND_IN_A_DAY = 1000L * 60L * 60L * 24L;

    /**
     * Android rebuilds instances through the private Parcel constructor, which reads the fields
     * back in the order writeToParcel wrote them.
     */
    public static final Parcelable.Creator<MemberRewardedVideoConfig> CREATOR = new Parcelable.Creator<MemberRewardedVideoConfig>() {
        public MemberRewardedVideoConfig createFromParcel(Parcel in) {
            return new MemberRewardedVideoConfig(in);
        }

        public MemberRewardedVideoConfig[] newArray(int size) {
            return new MemberRewardedVideoConfig[size];
        }
    };

    /* Private Member Variables */
    @SerializedName("next_day")
    private long nextDay;

    /**
     * Plays counted in the current window; isReachedDailyLimit compares it against the configured
     * daily maximum.
     */
    @SerializedName("day_count")
    private int  dayCount;

    /**
     * Earliest epoch-ms time of the next play. It has no annotation, so Gson maps it by its field
     * name.
     */
    private long next;

    /* Override Methods */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order nextDay, next, dayCount must match the reads in the Parcel constructor, or
        // values land in the wrong fields.
        dest.writeLong(nextDay);
        dest.writeLong(next);
        dest.writeInt(dayCount);
    }

    /**
     * Construct the MemberRewardedVideoConfig with simply setting the current time as the most recent next time user can play.
     */
    public MemberRewardedVideoConfig() {
        // A fresh config allows play at once (next is now), opens a window ending 24 hours later
        // and starts with zero plays.
        this.next   = System.currentTimeMillis();
        this.nextDay = System.currentTimeMillis() + MILLISECOND_IN_A_DAY;
        this.dayCount = 0;
    }

    private MemberRewardedVideoConfig(Parcel in) {
        this.nextDay = in.readLong();
        this.next = in.readLong();
        this.dayCount = in.readInt();
    }

    /**
     * The comparison is strict, so at exactly nextDay the window is still current.
     */
    private boolean isNextDay() {
        long currentTime = System.currentTimeMillis();
        return (currentTime > nextDay);
    }

    /**
     * An expired window returns true before the cap or next are checked. Example: dayCount 3, cap
     * 3, window not expired gives false even if next has passed; with dayCount 2 the result
     * depends only on whether now >= next.
     */
    public boolean canPlay(Context pContext) {
        long currentTime = System.currentTimeMillis();

        // User can play if it is the next day
        if (isNextDay()) {
            return true;
        }

        // If it the same day and user reach the limit
        if (isReachedDailyLimit(pContext)){
            return false;
        }
        else {
            return (currentTime >= next);
        }
    }

    /**
     * Milliseconds left until next; this becomes negative once next has passed.
     */
    public long getCountDown() {
        long currentTime = System.currentTimeMillis();
        return (next - currentTime);
    }

    public String getCountDownFormattedString() {
        long countDown = getCountDown();
        // Hours are not wrapped at 24. Example: 3,725,000 ms gives 1 hour, 62 - 60 = 2 minutes and
        // 3725 - 3720 = 5 seconds, so "1:02:05".
        return String.format(Locale.getDefault(), "%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(countDown), TimeUnit.MILLISECONDS.toMinutes(countDown) - (TimeUnit.MILLISECONDS.toHours(countDown) * 60), TimeUnit.MILLISECONDS.toSeconds(countDown) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(countDown)));
    }

    public int getDayCount() {
        return this.dayCount;
    }

    public long getNext() {
        return this.next;
    }

    public long getNextDay() {
        return this.nextDay;
    }

    /**
     * Uses the year, month and day of month in the default calendar. True only when the date of
     * the timestamp is later than the current date.
     */
    public boolean isNextDay(long pTimestamp) {
        boolean isNextDay = false;
        // One Calendar instance is reused for both dates. getInstance(Locale) uses the default
        // time zone, so day boundaries follow that zone.
        Calendar currentCalendar = Calendar.getInstance(Locale.getDefault());

        currentCalendar.setTimeInMillis(pTimestamp);
        int pTimestampDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int pTimestampMonth = currentCalendar.get(Calendar.MONTH);
        int pTimestampYear = currentCalendar.get(Calendar.YEAR);

        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = currentCalendar.get(Calendar.MONTH);
        int currentYear = currentCalendar.get(Calendar.YEAR);

        // Compares year, then month, then day of month. Example: a timestamp on Jan 1 of next year
        // against Dec 31 of this year is true because of the year alone. The nextDay field is not
        // consulted.
        if (pTimestampYear > currentYear || (pTimestampYear == currentYear && (pTimestampMonth > currentMonth || (pTimestampMonth == currentMonth && pTimestampDay > currentDay)))) {
            isNextDay = true;
        }

        return isNextDay;
    }

    public boolean isReachedDailyLimit(Context pContext) {
        TAdById tAdById = NWAdManager.getInstance(pContext).getRewardedVideoAdConfig();
        // A missing ad config counts as the limit being reached, so canPlay returns false unless
        // the window has expired.
        if (tAdById == null) {
            return true;
        }
        else {
            // The configured maximum is converted with Long.valueOf before the comparison.
            // Example: max 5 with dayCount 5 means the limit is reached.
            long maxDaily = Long.valueOf(tAdById.getMaxDaily());
            return (dayCount >= maxDaily);
        }
    }

    public void setDayCount(int pDayCount) {
        this.dayCount = pDayCount;
    }

    public void setNext(long pNext) {
        this.next = pNext;
    }

    /**
     * Only a later value is stored; an equal or earlier value leaves the window end unchanged.
     */
    public void setNextDay(long pNextDay) {
        if (pNextDay > this.nextDay) {
            this.nextDay = pNextDay;
        }
    }

    public void update() {
        // After the window expires the count restarts at 1 rather than 0. This method does not
        // move nextDay, so that is left to setNextDay.
        if (isNextDay()) {
            this.dayCount = 1;
        }
        else {
            this.dayCount ++;
        }
    }
}
