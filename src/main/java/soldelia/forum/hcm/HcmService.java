/*
 * Turns an incoming HMS push message into a system notification. The JSON data is parsed into a
 * PushPayload, then a chain of early returns filters it: no payload or server section, a type the
 * app disallows, a missing alert (which only calls notifyToUpdateApp), a live push handed to an
 * in-app player while the app is in the foreground, a repeated type and collapse key, or user
 * settings that suppress it. Payloads that pass are built into a NotificationCompat notification
 * whose tap intent, actions and id come from GcmNotificationUtil. Collapse keys already seen are
 * kept in a static list shared by every message in the process.
 */
package soldelia.forum.hcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.app.R;
import soldelia.forum.dto.Alert;
import soldelia.forum.dto.PushPayload;
import soldelia.forum.dto.TPushServer;
import soldelia.forum.gcm.GcmNotificationUtil;
import soldelia.forum.interfaces.EventBusMsg;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.TUtil;

import unnamed.ForumHelper;

public class HcmService extends HmsMessageService {
    public static final String TAG = HcmService.class.getSimpleName();
    /**
     * Holds keys of the form type-collapseKey that have already been shown; being static it
     * persists across messages for the life of the process, and it is read and written only while
     * synchronized on itself.
     */
    public static List<String> mReceivedCollapseKeys = new ArrayList<>();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Read once; it drives both the live URL autoplay rewrite and the notification-channel
        // branch.
        int sdkVersion = Build.VERSION.SDK_INT;
        if(message == null){
            Log.e(TAG, "Received message entity is null!");
            return;
        }
        message.getFrom();

        // The data area is a String in JSON format
        String data = message.getData();
        TUtil.log(TAG, String.format("onMessageReceived()::payload = %s", data));

        PushPayload pushPayload = null;
        // Gson is only called for a non-empty data string; otherwise pushPayload stays null and
        // the method returns.
        if(AppUtil.isValidStr(data)){
            pushPayload = GsonHelper.getGson().fromJson(data, PushPayload.class);
        }

        if(pushPayload == null) {
            return;
        }

        // Carries only the collapse key and is passed to getMsgIdByPayload when the notification
        // id is chosen.
        Bundle bundle = new Bundle();
        bundle.putString("collapse_key", message.getCollapseKey());

        TPushServer pushServer = pushPayload.getServer();
        Alert alert = pushPayload.getAlert();

        if(pushServer == null){
            return;
        }else {
            // Reach is logged for every payload with a server section, before the type and
            // user-setting filters, so it counts delivered pushes rather than shown ones.
            GAHelper.log_push_reach(getApplicationContext(), pushServer.getType());
        }

        if(!GcmNotificationUtil.checkIfPushNotificationIsAllowedByType(this, pushServer)){
            TUtil.logError(TAG, "checkIfPushNotificationIsAllowedByType FAIL, not showing this notification");
            return;
        }

        if(alert == null){
            GcmNotificationUtil.notifyToUpdateApp(this, pushServer);
            return;
        }

        if(AppUtil.isUwantsApp() && "live".equalsIgnoreCase(pushServer.getType())){
            String url = pushServer.getUrl();
            String uTvId = pushServer.getuTvId();

            // On API 21+, a URL containing neither youtube nor autoplay gets &autoplay=1 appended,
            // so ...?id=5 becomes ...?id=5&autoplay=1; below 21 an existing &autoplay=1 becomes
            // &autoplay=0.
            if(sdkVersion >= 21 && !url.contains("youtube") && !url.contains("autoplay")){
                url = ForumHelper.concatStrings(url, "&autoplay=1");
            }else if(sdkVersion < 21 && url.contains("&autoplay=1")){
                url = url.replace("&autoplay=1", "&autoplay=0");
            }
            // In the foreground the live view is posted as a sticky event, which EventBus keeps
            // for subscribers that register later, and no notification is shown.
            if (!BaseApplication.isBackGround) {
                EventBus.getDefault().postSticky(new EventBusMsg.CreateLiveVideoView(url, uTvId, BaseApplication.isBackGround));
                return;
            }

            // In the background the notification opens a page instead: a uTvId of 42 gives the
            // uwantstv.php page with id=42&isLive=1.
            String updatedUrl = String.format("%1$suwantstv.php?id=%2$s&isLive=1", "https://www.forum.example/", uTvId);
            pushServer.setUrl(updatedUrl);
        }


