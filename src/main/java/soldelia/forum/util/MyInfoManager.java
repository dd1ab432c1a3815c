/*
 * Keeps the signed-in member's profile, fetched from the member-info API, in one process-wide
 * instance, and derives alert, badge, ban and moderation flags from it. reload is the throttled
 * entry point. When it has no callbacks and comes within five seconds of the last request, it
 * defers the work to mJustReloadActionRunnable on a main-looper handler; otherwise it calls
 * fireGetMyInfo at once. A successful fetch stores the member, may push badge and menu-icon
 * refresh events through notifyUpdateUI, then notifies the per-call Callbacks and the registered
 * listeners. destroy clears the member, the instance and any pending deferred reload.
 */
package soldelia.forum.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import soldelia.forum.app.BaseFragment;
import soldelia.forum.app.ContentActivity;
import soldelia.forum.app.MenuFragment;
import soldelia.forum.dto.AutoLogin;
import soldelia.forum.dto.TBanMemberFId;
import soldelia.forum.dto.TMember;
import soldelia.forum.dto.TMemberWrapper;
import soldelia.forum.gcm.GcmNotificationUtil;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

import unnamed.ForumHelper;

public class MyInfoManager
{
    // 讓 User 在相同的 fragment 裏，下拉更新的時候，如果在一段短時間內
    // (DEFAULT_RELOAD_DELAY_TIME) 已經更新過了，就不重 reload getMyInfo API.
    public static final long DEFAULT_RELOAD_DELAY_TIME = 5 * 1000; // 5 sec

    /**
     * Created lazily by getInstance and set back to null by destroy, so the next getInstance after
     * destroy builds a fresh manager with no member info.
     */
    public static MyInfoManager sMyInfoManager = null;

    /**
     * Created on demand by getHandler and bound to the main looper, so deferred reloads run on the
     * UI thread; destroy removes the pending runnable before dropping it.
     */
    public Handler mHandler = null;
    public TMember mMemberInfo = null;
    public Context ctx = null;
    public MyInfoManagerListener mMyInfoManagerListener = null;
    public MyInfoSyncListener mMyInfoSyncListener = null;
    /**
     * Wall-clock millis of the latest request started by reload or the deferred runnable. It
     * starts at 0, so the first reload is never throttled: the offset equals the current epoch
     * time, far above 5000.
     */
    public long mLastReloadTime = 0;

    /**
     * For the badge number
     **/
    public String pmUnRead = null;
    /**
     * Both badge counts are stored as strings, as given to updateAppBadge, and parsed to ints on
     * read with 0 as the fallback.
     */
    public String notificationUnRead = null;

    /**
     * Synchronized so that threads racing on first access cannot create two managers; after the
     * first call the ctx argument is ignored.
     */
    public static synchronized MyInfoManager getInstance(Context ctx)
    {
        if (sMyInfoManager == null)
        {
            sMyInfoManager = new MyInfoManager(ctx);
            TUtil.log("MyInfoManager", "created new instance!");
        }
        return  sMyInfoManager;
    }

    /**
     * Holds the application context rather than the one passed in, so the long-lived instance does
     * not keep an Activity alive; a null context throws IllegalStateException.
     */
    public MyInfoManager(Context ctx)
    {
        if (ctx != null)
        {
            this.ctx = ctx.getApplicationContext();
        }
        else
        {
            throw new IllegalStateException("MyInfoManager init data cannot be null.");
        }
    }

    /**
     * A single listener, notified after every successful fetch and also straight away on
     * registration when a member is already loaded.
     */
    public interface MyInfoManagerListener
    {
        void onSyncDone();
    }

    /**
     * To know when user finished the sync from the API
     **/
    public interface MyInfoSyncListener
    {
        /**
         * Called on every successful response, before the member is stored and even when the
         * wrapper or member is null; not called on a failed request.
         */
        void onMyInfoSyncDone();
    }

    public void setMyInfoSyncListener(MyInfoSyncListener listener)
    {
        this.mMyInfoSyncListener = listener;
    }

