/*
 * Sets up OneSignal push delivery and reports the device's push token to the forum server, through
 * a single shared instance that getInstance creates lazily. The constructor checks for Google Play
 * services, starts OneSignal with an open handler, and applies the stored sound, vibration and
 * subscription settings. If isGMS is false, every method that would touch OneSignal only logs and
 * returns. registerToken schedules mGetToken, which asks OneSignal for the player id and device
 * token, sends the tags and posts the token through TPhoneService. After five empty tokens it
 * falls back to fetching an FCM token on a background thread.
 */
package soldelia.forum.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import java.io.IOException;

import soldelia.forum.app.BaseApplication;
import soldelia.forum.dto.PushPayload;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.Feature;
import soldelia.forum.util.GsonHelper;
import soldelia.forum.util.HuaweiHmsSdkUtil;
import soldelia.forum.util.IConstant;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.MyInfoManager;
import soldelia.forum.util.NWUuidManager;
import soldelia.forum.util.PrefUtil;
import soldelia.forum.util.SettingManager;
import soldelia.forum.util.TUtil;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ForumHelper;

public class GcmOneSignalManager {

    static final String TAG = "GcmOneSignalManager";
    /**
     * Filled once by getInstance; only the Context from the first call is used, later ones are
     * ignored.
     */
    public static GcmOneSignalManager _instance;

    public Context mContext;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the instance, so the
     * first getInstance call must run on a thread with a Looper, normally the main thread.
     */
    public Handler mHandler = new Handler();
    /**
     * Counts consecutive empty device tokens seen by mGetToken; registerToken resets it to 0 and a
     * non-empty token resets it again.
     */
    public int mTokenRetries = 0;
    /**
     * Set by the OneSignal ids callback and read by both token-reporting paths; it stays null
     * until OneSignal answers, so the background FCM path may report an empty player id.
     */
    public String mPlayerId = null;

    /**
     * Preferences key holding the persisted random group number; a missing value reads as -1.
     */
    public static final String PREF_KEY_PUSH_RANDOM_GROUP_ID = "PREF_KEY_PUSH_RANDOM_GROUP_ID";
    /**
     * Decided once in the constructor; when false, OneSignal is never initialised, so each
     * OneSignal-facing method checks it first.
     */
    public boolean isGMS = true;

