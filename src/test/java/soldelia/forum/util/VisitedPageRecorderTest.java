/*
 * Checks that the first-use flag is true for a fresh application and false once recFirstUseApp has
 * stored it. The opening assertTrue relies on Robolectric giving each test a new application with
 * nothing stored.
 */
package soldelia.forum.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VisitedPageRecorderTest {
    @Test
    public void firstUseEndsOnceRecorded() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(VisitedPageRecorder.isFirstUseApp(context));
        VisitedPageRecorder.recFirstUseApp(context);
        assertFalse(VisitedPageRecorder.isFirstUseApp(context));
    }
}