    /**
     * Removing mJustReloadActionRunnable stops an already-posted deferred reload from later
     * calling fireGetMyInfo on this discarded instance.
     */
    public synchronized void destroy(Context ctx)
    {
        setMemberInfo(null);
        sMyInfoManager = null;
        if (mHandler != null)
        {
            mHandler.removeCallbacks(mJustReloadActionRunnable);
            mHandler = null;
        }
        TUtil.logError("MyInfoManager", "destroy() done");
    }

    /**
     * Derives login fields from the stored member. A verify method equal to "phone", ignoring
     * case, gives login type "phone" with the verify phone; anything else gives "username" with
     * the verify email. Example: method "PHONE" gives loginType "phone" and loginEmailPhone equal
     * to the verify phone. Returns null when no member is loaded.
     */
    public AutoLogin createTempAutoLoginInstance()
    {
        if (mMemberInfo == null)
        {
            return null;
        }
        AutoLogin autoLogin = new AutoLogin();
        boolean isPhone = "phone".equalsIgnoreCase(mMemberInfo.getVerifyMethod());
        String username = mMemberInfo.getUsername();
        String emailPhone = isPhone ? mMemberInfo.getVerifyPhone() : mMemberInfo.getVerifyEmail();
        autoLogin.setSite_id("D");
        autoLogin.setLoginType(isPhone ? "phone" : "username");
        autoLogin.setLoginEmailPhone(emailPhone);
        autoLogin.setLoginUsername(username);
        return autoLogin;
    }

    /**
     * Sends the request with no throttling. With a null ctx it reports failure to callbacks
     * synchronously with a new VolleyError and sends nothing.
     */
    public final void fireGetMyInfo(Context ctx, final Callbacks callbacks, boolean shouldUpdateBadge)
    {
        TUtil.log("MyInfoManager", String.format("fireGetMyInfo() shouldUpdateBadge: %s", shouldUpdateBadge));

        if (ctx == null)
        {
            if (callbacks != null)
            {
                callbacks.onSyncDone(false, null, new VolleyError("fireGetMyInfo init data cannot be null"));
            }
            return;
        }

        TPhoneService.newInstance("MyInfoManager")
                .getMemberInfo(new Response.Listener()
                {
                    @Override
                    public void onResponse(Object response)
                    {
                        TMemberWrapper tempTemberWrapper = ((TMemberWrapper) response);

                        if (mMyInfoSyncListener != null)
                        {
                            mMyInfoSyncListener.onMyInfoSyncDone();
                        }

                        // Only a non-null member replaces the stored one, so an empty response
                        // keeps the previous profile and also skips the badge update.
                        if (tempTemberWrapper != null && tempTemberWrapper.getMember() != null)
                        {
                            setMemberInfo(tempTemberWrapper.getMember());

                            if (shouldUpdateBadge)
                            {
                                notifyUpdateUI(hasAlert());
                            }
                        }

                        if (callbacks != null)
                        {
                            // ok is true whenever the request succeeded, even if nothing was
                            // stored. Notification order is sync listener, then callbacks, then
                            // manager listener.
                            callbacks.onSyncDone(true, tempTemberWrapper, null);
                        }

                        ForumHelper.appendBooleanAndLogTu(
                            ForumHelper.newBuilderFromString("fireGetMyInfo mMyInfoManagerListener!=null "),
                            mMyInfoManagerListener != null,
                            "MyInfoManager"
                        );

                        if (mMyInfoManagerListener != null)
                        {
                            mMyInfoManagerListener.onSyncDone();
                        }
                    }
                }, new ToastErrorListener(ctx)
                {
                    @Override
                    public boolean handleErrorResponse(VolleyError error)
                    {
                        // Runs the base toast handling first, then reports failure with the Volley
                        // error; neither registered listener hears about errors.
                        super.handleErrorResponse(error);
                        if (callbacks != null)
                        {
                            callbacks.onSyncDone(false, null, error);
                        }
                        return true;
                    }
                });
    }

    public void setMemberInfo(TMember memberInfo)
    {
        mMemberInfo = memberInfo;
    }

