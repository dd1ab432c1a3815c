/*
 * Drives following, unfollowing, blocking and unblocking of other users, and styles the follow
 * buttons to match. A click enters through followBtnClick, which ignores repeat clicks within
 * three seconds and requires a completed login. It then either asks for confirmation and unfollows
 * through fireDelUser, or follows at once through fireFollowUser. On a successful server reply
 * both paths post sticky EventBus events so the ranking, following, profile, post list and home
 * focus fragments refresh their buttons, and then log analytics. The shared instance keeps the
 * context of its first caller, the last accepted click time and the open unfollow dialog, and
 * later calls read all three.
 */
package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

import soldelia.forum.app.HomeFocusFragment;
import soldelia.forum.app.PostListFragment;
import soldelia.forum.app.R;
import soldelia.forum.app.RankingFollowersFragment;
import soldelia.forum.app.UserFollowingFragment;
import soldelia.forum.app.UserProfileFragment;
import soldelia.forum.dto.TFollowSectionItem;
import soldelia.forum.dto.TStatusWrapper;
import soldelia.forum.service.TPhoneService;
import soldelia.forum.service.ToastErrorListener;

public class UserFollowingManager {
    /**
     * Process-wide instance that getInstance creates on its first call; it stays null until then.
     */
    public static UserFollowingManager mUserFollowingManager = null;
    public static final String POSTLIST_FOLLOW_ACTION_TAG = "POSTLIST_FOLLOW_ACTION_TAG";
    public static final String ACTION_FOLLOW_USER_PROFILE = "follow_user_profile";
    public static final String ACTION_FOLLOW_USER_POSTLIST = "follow_user_profile_postlist";
    /**
     * Context given on construction. Only setFollowingFeatureOn reads it, so through the singleton
     * it is the context of whichever caller first reached getInstance.
     */
    public Context ctx = null;
    /**
     * Epoch milliseconds of the last accepted follow click. It starts at 0, so the first click
     * always passes the check in followBtnClick.
     */
    public long previousClickTime = 0L;
    /**
     * Window in milliseconds in which a repeat click is ignored. It lives on the shared instance,
     * so one click blocks every follow button in the app for that time.
     */
    public long PREVENT_DOUBLE_CLICK_TIME_INTERVAL = 3000L;

    /**
     * Most recent unfollow confirmation dialog, kept so that fireDelUser will not open a second
     * one while this one is showing.
     */
    public AlertDialog dlgDelUser = null;

    public UserFollowingManager(Context context){
        ctx = context;
    }

    /**
     * Synchronized so that two threads calling at once cannot create two instances. Later calls
     * ignore their context argument and return the first instance.
     */
    public static synchronized UserFollowingManager getInstance(Context context){
        if(mUserFollowingManager == null){
            mUserFollowingManager = new UserFollowingManager(context);
        }
        return mUserFollowingManager;
    }

    public void fireFollowUser(final Activity activity
                , final String uid
                , final String screenName
                , final View btnView){
        // Forwards with a null referral source and extra; the full overload passes both through
        // TUtil.Null2Str before building the request.
        fireFollowUser(activity, uid, screenName, btnView, null, null);
    }

