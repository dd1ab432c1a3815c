/*
 * Receives Firebase data messages, parses the JSON held in the "data" entry into a PushPayload,
 * and decides step by step whether and how to show a notification. A message is dropped when the
 * payload or its server part is missing, when the type is not allowed for the current member, when
 * its type and collapse key pair was already seen, or when user settings turn that type off. A
 * payload without an alert only triggers GcmNotificationUtil.notifyToUpdateApp. A live push in the
 * foreground goes to the UI as a sticky EventBus event instead of a notification. Everything else
 * is built with NotificationCompat and posted under an id from
 * GcmNotificationUtil.getMsgIdByPayload, with actions added by push type.
 */
package soldelia.forum.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.Alert;
import soldelia.forum.dto.PushPayload;
import soldelia.forum.dto.TPushServer;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class FcmService  extends FirebaseMessagingService {

    public final static String TAG = FcmService.class.getSimpleName();

    /**
     * Process-wide record of "type-collapseKey" strings already handled; the code here only adds
     * entries, so a pair stays suppressed for the life of the process. Access below is
     * synchronized on the list itself.
     */
    public static List<String> mReceivedCollapseKeys = new ArrayList<>();

    public FcmService() {
        super();
    }


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String from = remoteMessage.getFrom();
        Map<String, String> data = remoteMessage.getData();

        if (data == null)
            return;

        // Every data entry is copied into the Bundle as a string, so getMsgIdByPayload can later
        // read the raw "collapse_key" entry.
        Bundle bundle = new Bundle();
        for (String key : data.keySet()) {
            bundle.putString(key, data.get(key));
        }

        String dataStr = data.get("data");
        PushPayload pushPayload = null;
        // Only the "data" entry is parsed; other entries live only in the bundle. An absent or
        // invalid string leaves pushPayload null, which ends handling on the next line.
        if (AppUtil.isValidStr(dataStr)) {
            pushPayload = GsonHelper.getGson().fromJson(dataStr, PushPayload.class);
        }
        if (pushPayload == null) return ;

        TPushServer pushServer = pushPayload.getServer();
        Alert pushAlert = pushPayload.getAlert();

        if (pushServer == null)
            return ;

        // The reach event is logged before any filtering, so it also counts pushes that are
        // dropped later.
        GAHelper.log_push_reach(getApplicationContext(), pushServer.getType());

        if (!GcmNotificationUtil.checkIfPushNotificationIsAllowedByType(this, pushServer)) {
            TUtil.logError(TAG, "checkIfPushNotificationIsAllowedByType FAIL, not showing this notification");
            return ;
        }


        if (pushAlert == null) {
            // Only send back an empty push to update notification center
            // Unless it's type of "silent", send back no thing
            GcmNotificationUtil.notifyToUpdateApp(this, pushServer);
            return ;
        }

        // For a live push the URL gets an autoplay flag that depends on the API level. On API 21
        // and up, a URL containing neither excluded substring gets "&autoplay=1" appended. Below
        // 21, an existing "&autoplay=1" becomes "&autoplay=0".
        if (AppUtil.isUwantsApp() && "live".equalsIgnoreCase(pushServer.getType())) {
            String gcmUrl = pushServer.getUrl();
            String gcmuTvId = pushServer.getuTvId();

            // 21 and above: set autoplay
            // below 21: set not autoplay
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 21 && !gcmUrl.contains("youtube") && !gcmUrl.contains("autoplay")) {
                gcmUrl = ForumHelper.concatStrings(gcmUrl, "&autoplay=1");
            } else if (sdkInt < 21 && gcmUrl.contains("&autoplay=1")) {
                gcmUrl = gcmUrl.replace("&autoplay=1", "&autoplay=0");
            }

            // In the foreground the video view is requested through a sticky EventBus post, so a
            // subscriber that registers later still receives it, and no notification is shown. In
            // the background the URL is rewritten to the live page for that id and handling goes
            // on to build the notification.
            if (!BaseApplication.isBackGround) {
                EventBus.getDefault().postSticky(new EventBusMsg.CreateLiveVideoView(gcmUrl, gcmuTvId, BaseApplication.isBackGround));
                return;
            }else{
                pushServer.setUrl(String.format("%1$suwantstv.php?id=%2$s&isLive=1", "https://www.forum.example/", gcmuTvId));
            }
        }

        try {
            // Skip the notification if the same type and collapse key was already received
            String type = TUtil.Null2Str(pushPayload.getServer().getType());
            // The "unique_dummy" data entry serves as the collapse key. For type "pm" and key
            // "abc" the stored string is "pm-abc"; a second message with the same pair returns
            // without a notification.
            String collapse_key = data.get("unique_dummy");
            String type_collapse_key = type + "-" + collapse_key;

            TUtil.log("GCM", String.format("received type_collapse_key: %s", type_collapse_key));

            if (mReceivedCollapseKeys != null) {
                // Missing keys, "do_not_collapse" and the "rank" and "live" types skip the check
                // and are never recorded, so they are never suppressed.
                synchronized (mReceivedCollapseKeys) {
                    // proceed if the key is valid; collapse_key==do_not_collapse or type rank / live is not collapsed
                    if ((!AppUtil.isValidStr(collapse_key) || "do_not_collapse".equalsIgnoreCase(collapse_key) || "rank".equals(type) || "live".equals(type)) ) {
                        TUtil.log("GCM", String.format("ignore checking on collapse_key, collapse_key: %s", collapse_key));
                    } else if (mReceivedCollapseKeys.contains(type_collapse_key)) {
                        TUtil.logError("GCM", String.format("collapse_key duplicated: %s", type_collapse_key));
                        return ;
                    } else {
                        mReceivedCollapseKeys.add(type_collapse_key);
                    }
                }
            }
        } catch (Exception e1) {
            // Any exception in the duplicate check is only logged, and the message then proceeds
            // as if it were new.
            TUtil.printException(e1);
        }

        // Check user notification settings
        if (!GcmNotificationUtil.checkIfShowingNotificationByUserSettings(this, pushPayload)) {
            TUtil.logError(TAG, "Not showing this notification against user settings");
            return ;
        }

        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);

        //First try get the title as pushed
        String title;
        // A missing or invalid pushed title falls back to the app_title string.
        if(AppUtil.isValidStr(pushAlert.getTitle())) title = pushAlert.getTitle();

        // Default title
        else title = getString(R.string.app_title);

        String alert = pushAlert.getBody();

        // The app and notification center are told to update before the notification is built, for
        // every push that gets this far.
        GcmNotificationUtil.notifyToUpdateApp(this, pushServer);

        // Default Intent if message is empty or url is empty
        Intent intentContentActivity = GcmNotificationUtil.createIntentByPushPayload(this, pushPayload);

        // The request code is the current time cast to int, so notifications made in different
        // milliseconds get separate PendingIntents instead of FLAG_UPDATE_CURRENT overwriting an
        // earlier one's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intentContentActivity, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, GcmNotificationUtil.getNotificationChannelId(this));

        // Set custom notification style if push type is type "rank"
        if ("rank".equalsIgnoreCase(pushServer.getType()) && pushPayload.getServer() != null && pushPayload.getServer().getRank() != null) {
            RemoteViews rvCell = new RemoteViews(getPackageName(), R.layout.cell_rank_notification);
            rvCell.setTextViewText(R.id.tvTitle, title);
            builder.setContent(rvCell);

        // Set default notification style for most notifications
        } else {
            builder
                .setLargeIcon(GcmNotificationUtil.getDefaultLargeIcon(this))
                .setColor(ContextCompat.getColor(this, R.color.app_orange))
                .setContentTitle(title)
                .setContentText(alert)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert));
        }

        // Shared builder settings for notification styles
        builder.setSmallIcon(GcmNotificationUtil.getSmallIcon()).setPriority(Notification.PRIORITY_MAX).setAutoCancel(true);

        // Init notification channel if sdk version is 26 or above, apply setting if is under 26
        final int sdkVersion = Build.VERSION.SDK_INT;
        // From API 26 on, sound and vibration live in the channel, created with the same id the
        // builder was given. Below 26 the same user settings are applied directly to the builder.
        if (sdkVersion >= Build.VERSION_CODES.O) {
            GcmNotificationUtil.initNotificationChannel(this, notificationManager);
        } else {
            builder = AppUtil.setupNotificationBuilderWithUserSettings(this, builder);
        }

        builder.setContentIntent(pendingIntent);

        // The id is worked out after the builder is set up and is used both for the action
        // PendingIntents and for notify, so a later push with the same id replaces this
        // notification.
        int msgId = GcmNotificationUtil.getMsgIdByPayload(this, bundle, pushServer);
        builder = GcmNotificationUtil.addActionsByPushType(this, builder, msgId, pushPayload);

        // Show this notification
        notificationManager.notify(msgId, builder.build());
    }

}
