/*
 * Changes how OneSignal shows each incoming push. It reads the PushPayload JSON from the "data"
 * field of the notification's additional data. Thread-update pushes are turned into a sticky
 * EventBus event, and pushes the user's settings turn off are not shown. For all other pushes, it
 * builds override settings with an id taken from the payload and an extender that sets priority,
 * colour, default icons, actions for the push type and, on Android O and later, a channel, then
 * shows the notification through displayNotification.
 */
package soldelia.forum.gcm;

import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.PushPayload;
import soldelia.forum.dto.TPushServer;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OneSignalNotificationExtenderService extends NotificationExtenderService {

    @Override
    public boolean onNotificationProcessing(final OSNotificationReceivedResult notification) {

        PushPayload pushPayload = null;

        // First, extract the blob of data sent in the payload
        if (notification != null &&
                notification.payload != null &&
                notification.payload.additionalData != null) {

            String payloadStr = null;
            try {
                // Throws JSONException if "data" is absent; the catch then lets the notification
                // continue with a null payload and default settings.
                payloadStr = notification.payload.additionalData.getString("data");

                String msg = String.format("onNotificationProcessing() payloadStr: %s", payloadStr);
                msg = String.format("onNotificationProcessing() bigPicture: %s", notification.payload.bigPicture);
                msg = String.format("onNotificationProcessing() largeIcon: %s", notification.payload.largeIcon);
                msg = String.format("onNotificationProcessing() smallIcon: %s", notification.payload.smallIcon);

                if (payloadStr != null) {
                    pushPayload = GsonHelper.getGson().fromJson(payloadStr, PushPayload.class);
                    // Thread-update pushes only refresh data: figures, if present, go out as a
                    // sticky event, so a list screen that registers later still gets the latest
                    // value.
                    if (pushPayload != null && pushPayload.getServer() != null
                            && pushPayload.getServer().getType().equals("thread_update")) {
                        if (pushPayload.getServer().getThreadFigures() != null) {
                            EventBus.getDefault().postSticky(new PostListFragment.ThreadUpdateEvent(pushPayload.getServer().getThreadFigures()));
                        }
                        // Passes null settings and returns early, so no id or extender from below
                        // is applied.
                        displayNotification(null);
                        return true;
                    }

                    // The user's notification settings are checked only for pushes that have a
                    // payload; pushes without one go on to be shown.
                    if (!GcmNotificationUtil.checkIfShowingNotificationByUserSettings(this, pushPayload)) {
                        TUtil.logError("GcmOneSignal", "Not showing this notification against user settings");
                        displayNotification(null);
                        return true;
                    }
                }
            } catch (JSONException e) {
                TUtil.printException(e);
            }
        }

        OverrideSettings overrideSettings = new OverrideSettings();
        // Without a parsed server section, an empty TPushServer is used, so the id lookup still
        // gets an object.
        TPushServer tPushServer = (pushPayload != null && pushPayload.getServer() != null) ?
                pushPayload.getServer() :
                new TPushServer();
        // The notification id comes from the payload; the same id is captured as id so that the
        // action buttons can refer to it.
        int androidNotificationId = GcmNotificationUtil.getMsgIdByPayload(this, new Bundle(), tPushServer);
        overrideSettings.androidNotificationId = androidNotificationId;
        final int id = androidNotificationId;

        // The extender runs while OneSignal builds the notification, and it changes the builder
        // and returns it.
        overrideSettings.extender = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {

                builder.setPriority(NotificationCompat.PRIORITY_MAX)
                        .setAutoCancel(true)
                        .setColor(ContextCompat.getColor(OneSignalNotificationExtenderService.this, R.color.app_orange));

                // Default small and large icons are used only when the push does not name its own.
                if (notification == null ||
                        notification.payload == null ||
                        notification.payload.smallIcon == null) {
                    builder.setSmallIcon(GcmNotificationUtil.getSmallIcon());
                }
                if (notification == null ||
                        notification.payload == null ||
                        notification.payload.largeIcon == null) {
                    builder.setLargeIcon(GcmNotificationUtil.getDefaultLargeIcon(OneSignalNotificationExtenderService.this));
                }

                if (notification != null &&
                        notification.payload != null &&
                        notification.payload.additionalData != null) {
                    try {
                        // The payload is parsed again here because the outer pushPayload is
                        // reassigned, so the anonymous class cannot capture it.
                        String payloadStr = notification.payload.additionalData.getString("data");
                        if (payloadStr != null) {
                            PushPayload pushPayload = GsonHelper.getGson().fromJson(payloadStr, PushPayload.class);
                            builder = GcmNotificationUtil.addActionsByPushType(OneSignalNotificationExtenderService.this, builder, id, pushPayload);
                        }
                    } catch (JSONException e) {
                        TUtil.printException(e);
                    }
                }

                // From Android O (API 26) a notification needs a channel, so the channel is
                // created before its id is set on the builder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    GcmNotificationUtil.initNotificationChannel(OneSignalNotificationExtenderService.this, notificationManager);
                    String notificationChannelId = GcmNotificationUtil.getNotificationChannelId(OneSignalNotificationExtenderService.this);

                    builder.setChannelId(notificationChannelId);

                    Log.w("GcmOneSignal", String.format("onNotificationProcessing() override notification channel -> %s", notificationChannelId));
                }

                return builder;
            }
        };

        OverrideSettings finalOverrideSettings = overrideSettings;
        // Shows the notification with the computed id and the extender.
        int displayedNotificationId = displayNotification(finalOverrideSettings).androidNotificationId;

        return true;
    }

}
