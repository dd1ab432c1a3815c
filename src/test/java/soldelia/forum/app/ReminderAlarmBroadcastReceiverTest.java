/*
 * Robolectric test of the return reminders on the server's feature list. Stopping ContentActivity
 * schedules the first reminder through AlarmManager. Delivering that alarm to
 * ReminderAlarmBroadcastReceiver shows the notification and schedules the next. Starting the
 * activity again removes the pending reminder. Alarms are found among the shadow AlarmManager's
 * scheduled list by their target component.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import soldelia.forum.testing.ForumServerStandIn;
import soldelia.forum.testing.Screens;
import soldelia.forum.util.FeatureManager;
import soldelia.forum.util.ReminderAlarmManager;

/**
 * The return reminders of the server's feature list: leaving the app sets the first, its alarm shows
 * it and sets the next; coming back cancels them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderAlarmBroadcastReceiverTest {

    /**
     * Milliseconds in a day: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86_400_000L;

    /**
     * Returns the first scheduled alarm whose pending intent targets
     * ReminderAlarmBroadcastReceiver, or null; alarms without a PendingIntent are skipped.
     */
    private static ShadowAlarmManager.ScheduledAlarm reminder(ShadowAlarmManager alarms) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null && ReminderAlarmBroadcastReceiver.class.getName().equals(
                    shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        }
        return null;
    }

    @Test
    public void leavingTheAppSetsTheRemindersThatShowOneAfterAnother() throws Exception {
        // The opening's feature-list sync needs the server running.
        ForumServerStandIn.ensureStarted();
        Intent homeIntent = Screens.passOpening();
        Application app = RuntimeEnvironment.getApplication();
        // The opening's sync of the feature list: the stand-in's turns the reminders on, 3 and 7 days after leaving.
        assertTrue(Screens.idleUntil(() -> FeatureManager.getReminderList(app).size() == 2));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        ActivityController<ContentActivity> home = Robolectric.buildActivity(ContentActivity.class, homeIntent).setup();
        // Resumed and in the app, so no reminder is set yet.
        assertNull(reminder(alarms));
        // Pause and stop count as leaving the app.
        home.pause().stop();
        ShadowAlarmManager.ScheduledAlarm first = reminder(alarms);
        assertNotNull("leaving the app set no reminder", first);
        long firstAt = first.triggerAtTime;

        // The receiver is called directly with the alarm's saved intent instead of waiting for the
        // alarm time.
        new ReminderAlarmBroadcastReceiver().onReceive(app, shadowOf(first.operation).getSavedIntent());
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(ReminderAlarmBroadcastReceiver.REQUEST_CODE_REMINDER_ALARM);
        assertEquals("We miss you", shown.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ContentActivity.class.getName(), tap.getComponent().getClassName());
        // A tap on the notification reopens ContentActivity marked as a return from the reminder.
        assertEquals("return_notification", tap.getStringExtra("ARGS_LAUNCH_TYPE"));
        // The next one, four days after the first (the alarm of the same intent is replaced).
        // (Both are set at 14:00 of the day with the seconds of the moment.)
        assertEquals(firstAt + 4 * DAY - 3 * DAY, reminder(alarms).triggerAtTime, 60_000d);
        // Index 1 means the second reminder in the list is now the active one.
        assertEquals(1, ReminderAlarmManager.getActiveIndex(app));

        // Starting the home screen again counts as coming back.
        home.start();
        assertNull("coming back left the reminder set", reminder(alarms));
    }
}
