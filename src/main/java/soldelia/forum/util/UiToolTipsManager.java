/*
 * Shows tooltips anchored to views and decides when a per-feature reminder is due again. Each
 * feature keeps two preference values: a delay index and the time it was last reminded.
 * scheduleNextReminder, resetReminder and disableReminder write them, and shouldShowReminder reads
 * them to compare the elapsed time with the hour table. showToolTip and the dismiss methods pass
 * through to one shared ToolTipsManager.
 */
package soldelia.forum.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;

import soldelia.forum.app.R;

public class UiToolTipsManager {

    public static final String FEATURE_GIF_KEYBOARD = "reminder_gifkeyboard";

    public static UiToolTipsManager sUiToolTipsManager;
    public static ToolTipsManager  mToolTipsManager;
    public Context                 mContext;
    /**
     * Hours to wait, indexed by the delay index: index 0 shows at once, 1 after 24 h, 2 after 72
     * h, and any index of 3 or more never shows.
     */
    public static final int[] reminderTimeInHourIntervals = {0, 24, 72};

    @NonNull
    public static synchronized UiToolTipsManager getInstance(@NonNull Context context) {
        if (sUiToolTipsManager == null) sUiToolTipsManager = new UiToolTipsManager(context);
        return sUiToolTipsManager;
    }

    public UiToolTipsManager(@NonNull Context context) {
        mContext = context.getApplicationContext();
        mToolTipsManager = new ToolTipsManager();
    }

    public void disableReminder(String featureName) {
        TUtil.logError("UiToolTipsManager", String.format("disableReminder(%s)", featureName));
        // Integer.MAX_VALUE is past the end of the interval table, so shouldShowReminder returns
        // false from then on. The write is skipped when the feature is already disabled.
        if (PrefUtil.getInt(mContext, "PREF_KEY_REMINDER_DELAY_INDEX", featureName, 0) != Integer.MAX_VALUE) {
            PrefUtil.setInt(mContext, "PREF_KEY_REMINDER_DELAY_INDEX", featureName, Integer.MAX_VALUE);
            long lastReminded = System.currentTimeMillis();
            PrefUtil.setLong(mContext, "PREF_KEY_REMINDER_LAST_TIME", featureName, lastReminded);
            TUtil.logError("UiToolTipsManager", String.format("disableReminder(%s) DONE", featureName));
        }
    }

    public void dismissAll() {
        if (mContext == null || mToolTipsManager == null) return;
        TUtil.logError("UiToolTipsManager", "dismissAll");
        mToolTipsManager.clear();
    }

    public void dismissToolTip(View anchorView) {
        if (mContext == null || anchorView == null || mToolTipsManager == null) return;
        TUtil.logError("UiToolTipsManager", "dismissToolTip");
        mToolTipsManager.findAndDismiss(anchorView);
    }

    public void resetReminder(String featureName) {
        TUtil.logError("UiToolTipsManager", String.format("resetReminder(%s)", featureName));
        // Index 0 makes the reminder show at once. The -1 time is treated by shouldShowReminder as
        // never reminded.
        int reminderDelayIndex = 0;
        PrefUtil.setInt(mContext, "PREF_KEY_REMINDER_DELAY_INDEX", featureName, reminderDelayIndex);
        long lastReminded = -1;
        PrefUtil.setLong(mContext, "PREF_KEY_REMINDER_LAST_TIME", featureName, lastReminded);
    }

    public void scheduleNextReminder(String featureName) {
        TUtil.log("UiToolTipsManager", String.format("scheduleNextReminder(%s)", featureName));
        int reminderDelayIndex = PrefUtil.getInt(mContext, "PREF_KEY_REMINDER_DELAY_INDEX", featureName, 0);
        // Moves one step along the interval table and restarts the wait from now; for example,
        // index 1 becomes 2, so the next reminder is due 72 h later.
        reminderDelayIndex += 1;
        PrefUtil.setInt(mContext, "PREF_KEY_REMINDER_DELAY_INDEX", featureName, reminderDelayIndex);
        long lastReminded = System.currentTimeMillis();
        PrefUtil.setLong(mContext, "PREF_KEY_REMINDER_LAST_TIME", featureName, lastReminded);
    }

    public boolean shouldShowReminder(String featureName) {
        if (mContext == null || TextUtils.isEmpty(featureName)) return false;
        boolean shouldShow = false;
        int reminderDelayIndex = PrefUtil.getInt(mContext, "PREF_KEY_REMINDER_DELAY_INDEX", featureName, 0);
        long lastReminded = PrefUtil.getLong(mContext, "PREF_KEY_REMINDER_LAST_TIME", featureName, -1);
        long timeGap = 0;
        // Show right away when no reminder has been scheduled yet
        if (reminderDelayIndex <= 0) shouldShow = true;
        else if (reminderDelayIndex < reminderTimeInHourIntervals.length) {
            long currentTime = System.currentTimeMillis();
            // In debug builds one hour is counted as three seconds, so the 24 h step waits 72 s.
            long timeInterval = TUtil.isDebugging() ? 3000 : 3600000;

            long reminderTime = currentTime;
            // With no stored time, reminderTime stays equal to now and the strict comparison below
            // is false, so a positive index with no last time does not show.
            if (lastReminded > 0) {
                // For example, index 1 with lastReminded T gives T + 24 * 3,600,000 = T +
                // 86,400,000 ms; the int value is widened to long before multiplying.
                reminderTime = lastReminded + (reminderTimeInHourIntervals[reminderDelayIndex] * timeInterval);
            }
            shouldShow = currentTime > reminderTime;
            // Positive values mean the reminder is overdue by that many milliseconds; negative
            // values are the time still left.
            timeGap = currentTime - reminderTime;
        }

        TUtil.log("UiToolTipsManager", String.format("shouldShowReminder(%s) activeIndex[%s] timeLeft[%s]: %s", featureName, reminderDelayIndex, timeGap, shouldShow));
        return shouldShow;
    }

    public void showToolTip(ViewGroup parentView, View anchorView, String text, int position, int align) {
        if (mContext == null || mToolTipsManager == null || parentView == null || anchorView == null) return;
        TUtil.log("UiToolTipsManager", String.format("showToolTip anchorView[%s]", anchorView.getId()));
        // Builds the tooltip from the application context, so only the anchor and parent views tie
        // it to an Activity.
        ToolTip.Builder tooltip = new ToolTip.Builder(mContext, anchorView, parentView, text, position);
        tooltip.setAlign(align);
        tooltip.setBackgroundColor(mContext.getResources().getColor(R.color.tooltip_orange));
        tooltip.setGravity(2);
        // The tooltips library served (1.0.6) takes the text colour alone, not a text appearance.
        tooltip.setTextColor(mContext.getResources().getColor(R.color.white));
        mToolTipsManager.show(tooltip.build());
    }

}
