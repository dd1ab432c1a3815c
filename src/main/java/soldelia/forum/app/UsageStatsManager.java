/*
 * Keeps per-member app usage sessions saved in preferences under "app-usage-list". The lazily
 * created singleton loads the list once. start appends a new session for the current member, and
 * stop closes that member's newest open session; each then saves the whole list.
 */
package soldelia.forum.app;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;

import soldelia.forum.dto.AppUsage;
import soldelia.forum.dto.TAppUsages;
import soldelia.forum.util.MemberManager;
import soldelia.forum.util.PrefUtil;

public final class UsageStatsManager {
    public static UsageStatsManager instance;
    public TAppUsages appUsages;

    public UsageStatsManager(Context context) {
        this.appUsages = (TAppUsages) PrefUtil.getClass(context, "app-usage-list", TAppUsages.class);
        if (this.appUsages == null) {
            this.appUsages = new TAppUsages();
        }
    }

    /**
     * The context is used only by the first call, to load the saved data.
     */
    public static synchronized UsageStatsManager getInstance(Context context) {
        if (instance == null) {
            instance = new UsageStatsManager(context);
        }
        return instance;
    }

    public void start(Context context) {
        Date nowDate = new Date();
        AppUsage usage = new AppUsage();
        // Unlike stop, this makes no check on the uid before adding.
        appUsages.getUsages(MemberManager.getInstance(context).getMember().getUid()).add(usage);
        usage.setLast(nowDate.getTime());
        saveAppUsageDataList(context);
    }

    public void stop(Context context) {
        Date nowDate = new Date();
        String uid = MemberManager.getInstance(context).getMember().getUid();
        // With no uid, nothing is closed or saved.
        if (uid == null || uid.isEmpty()) return;
        ArrayList<AppUsage> u = appUsages.getUsages(uid);
        for (int i = u.size() - 1; i >= 0; i--) {
            AppUsage usage = u.get(i);
            // An open session has now and duration both at -1. Only the most recent one is closed.
            if (usage.getNow() == -1L &&
                    usage.getDuration() == -1L) {
                usage.setNow(nowDate.getTime());
                usage.calculateDuration();
                break;
            }
        }
        saveAppUsageDataList(context);
    }

    public final void saveAppUsageDataList(Context context) {
        // A null context skips the save without error, so changes stay only in memory.
        if (context == null)
            return;
        PrefUtil.setClass(context, "app-usage-list", this.appUsages);
    }
}
