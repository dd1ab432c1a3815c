/*
 * Static helpers used while turning a push payload into an Android notification. They choose the
 * notification channel from the sound and vibration settings, gate pushes by member state and
 * per-type user settings, compute a notification id, build the tap intent and add quick actions.
 * The channel id helper feeds both the builder and initNotificationChannel, so both see the same
 * id for the current settings. Push types are matched as strings such as "pm", "subscription" and
 * "rank". Most checks ignore case, but checkIfShowingNotificationByUserSettings compares exactly.
 * Several methods read the member and setting singletons, so their results depend on login and
 * settings state at the moment of the call.
 */
package soldelia.forum.gcm;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.NotificationCenterFragment;
import soldelia.forum.app.R;
import soldelia.forum.dto.PushPayload;
import soldelia.forum.dto.TConfigSmiliesWrapper;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TPushPm;
import soldelia.forum.dto.TPushRank;
import soldelia.forum.dto.TPushServer;
import soldelia.forum.ui.simple_webview.EmoticonManager;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.BadgeManager;
import soldelia.forum.util.ConfigSmiliesManager;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NumberUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

public class GcmNotificationUtil {

    /**
     * Extra key set to true in the PM tap intent, marking that the screen was opened from a push.
     */
    public final static String BUNDLE_KEY_FROMPUSH = "BUNDLE_KEY_FROMPUSH";

    /**
     * Key under which the RemoteInput reply text is stored for the quick quote action.
     */
    public final static String KEY_REMOTE_REPLY = "KEY_REMOTE_REPLY";

    /**
     * Offsets added to a random base in getPendingIntentServiceByAction, one per quick action.
     */
    public final static int GCM_REQUEST_CODE_POST_QUOTE = 1001;
    public final static int GCM_REQUEST_CODE_POST_REACTION_PUSH = 1002;
    public final static int GCM_REQUEST_CODE_POST_REACTION_GG = 1003;

    /**
     * Channel ids, one per combination of the sound and vibration settings;
     * initNotificationChannel also uses the id as the channel's visible name.
     */
    public final static String CHANNEL_ID_DEFAULT = "channel_default";
    public final static String CHANNEL_ID_SOUND = "channel_sound";
    public final static String CHANNEL_ID_VIBRATE = "channel_vibrate";
    public final static String CHANNEL_ID_SILENT = "channel_silent";

    /**
     * Creates the channel for the current settings with high importance. Creating a channel whose
     * id already exists does not add a second channel.
     */
    @TargetApi(26)
    public static void initNotificationChannel(@NonNull Context context, NotificationManager notificationManager) {
        if (context == null || notificationManager == null) return;

        String channelId = getNotificationChannelId(context);
        NotificationChannel channel = new NotificationChannel(channelId, channelId, android.app.NotificationManager.IMPORTANCE_HIGH);
        // The user's choices are applied before creation, since an app cannot change a channel's
        // sound or vibration after it is created.
        channel = AppUtil.setupNotificationChannelWithUserSettings(context, channel);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Returns the default channel unless running on API 26 or higher with at least one of sound
     * and vibration off. Both on gives channel_default; sound on and vibration off gives
     * channel_sound; sound off and vibration on gives channel_vibrate; both off gives
     * channel_silent. Below API 26 the result is always channel_default.
     */
    public static String getNotificationChannelId(@NonNull Context context) {
        String channelId = CHANNEL_ID_DEFAULT;
        boolean isSoundEnabled = SettingManager.getInstance(context).isNotificationSoundEnabled();
        boolean isVibrateEnabled = SettingManager.getInstance(context).isNotificationVibrationEnabled();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !(isSoundEnabled && isVibrateEnabled)) {
            if (isSoundEnabled) {
                channelId = CHANNEL_ID_SOUND;
            } else if (isVibrateEnabled) {
                channelId = CHANNEL_ID_VIBRATE;
            } else {
                channelId = CHANNEL_ID_SILENT;
            }
        }

        return channelId;
    }