    public TMember getMemberInfo()
    {
        return mMemberInfo;
    }

    /**
     * Replaces any previous listener, and null unregisters. A listener that registers after data
     * has loaded gets onSyncDone right away instead of waiting for the next fetch.
     */
    public void setMyInfoManagerListener(MyInfoManagerListener listener)
    {
        mMyInfoManagerListener = listener;

        if (listener != null && getMemberInfo() != null)
        {
            mMyInfoManagerListener.onSyncDone();
        }
    }

    /**
     * Reads the new-PM count from the member profile, unlike getPmUnRead, which parses the stored
     * badge string; no member gives 0.
     */
    public synchronized int getPmNew()
    {
        return mMemberInfo != null ?  NumberUtil.parseInt(mMemberInfo.getPmNew(), 0) : 0;
    }

    public int getPmUnRead()
    {
        return  pmUnRead != null ? NumberUtil.parseInt(pmUnRead, 0) : 0;
    }

    public synchronized int getNotificationUnRead()
    {
        return notificationUnRead != null ? NumberUtil.parseInt(notificationUnRead, 0) : 0;
    }

    /**
     * True when the member counts as unverified, has new PMs, or has unread notifications.
     * Example: a verified member with pmNew "0" and notificationUnRead "3" gives true. With no
     * member loaded and no notifications it gives false, because a missing member counts as
     * verified.
     */
    public synchronized boolean hasAlert()
    {
        if (!isMemberVerified() || getPmNew() > 0 || getNotificationUnRead() > 0)
        {
            TUtil.log("MyInfoManager", "hasAlert() has new PM: " + getPmNew());
            TUtil.log("MyInfoManager", "hasAlert() has new Notification: " + getNotificationUnRead());
            TUtil.log("MyInfoManager", "hasAlert() member verified: " + isMemberVerified());
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Only a loaded member whose group id is "8" counts as unverified.
     */
    public synchronized boolean isMemberVerified()
    {
        return mMemberInfo == null || !"8".equals(mMemberInfo.getGroupid());
    }

    /**
     * Posted by reload for deferred requests. It fetches with no callbacks and with badge update
     * on, then stamps mLastReloadTime. Exceptions are caught and logged so a failure inside the
     * posted task does not reach the looper thread. timeOffset is only logged.
     */
    public final Runnable mJustReloadActionRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (ctx != null)
                {
                    long curTimeForCalc = System.currentTimeMillis();
                    long timeOffset = curTimeForCalc - mLastReloadTime;
                    fireGetMyInfo(ctx, null, true);
                    mLastReloadTime = System.currentTimeMillis();
                    TUtil.logError("MyInfoManager", String.format("myinfomanager reload, mJustReloadActionRunnable started, timeOffset: %s", timeOffset));
                }
            }
            catch (Exception e)
            {
                TUtil.printException(e);
            }
        }
    };

    /**
     * Throttling applies only when callbacks is null, because getHandler never returns null; a
     * caller that waits for a result always gets an immediate request. Example: a reload at t=0
     * fires. A reload at t=2000 ms posts the runnable for t=7000. Another at t=3000 cancels that
     * post and reposts for t=8000. A burst of calls therefore collapses into one request five
     * seconds after the last call.
     */
    public synchronized void reload(Context ctx, final Callbacks callbacks, String reloadFrom)
    {
        TUtil.log("MyInfoManager", String.format("jordan optimize api reload from %s, mLastReloadTime: %s", reloadFrom, mLastReloadTime));
        if (callbacks == null && getHandler() != null)
        {
            long curTimeForCalc = System.currentTimeMillis();
            long timeOffset = curTimeForCalc - mLastReloadTime;
            if (timeOffset < DEFAULT_RELOAD_DELAY_TIME)
            {
                // 還未過指定的時間，不執行，直接指行下一個，或者開一個 delay runable
                getHandler().removeCallbacks(mJustReloadActionRunnable);
                getHandler().postDelayed(mJustReloadActionRunnable, DEFAULT_RELOAD_DELAY_TIME);

                TUtil.log("MyInfoManager", String.format("myinfomanager reload, mJustReloadActionRunnable scheduled after %s ms, timeOffset: %s", DEFAULT_RELOAD_DELAY_TIME, timeOffset));
                return;
            }
        }
        // Stamped before the request starts, so a call within five seconds is deferred even while
        // this request is still in flight.
        mLastReloadTime = System.currentTimeMillis();
        boolean shouldUpdateBadge = false;
        // The post-fetch badge and menu-icon update runs only when reloadFrom matches the simple
        // class name of MenuFragment or GcmNotificationUtil; the deferred path always turns it on.
        if (reloadFrom != null &&
            (
                reloadFrom.equals(MenuFragment.class.getSimpleName()) ||
                reloadFrom.equals(GcmNotificationUtil.class.getSimpleName())
            )
        )
        {
            shouldUpdateBadge = true;
        }
        fireGetMyInfo(ctx, callbacks, shouldUpdateBadge);
    }

    public synchronized Handler getHandler()
    {
        if (mHandler == null)
        {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }


    /**
     * If the data of Self Profile has been updated, please call the method to notify the UI
     **/
    public void notifyUpdateUI(boolean _hasAlert)
    {
        // Posts the alert flag to both BaseFragment and ContentActivity subscribers, then feeds
        // the profile's new-PM count into updateBadge, which may also fetch a fresh notification
        // count.
        TUtil.log("MyInfoManager", "notifyUpdateUI() isNew: " + _hasAlert);

        EventBus.getDefault().post(new BaseFragment.RefreshAppMenuIconActionMsg(_hasAlert));
        EventBus.getDefault().post(new ContentActivity.RefreshAppMenuIconActionMsg(_hasAlert));

        String currentBadgeValue = "" + getPmNew();
        updateBadge(currentBadgeValue);
    }

    /**
     * Zeroes both stored counts and both the in-app and outside badges; unlike updateAppBadge, it
     * posts no menu-icon event.
     */
    public void clearAppBadge()
    {
        TUtil.logError("MyInfoManager", "clearAppBadge");
        pmUnRead = "0";
        notificationUnRead = "0";
        BadgeManager.updateAllBadge(0, 0);
        BadgeManager.updateOutsideBadge(ctx, 0);
    }

    /**
     * The parameter shadows the field of the same name. It first applies the PM count together
     * with the currently stored notification count. If the member is logged in and the
     * notification-center feature is on, it then fetches a fresh count and re-applies on success;
     * a failure only logs and leaves the first badge in place. A null ctx or count does nothing.
     */
    public void updateBadge(final String pmUnRead)
    {
        if (ctx != null && pmUnRead != null)
        {
            this.pmUnRead = pmUnRead;

            updateAppBadge(pmUnRead, notificationUnRead);

            if (ctx != null && MemberManager.getInstance(ctx).isLogin())
            {
                if (NotificationCenterManager.isFeatureOn(ctx))
                {
                    NotificationCenterManager.newInstance(ctx)
                        .pendingUpdateNotificationCount(new NotificationCenterManager.NotificationCountCallbacks()
                        {
                            @Override
                            public void onSyncDone(boolean ok, String notificationCount, VolleyError error)
                            {
                                if (ok)
                                {
                                    updateAppBadge(pmUnRead, notificationCount);
                                }
                                else
                                {
                                    TUtil.logError(
                                        "MyInfoManager",
                                        ForumHelper.newBuilderFromString(
                                            "inApp_setBadgeCount syncNotificationCount FAIL, error: "
                                        ).append(
                                            VolleyErrorHelper.getMessage(error, ctx)
                                        ).toString()
                                    );
                                }
                            }
                        });
                }
            }
        }
    }

    public void updateAppBadge(String pmUnRead, String notificationUnRead)
    {
        // Stored before hasAlert runs below, so the posted events reflect the new notification
        // count.
        this.pmUnRead = pmUnRead;
        this.notificationUnRead = notificationUnRead;
        BadgeManager.updateAllBadge(getPmUnRead(), getNotificationUnRead());
        int allBadgeCount = BadgeManager.getBadgeCount(ctx);
        // The outside badge uses BadgeManager.getBadgeCount rather than a sum computed here.
        BadgeManager.updateOutsideBadge(ctx, allBadgeCount);
        EventBus.getDefault().post(new BaseFragment.RefreshAppMenuIconActionMsg(hasAlert()));
        EventBus.getDefault().post(new ContentActivity.RefreshAppMenuIconActionMsg(hasAlert()));
    }

    public static class UpdateBannedUserUI {

    }

    /**
     * Every ban check gives false, or null for the message, while
     * Feature.ENABLE_UWANTS_SP31_SHOW_UNBAN_DATE_MSG is off. A null fid is never banned.
     */
    public boolean isBannedFid(String fid) {
        if (!Feature.ENABLE_UWANTS_SP31_SHOW_UNBAN_DATE_MSG) {
            return false;
        }
        ForumHelper.logTuConcat(
            "jordanTest999 isBannedFid fid ",
            fid,
            "MyInfoManager"
        );
        if (fid == null) {
            return false;
        }
        boolean isBannedFid = false;
        // isUserBannedByFid has already confirmed that the member and a non-empty list exist. The
        // loop skips null entries and compares fid strings exactly, stopping at the first match.
        if (isUserBannedByFid()) {
            for (TBanMemberFId banItem : getMemberInfo().getBannedFIds()) {
                if (banItem != null) {
                    TUtil.log(
                        "MyInfoManager",
                        ForumHelper.newBuilderFromString(
                            "jordanTest999 isBannedFid banItem.getfid "
                        ).append(banItem.getFid()).toString()
                    );
                    if (banItem.getFid().equals(fid)) {
                        isBannedFid = true;
                        break;
                    }
                }
            }
        }
        return isBannedFid;
    }

    public boolean isUserBannedInFullsite() {
        if (!Feature.ENABLE_UWANTS_SP31_SHOW_UNBAN_DATE_MSG) {
            return false;
        }
        boolean isLogin = false;
        TUtil.log(
            "MyInfoManager",
            ForumHelper.newBuilderFromString(
                "jordanTest999 isUserBannedInFullsite getMemberInfo() != null "
            ).append(getMemberInfo() != null).toString()
        );
        if (
            getMemberInfo() != null
            && getMemberInfo().getGroupid() != null
        ) {
            // A site-wide ban is read from group id "4"; the local named isLogin holds that ban
            // result.
            isLogin = "4".equals(getMemberInfo().getGroupid());
        }
        return isLogin;
    }

    public boolean isUserBannedByFid() {
        if (!Feature.ENABLE_UWANTS_SP31_SHOW_UNBAN_DATE_MSG) {
            return false;
        }
        boolean notEmpty = false;
        TUtil.log(
            "MyInfoManager",
            ForumHelper.newBuilderFromString(
                "jordanTest999 isUserBannedByFid getMemberInfo() != null "
            ).append(getMemberInfo() != null).toString()
        );
        if (
            getMemberInfo() != null
            && getMemberInfo().getBannedFIds() != null
        ) {
            // True only when the list is present and non-empty; a null member or a null list gives
            // false.
            notEmpty = !getMemberInfo().getBannedFIds().isEmpty();
        }
        return notEmpty;
    }

    /**
     * Both checks always run, and both log, before the OR. Example: group "4" with a fid not in
     * the list gives true.
     */
    public boolean isUserBanned(String fid) {
        if (!Feature.ENABLE_UWANTS_SP31_SHOW_UNBAN_DATE_MSG) {
            return false;
        }
        boolean isBanned = false;
        boolean isUserBannedInFullsite = isUserBannedInFullsite();
        boolean isBannedFid = isBannedFid(fid);
        boolean isUserBannedInFullsiteOrBannedFid = isUserBannedInFullsite || isBannedFid;
        TUtil.log(
            "MyInfoManager",
            String.format(
                "isUserBanned fid %s\n" +
                    "isUserBannedInFullsite %s , isBannedFid %s\n" +
                    "aORb %s",
                fid,
                isUserBannedInFullsite,
                isBannedFid,
                isUserBannedInFullsiteOrBannedFid
            )
        );
        if (isUserBannedInFullsiteOrBannedFid) {
            isBanned = true;
        }
        return isBanned;
    }

    public String getRemainingUnbanDaysMsg(String fid, boolean shortened) {
        if (!Feature.ENABLE_UWANTS_SP31_SHOW_UNBAN_DATE_MSG) {
            return null;
        }
        TUtil.log(
            "MyInfoManager",
            "jordanTest999 isBannedFid fid " + fid
        );
        // A site-wide ban takes precedence over per-forum bans. The shortened or general end-date
        // text comes from bannedMember, or from the first forum entry whose fid matches. It
        // returns "" when there is no source or no ban, and null only when the feature is off.
        if (isUserBannedInFullsite()) {
            if (getMemberInfo() != null && getMemberInfo().getBannedMember() != null) {
                TBanMemberFId banMemberFId = getMemberInfo().getBannedMember();
                if (shortened) {
                    return banMemberFId.getEndDateShortened();
                } else {
                    return banMemberFId.getEndDateGeneral();
                }
            } else {
                return "";
            }
        } else if (isUserBannedByFid()) {
            for (TBanMemberFId banItem : getMemberInfo().getBannedFIds()) {
                if (banItem != null) {
                    TUtil.log(
                        "MyInfoManager",
                        ForumHelper.newBuilderFromString(
                            "jordanTest999 isBannedFid banItem.getfid "
                        ).append(banItem.getFid()).toString()
                    );
                    if (banItem.getFid().equals(fid)) {
                        if (shortened) {
                            return banItem.getEndDateShortened();
                        } else {
                            return banItem.getEndDateGeneral();
                        }
                    }
                }
            }
            return "";
        } else {
            return "";
        }
    }

    public synchronized boolean isFbUpdateUsernameNeeded()
    {
        // Both flags must equal "1" exactly; a null member gives false.
        return mMemberInfo != null && "1".equals(mMemberInfo.getIsFacebookUser()) && "1".equals(mMemberInfo.getNeedUpdateUsername());
    }

    public boolean isAllowModerateFid(String fid) {
        if (fid == null) {
            return false;
        }
        // Requires a member, a list that AppUtil.isValidList accepts, and an exact string match
        // for fid.
        return getMemberInfo() != null && AppUtil.isValidList(getMemberInfo().getAllowmoderatefid()) && getMemberInfo().getAllowmoderatefid().contains(fid);
    }

    /**
     * Always false in the discuss app. Otherwise admin id "1" or "2" passes for any fid. Admin id
     * "3" passes only for a moderated fid and a group id other than "46" and "33". Example: admin
     * "3" with a listed fid and group "46" gives false.
     */
    public boolean isPassToBan_postNvisit(String fid) {
        if (AppUtil.isDiscussApp()) {
            return false;
        } else {
            if (fid == null || getMemberInfo() == null) {
                return false;
            } else {
                boolean isAllowModerateFid = isAllowModerateFid(fid);
                String adminId = getMemberInfo().getAdminId();
                String memberGroupId = getMemberInfo().getGroupid();
                TUtil.log("MyInfoManager", String.format(
                    "jordan>>> adminId %s " +
                        "groupId %s\n" +
                        "isAllowModerateFid %s",
                    adminId,
                    memberGroupId,
                    isAllowModerateFid
                ));
                return "1".equals(adminId) || "2".equals(adminId) || (
                    "3".equals(adminId) &&
                    isAllowModerateFid &&
                    !"46".equals(memberGroupId) &&
                    !"33".equals(memberGroupId)
                );
            }
        }
    }

    /**
     * Per-call result: on failure ok is false, the wrapper is null and error is set; on success
     * the wrapper may still be null.
     */
    public interface Callbacks
    {
        void onSyncDone(boolean ok, TMemberWrapper tMemberWrapper, VolleyError error);
    }

}
