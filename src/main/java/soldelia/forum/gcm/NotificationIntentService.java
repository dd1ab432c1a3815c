/*
 * Handles taps on the action buttons of forum push notifications on the IntentService worker
 * thread. onHandleIntent checks the network, drops repeated taps through per-action static
 * timestamps, then hands off to the quote-reply, reaction or image-share handler. The quote and
 * reaction handlers read the PushPayload and message id from the intent extras, take gid, fid and
 * tid from the push URL's query and pid from its fragment, log analytics, then call TPhoneService.
 * On Android 7.0 and later a quote fetches the quote text, joins it with the inline reply and
 * posts it, while older versions open PostReplyActivity instead. Network callbacks call
 * updateNotification, which re-posts under the same message id with a status line appended.
 */
package soldelia.forum.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.FileNotFoundException;

import soldelia.forum.app.PostReplyActivity;
import soldelia.forum.app.R;
import soldelia.forum.dto.Alert;
import soldelia.forum.dto.PushPayload;
import soldelia.forum.dto.TPushServer;
import soldelia.forum.dto.TQuoteWrapper;
import soldelia.forum.dto.TReplyPostWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.util.AppUtil;
import soldelia.forum.util.FabricHelper;
import soldelia.forum.util.ForumTreeManager;
import soldelia.forum.util.GAHelper;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.TUtil;
import soldelia.forum.util.VolleyErrorHelper;

import unnamed.ForumHelper;

public class NotificationIntentService extends IntentService {

    /**
     * Serves as the worker thread name through super(TAG), as the log tag, and as the log prefix
     * handed to TPhoneService in the reaction flow.
     */
    public static final String TAG = NotificationIntentService.class.getSimpleName();

    /**
     * The payload extra is read as a Serializable, the message id as an int that falls back to 0
     * when absent, and the file URI as a Parcelable Uri.
     */
    public static final String INTENT_KEY_NOTIFICATION_PAYLOAD  = "INTENT_KEY_NOTIFICATION_PAYLOAD";
    public static final String INTENT_KEY_NOTIFICATION_MSG_ID   = "INTENT_KEY_NOTIFICATION_MSG_ID";
    public static final String INTENT_KEY_FILE_URI              = "INTENT_KEY_FILE_URI";

    /**
     * onHandleIntent matches these actions, and PUSH and GG both go to handlePostReactionAction,
     * which maps GG to "dislike" and every other action to "like".
     */
    public static final String INTENT_ACTION_POST_REACTION_PUSH = "INTENT_ACTION_POST_REACTION_PUSH";
    public static final String INTENT_ACTION_POST_REACTION_GG   = "INTENT_ACTION_POST_REACTION_GG";
    public static final String INTENT_ACTION_POST_QUOTE         = "INTENT_ACTION_POST_QUOTE";
    public static final String INTENT_ACTION_SHARE_INTENT_IMAGE = "INTENT_ACTION_SHARE_INTENT_IMAGE";

    /**
     * Time in milliseconds of the last accepted tap for each action, kept static so it is shared
     * by every instance in the process. With taps at 5000, 5600 and 6100, the second is blocked
     * (600 < 1000) and does not move the stamp, so the third passes (1100 ≥ 1000).
     */
    public static long sLastClickActionPush = 0L;
    public static long sLastClickActionGG = 0L;
    public static long sLastClickActionPostQuote = 0L;

    /**
     * Toasts must be shown on the main thread, while onHandleIntent runs on the service's worker
     * thread, so UI work is posted through this handler.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    public NotificationIntentService() { super(TAG); }

    /**
     * Does nothing when the context is null.
     */
    public void cancelNotification(Context context, int notification_msgId) {
        if (context == null)
            return ;

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.cancel(notification_msgId);
        TUtil.logError(TAG, String.format("cancelNotification #%s DONE", notification_msgId));
    }