    public GcmOneSignalManager(@NonNull Context context) {
        // The check still runs despite the annotation, because callers are not forced to honour
        // it.
        if (context == null) {
            throw new IllegalStateException("GcmOneSignalManager init data cannot be empty");
        } else {
            // Keeps the application context, so the long-lived singleton does not hold on to an
            // Activity.
            mContext = context.getApplicationContext();
            isGMS = NWUuidManager.isGmsDevice(mContext);
            // Returning here leaves OneSignal uninitialised; isGMS being false keeps later calls
            // from reaching it.
            if (!isGMS) {
                showErrorMsgForGooglelessDevice();
                return;
            } else {
                if (TUtil.isDebugging()) {
                    OneSignal.setLogLevel(OneSignal.LOG_LEVEL.DEBUG, OneSignal.LOG_LEVEL.WARN);
                }

                try {
                    // Newly arriving notifications are shown as system notifications even while
                    // the app is in the foreground, and taps are routed to
                    // CustomNotificationOpenedHandler.
                    OneSignal.startInit(mContext)
                            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                            .setNotificationOpenedHandler(new CustomNotificationOpenedHandler())
                            .init();

                    enableSound(SettingManager.getInstance(mContext).isNotificationSoundEnabled());
                    enableVibration(SettingManager.getInstance(mContext).isNotificationVibrationEnabled());

                    // With subscription push enabled, the device stays subscribed all the time,
                    // and the recommendation preference is sent instead as the "market" tag in
                    // addBasicTags.
                    if (Feature.ENABLE_ONESIGNAL_SUBSCRIPTION_PUSH) {
                        enableNotification(true);
                    } else {
                        enableNotification(SettingManager.getInstance(mContext).isNotificationEnabled("NOTIFICATION_TYPE_REC"));
                    }

                } catch (Exception e) {
                    // Init errors are only logged, so the constructor finishes and getInstance
                    // still returns an instance, though OneSignal may be half configured.
                    TUtil.printException(e);
                }
            }
        }
    }

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized GcmOneSignalManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new GcmOneSignalManager(context);
        }
        return _instance;
    }

    public void addBasicTags() {
        TUtil.log(TAG, "addBasicTags()");
        // A null context means there is nothing to read the UUID or members from, so no tags are
        // sent.
        if (mContext == null) return;

        if (!isGMS) {
            showErrorMsgForGooglelessDevice();
            return;
        }

        String uuid = NWUuidManager.getUUID(mContext);
        TMember loginMember = MemberManager.getInstance(mContext).getMember();
        TMember memberInfo = MyInfoManager.getInstance(mContext).getMemberInfo();

        JSONObject tags = new JSONObject();
        try {
            if (uuid != null) {
                tags.put("uuid", uuid);
            }
            // When no member is logged in, uid is still sent as an empty string, so the key is
            // always part of the batch.
            if (loginMember != null && loginMember.getUid() != null) {
                tags.put("uid", loginMember.getUid());
            } else {
                tags.put("uid", "");
            }
            if (IConstant.APP_VERSION != null) {
                tags.put("app_version", IConstant.APP_VERSION);
            }
            // Reads the persisted group or creates it on first use, so this tag stays the same
            // across launches.
            tags.put("random_group", getTagRandomGroupId());
            // The three do-not-disturb values are only sent when profile info is cached locally.
            if (memberInfo != null) {
                tags.put("dnd_status", memberInfo.getDndStatus());
                tags.put("dnd_starttime", memberInfo.getDndStartTime());
                tags.put("dnd_endtime", memberInfo.getDndEndTime());
            }
            if (Feature.ENABLE_ONESIGNAL_SUBSCRIPTION_PUSH) {
                boolean isThreadPushOn = SettingManager.getInstance(mContext).isNotificationEnabled("NOTIFICATION_TYPE_REC");
                String val = "0";
                // "0" when the recommendation preference is on and "2" when it is off.
                if (!isThreadPushOn) {
                    val = "2";
                }
                tags.put("market", val);
            }
        } catch (JSONException e) {
            TUtil.printException(e);
        }
        // If a put threw above, the tags added before it are still sent in this batch.
        OneSignal.sendTags(tags);
    }

    // [ OneSignal Tag manipulation ]
    public void enableNotification(boolean enabled) {
        // Same guard as in the other OneSignal setters: without Google Play services, only an
        // error is logged.
        if (!isGMS) {
            showErrorMsgForGooglelessDevice();
            return;
        }

        // Switches the whole OneSignal subscription for this device, not a single notification
        // type.
        OneSignal.setSubscription(enabled);
        String msg = String.format("enableNotification(%s)", enabled);
        TUtil.log(TAG, msg);
    }

    public void enableVibration(boolean enabled) {
        if (!isGMS) {
            showErrorMsgForGooglelessDevice();
            return;
        }

        OneSignal.enableVibrate(enabled);
        String msg = String.format("enableVibrate(%s)", enabled);
        TUtil.log(TAG, msg);
    }

    public void enableSound(boolean enabled) {
        if (!isGMS) {
            showErrorMsgForGooglelessDevice();
            return;
        }

        OneSignal.enableSound(enabled);
        String msg = String.format("enableSound(%s)", enabled);
        TUtil.log(TAG, msg);
    }

    /**
     * Returns a number in 0..5 that is made once per install and then kept in preferences.
     */
    public int getTagRandomGroupId() {
        int nRandom = PrefUtil.getInt(mContext, PREF_KEY_PUSH_RANDOM_GROUP_ID, -1);

        // A stored value of -1 (the default) means no group has been generated yet.
        if (nRandom < 0) {
            // The current epoch millis modulo 6; for example, a clock reading ending in ...1003
            // gives 1003 % 6 = 1, and 1 is then saved.
            nRandom = (int) (System.currentTimeMillis() % 6);
            PrefUtil.setInt(mContext, PREF_KEY_PUSH_RANDOM_GROUP_ID, nRandom);
            String msg = String.format("genTagRandomGroupId saved: %d", nRandom);
            TUtil.log(TAG, msg);
        }

        String msg = String.format("getTagRandomGroupId: %d", nRandom);
        TUtil.log(TAG, msg);

        return nRandom;
    }

    public void registerToken() {
        // A new registration restarts the count, so it gets the full five OneSignal attempts
        // before the FCM fallback.
        mTokenRetries = 0;
        if (mContext != null) {
            String adTrackingId = NWUuidManager.getAdTrackingId(mContext);
        }
        // Clears any pending run first, so repeated calls do not stack several token lookups.
        mHandler.removeCallbacks(mGetToken);
        // Waits three seconds before the first lookup.
        mHandler.postDelayed(mGetToken, 3000);
    }

    /**
     * One token lookup attempt; on an empty token it reposts itself on mHandler every two seconds
     * until the retry limit.
     */
    public final Runnable mGetToken = new Runnable() {
        @Override
        public void run() {
            // Huawei devices take the HMS token path, and this check comes before the isGMS guard.
            if (NWUuidManager.isHuaweiDevice(mContext)) {
                TUtil.logError(TAG, "It is a Huawei googleless device! Skip GCM/FCM regToken process...");
                HuaweiHmsSdkUtil.getPushToken(mContext);
                return;
            }

            if (!isGMS) {
                showErrorMsgForGooglelessDevice();
                return;
            }

            try {
                // The result arrives asynchronously in the callback below, which does all further
                // work.
                OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
                    @Override
                    public void idsAvailable(String playerId, String deviceToken) {
                        String advertisingId = NWUuidManager.getAdTrackingId(mContext);
                        mPlayerId = playerId;
                        // Tags are sent on every callback, even when the device token is still
                        // empty.
                        addBasicTags();
                        if (!TextUtils.isEmpty(deviceToken)) {
                            if (mContext != null
                                    && !(TextUtils.isEmpty(deviceToken) && TextUtils.isEmpty(advertisingId) && TextUtils.isEmpty(mPlayerId))) {
                                // The response listener does nothing; failures go to
                                // ToastErrorListener, and null values become strings through
                                // Null2Str.
                                TPhoneService.newInstance(GcmOneSignalManager.this).logToken(
                                        new Response.Listener<TStatusWrapper>() {
                                            @Override
                                            public void onResponse(TStatusWrapper response) {
                                            }
                                        },
                                        new ToastErrorListener(mContext),
                                        TUtil.Null2Str(deviceToken),
                                        TUtil.Null2Str(advertisingId),
                                        TUtil.Null2Str(mPlayerId));
                            } else {
                                TUtil.logError(TAG, "fireLogToken empty input, ignore further actions!");
                            }
                            // A usable token ends the retry cycle.
                            mTokenRetries = 0;
                        } else {
                            // Trace: each empty token adds one; at counts 1 to 4 the lookup runs
                            // again two seconds later, so five callbacks in all. The fifth one
                            // (count 5) starts the direct FCM registration once, and higher counts
                            // do nothing more.
                            mTokenRetries++;
                            if (mTokenRetries < 5) {
                                mHandler.postDelayed(mGetToken, 2000);
                            } else if (mTokenRetries == 5) {
                                registerGCMInBackground();
                            }
                        }
                        String msg = String.format(
                                "mGetToken deviceToken = %s, advertisingId: %s, OneSignal PlayerID: %s, retry: %s",
                                deviceToken, advertisingId, mPlayerId, mTokenRetries);
                    }
                });
            } catch (Exception e) {
                TUtil.printException(e);

                // If OneSignal throws when asked for ids, the code skips the retries and goes
                // straight to the FCM fallback.
                registerGCMInBackground();
            }
        }
    };

    /**
     * Gets an FCM token directly and reports it like mGetToken does; it runs on its own thread
     * because the Firebase getToken call blocks.
     */
    public void registerGCMInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uses the application-wide context here, while the ad id and the reporting below
                // still use mContext.
                final Context appContext = BaseApplication.getAppContext();
                if (appContext != null) {

                    String sender_id = null;
                    try {
                        ApplicationInfo ai = appContext.getPackageManager().getApplicationInfo(
                                appContext.getPackageName(),
                                PackageManager.GET_META_DATA);
                        // The sender id comes from the manifest meta-data entry; a missing
                        // metaData bundle throws here, and the catch below handles it.
                        sender_id = ai.metaData.getString("onesignal_google_project_number");

                        // Drops the first four characters when the value is longer than four; for
                        // example, a 10-character value keeps its last 6 characters.
                        if (sender_id != null && sender_id.length() > 4) {
                            sender_id = sender_id.substring(4);
                        }
                    } catch (Throwable t) {
                        TUtil.printThrowable(t);
                    }
                    // If there is no usable meta-data value, the built-in constant is used as the
                    // sender id.
                    if (TextUtils.isEmpty(sender_id)) {
                        TUtil.log(TAG, "No Google Sender ID was found from the ApplicationInfo, use default sender id.");
                        sender_id = "YOUR_GOOGLE_SENDER_ID";
                    }

                    ForumHelper.logTuConcat(">>> Google sender_id: ", sender_id, TAG);

                    // At most five passes: an offline pass sleeps ten seconds, an IOException or a
                    // null token moves straight to the next pass, and success or any other error
                    // ends the thread.
                    for (int i = 0; i < 5; i++) {
                        if (AppUtil.isNetworkAvailable(appContext)) {
                            try {
                                String token = FirebaseInstanceId.getInstance().getToken(sender_id, FirebaseMessaging.INSTANCE_ID_SCOPE);
                                String msg = String.format(">>> Device FCM registered, Registration ID = %s, OneSignal PlayerID: %s", token, mPlayerId);
                                TUtil.log(TAG, msg);

                                // A null token falls through, and the loop tries again.
                                if (token != null) {
                                    String advertisingId = NWUuidManager.getAdTrackingId(mContext);
                                    if (mContext != null
                                            && !(TextUtils.isEmpty(token) && TextUtils.isEmpty(advertisingId) && TextUtils.isEmpty(mPlayerId))) {
                                        TPhoneService.newInstance(GcmOneSignalManager.this).logToken(
                                                new Response.Listener<TStatusWrapper>() {
                                                    @Override
                                                    public void onResponse(TStatusWrapper response) {
                                                    }
                                                },
                                                new ToastErrorListener(mContext),
                                                TUtil.Null2Str(token),
                                                TUtil.Null2Str(advertisingId),
                                                TUtil.Null2Str(mPlayerId));
                                    } else {
                                        TUtil.logError(TAG, "fireLogToken empty input, ignore further actions!");
                                    }
                                    // Stops after the first non-null token, whether or not it was
                                    // reported.
                                    return;
                                }
                            } catch (IOException ex) {
                                // IOException is treated as worth retrying, so the loop goes on
                                // without a pause.
                                TUtil.printException(ex);
                            } catch (Throwable t) {
                                String errMsg = String.format("Error Getting Google Registration ID, errMsg[%s]",
                                        t.getMessage());
                                TUtil.logError(TAG, errMsg);
                                TUtil.printThrowable(t);
                                // Any other error ends all attempts at once.
                                return;
                            }
                        } else {
                            TUtil.logError(TAG, ">>> registerGCMInBackground() no network is detected! Trying again in 10 seconds...");
                            try {
                                // An interruption is ignored, and the pass ends as if the sleep
                                // had finished.
                                Thread.sleep(10000);
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Only logs; every OneSignal-facing method calls it when isGMS is false.
     */
    public final void showErrorMsgForGooglelessDevice() {
        Log.e(TAG, "This device does not support Google Play Service! Ignore action for OneSignal!");
    }

    /**
     * An inner class, so it can read and refill the outer mContext when a notification is tapped.
     */
    public class CustomNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            // The "data" field of the additional data holds the app's PushPayload as a JSON
            // string.
            JSONObject additionalData = result.notification.payload.additionalData;
            OSNotificationAction.ActionType actionType = result.action.type;
            boolean isActive = result.notification.isAppInFocus;
            String groupMessage = result.notification.payload.groupMessage;

            String additionalDataStr = "";
            String payload = null;
            try {
                if (additionalData != null) {
                    additionalDataStr = additionalData.toString();
                    // getString throws if "data" is missing; the Throwable catch below catches it,
                    // so no activity is opened.
                    payload = additionalData.getString("data");
                }

                String msg = String.format(
                        "notificationOpened() message: %s\n" +
                                "additionalData: %s\n" +
                                "isActive: %s",
                        groupMessage,
                        additionalDataStr,
                        isActive);

                if (payload != null) {
                    PushPayload pushPayload = GsonHelper.getGson().fromJson(payload, PushPayload.class);
                    TUtil.log(TAG, "notificationOpened() payload = " +
                            GsonHelper.getGson().toJson(pushPayload));

                    // Falls back to the application context if the field was never set.
                    if (mContext == null) {
                        mContext = BaseApplication.getAppContext();
                        String msg2 = String.format("startActivityByPayload() get application context");
                        TUtil.log(TAG, msg2);
                    }
                    // A payload that Gson turns into null is ignored; otherwise
                    // GcmNotificationUtil maps it to the screen to open.
                    if (mContext != null && pushPayload != null) {
                        Intent intent = GcmNotificationUtil.createIntentByPushPayload(mContext, pushPayload);
                        mContext.startActivity(intent);
                    }
                }
            } catch (Throwable t) {
                TUtil.printThrowable(t);
            }
        }
    }
}
