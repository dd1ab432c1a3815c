package soldelia.forum.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.mikepenz.actionitembadge.library.ActionItemBadge;
import com.mikepenz.actionitembadge.library.utils.BadgeStyle;

import de.greenrobot.event.EventBus;

import me.leolin.shortcutbadger.ShortcutBadger;

import soldelia.forum.app.R;
import soldelia.forum.interfaces.DrawerLayoutManager;

import unnamed.ForumHelper;

/**
 * Static badge counts, plus the menu item and screen name from the last setup call.
 */
public class BadgeManager {
    public static MenuItem menuItem;
    public static String gaScreen;

    public static int pmUnread = 0;
    public static int notificationCount = 0;

    /**
     * 0 when logged out. With the notification center on, the notification count is used;
     * otherwise the unread PM count.
     */
    public static int getBadgeCount(Context context) {
        if (MemberManager.getInstance(context).isLogin()) {
            if (NotificationCenterManager.isFeatureOn(context)) {
                return getNotificationCount();
            } else {
                return getPmUnread();
            }
        } else {
            return 0;
        }
    }

    public static int getNotificationCount() {
        return notificationCount;
    }

    public static int getPmUnread() {
        return pmUnread;
    }

    /**
     * A click toggles the right drawer only when the activity implements DrawerLayoutManager. The
     * long-click handler is removed.
     */
    public static void inApp_badgeOnClick(Activity activity, MenuItem menuItem, final String gaScreen) {
        if (menuItem.getActionView() != null) {
            menuItem.getActionView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity == null) return;

                    if (activity != null && activity instanceof DrawerLayoutManager) {
                        GAHelper.log_my_btn_clicked_event(activity, gaScreen);
                        ForumHelper.postMenuUpdate(EventBus.getDefault());
                        ((DrawerLayoutManager) activity).toggleRightMenu();
                    }
                }
            });

            menuItem.getActionView().setOnLongClickListener(null);
        }
    }

    /**
     * Logged out passes an empty badge, which inApp_updateBadge() turns into the verify marker or
     * the empty text.
     */
    public static void inApp_setBadgeCount(Activity activity, MenuItem menuItem, final String gaScreen) {
        if(activity == null) return;

        BadgeManager.menuItem = menuItem;
        BadgeManager.gaScreen = gaScreen;

        // set for "my_btn", for both login / logout case
        if (MemberManager.getInstance(activity).isLogin()) {
            int count = getBadgeCount(activity);
            // set into inApp Tab
            inApp_setBadgeCount(activity, menuItem, ForumHelper.concatIntString(count, ""), BadgeManager.gaScreen);
            // set into outside application context
            BadgeManager.updateOutsideBadge(activity, count); // outside badge
        } else {
            inApp_setBadgeCount(activity, menuItem, "", BadgeManager.gaScreen);
        }
    }

    public static void inApp_setupBadge(Activity activity, MenuItem menuItem, final String gaScreen) {
        BadgeManager.menuItem = menuItem;
        BadgeManager.gaScreen = gaScreen;
        inApp_setBadgeCount(activity, menuItem, gaScreen);
    }

    public static void inApp_updateBadge(Activity activity, MenuItem item, String badge) {
        // A positive count is shown, capped at "99+" (e.g. "150" -> "99+"), even for an unverified
        // member. Otherwise the original text is shown, or "UNVER" when the member is not
        // verified.
        String unverifyText = (NumberUtil.parseInt(badge) > 0) ? null : badge;
        if (activity != null && !(MyInfoManager.getInstance(activity).isMemberVerified())) {
            unverifyText = "UNVER";
        }

        if (NumberUtil.parseInt(badge) > 0) {
            if (NumberUtil.parseInt(badge) > 99) {
                badge = "99+";
            }
        } else {
            badge = unverifyText;
        }

        if (activity != null) {
            ActionItemBadge.update(activity, item, activity.getResources().getDrawable(R.drawable.profile), new BadgeStyle(BadgeStyle.Style.DEFAULT, R.layout.notification_badge, activity.getResources().getColor(R.color.red), Color.parseColor("#CC0000"), Color.WHITE), badge);
            // "UNVER" is only a marker: its text is blanked and the verify drawable is shown as
            // the background.
            if ("UNVER".equals(badge)) {
                TextView iv = ((TextView) item.getActionView().findViewById(R.id.menu_badge));
                iv.setText("  ");
                iv.findViewById(R.id.menu_badge).setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.my_badge_verify));
            }
        } else {
            // Without an activity only the badge text is updated.
            ActionItemBadge.update(item, badge);
        }
    }

    public static void setNotificationCount(int notificationCount) {
        BadgeManager.notificationCount = notificationCount;
    }

    public static void setPmUnread(int pmUnread) {
        BadgeManager.pmUnread = pmUnread;
    }

    public static void updateAllBadge(int pmUnread, int notificationCount) {
        setPmUnread(pmUnread);
        setNotificationCount(notificationCount);

        TUtil.log("BadgeManager", String.format("myinfo updateAllBadge pmUnread: %s, notificationCount: %s", pmUnread, BadgeManager.notificationCount));
    }

    /**
     * @param count   可為負值或0, 代表將 badge 拿掉
     */
    public static void updateOutsideBadge(Context context, int count) {
        if (context == null) return;

        // Sets the launcher icon badge, which lives outside the app.
        ShortcutBadger.applyCount(context, count);
    }

    /**
     * A bgResId of 0 or less keeps the current background.
     */
    public static void updateSpecificBadge(TextView textView, String text, int bgResId) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(text);

        if (bgResId > 0) {
            textView.setBackgroundResource(bgResId);
        }
    }

    /**
     * 0 or negative hides the view; above 99 shows "99+".
     */
    public static void updateSpecificBadge(TextView textView, int count) {
        textView.setVisibility(View.VISIBLE);

        if (count > 99) {
            textView.setText("99+");
        } else if (count > 0) {
            textView.setText(String.format("%s", count));
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    public static void inApp_setBadgeCount(Activity activity, MenuItem menuItem, String badgeCount, final String gaScreen) {
        inApp_updateBadge(activity, menuItem, badgeCount);
        inApp_badgeOnClick(activity, menuItem, gaScreen);
    }
}
