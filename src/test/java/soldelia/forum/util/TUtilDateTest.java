/*
 * Builds fixed local times and passes "now" explicitly, so the labels never depend on the real
 * clock. The labels are in Chinese: "剛剛" means just now, "分鐘前" minutes ago, "小時前" hours ago, and
 * "昨天" yesterday.
 */
package soldelia.forum.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** How the lists show a post's time: relative within a day, then yesterday, then the date. */
public class TUtilDateTest {

    /**
     * The month is given 1-based and turned into Calendar's 0-based one. clear() zeroes the
     * seconds and milliseconds, so each time is an exact minute in the default time zone.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void recentTimesAreRelative() {
        long now = at(2026, 12, 14, 12, 0);
        assertEquals("剛剛", TUtil.getViewDayWithTime(now - 59 * 1000L, now, true));
        assertEquals("5分鐘前", TUtil.getViewDayWithTime(now - 5 * 60 * 1000L, now, true));
        // 23 hours 59 minutes still reads as 23 hours, so the hours round down.
        assertEquals("23小時前", TUtil.getViewDayWithTime(now - (23 * 60 + 59) * 60 * 1000L, now, true));
    }

    @Test
    public void olderTimesShowTheDayAndTheTimeOnlyWhenAsked() {
        long now = at(2026, 12, 14, 12, 0);
        assertEquals("昨天 09:30", TUtil.getViewDayWithTime(at(2026, 12, 13, 9, 30), now, true));
        assertEquals("昨天", TUtil.getViewDayWithTime(at(2026, 12, 13, 9, 30), now, false));
        // Only 36 h 55 min separate 23:05 on the 12th from noon on the 14th, yet it shows the full
        // date. The calendar day, not the elapsed hours, decides the label.
        assertEquals("2026-12-12 23:05", TUtil.getViewDayWithTime(at(2026, 12, 12, 23, 5), now, true));
        // Without the time flag, an older post shows only its date.
        assertEquals("2025-01-02", TUtil.getViewDayWithTime(at(2025, 1, 2, 8, 0), now, false));
        // A time after now (a device clock behind the server's) shows its date.
        assertEquals("2026-12-14", TUtil.getViewDayWithTime(now + 60 * 1000L, now, false));
    }
}