    /**
     * Builds a PendingIntent that starts NotificationIntentService with the action, the
     * notification id and the payload as extras. The request code is a random number below 543254
     * plus the action's offset. For example, a base of 200000 gives 201001 for a quote. A fresh
     * code per call usually keeps FLAG_UPDATE_CURRENT from replacing the extras of another
     * notification's action. An unknown action gets no offset.
     */
    public static PendingIntent getPendingIntentServiceByAction(@NonNull Context context, int msgId, PushPayload pushPayload, String regulerAction) {
        int requestCode = new Random().nextInt(543254);
        if ("INTENT_ACTION_POST_QUOTE".equals(regulerAction)) {
            requestCode += GCM_REQUEST_CODE_POST_QUOTE;
        } else if ("INTENT_ACTION_POST_REACTION_PUSH".equals(regulerAction)) {
            requestCode += GCM_REQUEST_CODE_POST_REACTION_PUSH;
        } else if ("INTENT_ACTION_POST_REACTION_GG".equals(regulerAction)) {
            requestCode += GCM_REQUEST_CODE_POST_REACTION_GG;
        }

        Intent replyIntent = new Intent(context, NotificationIntentService.class);
        replyIntent.setAction(regulerAction);
        replyIntent.putExtra("INTENT_KEY_NOTIFICATION_MSG_ID", msgId);
        replyIntent.putExtra("INTENT_KEY_NOTIFICATION_PAYLOAD", pushPayload);
        return PendingIntent.getService(context.getApplicationContext(), requestCode, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Adds quick actions only when AppUtil.isDiscussApp() holds, a member is logged in and the
     * type is "subscription". The actions, in order, are a quote action with inline text input and
     * generated replies, then the reaction-push action, then the reaction-GG action. In any other
     * case the builder is returned unchanged. The builder is changed in place and also returned.
     */
    public static NotificationCompat.Builder addActionsByPushType(@NonNull Context context, @NonNull NotificationCompat.Builder notificationBuilder, int msgId, PushPayload pushPayload) {
        if (context == null || pushPayload == null || pushPayload.getServer() == null) return notificationBuilder;

        boolean isLogin = MemberManager.getInstance(context).isLogin();
        TPushServer server = pushPayload.getServer();

        if (AppUtil.isDiscussApp() && isLogin && ("subscription".equalsIgnoreCase(server.getType()))) {
            String replyLabel = context.getString(R.string.xd_quickReply_pleaseEnterMessage);
            RemoteInput remoteInput = new RemoteInput.Builder(KEY_REMOTE_REPLY).setLabel(replyLabel).build();
            NotificationCompat.Action quotePostAction =
                    new NotificationCompat.Action.Builder(R.drawable.push_quote,
                            context.getString(R.string.xd_push_action_post_quote),
                            getPendingIntentServiceByAction(context, msgId, pushPayload, "INTENT_ACTION_POST_QUOTE"))
                            .addRemoteInput(remoteInput)
                            .setAllowGeneratedReplies(true)
                            .build();

            notificationBuilder.addAction(quotePostAction);

            NotificationCompat.Action linkGGForumAction;
            // The variable is reused for both reactions; addAction has already taken the first
            // before it is reassigned.
            linkGGForumAction = new NotificationCompat.Action.Builder(R.drawable.push_thumb_up, context.getString(R.string.xd_push_action_forum_reaction_push), getPendingIntentServiceByAction(context, msgId, pushPayload, "INTENT_ACTION_POST_REACTION_PUSH")).build();
            notificationBuilder.addAction(linkGGForumAction);

            linkGGForumAction = new NotificationCompat.Action.Builder(R.drawable.push_thumb_down, context.getString(R.string.xd_push_action_forum_reaction_gg), getPendingIntentServiceByAction(context, msgId, pushPayload, "INTENT_ACTION_POST_REACTION_GG")).build();
            notificationBuilder.addAction(linkGGForumAction);
        }

        return notificationBuilder;
    }

    /**
     * Decodes the app icon resource chosen by AppUtil into a new Bitmap on each call.
     */
    public static Bitmap getDefaultLargeIcon(@NonNull Context context) {
        return BitmapFactory.decodeResource(context.getResources(), AppUtil.getDefaultAppIcon());
    }

    /**
     * Uses the notification logo from API 21 (LOLLIPOP) on, and the small launcher icon below
     * that.
     */
    public static int getSmallIcon() {
        int smallIcon = R.drawable.ic_launcher_small;

        final int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.logo_notification;
        }

        return smallIcon;
    }

    /**
     * Does nothing for the "silent" type or a null argument. For a logged-in member it either
     * raises the launcher badge or reloads the member info, depending on AppUtil.isUwantsApp().
     * For the badge, a count of zero or less becomes 1 (0 gives 1, 3 stays 3). The notification
     * center event is then posted whether or not anyone is logged in. Exceptions are logged and
     * swallowed.
     */
    public static void notifyToUpdateApp(Context ctx, TPushServer server) {
        if (ctx == null || server == null) return ;
        try {
            if ("silent".equals(server.getType())) return ;

            if (MemberManager.getInstance(ctx).isLogin()) {
                TUtil.log("GcmNotificationUtil", ">>> getNotification() Push request to update my info...");
                if (AppUtil.isUwantsApp()) {
                    int count = BadgeManager.getBadgeCount(ctx);
                    count = count<=0?1:count;
                    BadgeManager.updateOutsideBadge(ctx,count);
                }else{
                    MyInfoManager.getInstance(ctx).reload(ctx, null, "GcmNotificationUtil");
                }
            }
            EventBus.getDefault().post(new NotificationCenterFragment.UpdateNotificationCenterActionMsg(("GcmNotificationUtil")));
        } catch (Exception e) {
            TUtil.printException(e);
        }
    }

    public static int getMsgIdByPayload(@NonNull Context context, @NonNull Bundle gcmPayloadBundle, @NonNull TPushServer pushServer) {
        // The default id is the current time cast to int. The cast keeps only the low 32 bits, so
        // the value may be negative, and unrelated pushes rarely share an id.
        int msgId = (int)System.currentTimeMillis();
        if ("subscription".equalsIgnoreCase(pushServer.getType())) {
            String tid = null;
            try {
                String url = pushServer.getUrl();
                // Scans every key=value pair that follows "?" or "&" in the URL and keeps the last
                // "tid" value. That value is cut at its first "#" if the "#" is past the first
                // character. For "?tid=123#p4&page=2" the tid is "123" and the id becomes 123. A
                // missing or non-numeric tid keeps the time-based id.
                Pattern regex = Pattern.compile("[\\?&]([^&=]+)=([^&=]+)");
                Matcher matcher = regex.matcher(url);
                while(matcher.find()){
                    if(matcher.groupCount() == 2) {
                        String key = matcher.group(1);
                        String value = matcher.group(2);

                        // Only need the parameter for tid value
                        if ("tid".equalsIgnoreCase(key)) {
                            tid = value;

                            int index = tid.indexOf("#");
                            if (index > 0)
                                tid = tid.substring(0, index);
                        }
                    }
                }
            } catch (Exception e) {
                TUtil.printException(e);
            }
            msgId = NumberUtil.parseInt(tid, msgId);

        } else if ("pm".equalsIgnoreCase(pushServer.getType())) {
            // For a PM, the bundle's "collapse_key" entry is parsed first, with null or empty read
            // as zero. If that gives zero or less, the PM id is used, with a null or empty PM id
            // read as 0.
            if (gcmPayloadBundle != null) {
                msgId = NumberUtil.parseInt(TUtil.NullEmpty2zero(gcmPayloadBundle.getString("collapse_key")), 0);
            }

            // GCM has no "collapse_key", use pmid as collapse_key instead
            if (msgId <= 0 && pushServer.getPm() != null) {
                msgId = Integer.parseInt(TUtil.NullEmpty2zero(pushServer.getPm().getPmId()));
            }
        } else if ("rank".equalsIgnoreCase(pushServer.getType())) {
            if (pushServer.getRank() != null) {
                // A rank push uses the rank tid, so a newer rank push for the same thread replaces
                // the older notification.
                msgId = NumberUtil.parseInt(pushServer.getRank().getTid(), msgId);
            }
        } else if ("new_fan".equalsIgnoreCase(pushServer.getType())) {
            // Every new_fan push shares the fixed id 13610, so each one replaces the one before.
            msgId = 13610;
        }

        return msgId;
    }

    /**
     * Check whether the push type is allowed for the current member
     * @param context The context resource
     * @param pushServer The server part of the push payload
     * @return true if this push type may be handled for the current member, false otherwise
     */
    public static boolean checkIfPushNotificationIsAllowedByType(@NonNull Context context, @NonNull TPushServer pushServer) {
        boolean isAllowed = true;

        // A PM is allowed only when the logged-in member's uid equals the PM's recipient id; a PM
        // without pm data passes. The listed member-only types are allowed only while logged in.
        // Every other type, including a null or unknown one, is allowed.
        if ("pm".equalsIgnoreCase(pushServer.getType())) {
            TPushPm pushPmServer = pushServer.getPm();
            if (pushPmServer != null) {
                TMember me = MemberManager.getInstance(context).getMember();
                if (me == null || me.getUid() == null || !me.getUid().equals(pushPmServer.getToId())) {
                    TUtil.logError("GCM", String.format("This PM message is not for this member, ignore action!"));
                    isAllowed = false;
                }
            }
        } else if ("subscription".equalsIgnoreCase(pushServer.getType()) ||
                "quote".equalsIgnoreCase(pushServer.getType()) ||
                "rank".equalsIgnoreCase(pushServer.getType()) ||
                "follow".equalsIgnoreCase(pushServer.getType()) ||
                "new_fan".equalsIgnoreCase(pushServer.getType()) ||
                "gift".equalsIgnoreCase(pushServer.getType()) ||
                "tag_user".equalsIgnoreCase(pushServer.getType())) {
            if (!MemberManager.getInstance(context).isLogin()) {
                TUtil.logError("GCM", String.format("Push[%s] Member is not logged in yet, ignore action!", pushServer.getType()));
                isAllowed = false;
            }
        }

        TUtil.log(
                "GcmNotificationUtil",
                String.format(
                        "checkIfPushNotificationIsAllowedByType(%s) isAllowed: %s",
                        pushServer.getType(),
                        isAllowed
                )
        );

        return isAllowed;
    }


    /**
     * Check GCM payload contents against current user settings
     * @param context The context resource
     * @return true if current notification is allowed to be shown under user's settings to this app, false otherwise
     */
    public static boolean checkIfShowingNotificationByUserSettings(@NonNull Context context, @NonNull PushPayload payload) {
        boolean isShowing = true;
        String pushType = null;

        // Each listed type is blocked when its setting is off: pm with PM, subscription with FAV,
        // marketing with REC, rank with ACHIEVEMENT, and the rest by matching name. Types are
        // compared with equals, so only the exact lowercase strings can be blocked. Unlisted types
        // such as "live", and payloads without a server part, are always shown.
        TPushServer server = payload.getServer();
        if (server != null) {
            pushType = server.getType();
            if (("pm".equals(pushType) && !SettingManager.getInstance(context).isNotificationEnabled("NOTIFICATION_TYPE_PM")) ||
                ("subscription".equals(pushType) && !SettingManager.getInstance(context).isNotificationEnabled("NOTIFICATION_TYPE_FAV")) ||
                ("marketing".equals(pushType) && !SettingManager.getInstance(context).isNotificationEnabled("NOTIFICATION_TYPE_REC")) ||
                ("rank".equals(pushType) && !SettingManager.getInstance(context).isNotificationEnabled("NOTIFICATION_TYPE_ACHIEVEMENT")) ||
                ("follow".equals(pushType) && !SettingManager.getInstance(context).isNotificationEnabled("NOTIFICATION_TYPE_FOLLOW")) ||
                ("quote".equals(pushType) && !SettingManager.getInstance(context).isNotificationEnabled("NOTIFICATION_TYPE_QUOTE")) ||
                ("new_fan".equals(pushType) && !SettingManager.getInstance(context).isNotificationEnabled("NOTIFICATION_TYPE_NEW_FAN")) ||
                ("gift".equals(pushType) && !SettingManager.getInstance(context).isNotificationEnabled("NOTIFICATION_TYPE_GIFT")) ||
                ("tag_user".equals(pushType) && !SettingManager.getInstance(context).isNotificationEnabled("NOTIFICATION_TYPE_TAG_USER"))
            )
                isShowing = false;
        }

        TUtil.log(
                "GcmNotificationUtil",
                String.format(
                        "checkIfShowingNotificationByUserSettings(%s) show: %s",
                        pushType,
                        isShowing
                )
        );

        return isShowing;
    }

    public static Intent createIntentByPushPayload(@NonNull Context context, @NonNull PushPayload payload) {
        // The ContentActivity intent with clear-top, single-top and new-task flags is built first,
        // so even a payload without a server part yields an intent that only carries those flags.
        Intent intentContentActivity = new Intent(context, ContentActivity.class);
        intentContentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        if (context == null || payload == null || payload.getServer() == null) return intentContentActivity;

        TPushServer pushServer = payload.getServer();
        // The launch type extra is added before the type-specific data. A "browser" push later
        // replaces the whole intent with an ACTION_VIEW for its URL, so that extra and the UTM
        // string are lost for that type.
        intentContentActivity.putExtra("ARGS_LAUNCH_TYPE", getPushLaunchType(pushServer));

        Bundle bundle = new Bundle();
        String utmParam = "";
        // The UTM string drops its first character and gains a trailing "&"; for example
        // "?utm_source=push" becomes "utm_source=push&". A null or empty value stays "".
        if (pushServer.getUtm() != null && !pushServer.getUtm().isEmpty()) {
            utmParam = pushServer.getUtm().substring(1) + "&";
        }

        // A PM opens internal:view_pm with the PM id, the inbox folder, the announcement, the
        // from-push flag and the UTM string. A rank push opens a rank landing URI built from tid
        // and ranking. Any other type with a URL opens that URL.
        if ("pm".equalsIgnoreCase(pushServer.getType()) && pushServer.getPm() != null) {
            TPushPm pm_ = pushServer.getPm();
            bundle.putString("pmid", pm_.getPmId());
            bundle.putString("folder", "inbox");
            bundle.putString("announce", pm_.getAnnouncement());
            bundle.putBoolean(BUNDLE_KEY_FROMPUSH, true);
            bundle.putString("BUNDLE_KEY_UTM_PARAM", utmParam);
            intentContentActivity.putExtras(bundle);
            intentContentActivity.setData(Uri.parse("internal:view_pm"));
        } else if ("rank".equalsIgnoreCase(pushServer.getType()) && pushServer.getRank() != null) {
            TPushRank rank_ = pushServer.getRank();
            if (rank_ != null) {
                bundle.putString("KEY_BUNDLE_GA_FROM", "push");
                intentContentActivity.putExtras(bundle);
                intentContentActivity.setData(Uri.parse(String.format("%s?landing=rank&tid=%s&ranking=%s%s", "http://www.forum.example/", rank_.getTid(), rank_.getRanking(), utmParam)));
            }
        } else if (AppUtil.isValidStr(pushServer.getUrl())) {
            // Open in default browser
            if ("browser".equalsIgnoreCase(pushServer.getType())) {
                intentContentActivity = new Intent(Intent.ACTION_VIEW, Uri.parse(pushServer.getUrl()));
                intentContentActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            } else {
                // pass the UTM param to ContentActivity
                intentContentActivity.putExtra("BUNDLE_KEY_UTM_PARAM", utmParam);
                intentContentActivity.setData(Uri.parse(pushServer.getUrl()));
            }
        }

        // The message id extra is added after the type-specific branch, so it also reaches the
        // browser intent.
        if (AppUtil.isValidStr(pushServer.getMessageId())) {
            intentContentActivity.putExtra("push_message_id", pushServer.getMessageId());
        }

        // Sync smilies config and download emoticons for redeem item links
        if (AppUtil.isDiscussApp() && AppUtil.isValidStr(pushServer.getUrl())) {
            Uri uri = Uri.parse(pushServer.getUrl());
            boolean needDownload = false;
            if (uri.getPath().contains("my.php")) {
                String query = uri.getQuery();
                Bundle bundle1 = null;
                if (query != null && !query.isEmpty()) {
                    bundle1 = new Bundle();
                    // Query pieces are split on "&" and then "="; a piece with no "=" is skipped,
                    // so for "item=redeem_1&x" only item is kept.
                    String[] pieces = query.split("&");
                    for (String piece : pieces) {
                        String[] kv_array = piece.split("=");
                        if (kv_array != null && kv_array.length >= 2) {
                            bundle1.putString(kv_array[0], kv_array[1]);
                        }
                    }
                }

                if (bundle1 != null && bundle1.containsKey("item")) {
                    String item = bundle1.getString("item");
                    needDownload = item != null && item.contains("redeem");
                }
            }

            if (needDownload) {
                ConfigSmiliesManager.sync(context, new ConfigSmiliesManager.Callbacks() {
                    @Override
                    public void onConfigSmiliesFinished(boolean isSuccess, TConfigSmiliesWrapper result, VolleyError volleyError) {
                        EmoticonManager.downloadEmoticon(context, ConfigSmiliesManager.getAllSmiliesList(context));
                    }
                });
            }
        }

        return intentContentActivity;
    }

    /**
     * Maps a push type, ignoring case, to the launch type string stored in the tap intent; for
     * example "follow" gives "following_new_topic_push". A null server, a null type or an unlisted
     * type gives the empty string.
     */
    public static String getPushLaunchType(TPushServer server) {
        String pushType = "";
        if (server != null && server.getType() != null) {
            String serverType = TUtil.Null2Str(server.getType());
            if ("subscription".equalsIgnoreCase(serverType)) {
                pushType = "subscription_push";
            } else if ("marketing".equalsIgnoreCase(serverType)) {
                pushType = "marketing_push";
            } else if ("vote".equalsIgnoreCase(serverType)) {
                pushType = "vote_push";
            } else if ("new_fan".equalsIgnoreCase(serverType)) {
                pushType = "new_fan_push";
            } else if ("pm".equalsIgnoreCase(serverType)) {
                pushType = "pm_push";
            } else if ("rank".equalsIgnoreCase(serverType)) {
                pushType = "rank_push";
            } else if ("quote".equalsIgnoreCase(serverType)) {
                pushType = "quote_push";
            } else if ("follow".equalsIgnoreCase(serverType)) {
                pushType = "following_new_topic_push";
            } else if ("live".equalsIgnoreCase(serverType)) {
                pushType = "live_video_push";
            } else if ("gift".equalsIgnoreCase(serverType)) {
                pushType = "gift_push";
            } else if ("tag_user".equalsIgnoreCase(serverType)) {
                pushType = "tag_user_push";
            }
        }

        TUtil.log("GcmNotificationUtil", String.format("getPushLaunchType: %s", pushType));
        return pushType;
    }
}
