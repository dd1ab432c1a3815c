package soldelia.forum.app;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import soldelia.forum.dto.TAchievement;

@RunWith(RobolectricTestRunner.class)
public class AchievementDetailActivityTest {
    private static AchievementDetailActivity open(TAchievement a) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), AchievementDetailActivity.class)
                .putExtra(AchievementDetailActivity.KEY_BUNDLE_ACHIEVEMENT, a);
        return Robolectric.buildActivity(AchievementDetailActivity.class, i).setup().get();
    }

    private static TAchievement achievement(String active, String achieved, String progress, String count) {
        TAchievement a = new TAchievement();
        a.setName("Reply 10 times");
        a.setAim("Write ten replies");
        a.setActive(active);
        a.setAchieved(achieved);
        a.setProgressCount(progress);
        a.setAchieveCount(count);
        a.setAchievedUserCount("3");
        a.setAchieveDatetime("2026-12-01 10:00");
        return a;
    }

    @Test
    public void ongoingShowsItsProgressAndASingleStepGoalReadsTheFraction() {
        AchievementDetailActivity activity = open(achievement("1", "0", "4", "10"));
        assertEquals("Reply 10 times", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressWrapper).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvAchievedDate).getVisibility());
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(10, bar.getMax());
        assertEquals(4, bar.getProgress());

        bar = open(achievement("1", "0", "0.5", "1")).findViewById(R.id.progressBar);
        assertEquals(100, bar.getMax());
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void achievedShowsTheDayAndInactiveShowsOnlyItsLabel() {
        AchievementDetailActivity done = open(achievement("1", "1", "10", "10"));
        assertEquals(View.GONE, done.findViewById(R.id.progressWrapper).getVisibility());
        assertEquals(View.VISIBLE, done.findViewById(R.id.tvAchievedDate).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.imgStatus).getVisibility());

        AchievementDetailActivity off = open(achievement("0", "1", "10", "10"));
        assertEquals(View.GONE, off.findViewById(R.id.progressWrapper).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.tvPeopleAchieved).getVisibility());
        assertEquals(View.VISIBLE, off.findViewById(R.id.imgStatus).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.tvAchievedDate).getVisibility());
    }
}
