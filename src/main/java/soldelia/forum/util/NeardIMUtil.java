/*
 * Drives the hand-off from this app to a separate instant-messaging app, based on an activation
 * status string the server returns with member data. The status checks reload the signed-in member
 * through MyInfoManager and branch on the result. For "0" and "1" they open the member's
 * activation URL with webcard=1 added, or show a dialog leading to it. For "2" they run a
 * caller-supplied Runnable or launch the IM app, which falls back to its store page when the app
 * is missing. A lookup by user name reports the raw status to a callback instead, and
 * gotoChatroomByUid asks the server for a chatroom only while the nd_im_system feature flag is on.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.app.R;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.dto.TUserInfoWrapper;
import soldelia.forum.navigation.NaviManager;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ChatroomOpenRunnable;
import unnamed.NeardChatroomResponseListener;
import unnamed.NeardErrorDialogListener;

public class NeardIMUtil {

    private static final String TAG = "NeardIMUtil";

    public static final String PACKAGE_NEARD_DEV = "com.neard.app.dev";
    public static final String PACKAGE_NEARD_PROD = "com.neard.app2";

    /**
     * The literal true condition always picks the production package, and the same pattern fixes
     * URL_BASE_CHATROOM to the production URL.
     */
    public static final String PACKAGE_NEARD = true ? PACKAGE_NEARD_PROD : PACKAGE_NEARD_DEV;

    /**
     * Each URL holds one %s slot that is meant to be filled in with String.format.
     */
    public static final String URL_BASE_CHATROOM_DEV = "https://chat-dev.forum.example/%s";
    public static final String URL_BASE_CHATROOM_PROD = "https://chat.forum.example/%s";
    public static final String URL_BASE_CHATROOM = true ? URL_BASE_CHATROOM_PROD : URL_BASE_CHATROOM_DEV;

    public static final String CUSTOM_URL_SCHEME_NEARD_CHATROOM = "neard://chatrooms/%s";

    /**
     * Only this value counts as activated. "0" and "1" are handled as not activated, and any other
     * status matches no case, so it just reaches the success log.
     */
    public static final String STATUS_ACTIVATED = "2";

    /**
     * Logged-out users are sent straight to the IM app, or to its store page. For a signed-in user
     * the reloaded member decides the branch: not activated opens the activation URL, and
     * activated runs actionInCaseAlreadyActivated when it is given, else launches the app.
     */
    public static void checkIMActivationStatus(@NonNull final Context context, final Runnable actionInCaseAlreadyActivated) {
        if (context == null) {
            return;
        }

        TUtil.log(TAG, "checkIMActivationStatus start...");

        // Launching the app needs an Activity, so a logged-out call from another kind of Context
        // does nothing.
        if (!MemberManager.getInstance(context).isLogin()) {
            if (context instanceof Activity) {
                openAppIfApplicable((Activity) context);
            }

            return;
        }

        MyInfoManager.getInstance(context).reload(context, new MyInfoManager.Callbacks() {
            @Override
            public void onSyncDone(boolean success, TMemberWrapper memberWrapper, VolleyError error) {
                // A missing wrapper ends the callback silently, without the error log in the else
                // branch.
                if (context == null || memberWrapper == null) {
                    return;
                }

                if (success) {
                    TMember tMember = memberWrapper.getMember();

                    if (tMember != null) {
                       String neard_im_status = tMember.getNeardImStatus();
                       String neard_im_action_url = tMember.getNeardImActionUrl();

                       switch (neard_im_status) {
                           case "0":
                           case "1":
                               // Adds webcard=1 with the right separator unless it is already
                               // there. For example "/im/activate" becomes
                               // "/im/activate?webcard=1", and "/im/activate?s=1" becomes
                               // "/im/activate?s=1&webcard=1".
                               if (neard_im_action_url != null && !neard_im_action_url.contains("webcard=1")) {
                                   neard_im_action_url = String.format("%s%swebcard=1"
                                           , neard_im_action_url
                                           , neard_im_action_url.contains("?") ? "&" : "?");
                               }

                               if (context instanceof Activity) {
                                   if (!TextUtils.isEmpty(neard_im_action_url)) {
                                       NaviManager.handleUrl((Activity) context, neard_im_action_url, null, false);
                                   }
                               }

                               break;

                           // The custom action replaces the app launch. The early return also
                           // skips the success log below.
                           case STATUS_ACTIVATED:
                               if (actionInCaseAlreadyActivated != null) {
                                   TUtil.log(TAG, "checkIMActivationStatus STATUS_ACTIVATED, run custom action!");

                                   // Exceptions from the caller's action are caught and logged, so
                                   // they never escape into the reload callback.
                                   try {
                                       actionInCaseAlreadyActivated.run();
                                   } catch (Exception e) {
                                       TUtil.printException(e);
                                   }

                                   return;
                               }

                               if (context instanceof Activity) {
                                   openAppIfApplicable((Activity) context);
                               }

                               TUtil.log(TAG, "checkIMActivationStatus STATUS_ACTIVATED, jump to nearD app!");

                               break;
                       }

                       TUtil.log(TAG, String.format("checkIMActivationStatus SUCCESS, status[%s] URL:>%s", neard_im_status, neard_im_action_url));
                    }
                } else {
                    TUtil.logError(TAG, String.format("checkIMActivationStatus ERROR: %s",
                            VolleyErrorHelper.getMessage(error, context)));
                }
            }
        }, TAG);
    }

    /**
     * Looks up another user's status by name. An empty name returns without calling the callback.
     * A response without user info, or a failed request, reports status "-1" with null member and
     * URL. On failure an error dialog is also shown, but only when the context is an Activity.
     */
    public static void checkImActivationStatusByUsername(@NonNull final Context context, final String user_name, final OnImActivationStatusCheckCallback callback) {
        if (context == null || TextUtils.isEmpty(user_name)) {
            return;
        }

        TUtil.log(TAG, "checkImActivationStatusByUsername start...");

        TPhoneService.newInstance(context).getUserInfo(new Response.Listener<TUserInfoWrapper>() {
            @Override
            public void onResponse(TUserInfoWrapper tUserInfoWrapper) {
                if (tUserInfoWrapper != null && tUserInfoWrapper.getUserInfo() != null) {

                    String neard_im_status = tUserInfoWrapper.getUserInfo().getNeardImStatus();
                    String neard_im_action_url = tUserInfoWrapper.getUserInfo().getNeardImActionUrl();

                    if (callback != null) {
                        callback.onStatusChecked(tUserInfoWrapper.getUserInfo(), neard_im_status, neard_im_action_url);
                    }

                    TUtil.log(TAG, String.format("checkImActivationStatusByUsername SUCCESS, status[%s] URL:>%s", neard_im_status, neard_im_action_url));
                } else {
                    if (callback != null) {
                        callback.onStatusChecked(null, "-1", null);
                    }
                }
            }
        }, new ToastErrorListener(context) {
            @Override
            public boolean handleErrorResponse(VolleyError volleyError) {
                if (context instanceof Activity) {
                    AppUtil.showSimpleErrorDialog(context, volleyError);
                }

                if (callback != null) {
                    callback.onStatusChecked(null, "-1", null);
                }

                TUtil.logError(TAG, String.format("checkImActivationStatusByUsername ERROR: %s", VolleyErrorHelper.getMessage(volleyError, context)));

                // Returning true ends error handling here after the dialog, callback and log.
                return true;
            }
        }, "", user_name, "full");
    }

    /**
     * Same flow as checkIMActivationStatus, but without the logged-out shortcut, and with a second
     * Runnable for the not-activated case.
     */
    public static void checkImActivationStatusForPM(@NonNull final Context context, final Runnable actionInCaseNotActivated, final Runnable actionInCaseAlreadyActivated) {
        if (context == null) {
            return;
        }

        TUtil.log(TAG, "checkImActivationStatusForPM start...");

        MyInfoManager.getInstance(context).reload(context, new MyInfoManager.Callbacks() {
            @Override
            public void onSyncDone(boolean success, TMemberWrapper memberWrapper, VolleyError error) {
                if (context == null || memberWrapper == null) {
                    return;
                }

                if (success) {
                    TMember tMember = memberWrapper.getMember();

                    if (tMember != null) {
                        String neard_im_status = tMember.getNeardImStatus();
                        String neard_im_action_url = tMember.getNeardImActionUrl();

                        switch (neard_im_status) {
                            case "0":
                            case "1":
                                // When given, this action is run in place of the activation URL
                                // navigation and returns before the webcard=1 rewrite.
                                if (actionInCaseNotActivated != null) {
                                    TUtil.log(TAG, "checkImActivationStatusForPM NOT ACTIVATED, run custom action!");

                                    try {
                                        actionInCaseNotActivated.run();
                                    } catch (Exception e) {
                                        TUtil.printException(e);
                                    }

                                    return;
                                }

                                if (neard_im_action_url != null && !neard_im_action_url.contains("webcard=1")) {
                                    neard_im_action_url = String.format("%s%swebcard=1"
                                            , neard_im_action_url
                                            , neard_im_action_url.contains("?") ? "&" : "?");
                                }

                                if (context instanceof Activity) {
                                    if (!TextUtils.isEmpty(neard_im_action_url)) {
                                        NaviManager.handleUrl((Activity) context, neard_im_action_url, null, false);
                                    }
                                }

                                break;

                            case STATUS_ACTIVATED:
                                if (actionInCaseAlreadyActivated != null) {
                                    TUtil.log(TAG, "checkImActivationStatusForPM STATUS_ACTIVATED, run custom action!");

                                    try {
                                        actionInCaseAlreadyActivated.run();
                                    } catch (Exception e) {
                                        TUtil.printException(e);
                                    }

                                    return;
                                }

                                if (context instanceof Activity) {
                                    openAppIfApplicable((Activity) context);
                                }

                                TUtil.log(TAG, "checkImActivationStatusForPM STATUS_ACTIVATED, jump to nearD app!");

                                break;
                        }

                        TUtil.log(TAG, String.format("checkImActivationStatusForPM SUCCESS, status[%s] URL:>%s", neard_im_status, neard_im_action_url));
                    }
                } else {
                    TUtil.logError(TAG, String.format("checkImActivationStatusForPM ERROR: %s",
                            VolleyErrorHelper.getMessage(error, context)));
                }
            }
        }, TAG);
    }

    /**
     * On a failed lookup, tMember is null and the status is "-1". Otherwise it holds the fetched
     * user info with its status and action URL.
     */
    public interface OnImActivationStatusCheckCallback {
        void onStatusChecked(TMember tMember, String neard_im_status, String neard_im_action_url);
    }

    /**
     * Used before a private-message action. Not activated shows a dialog whose confirm button
     * opens the activation URL. Activated shows a dialog whose confirm button opens the chatroom
     * with target_uid. If action is "forward", it instead shows a notice whose confirm button only
     * closes the dialog.
     */
    public static void checkImActivationStatusForPMSend(@NonNull Activity context, String action, String target_uid) {
        if (context == null) {
            return;
        }

        TUtil.log(TAG, "checkImActivationStatusForPMSend start...");

        MyInfoManager.getInstance(context).reload(context, new MyInfoManager.Callbacks() {
            @Override
            public void onSyncDone(boolean success, TMemberWrapper memberWrapper, VolleyError error) {
                if (context == null || memberWrapper == null) {
                    return;
                }

                if (success) {
                    TMember tMember = memberWrapper.getMember();

                    if (tMember != null) {

                        String neard_im_status = tMember.getNeardImStatus();
                        String action_url = tMember.getNeardImActionUrl();

                        switch (neard_im_status) {
                            case "0":
                            case "1":
                                if (context == null) {
                                    return;
                                }

                                new AlertDialog.Builder(context).setMessage(context.getString(R.string.xd_pm_neard_im_activation))
                                        .setPositiveButton(R.string.xd_general_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The URL is rebuilt each time the button is
                                                // clicked, from the action_url captured when the
                                                // member was reloaded.
                                                String url_to_go = action_url;
                                                if (url_to_go != null && !url_to_go.contains("webcard=1")) {
                                                    url_to_go = String.format("%s%swebcard=1"
                                                            , action_url
                                                            , action_url.contains("?") ? "&" : "?");
                                                }

                                                if (!TextUtils.isEmpty(url_to_go)) {
                                                    NaviManager.handleUrl(context, url_to_go, null, false);
                                                }
                                            }
                                        }).setNegativeButton(R.string.xd_general_cancel, null).show();

                                break;

                            case STATUS_ACTIVATED:
                                if (context == null) {
                                    return;
                                }

                                // These defaults send the confirm button to the chatroom for
                                // target_uid.
                                int messageResId = R.string.xd_pm_neard_im_open;
                                DialogInterface.OnClickListener clickHandler = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        NeardIMUtil.gotoChatroomByUid(context, target_uid);
                                    }
                                };

                                // Forwarding is not available in the nearD chatroom
                                if ("forward".equals(action)) {
                                    // A null listener leaves the confirm button closing the dialog
                                    // without any navigation.
                                    messageResId = R.string.xd_pm_neard_im_forward_disabled;
                                    clickHandler = null;
                                }

                                new AlertDialog.Builder(context).setMessage(messageResId)
                                        .setPositiveButton(R.string.xd_general_confirm, clickHandler)
                                        .setNegativeButton(R.string.xd_general_cancel, null).show();

                                TUtil.log(TAG, String.format("checkImActivationStatusForPMSend STATUS_ACTIVATED, pmAction: %s", action));

                                break;
                        }

                        TUtil.log(TAG, String.format("checkImActivationStatusForPMSend SUCCESS, status[%s] URL:>%s", neard_im_status, action_url));
                    }
                } else {
                    TUtil.logError(TAG, String.format("checkImActivationStatusForPMSend ERROR: %s",
                            VolleyErrorHelper.getMessage(error, context)));
                }
            }
        }, TAG);
    }

    /**
     * Wraps opening the chatroom for target_uid as a Runnable, the type the status checks take for
     * their custom actions.
     */
    public static Runnable createRunnableGoToChatroomByUid(final Activity context, final String target_uid) {
        return new ChatroomOpenRunnable(context, target_uid);
    }

    /**
     * Does nothing for a null Activity, an empty uid, or while the feature flag is off. Otherwise
     * it requests the room id for target_uid, with NeardChatroomResponseListener handling the
     * reply and NeardErrorDialogListener handling failures.
     */
    public static void gotoChatroomByUid(final Activity context, final String target_uid) {
        if (context == null || TextUtils.isEmpty(target_uid)) {
            return;
        }

        if (!isFeatureOn(context)) {
            return;
        }

        TPhoneService.newInstance(TAG)
                .getPmNeardRoomIdByUid(new NeardChatroomResponseListener(context,target_uid)
                        , new NeardErrorDialogListener(context)
                        , target_uid);
    }

    /**
     * Reads the server-driven flag "nd_im_system" and logs the result each time it is asked.
     */
    public static boolean isFeatureOn(@NonNull Context context) {
        boolean feature_on = FeatureManager.shouldFeatureOn(context, "nd_im_system");

        TUtil.log(TAG, String.format("isFeatureOn: %s", feature_on));

        return feature_on;
    }

    /**
     * Starts the IM app through its launch intent in a new task. When the package has no launch
     * intent, or any step throws, it opens the app's store page in the in-app browser instead.
     */
    public static void openAppIfApplicable(Activity context) {
        try {
            String url = PACKAGE_NEARD;
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(url);

            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                TUtil.logError(TAG, String.format("openAppIfApplicable() No app installed, redirect to app store!"));
                NaviManager.viewInAppBrowser(context, "https://play.google.com/store/apps/details?id=com.neard.app2");
            }
        } catch (Exception e) {
            TUtil.logError(TAG, String.format("openAppIfApplicable() No app installed #2, redirect to app store!"));
            NaviManager.viewInAppBrowser(context, "https://play.google.com/store/apps/details?id=com.neard.app2");
        }
    }
}