    /**
     * Collapses the notification shade so that a following toast or activity is visible.
     */
    public void dismissSystemNotificationPanel(Context context) {
        Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(it);
    }

    /**
     * Sends the finished reply text through replyPost. On success the server's status message is
     * appended to the notification. On error the notification is re-posted with no extra line, the
     * shade is closed and the Volley error is shown as a toast.
     */
    public final void fireApiPostQuote(final Context context, final int notification_msgId, final PushPayload payload,
                                   final String fid, final String tid, final String pid, final String msg) {
        try {
            TPhoneService.newInstance(this).replyPost(new Response.Listener<TReplyPostWrapper>() {
                @Override
                public void onResponse(TReplyPostWrapper response) {
                    String message = response.getStatus().getMessage();
                    updateNotificationAfterPostQuoteAction(context, message, notification_msgId, payload);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    final String errMsg = VolleyErrorHelper.getMessage(error, context);
                    TUtil.logError(TAG, String.format(">>> fireApiPostQuote [message: %s][tid: %s][pid: %s] FAILED !!! error: %s",
                                                    context, pid, tid, VolleyErrorHelper.getMessage(error, context)));
                    updateNotificationAfterPostQuoteAction(context, null, notification_msgId, payload);

                    dismissSystemNotificationPanel(context);

                    if (mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtil.showToastStatusMsg(context, errMsg, null);
                            }
                        });
                    }
                }
            }, null, tid, "", msg, false, fid, pid);
        } catch (FileNotFoundException e) {
            TUtil.printException(e);
            // The FileNotFoundException path shows a generic loading-failure toast and does not
            // re-post the notification.
            final String errMsg = context.getString(R.string.xd_general_dataLoadingFail);
            dismissSystemNotificationPanel(context);
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.showToastStatusMsg(context, errMsg, null);
                    }
                });
            }
        }
    }

    /**
     * Reached only for INTENT_ACTION_POST_QUOTE after onHandleIntent's network and double-tap
     * checks, with the application context.
     */
    public void handlePostQuoteAction(@NonNull final Context context, Intent intent) {
        if (context == null || intent == null)
            return ;

        // A missing extra gives 0, and that is the id later updateNotification calls re-post
        // under.
        final int notification_msgId = intent.getIntExtra(INTENT_KEY_NOTIFICATION_MSG_ID, 0);
        final PushPayload payload = (PushPayload) intent.getSerializableExtra(INTENT_KEY_NOTIFICATION_PAYLOAD);
        // Both server and alert are required because the URL and the title are read from them here
        // and again in updateNotification.
        if (payload == null || payload.getServer() == null || payload.getAlert() == null)
            return ;

        /** Check member login */
        if (!MemberManager.getInstance(context).isLogin()) {
            // A user who is not logged in gets a login prompt toast. No API call is made and the
            // notification is left as it is.
            TUtil.logError(TAG, "This user is not a member. Cancel action!");
            final String errMsg = context.getString(R.string.xd_login_pleaseLoginBeforeAction);
            dismissSystemNotificationPanel(context);
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.showToastStatusMsg(context, errMsg, null);
                    }
                });
            }
            return ;
        }

        TPushServer server = payload.getServer();
        Alert alert = payload.getAlert();

        // The push URL carries the ids. For "...?gid=1&fid=2&tid=3#pid45" the query gives gid "1",
        // fid "2" and tid "3", and the fragment gives pid "45".
        Uri uri = Uri.parse(server.getUrl());
        if (uri == null)
            return;
        String query = uri.getEncodedQuery();
        String fragment = uri.getEncodedFragment();

        Bundle bundle = AppUtil.getQueryParams(query);
        String gid = bundle.getString("gid");
        final String fid = bundle.getString("fid");
        final String tid = bundle.getString("tid");
        final String pid;
        // The prefix check ignores case, so "PID45" also yields "45". A fragment that does not
        // start with it leaves pid null.
        if (AppUtil.isValidStr(fragment) && fragment.toLowerCase().startsWith("pid"))
            pid = fragment.substring(3);
        else
            pid = null;

        // The launch type goes to analytics and, on older Android, to PostReplyActivity as
        // BUNDLE_KEY_GA_FROM.
        String ga_from = GcmNotificationUtil.getPushLaunchType(server);
        String subject = TUtil.Null2Str(alert != null ? alert.getTitle() : "");

        // Analytics is logged only when every id is present. The quote action itself goes on
        // either way.
        if (gid != null && fid != null && tid != null && pid != null && subject != null) {
            subject = trim_push_tid_subject(subject);
            String gname = ForumTreeManager.getGroupNameByGidOrFid(context, gid);
            String fname = ForumTreeManager.getForumNameByFid(context, fid);
            GAHelper.log_click_on_push_action_post_quote(context.getApplicationContext(), gid, gname, fid, fname, tid, subject, pid, ga_from);
        }

        // Holds the text typed into the notification's inline reply field. The key must match the
        // result key of the RemoteInput attached to the action.
        final Bundle rmsg_bundle = RemoteInput.getResultsFromIntent(intent);
        CharSequence remoteInput = null;
        if (rmsg_bundle != null)
            remoteInput = rmsg_bundle.getCharSequence("KEY_REMOTE_REPLY");

        // Inline reply text is only read on API 24 (Android 7.0) and later. Earlier versions take
        // the activity route below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Whitespace-only input such as "  " trims to empty, so no request is sent and the
            // notification is only re-posted without an extra line.
            if (remoteInput != null && !remoteInput.toString().trim().isEmpty()) {
                final String rmsg = remoteInput.toString();

                // First step of two: quotePost fetches the quote text for tid and pid, and its
                // success callback passes the combined message to fireApiPostQuote.
                TPhoneService.newInstance(this).quotePost(new Response.Listener<TQuoteWrapper>() {
                    @Override
                    public void onResponse(TQuoteWrapper response) {
                        // A null response ends the flow without posting or updating the
                        // notification.
                        if (response != null) {
                            final String anchor = rmsg;
                            String rquote = TUtil.Null2Str(response.getMessage());
                            String msg = anchor;
                            // When the quote text is empty the reply is sent alone. Otherwise the
                            // quote, the separator "\n\n" and the reply are joined in that order.
                            if (rquote.length() > 0)
                                msg = ForumHelper.concatThreeStrings(rquote, "\n\n", anchor);

                            fireApiPostQuote(context, notification_msgId, payload, fid, tid, pid, msg);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        final String errMsg = VolleyErrorHelper.getMessage(error, context);
                        TUtil.logError(TAG, String.format(">>> fireApiQuoteTemplateForPostQuoteSubmission [message: %s][tid: %s][pid: %s] FAILED !!! error: %s",
                                rmsg, pid, tid, VolleyErrorHelper.getMessage(error, context)));
                        // A failed quote fetch re-posts the notification without an extra line
                        // before the error toast.
                        updateNotificationAfterPostQuoteAction(context, null, notification_msgId, payload);

                        dismissSystemNotificationPanel(context);

                        if (mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AppUtil.showToastStatusMsg(context, errMsg, null);
                                }
                            });
                        }
                    }
                }, tid, pid);
            }
            else {
                TUtil.logError(TAG, "handlePostQuoteAction remote input message is empty!");
                updateNotificationAfterPostQuoteAction(context, null, notification_msgId, payload);
            }
        }
        else {
            /** fall back for android < 7.0, start PostReplyActivity */
            startActivityForPostQuote(context, gid, fid, tid, pid, ga_from);
            // The shade is closed even when startActivityForPostQuote rejects its input and starts
            // nothing.
            dismissSystemNotificationPanel(context);
        }
    }

    /**
     * Unlike the quote flow, the reaction request is sent whether or not the ids parsed from the
     * URL are present. Only the analytics call is guarded.
     */
    public void handlePostReactionAction(@NonNull final Context context, Intent intent, final String action) {
        if (context == null || intent == null)
            return ;

        final int notification_msgId = intent.getIntExtra(INTENT_KEY_NOTIFICATION_MSG_ID, 0);
        final PushPayload payload = (PushPayload) intent.getSerializableExtra(INTENT_KEY_NOTIFICATION_PAYLOAD);
        if (payload == null || payload.getServer() == null || payload.getAlert() == null)
            return ;

        /** Check member login */
        if (!MemberManager.getInstance(context).isLogin()) {
            TUtil.logError(TAG, "This user is not a member. Cancel action!");
            final String errMsg = context.getString(R.string.xd_login_pleaseLoginBeforeAction);
            dismissSystemNotificationPanel(context);
            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.showToastStatusMsg(context, errMsg, null);
                    }
                });
            }
            return ;
        }

        TPushServer server = payload.getServer();
        Alert alert = payload.getAlert();

        Uri uri = Uri.parse(server.getUrl());
        if (uri == null)
            return;

        String query = uri.getEncodedQuery();
        String fragment = uri.getEncodedFragment();

        Bundle bundle = AppUtil.getQueryParams(query);
        String gid = bundle.getString("gid");
        String fid = bundle.getString("fid");
        final String tid = bundle.getString("tid");
        final String pid;
        if (AppUtil.isValidStr(fragment) && fragment.toLowerCase().startsWith("pid"))
            pid = fragment.substring(3);
        else
            pid = null;

        String ga_from = GcmNotificationUtil.getPushLaunchType(server);
        String subject = TUtil.Null2Str(alert != null ? alert.getTitle() : "");

        if (action != null && gid != null && fid != null && tid != null && pid != null && subject != null) {
            subject = trim_push_tid_subject(subject);
            String gname = ForumTreeManager.getGroupNameByGidOrFid(context, gid);
            String fname = ForumTreeManager.getForumNameByFid(context, fid);
            // GG maps to "dislike", and PUSH or any other action maps to "like".
            String reaction = INTENT_ACTION_POST_REACTION_GG.equals(action) ? "dislike" : "like";

            GAHelper.log_click_on_push_action_post_reaction(context.getApplicationContext(), gid, gname, fid, fname, tid, subject, reaction, pid, ga_from);

            String analytics_type = "push";
            FabricHelper.logPushGG(context.getApplicationContext(), ForumHelper.concatStrings(gid, gname), fid + fname, analytics_type);
        }

        final String log_tag_prefix = TAG;
        // Computed again outside the analytics guard because the API call needs it even when
        // analytics is skipped.
        final String reaction = INTENT_ACTION_POST_REACTION_GG.equals(action) ? "dislike" : "like";

        // The success and error callbacks both re-post the notification with the same "done" text
        // for the action.
        TPhoneService.newInstance(log_tag_prefix).updatePostReaction(new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper response) {
                TUtil.log(TAG, String.format("fireApiUpdatePostReaction [%s][tid: %s][pid: %s] DONE", reaction, tid, pid));
                updateNotificationAfterPostReacionAction(context, action, notification_msgId, payload);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                TUtil.logError(TAG, String.format("fireApiUpdatePostReaction [%s][tid: %s][pid: %s] FAILED !!! error: %s",
                        reaction, pid, tid, VolleyErrorHelper.getMessage(error, context)));
                updateNotificationAfterPostReacionAction(context, action, notification_msgId, payload);
            }
        }, pid, reaction, tid);
    }

    /**
     * Requires the file Uri extra, and returns quietly without it. This path has no double-tap
     * check and makes no network call.
     */
    public void handleShareImageAction(@NonNull Context context, Intent intent) {
        if (context == null || intent == null)
            return ;

        int notification_msgId = intent.getIntExtra(INTENT_KEY_NOTIFICATION_MSG_ID, 0);
        Uri file_uri = (Uri) intent.getParcelableExtra(INTENT_KEY_FILE_URI);
        if (file_uri == null)
            return ;

        // To close the notification panel
        dismissSystemNotificationPanel(context);

        TUtil.shareIntentWithImage(context, file_uri);
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        if (intent == null)
            return ;

        // The Volley callbacks capture this context and may run after onHandleIntent returns and
        // the service stops itself, and the application context outlives the service.
        final Context applicationContext = getApplicationContext();
        String action = intent.getAction();
        TUtil.log(TAG, String.format("onHandleIntent(%s) [@%s]", action, hashCode()));

        // When offline, no handler runs and the notification is not changed. Only the shade closes
        // and a network error toast appears.
        if (!AppUtil.isNetworkAvailable(applicationContext)) {
            final String errMsg = applicationContext.getString(R.string.xd_general_appLaunchNetworkError);
            dismissSystemNotificationPanel(applicationContext);

            if (mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.showToastStatusMsg(applicationContext, errMsg, null);
                    }
                });
            }
            return ;
        }

        // A tap is dropped when it comes less than 1000 ms after the last accepted tap of the same
        // action.
        long now = System.currentTimeMillis();
        if (INTENT_ACTION_POST_QUOTE.equals(action)) {
            if ((now - sLastClickActionPostQuote) < 1000) {
                TUtil.logError(TAG, String.format("onReceive(%s) onClick blocked!", action));
                return ;
            }
            sLastClickActionPostQuote = now;

            handlePostQuoteAction(applicationContext, intent);
        }
        else if (INTENT_ACTION_POST_REACTION_PUSH.equals(action) || INTENT_ACTION_POST_REACTION_GG.equals(action)) {
            // PUSH and GG keep separate stamps, so a like tap never blocks a dislike tap right
            // after it.
            if (INTENT_ACTION_POST_REACTION_PUSH.equals(action)) {
                if ((now - sLastClickActionPush) < 1000) {
                    TUtil.logError(TAG, String.format("onReceive(%s) onClick blocked!", action));
                    return ;
                }
                sLastClickActionPush = now;
            }
            else if (INTENT_ACTION_POST_REACTION_GG.equals(action)) {
                if ((now - sLastClickActionGG) < 1000) {
                    TUtil.logError(TAG, String.format("onReceive(%s) onClick blocked!", action));
                    return ;
                }
                sLastClickActionGG = now;
            }

            handlePostReactionAction(applicationContext, intent, action);
        }
        else if (INTENT_ACTION_SHARE_INTENT_IMAGE.equals(action)) {
            handleShareImageAction(applicationContext, intent);
        }
    }

    /**
     * Needs fid, tid, pid and ga_from, while gid is only logged. Any missing value cancels the
     * launch.
     */
    public void startActivityForPostQuote(Context context, String gid, String fid, String tid, String pid, String ga_from) {
        TUtil.log(TAG, String.format("startActivityForPostQuote gid: %s, fid: %s, tid: %s, pid: %s, ga_from: %s", gid, fid, tid, pid, ga_from));
        if (context == null || fid == null || tid == null || pid == null || ga_from == null) {
            TUtil.logError(TAG, String.format("startActivityForPostQuote invalid input, cancel action!"));
            return ;
        }

        Bundle bundle = ForumHelper.bundleWithTwoStrings("fid", fid, "tid", tid);
        bundle.putString("pid", pid);
        bundle.putInt("BUNDLE_KEY_POST_ACTION", 2);
        bundle.putString("BUNDLE_KEY_GA_FROM", ga_from);

        Intent intent = new Intent(context, PostReplyActivity.class);
        intent.putExtras(bundle);
        // NEW_TASK is required because the activity is started from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Removes one leading "【" and one trailing "】" before analytics. "【Title】" becomes "Title",
     * and "【】" becomes "" because the first cut leaves "】", which the second removes.
     */
    public final String trim_push_tid_subject(String subject) {
        try {
            if (subject.length() > 0 && subject.startsWith("【"))
                subject = subject.substring(1);
            if (subject.length() > 0 && subject.endsWith("】"))
                subject = subject.substring(0, subject.length() - 1);
        } catch (Exception e) {
            TUtil.printException(e);
        }

        return subject;
    }

    /**
     * Update notification after action performed
     * @param additionalMsg extra text appended to the body, or null
     */
    public void updateNotification(Context context, int notification_msgId, PushPayload payload, String additionalMsg) {
        if (context == null || payload == null)
            return ;

        TPushServer server = payload.getServer();
        Alert alert = payload.getAlert();

        // Rebuilds the whole notification from the payload and posts it under the same id, so it
        // replaces the shown one rather than adding another.
        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty or missing alert title falls back to the app title.
        String title = AppUtil.isValidStr(alert.getTitle()) ? alert.getTitle() : context.getString(R.string.app_title);
        String text = alert.getBody();
        // The extra line is added after the body with the separator "\n\n" and written in the
        // format "[%s]".
        if (additionalMsg != null) {
            StringBuilder sb = ForumHelper.newBuilderConcat(text, "\n\n");
            text = ForumHelper.appendFormatted("[%s]", new Object[]{additionalMsg}, sb);
        }

        Intent intent = GcmNotificationUtil.createIntentByPushPayload(context, payload);
        // Each rebuild uses a request code taken from the current time, so FLAG_UPDATE_CURRENT
        // does not overwrite the extras of a pending intent made for a different request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent , PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, GcmNotificationUtil.getNotificationChannelId(this));

        notificationBuilder.setLargeIcon(GcmNotificationUtil.getDefaultLargeIcon(context))
                .setColor(ContextCompat.getColor(context, R.color.app_orange))
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        notificationBuilder.setSmallIcon(GcmNotificationUtil.getSmallIcon())
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true);

        // From API 26 the channel passed to the builder must exist before notify. Below that,
        // per-notification settings come from the user preferences applied by AppUtil.
        if (Build.VERSION.SDK_INT >= 26)
            GcmNotificationUtil.initNotificationChannel(this, manager);
        else
            notificationBuilder = AppUtil.setupNotificationBuilderWithUserSettings(this, notificationBuilder);

        notificationBuilder.setContentIntent(pendingIntent);

        // The action buttons are attached again for this payload and id, because a rebuilt
        // notification carries only what this builder sets.
        notificationBuilder = GcmNotificationUtil.addActionsByPushType(context, notificationBuilder, notification_msgId, payload);

        // Reusing notification_msgId is what makes this an update of the tapped notification.
        manager.notify(notification_msgId, notificationBuilder.build());

        String info = String.format("updateNotification() Notification msgId = %s, [additionalMsg: %s] ",
                notification_msgId, additionalMsg);
    }

    public final void updateNotificationAfterPostQuoteAction(Context context, String additionalMsg, int notification_msgId, PushPayload payload) {
        String formattedStr = null;
        // A non-null message passes through unchanged, and null stays null, so no extra line is
        // added.
        if (additionalMsg != null)
            formattedStr = String.format("%s", additionalMsg);

        updateNotification(context, notification_msgId, payload, formattedStr);
    }

    /**
     * An action other than PUSH or GG leaves reaction null, so the notification is re-posted with
     * no extra line.
     */
    public void updateNotificationAfterPostReacionAction(Context context, String action, int notification_msgId, PushPayload payload) {
        if (context == null || payload == null)
            return ;

        String reaction = null;
        if (INTENT_ACTION_POST_REACTION_PUSH.equals(action))
            reaction = context.getString(R.string.xd_push_action_forum_reaction_push_done);
        else if (INTENT_ACTION_POST_REACTION_GG.equals(action))
            reaction = context.getString(R.string.xd_push_action_forum_reaction_gg_done);

        updateNotification(context, notification_msgId, payload, reaction);
    }
}
