package soldelia.forum.util;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import soldelia.forum.dto.TNotificationWrapper;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

/**
 * To manage the notification center events and data.
 */
public class NotificationCenterManager {
    // region -- Members
    private static final String TAG = "NotificationCenterManager";

    /**
     * Static, so it is shared by every instance: set when a delayed sync is scheduled, and cleared
     * by resetPending on any instance.
     */
    public static boolean isPending;

    public NotificationCountCallbacks notiCallback;
    public String mPrefFilenameByUserProfileForTidTotalReplies;
    public String mPrefFilenameByUserProfileForTidNewReplies;
    public Handler handler = new Handler();
    /**
     * Reads notiCallback when it runs, not when it is posted, so the callback stored last is the
     * one notified.
     */
    public Runnable pendingRunnable = new Runnable() {
        @Override
        public void run() {
            syncNotificationCount(notiCallback);
        }
    };


    public Context mContext;
    // endregion -- Members

    public interface NotificationCountCallbacks{
        void onSyncDone(boolean success, String notification_count, VolleyError error);
    }

    /**
     * Throws IllegalStateException for a null context. Only the application context is kept, so an
     * Activity passed in is not held.
     */
    public NotificationCenterManager(@NonNull Context context){
        if (context == null){
            throw new IllegalStateException(TAG + " init data cannot be null.");
        }

        mContext = context.getApplicationContext();
        // File names are built once from the user profile at construction and are not refreshed
        // later.
        mPrefFilenameByUserProfileForTidTotalReplies = getSharedPreferenceFileForTidTotalReplies(mContext);
        mPrefFilenameByUserProfileForTidNewReplies = getSharedPreferenceFileForTidNewReplies(mContext);
    }

    /**
     * Get a new instance.
     */
    public static synchronized NotificationCenterManager newInstance(@NonNull Context context) {
        NotificationCenterManager ncm = new NotificationCenterManager(context);
        return ncm;
    }

