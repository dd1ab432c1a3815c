/*
 * Schedules and cancels a single reminder broadcast to ReminderAlarmBroadcastReceiver through
 * AlarmManager, and keeps an active delay index in preferences. addAlarm and cancelAlarm build the
 * same PendingIntent from the same receiver class and request code, so cancelAlarm removes what
 * addAlarm set, and a second addAlarm replaces the first. Scheduling is skipped when the
 * scheduled_reminder feature is off. The index methods only read, write or reset the stored value
 * and schedule nothing.
 */
package soldelia.forum.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import soldelia.forum.app.ReminderAlarmBroadcastReceiver;

public class ReminderAlarmManager
{
    public static final String FEATURE_NAME = "scheduled_reminder";

    private static final String PREF_KEY_ALARM_DELEY_INDEX = "PREF_KEY_ALARM_DELEY_INDEX";

    public ReminderAlarmManager()
    {

    }

    /**
     * Sets the calendar to 14:00 today while keeping the current seconds and milliseconds, then
     * adds deleyTimeInSeconds to that millisecond value. The alarm fires with RTC_WAKEUP, which
     * wakes the device.
     */
    public static void addAlarm(@NonNull Context context, int deleyTimeInSeconds)
    {
        if (!FeatureManager.shouldFeatureOn(context, FEATURE_NAME))
        {
            TUtil.logError(ReminderAlarmManager.class.getSimpleName(), "addAlarm shouldFeature OFF, ignore actions!");
            return;
        }

        int reminderReceiverID = 9528;
        Intent intent = new Intent(context, ReminderAlarmBroadcastReceiver.class);
        // FLAG_UPDATE_CURRENT reuses any matching PendingIntent, so repeated calls leave a single
        // pending alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminderReceiverID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // The alarm fires today at 14:00 plus the given delay.
        int randomHour = 14;
        int randomMin = 00;
        calendar.set(Calendar.HOUR_OF_DAY, randomHour);
        calendar.set(Calendar.MINUTE, randomMin);

        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + deleyTimeInSeconds, pendingIntent);
        TUtil.log(ReminderAlarmManager.class.getSimpleName(),
                  String.format("addAlarm() today[%s], start an alarm after %s ms", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss a", Locale.US).format(calendar.getTime()), deleyTimeInSeconds));
    }

    public static int getActiveIndex(@NonNull Context context)
    {
        // Returns 0 when no index has been stored.
        int deleyTimeIndex = PrefUtil.getInt(context, PREF_KEY_ALARM_DELEY_INDEX, 0);
        return deleyTimeIndex;
    }

    public static void cancelAlarm(@NonNull Context context)
    {
        TUtil.logError(ReminderAlarmManager.class.getSimpleName(), "cancelAlarm()");

        // The request code and intent must match addAlarm exactly; otherwise the cancel targets a
        // different PendingIntent and the alarm stays scheduled.
        int reminderReceiverID = 9528;
        Intent intent = new Intent(context, ReminderAlarmBroadcastReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, reminderReceiverID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void resetActiveIndex(@NonNull Context context)
    {
        // Resets the index through PrefUtil.consumeInt, on the same key that getActiveIndex and
        // setActiveIndex use.
        PrefUtil.consumeInt(context, PREF_KEY_ALARM_DELEY_INDEX);
    }

    /**
     * Stores the active delay index.
     *
     * @param context - The context used to access the preferences.
     * @param index - The delay index to store.
     */
    public static void setActiveIndex(@NonNull Context context, int index)
    {
        PrefUtil.setInt(context, PREF_KEY_ALARM_DELEY_INDEX, index);
    }
}
