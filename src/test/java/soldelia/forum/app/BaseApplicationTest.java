/*
 * Runs plain activities through their lifecycle with Robolectric controllers and checks, after
 * each step, BaseApplication's static isBackGround flag and the activity getActivity returns.
 */
package soldelia.forum.app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app is in the background while none of its activities is started (pushes and the exposure
 * job act on it), and the activity in front is the one last started or resumed.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    @Test
    public void backgroundUntilAnActivityStartsAndAgainWhenTheLastStops() {
        // The flag is true before any activity exists.
        assertTrue(BaseApplication.isBackGround);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        assertFalse(BaseApplication.isBackGround);
        assertSame(first.get(), BaseApplication.getActivity());

        // A second screen opens over the first, which stops: the app stays in the foreground.
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity started before the first stopped, so there is always at least one
        // started screen.
        first.pause().stop();
        assertFalse(BaseApplication.isBackGround);
        assertSame(second.get(), BaseApplication.getActivity());

        // When the last started activity stops, the app counts as in the background again.
        second.pause().stop();
        assertTrue(BaseApplication.isBackGround);

        // Stopping alone left the activity in place; only destroying it clears getActivity.
        second.destroy();
        assertNull(BaseApplication.getActivity());
    }
}