    public final void fireFollowUser(final Activity activity
                                , final String uid
                                , final String screenName
                                , final View btnView
                                , String followRefSource
                                , String followRefExtra) {

        followRefSource = TUtil.Null2Str(followRefSource);
        followRefExtra = TUtil.Null2Str(followRefExtra);

        // The server call is asynchronous and the first listener runs only on success. Failures go
        // to the ToastErrorListener subclass, which shows a dialog through
        // AppUtil.showSimpleErrorDialog. The arguments after the listeners are the target uid and
        // the referral pair.
        TPhoneService.newInstance(activity).followUser(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                TStatusWrapper tResp = (TStatusWrapper)response;
                // Sticky events stay on the bus after posting, so a fragment that registers later
                // still receives the latest follow state. The events that carry the uid let list
                // screens update only the matching row.
                EventBus.getDefault().postSticky(new RankingFollowersFragment.RefreshFollowBtn(true, uid));
                EventBus.getDefault().postSticky(new UserFollowingFragment.RefreshFollowBtn(true, uid));
                EventBus.getDefault().postSticky(new UserProfileFragment.RefreshFollowBtn(true));
                EventBus.getDefault().postSticky(new PostListFragment.RefreshFollowBtn(true));
                EventBus.getDefault().postSticky(new HomeFocusFragment.RefreshDataListForFollowedAuthor(true, uid, screenName));

                // Analytics are skipped when the screen name is null or empty. The "y" marks a
                // follow, where fireDelUser sends "n".
                if(screenName != null && !screenName.isEmpty()){
                    GAHelper.log_follow_button_on_off(activity, screenName, "y");
                    FabricHelper.logUserFollow(activity);
                }

                // After a follow, a rating prompt may appear anchored to the tapped button, and
                // the usage count for the "follow" feature rises by one.
                RatingManager.newInstance().
                        showRatingBubble(activity, btnView,
                                FeatureManager.getFeatureId(activity,
                                        "follow"),
                                false);

                RatingManager.newInstance().
                        featureCountPlusOne(activity,
                                FeatureManager.getFeatureId(activity,
                                        "follow"));

                // May suggest turning on follow notifications, naming the followed user by screen
                // name.
                SettingManager.getInstance(activity).
                        checkIfEnableNotificationSettingNeeded(activity,
                                "NOTIFICATION_TYPE_FOLLOW", screenName);

            }
        }, new ToastErrorListener(activity){
            @Override
            public boolean handleErrorResponse(VolleyError error) {
                // The return value of showSimpleErrorDialog tells the listener whether the error
                // counts as handled.
                return AppUtil.showSimpleErrorDialog(activity, error);
            }
        }, uid, followRefSource, followRefExtra);

    }

    public void followBtnClick(Activity activity
            , final String uid, final String username
            , final boolean isFollowing, final String screenName
            , final View followButton){

        // Fills in empty referral values and a null post-login uid.
        followBtnClick(activity, uid, username, isFollowing, screenName, followButton,"", "", null);

    }

    public void followBtnClick(Activity activity
                                , final String uid, final String username
                                , final boolean isFollowing, final String screenName
                                , final View followButton, String followRefSource, String followRefExtra){

        followBtnClick(activity, uid, username, isFollowing, screenName, followButton,followRefSource, followRefExtra,null);

    }

    /**
     * Full entry point that the shorter overloads call into.
     */
    public void followBtnClick(Activity activity
                                , final String uid, final String username
                                , final boolean isFollowing, final String screenName
                                , final View followButton, String followRefSource, String followRefExtra, String addAfterLoginRequestUid){

        //GUI prevents from double click
        long currentClickTime= Calendar.getInstance().getTimeInMillis();
        // Example: with previousClickTime at 10000, a click at 12500 is 2500 ms later, inside the
        // 3000 ms window, so it returns and changes nothing. A click at 13001 passes and becomes
        // the new reference. The timestamp is recorded before the login check, so a click that
        // then fails login still blocks the next three seconds.
        if(currentClickTime - previousClickTime <= PREVENT_DOUBLE_CLICK_TIME_INTERVAL){
            return;
        }else {
            previousClickTime = currentClickTime;
        }

        // The intent carries a login-done message built from the post-login uid and the target
        // uid. It goes to checkIfLoginDone along with the feature name "follow" and the login
        // prompt text.
        Intent i = new Intent();
        i.putExtra("actionMsg",
                new MemberManager.RequestLoginDoneActionMsg(addAfterLoginRequestUid, uid));

        // When checkIfLoginDone reports false, this click neither follows nor unfollows.
        if(!MemberManager.getInstance(activity).checkIfLoginDone(
                activity,
                i,
                "follow",
                activity.getString(R.string.xd_login_pleaseLoginBeforeAction)))
            return;

        // With the feature flag on, an account that still needs a username update after Facebook
        // sign-up and is also inactive stops here too.
        if(Feature.ENABLE_UWANTS_SP32_IMPROVE_FACEBOOK_REG_FLOW
                && MyInfoManager.getInstance(activity).isFbUpdateUsernameNeeded()
                && MemberManager.getInstance(activity).isInactiveUser(activity,addAfterLoginRequestUid)) {
            return;
        }

            // isFollowing is the button's current state. A followed user goes to the unfollow
            // confirmation; otherwise the follow request is sent at once, with no dialog.
            if (isFollowing) {
                fireDelUser(activity, uid, username, screenName);
            } else {
                fireFollowUser(activity, uid, screenName, followButton, followRefSource, followRefExtra);
            }

    }

    /**
     * Sets the image for the large image-style follow button, and does nothing when the activity
     * is null.
     */
    public void followUserBtnHandling(Activity activity, ImageView btn, boolean isFollowing){
        if(activity == null) return;
        if(isFollowing) {
            btn.setImageResource(R.drawable.btn_followed);
        }else {
            btn.setImageResource(R.drawable.btn_follow);
        }
    }

    /**
     * Styles the button made of an icon and a label: the indicator icon, label text, text color
     * and container background all switch on isFollowing. The indicator shows only when
     * AppUtil.isUwantsApp is true. activity must not be null here, because its resources are read
     * directly.
     */
    public void followUserBtnHandling(Activity activity
            , LinearLayout btnContainer
            , ImageView btnIndicator
            , TextView btnText, boolean isFollowing){
        // Swap button background and add following indicator
        btnIndicator.setBackgroundResource((isFollowing)? R.drawable.follow_btn_icon_w: R.drawable.follow_btn_icon);
        btnIndicator.setVisibility((AppUtil.isUwantsApp())? View.VISIBLE: View.GONE);
        btnText.setText(activity.getString((isFollowing)? R.string.xd_follow_already_following_action_title
                : R.string.xd_follow_do_follow_action_title));
        btnText.setTextColor(activity.getResources().getColor(
                (isFollowing)? R.color.white: R.color.user_following_btn_green));
        btnContainer.setBackgroundDrawable(activity.getResources().getDrawable(
                (isFollowing)? R.drawable.bg_round_green_big: R.drawable.bg_round_green_stroke_big));
    }

    public void followUserBtnHandlingSmall(Activity activity, ImageView btn, boolean isFollowing){
        if(activity == null) return;
        if(isFollowing) {
            btn.setImageResource(R.drawable.btn_followed_small);
        }else {
            btn.setImageResource(R.drawable.btn_follow_small);
        }
    }

    /**
     * Text-style button. Following gives the already-following label in white on the followed
     * background; not following gives the follow label in green on the normal background.
     */
    public void followUserBtnHandlingSmall(Activity activity, TextView btn, boolean isFollowing) {

        if(activity == null) return;
        btn.setText(isFollowing ? activity.getString(R.string.xd_follow_already_following_action_title)
            : activity.getString(R.string.xd_follow_following_title));
        btn.setBackgroundResource(isFollowing
                ? R.drawable.btn_followed_header
                : R.drawable.btn_follow_normal);
        btn.setTextColor(ContextCompat.getColor(activity,
                isFollowing
                        ? R.color.white
                        : R.color.user_following_btn_green));

    }

    /**
     * Picks the overload by flag and app. With dark mode enabled in the discuss app the view is
     * cast to TextView, otherwise to ImageView, so callers must pass a view of the matching type
     * or the cast throws ClassCastException.
     */
    public void followUserBtnHandlingSmall(Activity activity, View btn, boolean isFollowing){
        if(null == activity) return;
        if(Feature.ENABLE_DARK_MODE && AppUtil.isDiscussApp()) {
            followUserBtnHandlingSmall(activity, (TextView) btn, isFollowing);
        } else {
            followUserBtnHandlingSmall(activity, (ImageView) btn, isFollowing);
        }
    }

    public final void fireDelUser(final Activity activity
            , final String uid, final String username
            , final String screenName){

        // A second tap while a confirmation is showing returns without building another dialog.
        if(dlgDelUser != null && dlgDelUser.isShowing()) return;

        String msg = activity.getResources().getString(R.string.xd_follow_unfollow_confirm);
        // The confirmation text is a format string filled in with username. screenName is used
        // only for the events and analytics.
        msg = String.format(msg, username);


        dlgDelUser = new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(activity.getResources().getString(R.string.xd_general_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // The unfollow request is sent only when OK is pressed. Its
                                // failures go to the plain ToastErrorListener rather than the
                                // error dialog the follow path uses.
                                TPhoneService.newInstance(activity).unFollowuser(new Response.Listener() {
                                    @Override
                                    public void onResponse(Object response) {
                                        TStatusWrapper tResp = (TStatusWrapper) response;
                                        // The same sticky events as a follow, carrying false, so
                                        // every listening screen shows the not-following state.
                                        EventBus.getDefault().postSticky(new RankingFollowersFragment.RefreshFollowBtn(false, uid));
                                        EventBus.getDefault().postSticky(new UserFollowingFragment.RefreshFollowBtn(false, uid));
                                        EventBus.getDefault().postSticky(new UserProfileFragment.RefreshFollowBtn(false));
                                        EventBus.getDefault().postSticky(new PostListFragment.RefreshFollowBtn(false));
                                        EventBus.getDefault().postSticky(new HomeFocusFragment.RefreshDataListForFollowedAuthor(false, uid, screenName));

                                        if(screenName != null && !screenName.isEmpty()){
                                            GAHelper.log_follow_button_on_off(activity, screenName, "n");
                                            FabricHelper.logUserUnfollow(activity);
                                        }
                                    }
                                }, new ToastErrorListener(activity), uid);
                                // The dialog closes as soon as the request is sent, without
                                // waiting for the reply.
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(activity.getResources().getString(R.string.xd_general_cancel),new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create();

        dlgDelUser.show();
    }

    /**
     * Runs only when the activity, the user item and the adapter are all non-null. On success it
     * marks the item blocked with "1" and redraws the whole list; on failure nothing changes
     * locally.
     */
    public void fireBlockUser(final Activity activity, final TFollowSectionItem nwUser, final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter){
        if(activity != null && nwUser != null && adapter != null) {
            TPhoneService.newInstance(activity).blockUser(new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    TStatusWrapper tResp = (TStatusWrapper) response;
                    if (activity != null) {
                        nwUser.setIsBlocked("1");
                        adapter.notifyDataSetChanged();
                        GAHelper.log_block_unblock_fans_successfully(
                                activity, "block", nwUser.getUid());
                    }
                }
            }, new ToastErrorListener(activity),nwUser.getUid());
        }
    }

    /**
     * Mirror of fireBlockUser that sets "0" on success and logs "unblock".
     */
    public void fireUnblockUser(final Activity activity, final TFollowSectionItem nwUser, final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter){
        if(activity != null && nwUser != null && adapter != null) {
            TPhoneService.newInstance(activity).unblockUser(new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    TStatusWrapper tResp = (TStatusWrapper) response;
                    if (activity != null) {
                        nwUser.setIsBlocked("0");
                        adapter.notifyDataSetChanged();
                        GAHelper.log_block_unblock_fans_successfully(
                                activity, "unblock", nwUser.getUid());
                    }
                }
            }, new ToastErrorListener(activity),nwUser.getUid());
        }
    }

    /**
     * Gives the same result as FeatureManager.shouldFeatureOn for "follow", checked against the
     * stored context.
     */
    public boolean setFollowingFeatureOn() {
        if(FeatureManager.shouldFeatureOn(ctx, "follow")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The preference is stored per signed-in user, keyed by the value from
     * MemberManager.getUserProfile. When the key is missing, true is saved first and then
     * returned, so blocked users are shown by default and later reads find an explicit value.
     */
    public boolean shouldShowBlockedUser_pref(Activity activity) {
        String keyValue = "KEY_SHOULD_SHOW_BLOCKED_USER";
        String userUid = MemberManager.getUserProfile(activity);
        if(!PrefUtil.isContainsKey(activity, userUid, keyValue)) {
            saveShouldShowBlockedUser_pref(activity, true);
            return true;
        }
        return PrefUtil.getBoolean(activity, userUid,keyValue, true);
    }

    /**
     * Writes to the same per-user store and key that shouldShowBlockedUser_pref reads.
     */
    public void saveShouldShowBlockedUser_pref(Activity activity, boolean shouldShowBlockedUser) {
        String keyValue = "KEY_SHOULD_SHOW_BLOCKED_USER";
        String userUid = MemberManager.getUserProfile(activity);
        PrefUtil.setBoolean(activity, userUid, keyValue, shouldShowBlockedUser);
    }
}
