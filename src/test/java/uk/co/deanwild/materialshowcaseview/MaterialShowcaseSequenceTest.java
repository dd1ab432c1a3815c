/*
 * Places one 100 by 100 target in the content frame and builds two showcases for it. It then runs
 * them as a sequence, idling the main looper after each step so that delayed shows and hide
 * animations finish. Between steps it checks which showcase is attached to the decor view, and at
 * the end it checks the order and positions the dismiss listener saw.
 */
package uk.co.deanwild.materialshowcaseview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The tutorials rely on a sequence showing one showcase at a time and reporting each dismissal with its place. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MaterialShowcaseSequenceTest {
    /**
     * Two seconds is longer than the 800 ms delay set on the first showcase, so the waits cover it
     * whether or not the sequence's zero delay replaces it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsItemsInTurnAndReportsEachDismissal() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View target = new View(activity);
        // The window's content container is a FrameLayout, so the cast on the next line holds and
        // the target gets a real parent.
        activity.setContentView(new FrameLayout(activity));
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(target, 100, 100);

        MaterialShowcaseView first = new MaterialShowcaseView.Builder(activity).setTarget(target).setContentText("one").setDelay(800).withCircleShape().build();
        MaterialShowcaseView second = new MaterialShowcaseView.Builder(activity).setTarget(target).setContentText("two").withRectangleShape().build();
        final List<String> dismissed = new ArrayList<>();
        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(activity);
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(0);
        sequence.setConfig(config);
        sequence.addSequenceItem(first).addSequenceItem(second);
        sequence.setOnItemDismissedListener(new MaterialShowcaseSequence.OnSequenceItemDismissedListener() {
            @Override
            public void onDismiss(MaterialShowcaseView itemView, int position) {
                // Items are told apart by identity, so each entry records which showcase was
                // dismissed and the position the sequence gave it.
                dismissed.add((itemView == first ? "first" : "second") + "@" + position);
            }
        });

        sequence.start();
        idle();
        // A shown showcase is added straight to the decor view, above the whole content.
        assertSame(activity.getWindow().getDecorView(), first.getParent());
        assertEquals(View.VISIBLE, first.getVisibility());
        // The second item stays detached until the first is dismissed, so only one showcase shows
        // at a time.
        assertNull(second.getParent());

        // hide() removes the view once its animation ends, and only then does the sequence attach
        // the next item, which is why the looper is idled first.
        first.hide();
        idle();
        assertNull(first.getParent());
        assertSame(activity.getWindow().getDecorView(), second.getParent());

        second.hide();
        idle();
        assertNull(second.getParent());
        // Positions follow the order of addSequenceItem, starting at 0.
        assertEquals(List.of("first@0", "second@1"), dismissed);
    }
}