        // Collapse key checking
        try {
            String pushServerType = TUtil.Null2Str(pushPayload.getServer().getType());
            String collapseKey = message.getCollapseKey();
            // Prefixing the type means the same collapse key under two types is not a duplicate;
            // type news with key abc gives news-abc.
            String typeCollapseKey = pushServerType + "-" + collapseKey;

            TUtil.log(TAG, String.format("received type_collapse_key: %s", typeCollapseKey));

            if (mReceivedCollapseKeys != null) {
                synchronized (mReceivedCollapseKeys) {
                    // Dedup is skipped for empty keys, do_not_collapse, -1, and for rank and live
                    // pushes, so those are never suppressed here.
                    if (AppUtil.isValidStr(collapseKey) && !"do_not_collapse".equalsIgnoreCase(collapseKey) && !"-1".equalsIgnoreCase(collapseKey) && !"rank".equals(pushServerType) && !"live".equals(pushServerType)) {
                        if (mReceivedCollapseKeys.contains(typeCollapseKey)) {
                            TUtil.logError(TAG, String.format("collapse_key duplicated: %s", typeCollapseKey));
                            return;
                        } else {
                            mReceivedCollapseKeys.add(typeCollapseKey);
                        }
                    } else {
                        TUtil.log(TAG, String.format("ignore checking on collapse_key, collapse_key: %s", collapseKey));
                    }
                }
            }
        }catch (Exception e){
            TUtil.printException(e);
        }

        // If the user already subscribed the related push notification, then user can decide if he wants to see this notification, if he is not interested on it, we will not show it here.
        if(!GcmNotificationUtil.checkIfShowingNotificationByUserSettings(this, pushPayload)){
            TUtil.logError(TAG, "Not showing this notification against user settings");
            return;
        }

        NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        String title = AppUtil.isValidStr(alert.getTitle())?alert.getTitle():getString(R.string.app_title);
        String body = alert.getBody();
        GcmNotificationUtil.notifyToUpdateApp(this, pushServer);

        Intent activityIntent = GcmNotificationUtil.createIntentByPushPayload(this, pushPayload);
        // The millisecond time truncated to int gives each notification its own request code, so
        // FLAG_UPDATE_CURRENT does not overwrite the intent of an earlier notification still in
        // the tray.
        int notificationRequestCode = (int) System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationRequestCode, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, GcmNotificationUtil.getNotificationChannelId(this));

        // Rank pushes with rank data use a custom layout that shows only the title; all others get
        // the standard icon, colour, title and expandable body.
        if("rank".equalsIgnoreCase(pushServer.getType()) && pushPayload.getServer() != null && pushPayload.getServer().getRank() != null) {
            RemoteViews customView = new RemoteViews(getPackageName(), R.layout.cell_rank_notification);
            customView.setTextViewText(R.id.tvTitle, title);
            builder.setContent(customView);

        }else{
            builder.setLargeIcon(GcmNotificationUtil.getDefaultLargeIcon(this))
                    .setColor(ContextCompat.getColor(this, R.color.app_orange))
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        }


        builder.setSmallIcon(GcmNotificationUtil.getSmallIcon())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true);


        // From Android O the channel is initialised on the manager; on older versions AppUtil
        // applies the user's settings to the builder instead.
        if(sdkVersion >= Build.VERSION_CODES.O){
            GcmNotificationUtil.initNotificationChannel(this, manager);
        }else{
            builder = AppUtil.setupNotificationBuilderWithUserSettings(this, builder);
        }

        builder.setContentIntent(contentIntent);


        // Posting with an id that is already shown replaces that notification; the same id is also
        // handed to the push-type actions.
        int notificationMsgId = GcmNotificationUtil.getMsgIdByPayload(this, bundle, pushServer);
        builder = GcmNotificationUtil.addActionsByPushType(this, builder, notificationMsgId, pushPayload);

        TUtil.log(TAG, "onMessageReceived():: Notification msgId = " + notificationMsgId);
        // Make it show on Notification Bar
        manager.notify(notificationMsgId, builder.build());
    }
}
