/*
 * Handles a scheduled reminder alarm by posting a notification with the message for the current
 * step and then scheduling the next step. The active index stored through ReminderAlarmManager is
 * the state shared between successive alarms. Each delivery shows the message for that index and
 * logs the display with its day span. If a later trigger time exists, it adds a new alarm and
 * stores index + 1. Tapping the notification opens ContentActivity, marked as a launch from a
 * return notification.
 */
package soldelia.forum.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import soldelia.forum.gcm.GcmNotificationUtil;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.ReminderAlarmManager;
import soldelia.forum.util.TUtil;

public class ReminderAlarmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Used as the PendingIntent request code and, offset by the active index, as the notification
     * id.
     */
    public static final int REQUEST_CODE_REMINDER_ALARM = 9528;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null)
            return;

        // total is the number of configured reminders; an alarm for the next step is only
        // considered while the index is below it.
        int total = FeatureManager.getReminderList(context).size();
        int index = ReminderAlarmManager.getActiveIndex(context);
        // A null message skips the notification and the scheduling alike, and only logs an error.
        String reminderMessage = FeatureManager.getReminderRandomMessageByIndex(context, index);

        // check if message provided before showing notification
        if (reminderMessage != null) {
            // ==============================
            // proceed to build notification
            // ==============================
            Intent launchIntent = new Intent(context, ContentActivity.class);
            // NEW_TASK is required because the activity is started from a receiver context that
            // has no task. CLEAR_TOP with SINGLE_TOP delivers the intent to an existing
            // ContentActivity at the top instead of stacking a new copy.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            launchIntent.putExtra("ARGS_LAUNCH_TYPE", "return_notification");

            // A fixed request code with FLAG_UPDATE_CURRENT makes every reminder reuse one
            // PendingIntent and refresh its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                REQUEST_CODE_REMINDER_ALARM,
                launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
            );

            // create NotificationCompat.BigTextStyle for displaying long text
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(reminderMessage);

            // build Notification
            NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, "channel_default")
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(reminderMessage)
                    .setStyle(bigTextStyle)
                    .setLargeIcon(GcmNotificationUtil.getDefaultLargeIcon(context))
                    .setSmallIcon(GcmNotificationUtil.getSmallIcon())
                    .setColor(ContextCompat.getColor(context, R.color.app_orange))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);
            // The builder passes through AppUtil.setupNotificationBuilderWithUserSettings before
            // build, so whatever that step sets is applied on top of the values above.
            Notification notification = AppUtil.setupNotificationBuilderWithUserSettings(context, builder).build();

            // The day span of the current reminder is read only for the analytics log.
            String daysAfterRegistered = FeatureManager.getReminderItem(context, index).getTimespanInDays();

            // log notification displayed
            GAHelper.log_display_prompt_user_return_notification(context, daysAfterRegistered);

            // show notification
            NotificationManager notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is REQUEST_CODE_REMINDER_ALARM + index; for example, index 2 gives 9528 + 2 =
            // 9530. Reminders at different indexes therefore show as separate notifications, while
            // a repeat at the same index replaces the earlier one.
            notificationManager.notify(
                REQUEST_CODE_REMINDER_ALARM + index,
                notification
            );

            // schedule next reminder alarm if applicable
            if (index < total) {
                // get next trigger time
                int nextTriggerTimeMillis = FeatureManager.getNextReminderScheduleTimeMillisByIndex(context, index);

                // add alarm if valid trigger time returned
                if (nextTriggerTimeMillis > 0) {
                    // add alarm
                    ReminderAlarmManager.addAlarm(context, nextTriggerTimeMillis);

                    // increment active index for next reminder alarm trigger
                    int nextIndex = index + 1;
                    // The index is advanced only after an alarm has been added. A non-positive
                    // trigger time, or an index not below total, leaves the stored index unchanged
                    // and schedules nothing further here.
                    ReminderAlarmManager.setActiveIndex(context, nextIndex);

                    TUtil.log(
                        "ReminderAlarm",
                        String.format(
                            "onReceive() consumed day #%s, next local reminder alarm has been scheduled for day #%s (after: %s ms)",
                            FeatureManager.getReminderTimespanInDaysByIndex(context, index),
                            FeatureManager.getReminderTimespanInDaysByIndex(context, nextIndex),
                            nextTriggerTimeMillis
                        )
                    );
                }
            }
        } else {
            TUtil.logError("ReminderAlarm", "onReceive(): no message provided for local reminder alarm use");
        }
    }
}