    public void clearNotificationCount() {
        TPhoneService.newInstance(TAG).resetNotificationCount(new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper response) {
                TUtil.log(TAG, "clearNotificationCount success");
            }
        }, new ToastErrorListener(mContext));
    }

    public void clearPersonalNotificationCount() {
        TPhoneService.newInstance(TAG).resetPersonalNotificationCount(new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper response) {
                TUtil.log(TAG, "clearPersonalNotificationCount success");
            }
        }, new ToastErrorListener(mContext));
    }

    /**
     * Returns 0 when tid is null or no value was stored.
     */
    public int getNewRepliesByTid(@NonNull String tid){
        int totalReplies = 0;
        if (tid != null){
            totalReplies = PrefUtil.getInt(mContext, mPrefFilenameByUserProfileForTidNewReplies, tid, 0);
        }
        TUtil.log(TAG, String.format("getNewRepliesByTid(%s) new: %s", tid, totalReplies));
        return totalReplies;
    }

    public String getSharedPreferenceFileForTidNewReplies(@NonNull Context context){
        // Gives one preference file per user profile, e.g. "tidNewReplies-v2-" followed by the
        // profile hash.
        String key = "tidNewReplies-v2-%s";
        MemberManager.getInstance(context);
        String userProfileHash = MemberManager.getUserProfile(context);
        return String.format(key, userProfileHash);
    }

    public String getSharedPreferenceFileForTidTotalReplies(@NonNull Context context){
        String key = "tidTotalReplies-v2-%s";
        MemberManager.getInstance(context);
        String userProfileHash = MemberManager.getUserProfile(context);
        return String.format(key, userProfileHash);
    }

    public int getTotalRepliesByTid(@NonNull String tid){
        // Defaults to -1 rather than 0, so "never stored" is distinct from a stored total of zero.
        int totalReplies = -1;
        if (tid != null){
            totalReplies = PrefUtil.getInt(mContext, mPrefFilenameByUserProfileForTidTotalReplies, tid, -1);
        }
        TUtil.log(TAG, String.format("getTotalRepliesByTid(%s) total: %s", tid, totalReplies));
        return totalReplies;
    }

    /**
     * Set the callback to get the notification count status.
     * @param notiCallback
     */
    public void pendingUpdateNotificationCount(NotificationCountCallbacks notiCallback){
        this.notiCallback = notiCallback;
        if (this.notiCallback != null) {
            if (!isPending) {
                isPending = true;
                handler.postDelayed(pendingRunnable, 2000);
            } else {
                handler.removeCallbacks(pendingRunnable);
            }
        }
    }

    public void resetNewRepliesByTid(String tid) {
        updateNewRepliesByTid(tid, 0);
    }

    /**
     * Cancels only this instance's runnable, but clears the flag for all instances.
     */
    public void resetPending(){
        isPending = false;
        handler.removeCallbacks(pendingRunnable);
    }

    public void syncMessageRead(String id) {
        // Invalid ids return early without sending a request.
        if (!AppUtil.isValidStr(id)){
            return;
        }

        TPhoneService.newInstance(TAG).setNotificationReadStatus(new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper jsonObject) {
                if (jsonObject != null){
                    TUtil.log(TAG, "syncMessageRead() update successfully.");
                }
            }
        }, new ToastErrorListener(mContext){
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                // Keeps the base listener's handling and return value and only adds a log line.
                boolean canHandle = super.handleErrorResponse(error);
                TUtil.logError(TAG, "syncMessageRead() error: " + VolleyErrorHelper.getMessage(error, mContext));
                return canHandle;
            }
        }, id);
    }

    public void syncMessageReadByPushMessageId(String messageId) {
        if (!AppUtil.isValidStr(messageId)){
            return;
        }

        TPhoneService.newInstance(TAG).setNotificationReadStatusFromMessageId(new Response.Listener<TStatusWrapper>() {
            @Override
            public void onResponse(TStatusWrapper jsonObject) {
                if (mContext != null && jsonObject != null){
                    TUtil.log(TAG, "syncMessageReadByPushMessageId() update successfully.");
                }
            }
        }, new ToastErrorListener(mContext){
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                boolean canHandle = super.handleErrorResponse(error);
                TUtil.logError(TAG, "syncMessageReadByPushMessageId() error: " + VolleyErrorHelper.getMessage(error, mContext));
                return canHandle;
            }
        }, messageId);
    }

    /**
     * Sync notification count from server side, then invoke callback.
     * @param callbacks
     */
    public void syncNotificationCount(final NotificationCountCallbacks callbacks){
        if (mContext == null){
            return;
        }

        TPhoneService.newInstance(TAG).getNotificationCount(new Response.Listener<TNotificationWrapper>() {
            @Override
            public void onResponse(TNotificationWrapper response) {
                resetPending();
                // A null response or a missing count ends the call without invoking the callback.
                if (response != null && response.getGetNotificationCount() != null){
                    if (callbacks != null) {
                        callbacks.onSyncDone(true, response.getGetNotificationCount().getCount(), null);
                    }
                }
            }
        }, new ToastErrorListener(mContext){
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                resetPending();
                super.handleErrorResponse(error);

                if (callbacks != null){
                    callbacks.onSyncDone(false, null, error);
                }

                // Always reports the error as handled once the callback has been told of the
                // failure.
                return true;
            }
        });
    }

    /**
     * Unlike updateTotalRepliesByTid, this is not gated by isFeatureOn. A null tid is ignored.
     */
    public void updateNewRepliesByTid(String tid, int totalReplies){
        if (tid != null) {
            PrefUtil.setInt(mContext, mPrefFilenameByUserProfileForTidNewReplies, tid, totalReplies);
            TUtil.log(TAG, String.format("updateNewRepliesByTid(%s) new replies: %s", tid, totalReplies));
        }
    }

    public void updateTotalRepliesByTid(String tid, int totalReplies){
        if (isFeatureOn(mContext) && tid != null) {
            PrefUtil.setInt(mContext, mPrefFilenameByUserProfileForTidTotalReplies, tid, totalReplies);
            TUtil.log(TAG, String.format("updateTotalRepliesByTid(%s) total: %s", tid, totalReplies));
        }
    }


    // region -- Feature switch
    public static boolean isFeatureOn(@NonNull Context context){
        boolean isDownloadEnabled = true;
        return isDownloadEnabled;
    }
    // endregion -- Feature switch
}
